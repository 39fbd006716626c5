/*
 * Runs the app's main tabbed screen, where five radio buttons switch a TabHost between five
 * content tabs and the intent extra "tag" picks the starting tab. onCreate may show a tip dialog,
 * sets the unread-message badge, builds the tabs and configures the LocationClient held by
 * MainApplication. When a Reg row exists in the local database, onCreate also sets its user id as
 * the JPush alias, resumes or stops push by that row's notification flag, and runs both update
 * checks. The public static flags isForeground and isLiao are set by the lifecycle methods and by
 * the back key. Pressing back twice within two seconds ends the app through app.exit().
 */
package com.zennetra.yy.activity;

import android.app.AlertDialog;
import android.app.Service;
import android.content.ContentResolver;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.SoftUpdateManager;
import com.zennetra.yy.util.UpdateManager;

import java.util.ArrayList;
import java.util.Set;

public class MainActivity extends FragmentActivity implements
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = "[MainActivity]";
	 /**
	  * Set true in onResume and false in onPause, so it is true only while this screen is in
	  * front.
	  */
	 public static boolean isForeground = false;
	 /**
	  * Set true on every resume and cleared only on the double-back exit, not in onPause.
	  */
	 public static boolean isLiao = false;//好友消息未读提示
	 public static boolean isvipLiao = false;//vip推送消息未读提示
	 public static String Tips="";
	 public static String vipMsg="";
	 /**
	  * Kept in a static field so the OK button's listener in showAlert can dismiss it.
	  */
	 public static AlertDialog dlg;
	 public MainApplication app;
	public TabHost mainHost;
	public RadioButton tongchengRadioBtn;
	public RadioButton zhaorenRadioBtn;
	public RadioButton xiaoxiRadioBtn;
	public RadioButton woRadioBtn;
	public RadioButton shezhiRadioBtn;
	public LocationClient mLocClient;
	public static TextView main_tab_new_message;
	/**
	 * Window in milliseconds for the second back press; touchTime starts at 0, so with a real
	 * clock the first press always shows the toast.
	 */
	long waitTime = 2000;
	long touchTime = 0;
	/**
	 * From the intent extra "tag" (default 0): 3 opens the wo tab, 4 opens the shezhi tab, and any
	 * other value opens the tongcheng tab.
	 */
	private int tag=0;//跳转页面标记
	
	public Vibrator mVibrator01 = null;
	private ContentResolver resolver;
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		app = (MainApplication)this.getApplication();
		app.addActivity(this);
		
		tag=this.getIntent().getIntExtra("tag", 0);
		 
	   //************************************显示提示***************************************/
		 showAlert();
	
		   main_tab_new_message=(TextView) findViewById(R.id.main_tab_new_message);
		   //************************************显示消息数提示***************************************/
			 if (app.msgNum()>0 && app.msgNum()<100) {
					 main_tab_new_message.setVisibility(View.VISIBLE);
					 main_tab_new_message.setText(app.msgNum()+"");
		     }else if(app.msgNum()>99){
		    	 main_tab_new_message.setVisibility(View.VISIBLE);
		    	 main_tab_new_message.setText("99+");
		     }else{
		    	 main_tab_new_message.setVisibility(View.INVISIBLE);
		     }
		// initViews must come first, because setupFragment uses mainHost and checks one of the
		// radio buttons, and that check calls onCheckedChanged.
		initViews();
		setupFragment();
	   //************************************百度定位初始化start***************************************/

		mLocClient = app.mLocationClient;
		mVibrator01 = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		app.mVibrator01 = mVibrator01;
		// Applies the options and starts the client, and onResume starts it again.
		setLocationOption();

		
		resolver = this.getContentResolver();

		// Only the first row is used below.
		Reg = DbDataOperation.getReg(resolver);
		if (Reg.size() > 0) {
			// The callback only logs the result code of the alias call.
			JPushInterface.setAlias(this,Reg.get(0).getRuserid(),new TagAliasCallback(){
				@Override
				public void gotResult(int code, String alias,
						Set<String> tags) {
					Log.i("JPush","Jpush status: "+code);
				}
				
			});
			// A flag of 1 resumes push and any other value stops it.
			if(Reg.get(0).getRisnotification()==1){
				JPushInterface.resumePush(getApplicationContext());
			}else{
				JPushInterface.stopPush(getApplicationContext());
			}
		
			// The update checks run only when a Reg row exists.
			UpdateManager manager = new UpdateManager(this);  
            // 检查软件更新  
            manager.checkUpdate(); 
            SoftUpdateManager Softmanager = new SoftUpdateManager(this);
         Softmanager.checkUpdate();
		} else {
			// Without a row, push setup and update checks are skipped, but the activity stays
			// open.
			Toast.makeText(this, "请先登陆！", Toast.LENGTH_LONG).show();
		}

	}
	public void onResume() {
		isForeground = true;
		isLiao = true;
		super.onResume();
		// Location runs only between resume and pause.
		mLocClient.start();
	}

	protected void onPause() {
		isForeground = false;
		super.onPause();
		mLocClient.stop();
	}
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	private void initViews() {
		mainHost = (TabHost) findViewById(android.R.id.tabhost);
		tongchengRadioBtn = (RadioButton) findViewById(R.id.tongcheng_radiobtn);
		zhaorenRadioBtn = (RadioButton) findViewById(R.id.zhaoren_radiobtn);
		xiaoxiRadioBtn = (RadioButton) findViewById(R.id.xiaoxi_radiobtn);
		woRadioBtn = (RadioButton) findViewById(R.id.wo_radiobtn);
		shezhiRadioBtn = (RadioButton) findViewById(R.id.shezhi_radiobtn);
		tongchengRadioBtn.setOnCheckedChangeListener(this);
		zhaorenRadioBtn.setOnCheckedChangeListener(this);
		xiaoxiRadioBtn.setOnCheckedChangeListener(this);
		woRadioBtn.setOnCheckedChangeListener(this);
		shezhiRadioBtn.setOnCheckedChangeListener(this);
	}

	/**
	 * Only the newly checked button acts, and the call for the button being unchecked is ignored;
	 * the tag strings must match those given to buildTabSpec in setupFragment.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.tongcheng_radiobtn:
				mainHost.setCurrentTabByTag("tongcheng_tab");
				break;
			case R.id.zhaoren_radiobtn:
				mainHost.setCurrentTabByTag("zhaoren_tab");
				break;
			case R.id.xiaoxi_radiobtn:
				mainHost.setCurrentTabByTag("xiaoxi_tab");
				break;
			case R.id.wo_radiobtn:
				mainHost.setCurrentTabByTag("wo_tab");
				break;
			case R.id.shezhi_radiobtn:
				mainHost.setCurrentTabByTag("shezhi_tab");
				break;
			}
		}
	}
	
	/**     * 弹出提示对话框     */   
    private void showAlert(){   
          // The dialog appears only when the tip text is non-empty.
          if(app.isTips().length() > 0){  
        	    dlg = new AlertDialog.Builder(this).create();   
                dlg.show(); 
           	    // The layout is set on the window after show(), so it replaces the dialog's
           	    // default content.
           	    Window window = dlg.getWindow();   
                // 设置窗口的内容页面,layout_alert_dialog.xml文件中定义view内容   
                window.setContentView(R.layout.layout_alert_dialog);   
                // 为确认按钮添加事件,关闭对话框   
                Button ok = (Button)window.findViewById(R.id.btn_positive);
                TextView xzmsg = (TextView) window.findViewById(R.id.tv_xzmsg);
               
                // The +"" turns the tip value into a string for setText.
                xzmsg.setText(app.isTips()+"");
                ok.setOnClickListener(new View.OnClickListener() {   
                     public void onClick(View v) {   
                    	 dlg.dismiss();
                     }   
                }); 
          }
    }

	/**
	 * setup() is required before addTab on a TabHost found by id. Every tab is added before a
	 * button is checked, so the switch has a target: for example, tag 3 checks woRadioBtn, whose
	 * listener selects "wo_tab".
	 */
	private void setupFragment() {
		mainHost.setup();
		mainHost.addTab(buildTabSpec("tongcheng_tab", R.string.str_tongcheng,
				R.drawable.tongcheng_btn_ico, R.id.tongcheng_frag));
		mainHost.addTab(buildTabSpec("zhaoren_tab", R.string.str_zhaoren,
				R.drawable.zhaoren_btn_ico, R.id.zhaoren_frag));
		mainHost.addTab(buildTabSpec("xiaoxi_tab", R.string.str_xiaoxi,
				R.drawable.xiaoxi_btn_ico, R.id.xiaoxi_frag));
		mainHost.addTab(buildTabSpec("wo_tab", R.string.str_wo,
				R.drawable.tab_btn_bg, R.id.wo_frag));
		mainHost.addTab(buildTabSpec("shezhi_tab", R.string.str_shezhi,
				R.drawable.shezhi_btn_ico, R.id.shezhi_frag));
		 if(tag==3){
			 woRadioBtn.setChecked(true);
		}else if(tag==4){
			shezhiRadioBtn.setChecked(true);//需要跳到设置页面
		}else{
			tongchengRadioBtn.setChecked(true);
		}
	}

	/**
	 * Label and icon come from resources, and the content is a view id in the layout. The
	 * parameter tag shadows the field of the same name.
	 */
	public TabHost.TabSpec buildTabSpec(String tag, int resLable, int resIcon,
			final int resFragment) {
		return mainHost.newTabSpec(tag)
				.setIndicator(getString(resLable),
						getResources().getDrawable(resIcon))
				.setContent(resFragment);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back-key press is consumed; other keys and actions go to the superclass.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode)) {
			long currentMs = System.currentTimeMillis();
			// Example: a press at 10000 ms with touchTime 0 gives 10000 ≥ 2000, so the toast shows
			// and touchTime becomes 10000. A press at 11500 gives 1500 < 2000 and exits. A press
			// at 12500 instead would show the toast again and reset the timer.
			if (currentMs - touchTime >= waitTime) {
				// 提示再按一次退出
				Toast.makeText(this, "再按一次退出程序！", Toast.LENGTH_SHORT).show();
				touchTime = currentMs;
			} else {
				//退出程序
				isLiao = false;
				mLocClient.stop();
				app.exit();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 设置定位参数，包括定位模式（单次定位，定时定位），返回坐标类型，是否打开GPS等。 具体的参数设置可以参考官方的开发文档。
	 * **/
	public void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。

		// 设置定位的服务的名称。
		option.setServiceName("com.baidu.location.service_v2.9");

		// 设置是否需要返回位置的poi
		option.setPoiExtraInfo(true);
		option.setAddrType("all"); // 返回的定位结果包含地址信息。
		// 300000 ms is five minutes between location requests.
		option.setScanSpan(300000); // 设置定位间隔,单位毫秒。
		//设置取消应用缓存
		option.disableCache(true);
		//设置SDK能返回的poi个数。
		option.setPoiNumber(5);
		
		// The options are applied before start() so the first request uses them.
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
}
