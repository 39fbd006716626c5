/*
 * Runs the splash screen. It shows three boot-animation layouts in a ViewPager, then after
 * WAITTIME milliseconds opens LoginActivity and finishes. When no registration row is stored, it
 * also stops JPush and reports the install channel read from assets/channel.txt to the server with
 * a background GET. The server's reply is not used.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.Adapter.AnimationViewPageAdapter;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class StartActivity extends Activity {
	
	private ContentResolver resolver;
	private ViewPager startAnimationViewPager;
	private ArrayList<View> startAnimationPageViews;
	private ArrayList<Reg> Reg;
	private final static int WAITTIME = 2000;
	private AnimationViewPageAdapter startAnimationViewPageAdapter;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resolver = this.getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		setContentView(R.layout.start);
		initView();
		initData();
		// The Handler is created on the main thread, so the runnable runs there after the delay
		// whether or not the user is still swiping pages. finish() removes the splash so Back from
		// the login screen does not return here.
		new Handler().postDelayed(new Runnable() {
			public void run() {

				Intent intent = new Intent(StartActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}

		}, WAITTIME);
		// These steps run only when no registration is stored; otherwise only the timer and pages
		// run.
		if (Reg.size() <= 0) {
			// 设置jpsh停止状态
			JPushInterface.stopPush(getApplicationContext());
			try {
				// 读取channel.txt中渠道号
				InputStream is = getAssets().open("channel.txt");
				// The whole asset is read in one call into a buffer sized by available(), decoded
				// as GB2312, then trimmed. Blank text skips the request.
				int size = is.available();
				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				// Convert the buffer into a string.
				String text = new String(buffer, "GB2312");
				if (text.trim().length() > 0) {
					SetchannelTask channelTask = new SetchannelTask();
					// Example: channel text "abc\n" trims to "abc", giving base URL +
					// "7.php?ac=install&channel=abc". The channel value is not URL-encoded.
					String channelUrl = getString(R.string.str_gethttp_url)
							+ "7.php?ac=install&channel=" + text.trim();
					channelTask.execute(channelUrl);
				}
			} catch (IOException e) {
				// A failure opening or reading the asset, such as a missing channel.txt, is
				// rethrown unchecked and ends onCreate with a crash.
				throw new RuntimeException(e);
			}
		}

	}

	// 百度统计
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	private void initData() {
		startAnimationViewPager.setAdapter(startAnimationViewPageAdapter);

		// All three callbacks are empty, so page changes trigger nothing.
		startAnimationViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	/**
	 * 初始化组件
	 */
	private void initView() {

		LayoutInflater inflater = getLayoutInflater();
		startAnimationPageViews = new ArrayList<View>();

		// The order of these adds fixes the page order: one, two, three.
		startAnimationPageViews.add(inflater.inflate(
				R.layout.boot_animation_page_one, null));
		startAnimationPageViews.add(inflater.inflate(
				R.layout.boot_animation_page_two, null));
		startAnimationPageViews.add(inflater.inflate(
				R.layout.boot_animation_page_three, null));

		startAnimationViewPager = (ViewPager) findViewById(R.id.boot_animation_viewpage);
		startAnimationViewPageAdapter = new AnimationViewPageAdapter(
				startAnimationPageViews, this);
	}

	@SuppressWarnings("unused")
	class SetchannelTask extends AsyncTask<Object, Object, Object> {
		public SetchannelTask() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			// GET with params[0]. The result is the UTF-8 body on status 200. It is the error text
			// for other statuses and for ClientProtocolException, which is caught silently before
			// the broader IOException handler. It is null after any other IOException.
			HttpGet httpRequest = new HttpGet(params[0].toString());
			String strResult = "加载数据出错！";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
				} else {
					strResult = "加载数据出错！";
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				e.printStackTrace();
				strResult = null;
			}
			return strResult;
		}

		@Override
		public void onCancelled() {
			// Runs only if the task is cancelled, and shows a timeout toast on the splash screen.
			Toast.makeText(StartActivity.this, "请求超时！", 300).show();
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

}
