/*
 * Loads a server page for the user id of the first stored registration row into a WebView, and
 * lets that page show toasts through a JavaScript bridge named "qiai". onCreate reads the
 * registrations, and only when at least one exists does init set up the view and link routing and
 * load the page. The refresh button rebuilds the same URL instead of reloading, and falls back to
 * a bundled asset page when there is no network.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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

public class SethelloActivity extends Activity implements View.OnClickListener {

	@SuppressWarnings("deprecation")
	WebView wv;

	TextView tv;

	private Button backButton, refreshButton;
	ProgressDialog pd;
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
		// Without a registration row, init does not run, so wv stays null and neither button gets
		// a listener.
		if (Reg.size() > 0) {
			init();
		} else {
			Toast.makeText(SethelloActivity.this, "请先登陆！", Toast.LENGTH_LONG)
					.show();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		tv = (TextView) findViewById(R.id.txt_view_user);
		wv = (WebView) findViewById(R.id.webview_id);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new WebAppInterface(this), "qiai");
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {

			// Same-site and asset links load in this WebView, and all others are handed to an
			// external ACTION_VIEW handler. Returning true in both cases stops the WebView from
			// navigating by itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站页面的链接还是在当前的webview里跳转，其他链接交给浏览器打开
				if (isAppPage(url)) {
					wv.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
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
		// Offline, the bundled connect page is shown instead of the server page.
		if (!Tools.checkNetworkInfo(this))
			wv.loadUrl("file:///android_asset/connect.html");
		else {
			// Example: base URL + "13.php?uid=<ruserid>", where the id comes from the first
			// registration row.
			wv.loadUrl(getString(R.string.str_gethttp_url) + "13.php"+ "?uid="+ Reg.get(0).getRuserid());
		}
		refreshButton = (Button) findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btnBackDetailed);
		backButton.setOnClickListener(this);

	}

	/**
	 * Same rule as the search screen: only asset file URLs, or http/https URLs whose host equals
	 * the configured server host (ignoring case), count as in-app.
	 */
	private boolean isAppPage(String url) {
		Uri target = Uri.parse(url);
		String scheme = target.getScheme();
		if ("file".equalsIgnoreCase(scheme)) {
			return url.startsWith("file:///android_asset/");
		}
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		String host = Uri.parse(getString(R.string.str_gethttp_url)).getHost();
		return host != null && host.equalsIgnoreCase(target.getHost());
	}

	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Show a toast from the call msg */
		public void bnthello(String msg) {
			// Shows whatever text the page's JavaScript passes as a long toast.
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBackDetailed:
			finish();
			break;
		case R.id.btn_fresh:
			// Repeating the network check and the URL here means a screen that opened offline on
			// the asset page can reach the server once the network returns. A plain reload would
			// only reload the asset page.
			if (!Tools.checkNetworkInfo(this))
				wv.loadUrl("file:///android_asset/connect.html");
			else {
				wv.loadUrl(getString(R.string.str_gethttp_url) + "13.php"
						+ "?uid=" + Reg.get(0).getRuserid());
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
