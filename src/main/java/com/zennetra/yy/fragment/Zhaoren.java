/*
 * Shows the user's server search page in a WebView, with buttons to refresh it or open a separate
 * search screen. onCreateView reads the stored registration records. Only when at least one exists
 * does init build URL from the base string, "1.php?uid=" and the first record's user id, set up
 * JavaScript and the "qiai" bridge, wire both buttons and load the page. Link clicks pass through
 * isAppPage: server or asset pages load in place, and other URLs are handed to another app. Page
 * scripts can open a profile, show a toast or request a reload. onKeyDown is not a Fragment
 * override, so it steps back through the WebView history only when other code forwards key events
 * to it.
 */
package com.zennetra.yy.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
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
import com.zennetra.yy.activity.SeachActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

/**
 * 找人碎片
 */
public class Zhaoren extends Fragment implements View.OnClickListener {

	private View view;
	private Button refreshButton;
	private Button seachButton;
	private WebView WVzhaoren;
	private ContentResolver resolver;
	/**
	 * Only element 0 of this list is ever read, for its user id.
	 */
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	String URL="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zhaoren, null);
		WVzhaoren = (WebView) view.findViewById(R.id.webview_id); 
		resolver = getActivity().getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// When there is no record, neither button gets a listener and URL stays empty.
		if(Reg.size()>0){
			init();
		}else{
			Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_LONG).show();
		}
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		URL = this.getString(R.string.str_gethttp_url)+"1.php?uid="+Reg.get(0).getRuserid();
		// 启用支持javascript
		WebSettings webSettings = WVzhaoren.getSettings();
		webSettings.setJavaScriptEnabled(true);
		WVzhaoren.addJavascriptInterface(new WebAppInterface(getActivity()),"qiai");
		WVzhaoren.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    WVzhaoren.setWebViewClient(new WebViewClient() {  
	           //点击超连接事件  
	           @Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Server or asset pages stay in this WebView; any other link is handed to
					// whichever app handles the URL.
					if (isAppPage(url)) {
	        	    	loadurl(view,url); 
					} else {
						try {
							// If no app can open the URL, the exception is swallowed and the click
							// does nothing.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						} catch (ActivityNotFoundException e) {
						}
					}
					// True in both branches, so the WebView never navigates by itself.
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
	    WVzhaoren.setWebChromeClient(new WebChromeClient() {  
	           public void onProgressChanged(WebView view, int progress) {  
	               super.onProgressChanged(view, progress);  
	           }  
	    }); 
	    
	    refreshButton = (Button) view.findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);
		
		// The search button is wired only after a record exists, like refresh.
		seachButton = (Button) view.findViewById(R.id.btn_seach);
		seachButton.setOnClickListener(this);
		
		loadurl(WVzhaoren,URL);  
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fresh:
				// When offline, the bundled connect.html asset is shown in place of the server
				// page.
				if(!Tools.checkNetworkInfo(getActivity())) {
				    WVzhaoren.loadUrl("file:///android_asset/connect.html");
				}else{
					loadurl(WVzhaoren,URL);
				}
			break;
			case R.id.btn_seach:
				// Opens the separate search screen without extras; this page is left as it is.
				Intent intent = new Intent(getActivity(), SeachActivity.class);
				startActivity(intent);
			break;
		}
	}
	 
	public class WebAppInterface {
	    Context mContext;

	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /**
	     * The first parameter is stored under "partyuid", the same key used by the other screens
	     * that open the profile.
	     */
	    public void goUserInfo(String partuid,String partyname,String partypic){
	    	Intent intent = new Intent(mContext, UserinfoActivity.class);
	    	intent.putExtra("partyuid", partuid);
	    	intent.putExtra("partyname",partyname);
	    	intent.putExtra("partypic",partypic);
	    	startActivity(intent);
	    }

	    
	    public void loading(){
	    	// Bridge calls arrive on a WebView background thread, so the reload is posted to the
	    	// view's own thread.
	    	WVzhaoren.post(new Runnable() {
	    		public void run() {
	    			WVzhaoren.loadUrl(URL);
	    		}
	    	});
	    }
	 
	    public void dazhaohu(){
	    	
	    	Toast.makeText(mContext ,"打招呼成功！等待ta的回复吧", 100).show();
	    }
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
	} 
	
	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * Returns true only for the back key when the WebView has history to go back to; otherwise the
	 * caller keeps handling the key.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		
			if (WVzhaoren.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
				WVzhaoren.goBack();
				consumed = true;
			}
		
		return consumed;
	}
	
	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		Uri base = Uri.parse(getString(R.string.str_gethttp_url));
		Uri target = Uri.parse(url);
		// Uri.getPort gives -1 when no port is written, so an explicit ":80" does not match a base
		// with no port.
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}
}
