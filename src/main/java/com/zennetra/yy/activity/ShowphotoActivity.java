/*
 * Shows an album photo page from the server in a WebView. onCreate requires at least one stored
 * registration row, then reads the partyuid, photoid and url extras. Both init and refresh pick
 * one of two showAlbum.php queries: by picture URL when url is longer than one character,
 * otherwise by user id and picture id. Every link clicked in the page loads inside this WebView.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

public class ShowphotoActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("deprecation")
	WebView wv;
	TextView tv;
	private Button backButton, refreshButton;
	ProgressDialog pd;
	private boolean userState;
	Handler handler;
	String partyuid, showtype, photoid;
	private ContentResolver resolver;
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphoto);
		resolver = this.getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// The registration rows act only as a login check; none of their values is used in the
		// page URL.
		if (Reg.size() > 0) {
			Intent intent = this.getIntent();
			Bundle extras = intent.getExtras();
			partyuid = extras.getString("partyuid");
			photoid = extras.getString("photoid");
			url = extras.getString("url");
			init();
		} else {
			Toast.makeText(ShowphotoActivity.this, "请先登陆！", Toast.LENGTH_LONG)
					.show();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		tv = (TextView) findViewById(R.id.txt_view_user);
		wv = (WebView) findViewById(R.id.webview_id);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {

			// Every link is loaded in this WebView instead of a browser. userState records that
			// the user has followed a link.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				wv.loadUrl(url);
				userState = true;
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

		});
		if (!Tools.checkNetworkInfo(this))
			wv.loadUrl("file:///android_asset/connect.html");
		else {
			if (url.length() > 1) {
				wv.loadUrl(getString(R.string.str_gethttp_url)
						+ "showAlbum.php" + "?picurl=" + url);
			} else
				wv.loadUrl(getString(R.string.str_gethttp_url)
						+ "showAlbum.php" + "?uid=" + partyuid + "&picid="
						+ photoid);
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
			// Refresh repeats the network check and the URL choice rather than reloading, so a
			// screen that opened offline can reach the server later.
			if (!Tools.checkNetworkInfo(this))
				wv.loadUrl("file:///android_asset/connect.html");
			else {
				if (url.length() > 1) {
					wv.loadUrl(getString(R.string.str_gethttp_url)
							+ "showAlbum.php" + "?picurl=" + url);
				} else
					wv.loadUrl(getString(R.string.str_gethttp_url)
							+ "showAlbum.php" + "?uid=" + partyuid + "&picid="
							+ photoid);
			}
			break;
		}
	}
	// 百度统计
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
