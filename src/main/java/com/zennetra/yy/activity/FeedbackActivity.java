/*
 * Sends user feedback text, the qq field, the app version name, device brand and model, and the
 * Android release to the server as one GET request. The user id comes from the first locally
 * stored registration row. The text must be 1 to 159 characters after trimming. FeedbackTask shows
 * a cancellable progress dialog, fetches the response off the main thread, and closes the screen
 * on a JSON success flag; otherwise it shows the server's ExecMessage or a failure toast.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class FeedbackActivity extends Activity {
	private Button btnBack;
	EditText etUserFeedback, etQQ;
	String userid;
	private TelephonyManager telephonyManager;

	private ContentResolver resolver;
	private ArrayList<Reg> Reg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fankui);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});

		resolver = this.getContentResolver();
		Reg = DbDataOperation.getReg(resolver);
		// Requires at least one stored registration row; get(0) throws on an empty list, and the
		// screen then fails to open.
		userid = Reg.get(0).getRuserid();

		etUserFeedback = (EditText) findViewById(R.id.etUserFeedback);

		etQQ = (EditText) findViewById(R.id.editqq);

		Button btn = (Button) findViewById(R.id.btnfk);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The trimmed length must lie between 1 and 159 inclusive; for example, 160
				// characters falls to the else branch.
				if (etUserFeedback.getText().toString().trim().length() > 0
						&& etUserFeedback.getText().toString().trim().length() < 160) {
					FeedbackTask feedbackTask = new FeedbackTask();
					telephonyManager = (TelephonyManager) FeedbackActivity.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					String url = null;
					// Spaces in the model are replaced by hyphens, so brand "A" with model "B 5"
					// gives type=A_B-5; brand, model and release are otherwise added unencoded.
					String BRAND = android.os.Build.BRAND;
					String MODEL = android.os.Build.MODEL;
					try {
						// Content and qq are URI-encoded so user text cannot break the query; only
						// the content is trimmed.
						url = FeedbackActivity.this.getString(R.string.str_gethttp_url)
								+ "json_api.php?action=fk&uid="
								+ Reg.get(0).getRuserid()
								+ "&content="
								+ Uri.encode(etUserFeedback.getText().toString().trim())
								+ "&qq="
								+ Uri.encode(etQQ.getText().toString())
								+ "&appver="
								+ getVersionName() + "&type=" + BRAND + "_"
								+ MODEL.replaceAll(" ", "-") + "&ver="
								+ android.os.Build.VERSION.RELEASE;
					} catch (Exception e) {
						// If getVersionName throws, url stays null and is still passed to execute
						// below.
						e.printStackTrace();
					}
					feedbackTask.execute(url);
				} else {
					// Only one of these toasts can appear, since reaching the else branch means
					// the trimmed length is 0 or at least 160.
					if (etUserFeedback.getText().toString().trim().length() == 0) {
						Toast.makeText(FeedbackActivity.this, "\u60a8\u586b\u5199\u7684\u95ee\u9898\u4e0d\u80fd\u4e3a\u7a7a\uff01",
								Toast.LENGTH_LONG).show();
					}
					if (etUserFeedback.getText().toString().trim().length() >= 160) {
						Toast.makeText(FeedbackActivity.this, "\u60a8\u586b\u5199\u7684\u95ee\u9898\u4e0d\u89c4\u8303\uff01",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		// A second back control, separate from btn_back, which also just closes the screen.
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
	}

	/**
	 * Reads this package's versionName from PackageManager; a lookup failure propagates to the
	 * caller as the declared Exception.
	 */
	private String getVersionName() throws Exception {
		PackageManager packageManager = getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionName;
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

	/**
	 * Runs one feedback submission, where params[0] is the full URL. The result is the response
	 * body, a fixed error text, or null.
	 */
	class FeedbackTask extends AsyncTask<Object, Object, Object> {
		private ProgressDialog mProgressDialog;

		public FeedbackTask() {
		}

		@Override
		protected Object doInBackground(Object... params) {
			HttpGet httpRequest = new HttpGet(params[0].toString());
			// For a non-200 status this default text is returned; onPostExecute then fails to
			// parse it as JSON and shows the request-error toast.
			String result = "\u52a0\u8f7d\u6570\u636e\u51fa\u9519\uff01";
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity(),
							"UTF-8");
				} else {
					return result = "\u52a0\u8f7d\u6570\u636e\u51fa\u9519\uff01";
				}
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
				// An IOException yields null, which onPostExecute routes to the connectivity-aware
				// failure toast; a ClientProtocolException keeps the default text.
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		public void onCancelled() {
			// Runs in place of onPostExecute after the progress dialog's cancel listener calls
			// cancel(true).
			Toast.makeText(FeedbackActivity.this, "\u60a8\u5df2\u53d6\u6d88\uff01", Toast.LENGTH_LONG)
					.show();
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// The outer catch handles a non-JSON body; the inner one handles a missing or
					// mistyped IsSuccess or ExecMessage field.
					JSONObject jsonObj = new JSONObject(result.toString());
					try {
						if (jsonObj.getBoolean("IsSuccess")) {
							mProgressDialog.dismiss();
							Toast.makeText(FeedbackActivity.this, "\u63d0\u4ea4\u6210\u529f\uff0c\u8c22\u8c22\u60a8\u7684\u53cd\u9988\uff01",
									400).show();
							// Success closes the screen; the progress dialog is dismissed just
							// before so it does not outlive the activity.
							FeedbackActivity.this.finish();
						} else {
							new AlertDialog.Builder(FeedbackActivity.this)
									.setTitle("\u63d0\u793a")
									.setMessage(jsonObj.getString("ExecMessage"))
									.setPositiveButton("\u786e\u5b9a", null).show();
							mProgressDialog.dismiss();
						}
					} catch (JSONException e) {
						Toast.makeText(FeedbackActivity.this, "\u89e3\u6790\u767b\u5f55\u6570\u636e\u51fa\u9519\uff01",
								Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						e.printStackTrace();
					}
				} catch (JSONException e1) {
					Toast.makeText(FeedbackActivity.this, "\u767b\u5f55\u8bf7\u6c42\u51fa\u9519\uff01",
							Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					e1.printStackTrace();
				}
			} else {
				mProgressDialog.dismiss();
				// Invoked directly on the main thread rather than through publishProgress; the
				// empty array is ignored.
				onProgressUpdate(new WSError[0]);
			}
		}

		@Override
		public void onPreExecute() {
			// The dialog is indeterminate and cancelable, and cancelling it cancels the task with
			// interruption.
			mProgressDialog = ProgressDialog.show(FeedbackActivity.this,
					"\u63d0\u4ea4\u53cd\u9988", "\u6b63\u5728\u63d0\u4ea4\u53cd\u9988", true, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							FeedbackTask.this.cancel(true);
						}
					});
			super.onPreExecute();
		}

		protected void onProgressUpdate(WSError... values) {
			// Chooses the no-network or retry message from connectivity at the time of failure.
			if (!Tools.checkNetworkInfo(FeedbackActivity.this)) {
				Toast.makeText(FeedbackActivity.this,
						"\u63d0\u4ea4\u53cd\u9988\u5931\u8d25\uff0c\u672a\u68c0\u6d4b\u5230\u53ef\u7528\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FeedbackActivity.this, "\u63d0\u4ea4\u53cd\u9988\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
