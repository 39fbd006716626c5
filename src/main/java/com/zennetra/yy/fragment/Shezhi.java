/*
 * Settings tab: loads the server page 4.php for the first stored account in a WebView with
 * JavaScript on, and exposes WebAppInterface under the name "qiai" so the page's script can open
 * native settings screens. Links pass through Tools.openOtherSite: pages on the app's server or in
 * assets stay in this WebView, where the interface remains, and others go to the browser. The
 * refresh button reloads URL, or connect.html when no network is reported.
 */
package com.zennetra.yy.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.zennetra.yy.R;
import com.zennetra.yy.activity.EditPassActivity;
import com.zennetra.yy.activity.FeedbackActivity;
import com.zennetra.yy.activity.FriendsetActivity;
import com.zennetra.yy.activity.TixingActivity;
import com.zennetra.yy.activity.YinsiActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

/**
 * 设置碎片
 */
public class Shezhi extends Fragment implements View.OnClickListener {

	private View view;
	private Button refreshButton;
	private WebView WVshezhi;
	private ContentResolver resolver;
	String URL="";
	private ArrayList<Reg> Reg = new ArrayList<Reg>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.shezhi,null);
		WVshezhi = (WebView) view.findViewById(R.id.webview_id);
		resolver = getActivity().getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// Without a stored account init is skipped, so the refresh button gets no listener and the
		// WebView stays blank.
		if(Reg.size()>0){
			init();
		}else{
			Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_LONG).show();
		}
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		URL = this.getString(R.string.str_gethttp_url)+"4.php?uid="+Reg.get(0).getRuserid();
		// 启用支持javascript
		WebSettings webSettings = WVshezhi.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Added before the loadUrl at the end of init, so the "qiai" object is present in the
		// first page the script runs in.
		WVshezhi.addJavascriptInterface(new WebAppInterface(getActivity()),"qiai");
		WVshezhi.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WVshezhi.setWebViewClient(new WebViewClient() {
			//点击超连接事件
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// openOtherSite returns false only for the app's own or asset pages, which then
				// load here; other URLs have already gone to the browser, so true is returned in
				// both cases.
				if (!Tools.openOtherSite(getActivity(), url))
					WVshezhi.loadUrl(url);
				return true;
			}
		});

		refreshButton = (Button) view.findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);

		// The first load does not check the network; only refresh falls back to connect.html.
		WVshezhi.loadUrl(URL);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fresh:
				if(!Tools.checkNetworkInfo(getActivity())) {
					WVshezhi.loadUrl("file:///android_asset/connect.html");
				}else{
					WVshezhi.loadUrl(URL);
				}
			break;
		}
	}

	/**
	 * Each method opens one native settings screen through the fragment's startActivity when the
	 * page script calls it by name on "qiai"; such calls arrive on a WebView thread, not the main
	 * thread.
	 */
	public class WebAppInterface {
		/**
		 * Used only as the source context of the Intents built below.
		 */
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		public void goTixing(){
			startActivity(new Intent(mContext, TixingActivity.class));
		}

		public void goYinsi(){
			startActivity(new Intent(mContext, YinsiActivity.class));
		}

		public void goEditPass(){
			startActivity(new Intent(mContext, EditPassActivity.class));
		}

		public void goFeedback(){
			startActivity(new Intent(mContext, FeedbackActivity.class));
		}

		public void goFriendset(){
			startActivity(new Intent(mContext, FriendsetActivity.class));
		}
	}
}
