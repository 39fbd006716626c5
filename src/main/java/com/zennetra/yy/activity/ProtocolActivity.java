/*
 * Shows the user agreement page from the server in a WebView on the showphoto layout, or the
 * bundled connect.html when no network is reported. The page is loaded once in onCreate, and the
 * back button finishes the screen.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.util.Tools;

/**
 * 用户协议页面
 */
public class ProtocolActivity extends Activity implements View.OnClickListener {

	WebView wv;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showphoto);
		wv = (WebView) findViewById(R.id.webview_id);
		// A plain WebViewClient keeps followed links in this WebView instead of handing them to
		// another app.
		wv.setWebViewClient(new WebViewClient());
		if (!Tools.checkNetworkInfo(this)) {
			wv.loadUrl("file:///android_asset/connect.html");
		} else {
			wv.loadUrl(getString(R.string.str_gethttp_url) + "protocol.php");
		}
		backButton = (Button) findViewById(R.id.btnBackDetailed);
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackDetailed:
			finish();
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
