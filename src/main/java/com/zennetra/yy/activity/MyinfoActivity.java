/*
 * Shows the logged-in user's "11.php" server page in a WebView, or a bundled connect.html when
 * there is no network. The page loads only when a Reg row exists in the local database.
 * Tools.openOtherSite gets each link first, and any link it leaves loads in the same view. Refresh
 * repeats the initial load, and back always finishes. The object registered as "qiai" has a
 * savemyuser method that shows its argument in a Toast.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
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

public class MyinfoActivity extends Activity implements View.OnClickListener {

	private Button backButton,refreshButton;
	private ContentResolver resolver;

	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	TextView tv;
	WebView wv;
	Handler handler;
	ProgressDialog pd;
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		
		// tv is found before the login check, so it is set even when init does not run.
		tv = (TextView) findViewById(R.id.txt_view_user);
		resolver = this.getContentResolver();
		Reg=DbDataOperation.getReg(resolver);
		// Without a row, wv and the buttons stay unset.
		if(Reg.size()>0){
			init();
		}else{
			Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();
		}
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		wv = (WebView) findViewById(R.id.webview_id);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new WebAppInterface(this), "qiai");
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Always returns true, so every link is handled here: in openOtherSite or loaded
				// into this view.
				if (!Tools.openOtherSite(MyinfoActivity.this, url))
					wv.loadUrl(url);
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
		if(!Tools.checkNetworkInfo(MyinfoActivity.this)){
			wv.loadUrl("file:///android_asset/connect.html"); 
		}else{
			// Builds the address from str_gethttp_url followed by "11.php?uid=" and the first
			// row's user id.
			wv.loadUrl(getString(R.string.str_gethttp_url) + "11.php?uid="+ Reg.get(0).getRuserid()+"");
		}
		
		refreshButton = (Button) findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);
		backButton = (Button) findViewById(R.id.btnBackDetailed);
		backButton.setOnClickListener(this);
	}

	public class WebAppInterface {
		Context mContext;

		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}
		
		
		public void savemyuser(String str){
			// str+"" makes a null argument show as "null".
			Toast.makeText(MyinfoActivity.this,str+"",400).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.btnBackDetailed:
			// Back always closes, even after navigating inside the view.
			finish();
			break;
		case R.id.btn_fresh:
			if(!Tools.checkNetworkInfo(MyinfoActivity.this)){
				wv.loadUrl("file:///android_asset/connect.html"); 
			}else{
				// Repeats the network check so that refresh can switch between the offline page
				// and the server page.
				wv.loadUrl(getString(R.string.str_gethttp_url) + "11.php?uid="+ Reg.get(0).getRuserid()+"");
			}
			break;

		default:
			break;
		}
		
	}

	public void onResume() {
		super.onResume();
		// StatService is paired with the resume and pause calls.
		StatService.onResume(this);
	}


	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
