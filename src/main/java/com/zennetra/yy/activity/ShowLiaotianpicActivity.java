/*
 * Shows a single chat picture. The "url" and "MsgType" extras choose the source. When MsgType is
 * true, the picture is fetched through PhotoAsyncBitmapLoader, with a progress bar and text shown
 * until a bitmap arrives. Otherwise the picture is decoded from a file under qiai/photo on
 * external storage. The only control is the back button.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.util.PhotoAsyncBitmapLoader;

public class ShowLiaotianpicActivity extends Activity implements
		View.OnClickListener {

	private Button backButton;
	String url;
	boolean MsgType;
	private ImageView IV;
	ProgressBar pd;
	Handler handler;
	TextView dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showpic);
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		url = extras.getString("url");
		MsgType = extras.getBoolean("MsgType");
		photoasyncBitmapLoader = new PhotoAsyncBitmapLoader();
		init();
	}

	private PhotoAsyncBitmapLoader photoasyncBitmapLoader;
	public void init() {
		IV = (ImageView) findViewById(R.id.iv_showpic);
		 pd = (ProgressBar)findViewById(R.id.PB_lo);
		dialog = (TextView) findViewById(R.id.progress_dialog_tv);
		if (MsgType) {
			// Every underscore is removed before loading, e.g. "a_b.jpg" becomes "ab.jpg".
			String Newurl = url.replace("_", "");
			// A bitmap returned here is shown at once. When the return value is null, the progress
			// views stay up until the callback delivers a non-null bitmap; a null result in the
			// callback leaves them visible.
			Bitmap bitmap = PhotoAsyncBitmapLoader.loadBitmap(IV, Newurl, "", new PhotoAsyncBitmapLoader.ImageCallBack() {
				    @Override
				    public void imageLoad(ImageView imageView, Bitmap bitmap) {
				        if(bitmap != null) {
				            imageView.setImageBitmap(bitmap);
				            IV.setVisibility(View.VISIBLE);
							pd.setVisibility(View.GONE);
							dialog.setVisibility(View.GONE);
				        }
				    }
				});
			if (bitmap == null) {
				IV.setVisibility(View.GONE);
				pd.setVisibility(View.VISIBLE);
				dialog.setVisibility(View.VISIBLE);
			} else {
				IV.setImageBitmap(bitmap);
				IV.setVisibility(View.VISIBLE);
				pd.setVisibility(View.GONE);
				dialog.setVisibility(View.GONE);
			}
		} else {
			// The path is the external storage root + "/qiai/photo/" + url. decodeFile returns
			// null for a missing or undecodable file, which leaves the ImageView empty.
			Bitmap mBitmap = BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory()
					+ "/qiai/photo/"
					+ url);
			IV.setImageBitmap(mBitmap);
		}

		backButton = (Button) findViewById(R.id.btnBackDetailed);
		backButton.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBackDetailed:
			finish();
			break;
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
}
