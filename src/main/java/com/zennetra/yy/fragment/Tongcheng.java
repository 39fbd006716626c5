/*
 * Shows a server page for the logged-in user inside a WebView and lets that page call back into
 * the app. onCreateView reads the stored registration records through the content resolver, and
 * init runs only when at least one exists. init builds URL from the configured base string,
 * "0.php?uid=" and the first record's user id, turns on JavaScript, exposes WebAppInterface to
 * page scripts as "qiai", wires the refresh button and loads the page. The page can then open a
 * user profile, show a toast or ask for a reload. onKeyDown is not a Fragment override, so back
 * navigation through the WebView history happens only when other code forwards key events to it.
 */
package com.zennetra.yy.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.zennetra.yy.R;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

/**
 * 同城碎片
 */
public class Tongcheng extends Fragment implements View.OnClickListener {

	private View view;
	private Button refreshButton;
	private WebView WVtongcheng;
	private MainActivity activity;
	private ContentResolver resolver;
	private MainApplication app;
	Handler handler;
	ProgressDialog pd;
	/**
	 * Stays empty until init runs; refresh and loading() both reload whatever value it holds.
	 */
	String URL="";
	/**
	 * Only element 0 of this list is ever read, for its user id.
	 */
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	private String  msg="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tongchen,null);
		WVtongcheng = (WebView) view.findViewById(R.id.webview_id);
		resolver = getActivity().getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// When there is no record, init is skipped: URL stays empty, the refresh button gets no
		// listener and the WebView loads nothing.
		if(Reg.size()>0){
			init();
		}else{
			Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_LONG).show();
		}
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		URL = this.getString(R.string.str_gethttp_url)+"0.php?uid="+Reg.get(0).getRuserid();
		// 启用支持javascript
		WebSettings webSettings = WVtongcheng.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach the methods of WebAppInterface through the global name "qiai".
		WVtongcheng.addJavascriptInterface(new WebAppInterface(getActivity()),"qiai");
		WVtongcheng.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    WVtongcheng.setWebViewClient(new WebViewClient() {  
	           //点击超连接事件  
	           @Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true means the WebView never follows a link by itself; the URL is
					// loaded here only when Tools.openOtherSite returns false.
					if (!Tools.openOtherSite(getActivity(), url))
						WVtongcheng.loadUrl(url);
					return true;

				}  
	             
	           public void onPageFinished(WebView view, String url) {  
	               super.onPageFinished(view, url);  
	           }  
	             
	           public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	               super.onPageStarted(view, url, favicon);  
	           }  
	         
	    });  
	    
	    //监听页面加载速度  
	    WVtongcheng.setWebChromeClient(new WebChromeClient() {  
	           public void onProgressChanged(WebView view, int progress) {  
	               super.onProgressChanged(view, progress);  
	           }  
	    }); 
	    
	    // The listener is set only on this path, so refresh stays inert for a user with no stored
	    // record.
	    refreshButton = (Button) view.findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);

		WVtongcheng.loadUrl(URL);  
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fresh:
				// When offline, the bundled connect.html asset is shown in place of the server
				// page.
				if(!Tools.checkNetworkInfo(getActivity())) {
				    WVtongcheng.loadUrl("file:///android_asset/connect.html");
				}else{
					WVtongcheng.loadUrl(URL);
				}
			break;
		}
	}
	
	public class WebAppInterface {
	    Context mContext;

	    WebAppInterface(Context c) {
	        mContext = c;
	    }
	    
	    /**
	     * Opens the profile screen, passing the three strings from the page as extras under
	     * "partyuid", "partyname" and "partypic".
	     */
	    public void goUserInfo(String partyuid,String partyname,String partypic){       	
	    	Intent intent = new Intent(mContext, UserinfoActivity.class);
	    	intent.putExtra("partyuid", partyuid);
	    	intent.putExtra("partyname",partyname);
	    	intent.putExtra("partypic",partypic);
	    	startActivity(intent);
	    }

	    public void dazhaohu(){
	    	Toast.makeText(mContext ,"打招呼成功！等待ta的回复吧", 300).show();
	    }
	    
	    
	    public void loading(){
	    	// Bridge calls arrive on a WebView background thread, so the reload is posted to the
	    	// view's own thread.
	    	WVtongcheng.post(new Runnable() {
	    		public void run() {
	    			WVtongcheng.loadUrl(URL);
	    		}
	    	});
	    }
	}
	
	/**
	 * Returns true only for the back key when the WebView has history to go back to; otherwise the
	 * caller keeps handling the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
			if (WVtongcheng.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
				WVtongcheng.goBack();
				consumed = true;
			}
		
		return consumed;
	}
	
	@Override
	public void onResume(){
		super.onResume();
	} 
	
	@Override
	public void onPause(){
		super.onPause();
	}
}
