/*
 * Shows a search form as a web page and opens SearchListActivity with the criteria the page
 * submits. When a Reg row exists, onCreate calls init(), which sets up the WebView with the "qiai"
 * JavaScript bridge. It then loads either the offline connect.html asset or page 14.php, depending
 * on network availability, and wires the refresh and back buttons. The page's search call copies
 * its five arguments into intent extras, and refresh repeats the same network check and load.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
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

public class SeachActivity  extends Activity implements OnClickListener{

	/*
	 *搜索一个小伙伴的页面，帅哥美女啊！ 
	 */
	WebView wv;
	Handler handler;   
	ProgressDialog pd;   
	Dialog dialog;   
	private Button backButton;
	private Button refreshButton;
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	private ContentResolver resolver;
	TextView tv;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchlist);
	
		tv = (TextView) findViewById(R.id.txt_view_user);
		
		resolver = getContentResolver();
		Reg =DbDataOperation.getReg(resolver);
		
		// Without a stored row, the WebView is never set up and the buttons get no listeners.
		if(Reg.size()>0){
		     init();
		}else{
			Toast.makeText(this, "请先登陆！", 
                    Toast.LENGTH_LONG).show();
		}
				
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		
		wv = (WebView) findViewById(R.id.webview_id);
		wv.getSettings().setJavaScriptEnabled(true); 
		wv.addJavascriptInterface(new WebAppInterface(this), "qiai");
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);  
		wv.setWebViewClient(new WebViewClient()  
	    {  
			/* 
		 	   * 点击的本站链接在当前WebView中打开，其他链接交给浏览器。 
		 	*/ 
	        @Override 
	        public boolean shouldOverrideUrlLoading(WebView view,String url)  
	        { 
	            // Links that Tools.openOtherSite does not take load in the same WebView. Returning
	            // true keeps the WebView from navigating on its own.
	            if (!Tools.openOtherSite(SeachActivity.this, url))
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
		
		// Checked at load time, so going offline shows the bundled connect.html page instead of
		// the server page.
		if(!Tools.checkNetworkInfo(this)){
			wv.loadUrl("file:///android_asset/connect.html");
		}else{
			wv.loadUrl(getString(R.string.str_gethttp_url)+"14.php"); //webview展示的页面。
		}
		
		refreshButton = (Button) findViewById(R.id.btn_fresh);
		refreshButton.setOnClickListener(this);
		
		backButton= (Button) findViewById(R.id.btnBackDetailed);
		backButton.setOnClickListener(this);
		
	}
	 
 
	public class WebAppInterface {
        Context mContext;
 
        /** Instantiate the interface and set the context */
        WebAppInterface(Context c) {
            mContext = c;
        }
        
        /**
         * Called by page script through window.qiai. All five values are passed as strings, and
         * provinceId and cityId are stored under the keys resideprovince and residecity.
         */
        public void search(String nickname,String sex ,String birthyear ,String provinceId ,String cityId ){
        	
        	Intent intent = new Intent(mContext,SearchListActivity.class);
        	intent.putExtra("nickname", nickname);
        	intent.putExtra("sex", sex);
        	intent.putExtra("birthyear", birthyear);
        	intent.putExtra("resideprovince", provinceId);
        	intent.putExtra("residecity", cityId);
        	startActivity(intent);
        }
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackDetailed:
			finish();
			break;
		case R.id.btn_fresh:
			// Refresh re-checks the network on each tap, so the same button can switch between the
			// offline page and the server page.
			if(!Tools.checkNetworkInfo(this)){
				wv.loadUrl("file:///android_asset/connect.html");
			}else{
				wv.loadUrl(getString(R.string.str_gethttp_url)+"14.php"); //webview展示的页面。
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the statistics library records each visible
		// period of this screen.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
