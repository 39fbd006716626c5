/*
 * Runs the first registration step: the user picks an age in a spinner, then taps the man or woman
 * button, which starts the registration request. Each sex button reads a channel string from the
 * channel.txt asset, collects the phone number, device id and brand/model, builds a GET URL and
 * hands it to RegisterTask. The task fetches the reply off the UI thread, then parses the JSON on
 * the UI thread and writes the returned account into the local Reg table. It then opens
 * RegistrnextActivity. The save-password and auto-login flags arrive as intent extras put by
 * launch(), and the Sex field carries the chosen button's value from the click into the task.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.TimeUtil;
import com.zennetra.yy.util.Tools;
import com.zennetra.yy.util.WSError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrActivity extends Activity{
	
	/**
	 * Static reference assigned by launch() to the LoginActivity that opened this screen.
	 */
	public static LoginActivity loginActInstance;
	
	private Button RegistrButton;
	
	public static final int PROGRESS =0;
	
	
	/**
	 * Static self-reference, reassigned on every onCreate.
	 */
	private static RegistrActivity instance;
	
	private Spinner ageChoiceSpinner;
	private ArrayAdapter<String> adapter;
	/**
	 * Numeric age text without the suffix, written only by onItemSelected; it stays null until the
	 * spinner reports a selection.
	 */
	private String age;
	
	private static final String[] ageChoiceItems = {
	    "18岁","19岁","20岁","21岁","22岁","23岁","24岁","25岁","26岁","27岁",
	    "28岁","29岁","30岁","31岁","32岁","33岁","34岁","35岁","36岁","37岁",
	    "38岁","39岁","40岁","41岁","42岁","43岁","44岁","45岁","46岁","47岁",
	    "48岁","49岁","50岁","51岁","52岁","53岁","54岁","55岁","56岁","57岁",
	    "58岁","59岁","60岁","61岁","62岁","63岁","64岁","65岁"
	};
	
	private TextView Protocol;
	
	private Button manBtn;//男 
	private Button womanBtn;//女
	
	private boolean ifSavePass;
	private boolean ifAutoLogin;
	private ArrayList<Reg> Reg;
	private MainApplication app;
	private ContentResolver resolver;
	
	/**
	 * 1 for the man button, 2 for the woman button; set just before execute() so onPostExecute
	 * stores the matching value.
	 */
	private  int Sex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		
		app = (MainApplication)getApplication();
		app.addActivity(this);
		resolver = getContentResolver();
        Reg = new ArrayList<Reg>();
		instance = this;
		
		 // Assigned here because the woman button's handler reads this field for the phone number.
		 telephonyManager=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		this.ifSavePass = getIntent().getBooleanExtra("save_pass", false);
		this.ifAutoLogin = getIntent().getBooleanExtra("auto_login", false);
		
		
		// Despite the field name, this button goes back to LoginActivity and closes this screen.
		RegistrButton = (Button) findViewById(R.id.EnterLoginBtn);
		 
		RegistrButton.setOnClickListener(new OnClickListener() {
			 
				 @Override
				public void onClick(View v) {
					 Intent intent = new Intent(RegistrActivity.this,LoginActivity.class);
					 startActivity(intent);
					 RegistrActivity.this.finish();
				}
		 });
		
		ageChoiceSpinner = (Spinner) this.findViewById(R.id.Age);
		

        adapter=new ArrayAdapter<String>(RegistrActivity.this, R.layout.age_spinner_item,ageChoiceItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ageChoiceSpinner.setAdapter(adapter);
        // Index 5 of ageChoiceItems is "23岁", so 23 is preselected; index 0 is 18.
        ageChoiceSpinner.setSelection(5);

        ageChoiceSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
            	// Keeps the text before the suffix, e.g. position 5 gives "23岁" and then "23",
            	// which is sent as the birth parameter.
            	age = ageChoiceItems[position].substring(0,ageChoiceItems[position].indexOf("岁"));
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
			
			Protocol = (TextView) findViewById(R.id.Protocol);
			
			Protocol.setOnClickListener(new OnClickListener() {
				

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(RegistrActivity.this,ProtocolActivity.class);
		        	startActivity(intent);
				}
		});	
			  
			manBtn = (Button) findViewById(R.id.ManBtn);
		
		    manBtn.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						
						String result = "";  
			            try {  
			                // Reads the whole asset in one read using available() as the size,
			                // then decodes it as GB2312. The trim is applied only when something
			                // remains after trimming, so a whitespace-only file keeps its
			                // whitespace.
			                InputStream is = RegistrActivity.this.getAssets().open("channel.txt");  
			                int size = is.available();    
			                byte[] buffer = new byte[size];  
			                is.read(buffer);  
			                is.close();  
			                result = new String(buffer, "GB2312");
			                  
			                if (result.trim().length()>0) {
			                    result = result.trim();
							}
			                
			            } catch (IOException e) {  
			               // Any asset read failure is rethrown unchecked from the click handler.
			               throw new RuntimeException(e);  
			           } 
			            
			        	
						 TelephonyManager telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
						 String NativePhoneNumber=telephonyManager.getLine1Number();  
						 String szImei=telephonyManager.getDeviceId(); 
						 
						 String type = android.os.Build.BRAND;
						 
						 String type1 = android.os.Build.MODEL;
						 // Spaces in the brand become underscores and spaces in the model become
						 // hyphens. The URL line then turns slashes into underscores, e.g. brand
						 // "Ab Cd" and model "X 1/2" give "Ab_Cd_X-1_2".
						 String newtype=type.replaceAll(" ", "_")+"_"+type1.replaceAll(" ", "-");

						    RegisterTask rt = new RegisterTask();
							String Url = getString(R.string.str_gethttp_url)+"7.php?ac=reg&channel="+result+"&szImei="+szImei+"&sex=1&birth="+age+"&phoneId="+NativePhoneNumber+"&type="+newtype.replaceAll("/", "_")+"";
							// Set before execute() so the task's onPostExecute can read it when
							// storing the Reg row.
							Sex= 1;
							rt.execute(Url);
					}
				
			});
		    
		    womanBtn = (Button) findViewById(R.id.WomanBtn);
			
		    womanBtn.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
				   

					String result = "";  
		            try {  
		                InputStream is = RegistrActivity.this.getAssets().open("channel.txt");  
		                int size = is.available();    
		                byte[] buffer = new byte[size];  
		                is.read(buffer);  
		                is.close();  
		                result = new String(buffer, "GB2312");
		                  
		                if (result.trim().length()>0) {
		                    result = result.trim();
						}
		                
		            } catch (IOException e) {  
		               throw new RuntimeException(e);  
		           } 
		            
					 TelephonyManager TelephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);  
					 String szImei = TelephonyMgr.getDeviceId();  
					 RegisterTask rt = new RegisterTask();
					 
					 // Uses the field set in onCreate rather than the local TelephonyMgr from the
					 // line above.
					 String NativePhoneNumber=telephonyManager.getLine1Number();  
					 
					 String type = android.os.Build.BRAND;
					 
					 String type1 = android.os.Build.MODEL;
					 String newtype=type.replaceAll(" ", "_")+"_"+type1.replaceAll(" ", "-");
					 
					 // Same URL as the man button except sex=2.
					 String Url = getString(R.string.str_gethttp_url)+"7.php?ac=reg&channel="+result+"&szImei="+szImei+"&sex=2&birth="+age+"&phoneId="+NativePhoneNumber+"&type="+newtype.replaceAll("/", "_")+"";

					Sex= 2;
					rt.execute(Url);
				}
			     
		     });  
	}
	
	
	  
	    TelephonyManager telephonyManager;//定义一个电话管理器对象
	     
	    
	/**
	 * Lifecycle: onPreExecute shows a cancelable progress dialog, doInBackground performs the GET,
	 * and either onPostExecute handles the reply or onCancelled runs after the dialog is
	 * cancelled.
	 */
	class RegisterTask extends AsyncTask<Object, Object, Object>{
		
		private ProgressDialog mProgressDialog;

		@Override
		protected Object doInBackground(Object... params) {
			HttpGet httpRequest = new HttpGet(params[0].toString()); 
		   // Default result. Status 200 replaces it with the UTF-8 body, a ClientProtocolException
		   // keeps it, and an IOException replaces it with null.
		   String strResult ="加载数据出错！";
		   try{ 
		    HttpClient httpClient = new DefaultHttpClient(); 
		    HttpResponse httpResponse = httpClient.execute(httpRequest); 
		    if(httpResponse.getStatusLine().getStatusCode() == 200){ 
		     strResult = EntityUtils.toString(httpResponse.getEntity(),HTTP.UTF_8); 
		    } else { 
		     strResult = "加载数据出错！"; 
		    } 
		    } catch (ClientProtocolException e) { 
		    } catch(IOException e) { 
		     e.printStackTrace(); 
		     // null is the signal onPostExecute uses to show the network-problem toast.
		     strResult = null; 
		    }
		   return strResult; 
		}
		
		 /**
		  * Reached when the progress dialog's cancel listener calls cancel(true); onPostExecute is
		  * not called in that case.
		  */
		 public void onCancelled() {
			 Toast.makeText(RegistrActivity.this, "您已取消注册！", 
		                 Toast.LENGTH_LONG).show();
		     super.onCancelled();
		 }
		
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result comes only from an IOException. The error-string default is not null,
			// so it instead fails JSON parsing and lands in the outer catch.
			if(result == null){
				mProgressDialog.dismiss();
				// Called directly on the UI thread just to show a toast; the empty array is not
				// read.
				onProgressUpdate(new WSError[0]);
				return;
			}
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(result.toString());
				try {
					
					// Success requires IsSuccess true and a non-empty DataList; only the first
					// DataList element is used.
					if (jsonObject.getBoolean("IsSuccess")) {
						// 接口调用成功
						JSONArray jsonArray = jsonObject.getJSONArray("DataList");
						if (jsonArray.length() > 0) {
							 mProgressDialog.dismiss();
							 JSONObject reg = (JSONObject)jsonArray.opt(0);
							 final String userid = reg.getString("user");
							 final String pass = reg.getString("pass");
							 final String avatar = reg.getString("avatar");
							 final String MSG = reg.getString("VipMsg");
							// Resets the app's message count and stores the Tips text before the
							// local database is written.
							app.setmsgNum(0);
							app.setisTips(reg.getString("Tips"));
							
							    // Reloaded here to decide between updating the existing Reg row
							    // and inserting a new one.
							    Reg = DbDataOperation.getReg(resolver);
							    int Isave,IAuto;
								 Isave=0;
								 IAuto=0;
								// Only with the save-password flag is the account also written to
								// the user-info table with the current time.
								if(ifSavePass){

						        	Isave = 1;
						        	/*如果记住密码了，则插入到数据库的关于用户名和密码以及登陆时间那张数据表里面*/
						        	DbDataOperation.insertToUserInfo(resolver, userid, pass, TimeUtil.getCurrentTime());
						        }
							  if(ifAutoLogin){
								     /*如果自动登陆，则标示自动登陆的字段设为1*/
									  IAuto =1;
								  }
							  int Isliaotian;
						
							  // The mapping is inverted: isLiaotian true stores 0 and false stores
							  // 1.
							  if(reg.getBoolean("isLiaotian")==true){
						        	 Isliaotian = 0;
						         }else{
						        	 Isliaotian = 1;
						         }
			                // With an existing row, updateReg passes 99 in several numeric slots.
			                // With no row, insertToReg passes fixed values, including 23 in the
			                // slot after the sex value.
			                if (Reg.size()>0) {
			                	
			                		DbDataOperation.updateReg(resolver, 1, IAuto,Isave ,userid,userid,pass,avatar, 0, Sex, 99, 99, 99,99, 99,Isliaotian,MSG);
							} else {
								DbDataOperation.insertToReg(resolver, IAuto, Isave, userid, userid, pass, avatar, 0, Sex, 1, 1, 1, 0, 23, Isliaotian, MSG);
							}
			                
							Intent intent = new Intent(RegistrActivity.this,RegistrnextActivity.class);
							startActivity(intent)  ;
							// Closes this screen so it is not left under the next registration
							// step.
							RegistrActivity.this.finish();
							
						} else {
							mProgressDialog.dismiss();
							Toast.makeText(RegistrActivity.this, "连接远程地址出错！", 
		                                   Toast.LENGTH_LONG).show();
						}
					} else {
						// With IsSuccess false, the server's ExecMessage is shown in a dialog and
						// the user stays on this screen.
						new AlertDialog.Builder(RegistrActivity.this)
						.setTitle("提示")
						.setMessage(jsonObject.getString("ExecMessage"))
						.setPositiveButton("确定", null)
						.show();
						mProgressDialog.dismiss();
					}
				} catch (JSONException e) {
					Toast.makeText(RegistrActivity.this, "解析注册数据出错！", 
                                   Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					e.printStackTrace();
				}
			} catch (JSONException e1) {
				Toast.makeText(RegistrActivity.this, "注册请求出错！", 
                        Toast.LENGTH_LONG).show();
				mProgressDialog.dismiss();
			    e1.printStackTrace();
			}
			
		}
		
		public void onPreExecute() {
			
		     // Indeterminate and cancelable; cancelling the dialog cancels the task with
		     // interruption.
		     mProgressDialog = ProgressDialog.show(
						RegistrActivity.this, "注册", "正在注册",
						true, 
						true,
						new OnCancelListener() {
							public void onCancel(
									DialogInterface dialog) {
								RegisterTask.this.cancel(true);
							}
						});

			super.onPreExecute();
		}
		
		protected void onProgressUpdate(
				WSError[] values) {
			super.onProgressUpdate(values);
			// Chooses the toast by current connectivity: no network at all, or a network that is
			// present but failed.
			if (!Tools.checkNetworkInfo(RegistrActivity.this)) {
				Toast.makeText(RegistrActivity.this, "未检测到可用网络，请检查网络设置！", 
                        Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(RegistrActivity.this, "网络异常，请检查网络设置！", 
                        Toast.LENGTH_LONG).show();
			}
		}
	}
	public static void launch(LoginActivity activity, boolean ifSavePass, boolean ifAutoLogin){
		Intent intent = new Intent(activity, RegistrActivity.class);
		intent.putExtra("save_pass", ifSavePass);
		intent.putExtra("auto_login", ifAutoLogin);
		activity.startActivity(intent);
		// Stored after startActivity, so the reference is set by the time this activity runs
		// onCreate.
		loginActInstance = activity;
	}
	
	/*覆盖系统的物理硬件返回键*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key closes this screen and starts LoginActivity with backlogin set to false.
    	if(keyCode == KeyEvent.KEYCODE_BACK)
    	{
    		this.finish();
    		Intent myIntent = new Intent(RegistrActivity.this, LoginActivity.class);
    		myIntent.putExtra("backlogin", false);
    		RegistrActivity.this.startActivity(myIntent);
    	}
    	// Returns false for every key, including back, so the event is never reported as handled.
    	return false;
    }
    
    
    @Override
	public void onResume() {
		super.onResume();
		// Paired with StatService.onPause below so the statistics library sees each visible period
		// of this screen.
		StatService.onResume(this);
	}
    
    @Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
