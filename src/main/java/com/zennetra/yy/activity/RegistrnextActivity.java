/*
 * Shows the second registration step as a web page for the locally stored account and starts
 * periodic location updates. onCreate reads the Reg table, and only when a row exists does it
 * configure the WebView, load page 8.php with the stored user id and start the shared location
 * client. The page calls back through the JavaScript object named "qiai". Its Registrok call
 * writes the final username into the Reg and user tables and opens MainActivity. The back key
 * steps through the WebView history before leaving the screen.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;

import java.util.ArrayList;

public class RegistrnextActivity extends Activity{
	
	private MainActivity mainActivity;
	WebView wv;
	private ContentResolver resolver;
    private ArrayList<Reg> Reg;
	
	/**
	 * 定位SDK的核心类
	 */
	public LocationClient mLocClient;
	
	public Vibrator mVibrator01;
	private MainApplication app;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registernext);
		
		
		resolver = getContentResolver();
		wv = (WebView) findViewById(R.id.webview_id);
	
       
		// The Reg list is read once here and reused by init() and Registrok for the user id of its
		// first row.
		Reg =DbDataOperation.getReg(resolver);
		app = (MainApplication) getApplication();
	    app.addActivity(this);
        
		// Without a stored row, the WebView never loads a page and mLocClient stays null.
		if (Reg.size() > 0) {
			       init();
			
			/*
			 *这里使用了全局的百度定位SDK。
			 */
			mLocClient = app.mLocationClient;
			mVibrator01 = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);
			// Hands the vibrator to the application object alongside the shared location client.
			app.mVibrator01 = mVibrator01;
			setLocationOption();
		
		} else{
			Toast.makeText(this, "请先登陆！", 
                    Toast.LENGTH_LONG).show();
		}

		
		}
	
	/**
	 * 设置相关参数
	 */
	public void setLocationOption(){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);                  //打开gps
		option.setCoorType("bd09ll");             //设置坐标类型
		option.setServiceName("com.baidu.location.service_v2.9");
		option.setPoiExtraInfo(true);
		option.setAddrType("all");
		option.setScanSpan(5000);                 //设置发起定位请求的间隔时间为5000ms
		option.disableCache(true);                 //禁止启用缓存定位
		option.setPoiNumber(5);                    //最多返回POI个数   
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	
	
	public void init() {
			wv.getSettings().setJavaScriptEnabled(true);
			wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
			// The page reaches WebAppInterface as window.qiai; JavaScript must be enabled on the
			// line above for that to work.
			wv.addJavascriptInterface(new WebAppInterface(this), "qiai");
			wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
 
			wv.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links that Tools.openOtherSite does not take are loaded in this WebView.
						// Returning true keeps the WebView from navigating on its own.
						if (!Tools.openOtherSite(RegistrnextActivity.this, url))
							loadurl(view,url);
						return true;
					}
			});

			loadurl(wv,getString(R.string.str_gethttp_url)+"8.php?uid="+Reg.get(0).getRuserid()+""); //webview展示的页面。
	 }
	 
	 
	 public  void loadurl(final WebView view,final String url){
		 		// runOnUiThread runs at once when already on the UI thread and otherwise posts the
		 		// load there.
		 		runOnUiThread(new Runnable(){
				public void run() {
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
	 
	        /** Show a toast from the web page */
	        @SuppressWarnings("unused")
			public void Registrok(final String username) {
	        	Toast.makeText(RegistrnextActivity.this, "注册成功！", 
                        Toast.LENGTH_LONG).show();
	            DbDataOperation.updateReg(resolver,1,99, 99,null,username,null,null, 99, 99, 99, 99, 99,99,99,99,null);
	            DbDataOperation.updateUser(resolver, username,null,null, Reg.get(0).getRuserid());
	    		Intent intent = new Intent(mContext,MainActivity.class);
	    		startActivity(intent);
	    		
	        }
	    }
    	     
	     
	 /*覆盖系统的物理硬件返回键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back goes to the previous page while the WebView has history; otherwise the default key
    	// handling applies.
    	if (keyCode == KeyEvent.KEYCODE_BACK && wv.canGoBack()) {
    		
    		wv.goBack();
    		return true;

    		}else{
    			return super.onKeyDown(keyCode, event) ;
    		}
    		
    	};
    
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
