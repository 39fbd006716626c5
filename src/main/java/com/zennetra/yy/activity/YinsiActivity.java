/*
 * Shows the signed-in user's privacy settings as two checkboxes and syncs them with the server
 * over HTTP GET. onCreate reads the login records through DbDataOperation; init runs only when one
 * exists, attaches the checkbox listeners, then starts GetUserSetTask to load the stored flags.
 * Each checkbox change builds a setUserSet URL from both shared fields, location and concat, and
 * runs a new SetTask. If saving fails, SetTask shows a network toast and starts a GetUserSetTask
 * to reload the stored values.
 */
package com.zennetra.yy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.Tools;
import com.zennetra.yy.util.WSError;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私设置
 */
public class YinsiActivity extends Activity implements View.OnClickListener{

	private ContentResolver resolver;
	/**
	 * Filled in onCreate; only element 0 is used, and init and every request URL depend on the
	 * list being non-empty.
	 */
	private ArrayList<Reg> Reg = new ArrayList<Reg>();
	private Button backButton;
	private CheckBox btnlocation,btnconcat;
	private int location=0;//是否关闭定位 1为不定位，0为定位
	/**
	 * Sent as the contact parameter; 0 pairs with a checked box and 1 with an unchecked one, the
	 * same mapping that location uses.
	 */
	private int concat=0;//是否可被搜索
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yinshishezhi);
		resolver = getContentResolver();
		Reg = DbDataOperation.getReg(resolver);//从数据库提取用户登陆信息
		// Without a login record, init never runs, so no listeners are attached and no request is
		// made.
		if (Reg.size()>0) 
		{
			init();
		}else 
		{
			Toast.makeText(this, "请先登陆！",Toast.LENGTH_LONG).show();
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void init()
	{
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		btnconcat = (CheckBox) findViewById(R.id.btn_concat);//是否可被搜索
		btnlocation = (CheckBox) findViewById(R.id.btn_location);//是否开启定位
		btnconcat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A new task is created on each change because an AsyncTask instance can be
				// executed only once.
				SetTask setTask = new SetTask();
				if (isChecked)
					concat=0;
				else
					concat=1;
				// Both flags go out on every change, so location is taken from its field as last
				// loaded or toggled; e.g. unchecking this box while location is 0 gives
				// location=0&contact=1.
				String url = getString(R.string.str_gethttp_url)
						+ "7.php?ac=setUserSet&location=" + location + "&contact="+ concat +"&uid=" + Reg.get(0).getRuserid();
				setTask.execute(new String[]{url});
			}
		});
		btnlocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SetTask setTask = new SetTask();
				if (isChecked)
					location=0;
				else
					location=1;
				String url = getString(R.string.str_gethttp_url)
						+ "7.php?ac=setUserSet&location=" + location + "&contact="+ concat +"&uid=" + Reg.get(0).getRuserid();
				setTask.execute(new String[]{url});
			}
		});
		
		// Runs after the listeners are attached, so the setChecked calls in its onPostExecute go
		// through those listeners.
		GetUserSetTask getUserSetTask = new GetUserSetTask();
		String url = getString(R.string.str_gethttp_url) + "7.php?ac=GetUserSet&uid=" + Reg.get(0).getRuserid();
		getUserSetTask.execute(new String[] { url });
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.btn_back://点击返回按钮
			finish();//结束当前Activity
			break;
		}
		
	}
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
	class GetUserSetTask extends AsyncTask<Object, Object, Object>
	{
		public GetUserSetTask()
		{

		}
		
		protected Object doInBackground(Object[] params)
		{
			HttpGet httpRequest = new HttpGet(params[0].toString());
			// Kept when the status is not 200 or a ClientProtocolException is caught; SetTask
			// treats this exact string as failure, and GetUserSetTask cannot parse it as JSON.
			Object result = "加载数据出错！";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {
				e.printStackTrace();
				// null means an I/O failure: GetUserSetTask then skips parsing, and SetTask
				// reports a network error.
				result = null;
			}
			return result;

		}
		@Override
		public void onCancelled() {
			Toast.makeText(YinsiActivity.this, "请求超时！", 300).show();
			super.onCancelled();
		}
		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null)
			{
				try
				{
					//解析用户的隐私设置
					JSONObject json = new JSONObject(result.toString());
					try
					{
						// The fields are set before the boxes, so any listener fired by setChecked
						// builds its URL from these server values; e.g. contact=1 and location=0
						// leave the search box unchecked and the location box checked.
						concat=json.getInt("contact");// 是否可被搜索
						location=json.getInt("location");// 判断是否关闭定位，1为不定位，0为定位
						if (concat==0)
						{
							btnconcat.setChecked(true);
						}
						else	
						{
							btnconcat.setChecked(false);
						}
						if (location==0)
						{
							btnlocation.setChecked(true);
						}
						else
						{
							btnlocation.setChecked(false);
						}
					} 
					catch (JSONException e)// 解析数据出错
					{
						Toast.makeText(YinsiActivity.this, "解析注册数据出错！", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				} 
				catch (JSONException e) // 请求出错！
				{
					// Reached when the body is not a JSON object, including the default error
					// string from doInBackground.
					Toast.makeText(YinsiActivity.this, "请求出错！", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
		protected void onProgressUpdate(WSError[] values)
		{
			super.onProgressUpdate(values);
			// Picks the toast text according to whether Tools.checkNetworkInfo reports a usable
			// network.
			if (!Tools.checkNetworkInfo(YinsiActivity.this)) 
				Toast.makeText(YinsiActivity.this, "未检测到可用网络，请检查网络设置！", Toast.LENGTH_LONG).show();
			else 
			{
				Toast.makeText(YinsiActivity.this, "网络异常，请检查网络设置！", Toast.LENGTH_LONG).show();
			}
		}
	}
	class SetTask extends AsyncTask<Object, Object, Object>
	{
		public SetTask()
		{

		}
		
		protected Object doInBackground(Object[] params)
		{
			HttpGet httpRequest = new HttpGet(params[0].toString());
			Object result = "加载数据出错！";
			try {

				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				}

			} catch (ClientProtocolException e) {

			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			}
			return result;

		}
		@Override
		public void onCancelled() {
			Toast.makeText(YinsiActivity.this, "请求超时！", 300).show();
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			// Any other non-null body counts as saved, because the response content is not
			// inspected.
			if (result == null || "加载数据出错！".equals(result))
			{
				// 没有保存成功：提示，并按服务器上的设置重新显示
				onProgressUpdate(new WSError[0]);
				// Reloading restores the stored values, and its setChecked calls can fire the
				// listeners again and send another setUserSet request.
				new GetUserSetTask().execute(new String[] { getString(R.string.str_gethttp_url) + "7.php?ac=GetUserSet&uid=" + Reg.get(0).getRuserid() });
			}
		}
		protected void onProgressUpdate(WSError[] values)
		{
			super.onProgressUpdate(values);
			if (!Tools.checkNetworkInfo(YinsiActivity.this)) 
				Toast.makeText(YinsiActivity.this, "未检测到可用网络，请检查网络设置！", Toast.LENGTH_LONG).show();
			else 
			{
				Toast.makeText(YinsiActivity.this, "网络异常，请检查网络设置！", Toast.LENGTH_LONG).show();
			}
		}
	}
}
