/*
 * "Me" tab: loads the server page 3.php for the first stored account in a WebView with JavaScript
 * on, and exposes WebAppInterface as "qiai" so the page's script can open the profile and message
 * screens. Followed links go through Tools.openOtherSite, which keeps the app's own and asset
 * pages in this WebView and sends others to the browser. The refresh button reloads URL, or
 * connect.html when no network is reported.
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
import com.zennetra.yy.activity.MyUserinfoActivity;
import com.zennetra.yy.activity.MyinfoActivity;
import com.zennetra.yy.activity.XiaoxiActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

/**
 * 我碎片
 */
public class Wo extends Fragment implements View.OnClickListener {

	private View view;
	private Button refreshButton;
	private WebView WVwo;
	private ContentResolver resolver;
	String URL="";
	private ArrayList<Reg> Reg = new ArrayList<Reg>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.wo,null);
		WVwo = (WebView) view.findViewById(R.id.webview_id);
		resolver = getActivity().getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// Without a stored account init is skipped, so the WebView stays blank and refresh does
		// nothing.
		if(Reg.size()>0){
			init();
		}else{
			Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_LONG).show();
		}
		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		URL = this.getString(R.string.str_gethttp_url)+"3.php?uid="+Reg.get(0).getRuserid();
		// 启用支持javascript
		WebSettings webSettings = WVwo.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Added before the first loadUrl in init, so the page loaded there can call the "qiai"
		// methods.
		WVwo.addJavascriptInterface(new WebAppInterface(getActivity()),"qiai");
		WVwo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WVwo.setWebViewClient(new WebViewClient() {
			//点击超连接事件
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the app's own or asset pages load here; true is returned either way because
				// openOtherSite already opened any other site.
				if (!Tools.openOtherSite(getActivity(), url))
					WVwo.loadUrl(url);
				return true;
			}
		});

		refreshButton = (Button) view.findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);

		WVwo.loadUrl(URL);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fresh:
				if(!Tools.checkNetworkInfo(getActivity())) {
					WVwo.loadUrl("file:///android_asset/connect.html");
				}else{
					WVwo.loadUrl(URL);
				}
			break;
		}
	}

	/**
	 * Each method is called by the page script through "qiai" and starts one native screen through
	 * the fragment's startActivity.
	 */
	public class WebAppInterface {
		Context mContext;

		WebAppInterface(Context c) {
			mContext = c;
		}

		public void goMyinfo(){
			startActivity(new Intent(mContext, MyinfoActivity.class));
		}

		public void goMyUserinfo(){
			startActivity(new Intent(mContext, MyUserinfoActivity.class));
		}

		public void goXiaoxi(String tag){
			Intent intent = new Intent(mContext, XiaoxiActivity.class);
			// The page's tag string is passed unchanged to XiaoxiActivity as the "tag" extra.
			intent.putExtra("tag", tag);
			startActivity(intent);
		}
	}
}
