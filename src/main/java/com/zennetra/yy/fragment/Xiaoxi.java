/*
 * Shows the user's server message page in a WebView, reloads it whenever a broadcast with
 * MESSAGE_RECEIVED_ACTIONS arrives, and lets page scripts open chat or profile screens.
 * onCreateView reads the stored registration records. Only when at least one exists does init
 * build URL from the base string, "2.php?uid=" and the first record's user id, set up the WebView
 * and "qiai" bridge, load the page and wire refresh. The broadcast receiver is registered on every
 * view creation, whether or not a record exists, and onDestroyView unregisters it. Link clicks
 * pass through isAppPage: pages on the server's scheme, host and port, or bundled assets, open in
 * place, while any other URL goes to another app through an ACTION_VIEW intent.
 */
package com.zennetra.yy.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.zennetra.yy.activity.LiaotianActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

/**
 * 消息碎片
 */
public class Xiaoxi extends Fragment implements View.OnClickListener {

	private View view;
	private XMessageReceiver xMessageReceiver;
	/**
	 * Any broadcast carrying this action makes XMessageReceiver reload the current page.
	 */
	public static final String MESSAGE_RECEIVED_ACTIONS = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTIONS";
	private Button refreshButton;
	private WebView WVxiaoxi;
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.xiaoxi, null);
		WVxiaoxi = (WebView) view.findViewById(R.id.webview_id);
		resolver = getActivity().getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// When there is no record, URL stays empty and the refresh button gets no listener.
		if(Reg.size()>0){
			init();
		}else{
			Toast.makeText(getActivity(), "请先登陆！", Toast.LENGTH_LONG).show();
		}
		// Registered outside the login check, so onDestroyView always has a receiver to
		// unregister.
		registerMessageReceiver();
		return view;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init(){
		URL = this.getString(R.string.str_gethttp_url)+"2.php?uid="+Reg.get(0).getRuserid();
		// 启用支持javascript
		WebSettings webSettings = WVxiaoxi.getSettings();
		webSettings.setJavaScriptEnabled(true);
		WVxiaoxi.addJavascriptInterface(new WebAppInterface(getActivity()),"qiai");
		WVxiaoxi.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    WVxiaoxi.setWebViewClient(new WebViewClient() {  
	           //点击超连接事件  
	           @Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Server or asset pages stay in this WebView; any other link is handed to
					// whichever app handles the URL.
					if (isAppPage(url)) {
						loadurl(view, url);
					} else {
						// If no app can open the URL, the exception is swallowed and the click
						// does nothing.
						try {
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
	    WVxiaoxi.setWebChromeClient(new WebChromeClient() {  
	           public void onProgressChanged(WebView view, int progress) {  
	               super.onProgressChanged(view, progress);  
	           }  
	    }); 

		loadurl(WVxiaoxi,URL);  
		
		refreshButton = (Button) view.findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);
	}

	public class WebAppInterface {
	    Context mContext;

	    WebAppInterface(Context c) {
	        mContext = c;
	    }

	    /**
	     * Opens the chat screen with the page's four strings as extras; "pic" is the only extra
	     * the profile screen does not get.
	     */
	    public void sayHello(String partUid,String partName,String partPic,String pic){       	
	    	Intent intent = new Intent(mContext, LiaotianActivity.class);
	    	intent.putExtra("partyuid", partUid);
	    	intent.putExtra("partyname",partName);
	    	intent.putExtra("partypic",partPic);
	    	intent.putExtra("pic", pic);
	    	startActivity(intent);
	    }
	    
	    public void goUserInfo(String partyuid,String partyname,String partypic){       	
	    	Intent intent = new Intent(mContext, UserinfoActivity.class);
	    	intent.putExtra("partyuid", partyuid);
	    	intent.putExtra("partyname",partyname);
	    	intent.putExtra("partypic",partypic);
	    	startActivity(intent);
	    }
	    
	    
	    public void loading(){
	    	// Bridge calls arrive on a WebView background thread, so the reload is posted to the
	    	// view's own thread.
	    	WVxiaoxi.post(new Runnable() {
	    		public void run() {
	    			WVxiaoxi.loadUrl(URL);
	    		}
	    	});
	    }
	    
	    public void getMsgNum(int Num){
	    }
	}
	
	
	/**
	 * A dynamically registered receiver runs onReceive on the main thread, so the WebView can be
	 * reloaded directly.
	 */
	public class XMessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			loadurl(WVxiaoxi,URL);  
		}
		
	}
	
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_fresh:
				if(!Tools.checkNetworkInfo(getActivity())) {
				    WVxiaoxi.loadUrl("file:///android_asset/connect.html");
				}else{
					loadurl(WVxiaoxi,URL);
				}
				
			break;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	} 
	
	@Override
	public void onDestroyView(){
		// Unregistered before super so the receiver from this view's creation is removed; a new
		// one is registered with each onCreateView.
		getActivity().unregisterReceiver(xMessageReceiver);
		super.onDestroyView();
	}
	
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStart(){
		super.onStart();
	}
	
	public void registerMessageReceiver() {
		xMessageReceiver = new XMessageReceiver();
		IntentFilter filter = new IntentFilter();
		// For ordered broadcasts this receiver is called ahead of receivers with lower priority.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTIONS);
		getActivity().registerReceiver(xMessageReceiver, filter);
	}
	
	public void loadurl(WebView view, String url) {
		view.loadUrl(url);
	}

	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		// Bundled pages such as connect.html count as in-app, so they load in place.
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		Uri base = Uri.parse(getString(R.string.str_gethttp_url));
		Uri target = Uri.parse(url);
		// A URL with no scheme makes equalsIgnoreCase(null) false, so it is treated as external.
		return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}
}
