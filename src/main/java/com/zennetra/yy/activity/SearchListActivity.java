/*
 * Shows a search-result web page in a WebView. The page is built from profile search criteria
 * passed as intent extras, plus the user id of the first locally stored registration row. onCreate
 * reads the stored registrations, and only when at least one exists does it read the extras and
 * call init, which sets up the WebView, its link routing and a progress dialog. loadurl sends
 * message 0 to show the dialog before each load, and the chrome client sends message 1 at full
 * progress to hide it. Page JavaScript can call back into the activity through the object exposed
 * as "qiai".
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
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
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

public class SearchListActivity extends Activity implements View.OnClickListener {

	WebView wv;
	private Button backButton,refreshButton;
	ProgressDialog pd;
	Handler handler;
	String uid, nickname,sex,birthyear,resideprovince,residecity;
	private ContentResolver resolver;
	private ArrayList<Reg> Reg = new ArrayList<Reg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Message 0 shows pd and message 1 hides it. pd is only assigned in init, before the first
		// loadurl call, so no message is sent while pd is still null.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						pd.show();
						break;
					case 1:
						pd.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		setContentView(R.layout.searchlist);
		resolver = this.getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// With no registration row, init is skipped, so the WebView is never configured and
		// neither button gets a listener; the user only sees the toast.
		if (Reg.size() > 0) {
			Intent intent = this.getIntent();
			Bundle extras = intent.getExtras();
			// These five values go into the query string in init, each passed through Uri.encode.
			nickname = extras.getString("nickname");
			sex = extras.getString("sex");
			birthyear = extras.getString("birthyear");
			resideprovince = extras.getString("resideprovince");
			residecity = extras.getString("residecity");
			init();
		} else {
			Toast.makeText(SearchListActivity.this, "请先登陆！", Toast.LENGTH_LONG)
					.show();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		wv = (WebView) findViewById(R.id.webview_id);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new WebAppInterface(this), "qiai");
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 本站页面的链接还是在当前的webview里跳转，其他链接交给浏览器打开
				if (isAppPage(url)) {
					loadurl(view, url);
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

		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				// Only the final 100% value hides the dialog; intermediate progress values change
				// nothing.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage("数据载入中，请稍候！");
		// Offline, a bundled asset page is loaded directly rather than through loadurl, so no
		// dialog is shown for it.
		if (!Tools.checkNetworkInfo(this))
			wv.loadUrl("file:///android_asset/connect.html");
		else {
			// Example: base URL + "15.php?uid=<ruserid>&nickname=...&sex=..." where each text
			// value is percent-encoded, so spaces or Chinese characters cannot break the query;
			// the uid is appended as is.
			loadurl(wv, getString(R.string.str_gethttp_url) + "15.php"+"?uid="+Reg.get(0).getRuserid()+"&nickname="+Uri.encode(nickname)+"&sex="+Uri.encode(sex)+"&birthyear="+Uri.encode(birthyear)+"&resideprovince="+Uri.encode(resideprovince)+"&residecity="+Uri.encode(residecity));
		}
		refreshButton = (Button) findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btnBackDetailed);
		backButton.setOnClickListener(this);
	}

	/**
	 * File URLs count as app pages only under the asset folder. http or https URLs count only when
	 * their host equals the host of str_gethttp_url, ignoring case. Any other scheme, e.g.
	 * "mailto:", returns false. If the base URL has no host, no web link matches.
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

	public void loadurl(final WebView view, final String url) {

		// runOnUiThread runs the block at once when already on the UI thread and posts it
		// otherwise. The show message is queued before loadUrl starts the load.
		runOnUiThread(new Runnable() {
			public void run() {
				handler.sendEmptyMessage(0);
				view.loadUrl(url);
			}
		});
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/** Open the user info page from the web page */
		public void goUserInfo(String partuid,String partyname,String partypic) {
			Intent intent = new Intent(mContext, UserinfoActivity.class);
			intent.putExtra("partyuid", partuid);
			intent.putExtra("partyname", partyname);
			intent.putExtra("partypic", partypic);
			startActivity(intent);
		}
		public void dazhaohu() {
			Toast.makeText(mContext, "打招呼成功！等待ta的回复吧", 100).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btnBackDetailed:
			finish();
			break;
		case R.id.btn_fresh:
			// Reload goes straight to the WebView, not through loadurl, so the dialog is not shown
			// again for a refresh.
			wv.reload();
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

	@Override
	protected void onDestroy() {
		// pd is null when init never ran. Dismissing it here keeps its window from outliving the
		// activity.
		if (pd != null) {
			pd.dismiss();
		}
		super.onDestroy();
	}

}
