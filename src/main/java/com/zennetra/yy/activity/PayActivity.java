/*
 * Loads the payment page for the first stored account in a WebView with JavaScript on, keeping
 * every followed link inside that WebView. When no network is reported it shows the bundled
 * connect.html instead, and the refresh button repeats the same choice using the URL built in
 * init.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

/**
 * 开通VIP页面
 */
public class PayActivity extends Activity implements View.OnClickListener {

	private Button backButton, refreshButton;
	private ContentResolver resolver;
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	WebView wv;
	/**
	 * Stays empty until init builds it from the server base and the account's uid; the refresh
	 * button reloads it.
	 */
	String URL = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay);
		resolver = this.getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// Without a stored account init is skipped, so the WebView and both buttons are never set
		// up.
		if (Reg.size() > 0) {
			init();
		} else {
			Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		URL = getString(R.string.str_gethttp_url) + "pay.php?uid=" + Reg.get(0).getRuserid();
		wv = (WebView) findViewById(R.id.webview_id);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link loads in this same WebView; returning true tells the WebView the
				// navigation is already handled here.
				wv.loadUrl(url);
				return true;
			}
		});
		// The network check decides between the offline page and the server page at load time
		// only.
		if (!Tools.checkNetworkInfo(this)) {
			wv.loadUrl("file:///android_asset/connect.html");
		} else {
			wv.loadUrl(URL);
		}
		refreshButton = (Button) findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btnBackDetailed);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackDetailed:
			finish();
			break;
		case R.id.btn_fresh:
			if (!Tools.checkNetworkInfo(this)) {
				wv.loadUrl("file:///android_asset/connect.html");
			} else {
				wv.loadUrl(URL);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
