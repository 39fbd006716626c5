/*
 * Checks the server for a newer build and installs it. checkUpdate starts CheckTask on
 * 7.php?ac=versionAc; when the reply has IsSuccess and isUpdate agrees, its url is kept in apkUrl
 * and a notice dialog is shown. Confirming opens a progress dialog and starts DownloadTask, which
 * writes the file to the download folder on external storage and hands it to the package
 * installer. Subclasses change versionAc, the string ids and isUpdate, and cancelUpdate is shared
 * between the cancel button and the download loop.
 */
package com.zennetra.yy.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.zennetra.yy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查软件更新：有新版本时提示，下载后交给系统安装
 */
public class UpdateManager {

	/**
	 * Used to build AlertDialogs, so it has to be a context that can show dialogs, such as an
	 * Activity.
	 */
	protected Context mContext;
	/** 版本接口 7.php?ac= */
	protected String versionAc = "version";
	/**
	 * These string ids are used by the dialogs; subclasses replace them in their constructor,
	 * before checkUpdate runs.
	 */
	protected int titleId = R.string.soft_update_title;
	protected int updateBtnId = R.string.soft_update_updatebtn;
	protected int laterId = R.string.soft_update_later;
	protected int updatingId = R.string.soft_updating;
	/**
	 * Set in CheckTask.onPostExecute and read when the download starts.
	 */
	private String apkUrl;
	/**
	 * Set on the main thread by the cancel button and by the download task on an I/O error;
	 * nothing sets it back to false, so a later download through the same instance returns null at
	 * once.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdate() {
		new CheckTask().execute(mContext.getString(R.string.str_gethttp_url)
				+ "7.php?ac=" + versionAc);
	}

	/**
	 * 服务器上的版本是否比已安装的新
	 */
	protected boolean isUpdate(JSONObject json) throws JSONException {
		// Example: server versionCode 42 over installed 41 gives true; an equal value gives false.
		return json.getInt("versionCode") > getVersionCode(mContext.getPackageName());
	}

	/**
	 * 已安装程序的版本号，未安装为-1
	 */
	protected int getVersionCode(String packageName) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which becomes -1.
			return mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (NameNotFoundException e) {
			return -1;
		}
	}

	class CheckTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(new HttpGet(params[0].toString()));
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void onPostExecute(Object result) {
			// A null result from an IOException or a non-200 status ends the check without any
			// message.
			if (result == null) {
				return;
			}
			try {
				JSONObject json = new JSONObject(result.toString());
				// isUpdate runs only when IsSuccess is true; a missing key throws JSONException,
				// which is caught, so no dialog appears.
				if (json.getBoolean("IsSuccess") && isUpdate(json)) {
					apkUrl = json.getString("url");
					showNoticeDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showNoticeDialog() {
		new AlertDialog.Builder(mContext).setTitle(titleId)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(updateBtnId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The notice is dismissed before the progress dialog opens, so only one
						// dialog shows at a time.
						dialog.dismiss();
						showDownloadDialog();
					}
				}).setNegativeButton(laterId, null).create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(updatingId).setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only sets the flag; the download loop sees it before its next read,
						// stops and deletes the partial file.
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		new DownloadTask().execute(apkUrl);
	}

	/**
	 * 下载apk到外部存储的download目录
	 */
	class DownloadTask extends AsyncTask<Object, Integer, File> {
		@Override
		protected File doInBackground(Object... params) {
			String url = params[0].toString();
			File apkFile = new File(Environment.getExternalStorageDirectory() + "/download/",
					url.substring(url.lastIndexOf('/') + 1));
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpEntity entity = httpClient.execute(new HttpGet(url)).getEntity();
				long length = entity.getContentLength();
				// Creates the download folder if it does not exist, before the output stream opens
				// the file.
				apkFile.getParentFile().mkdirs();
				InputStream is = entity.getContent();
				FileOutputStream fos = new FileOutputStream(apkFile);
				byte[] buf = new byte[1024];
				long count = 0;
				int numread;
				// The flag is checked before each read, and a read returning 0 or -1 also ends the
				// loop.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// Percent is computed in long before the cast, e.g. 512 of 2048 bytes gives
					// 512*100/2048 = 25.
					publishProgress((int) (count * 100 / length));
				}
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				// An I/O error is treated as a cancel, so the partial file is deleted and null
				// returned.
				cancelUpdate = true;
			}
			if (cancelUpdate) {
				apkFile.delete();
				return null;
			}
			return apkFile;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the main thread, where the ProgressBar can be updated.
			mProgress.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(File apkFile) {
			// The dialog closes whether or not a file came back; installation starts only with a
			// file.
			mDownloadDialog.dismiss();
			if (apkFile != null) {
				installApk(apkFile);
			}
		}
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
