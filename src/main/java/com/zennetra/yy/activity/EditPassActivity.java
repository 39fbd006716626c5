/*
 * Lets the signed-in user change their password. The old password is prefilled from the first
 * locally stored registration row, and the new one must be 6 to 12 characters after trimming. Both
 * are sent with the user id as a GET query string. EditPassTask runs the request off the main
 * thread behind a cancellable progress dialog. On a JSON success flag it writes the new password
 * into the local registration and user tables and closes the screen; otherwise it shows the
 * server's ExecMessage or a failure toast.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class EditPassActivity extends Activity {
	private Button btnBack;
	EditText editTxtOldPass, editTxtNewPass;
	InputMethodManager imm;
	private String oldPassword;
	private ContentResolver resolver;
	/**
	 * Registration rows from the local database; only index 0 is read, so this screen expects at
	 * least one stored row, since get(0) throws on an empty list.
	 */
	private ArrayList<Reg> Reg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_password);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditPassActivity.this.finish();
			}
		});

		resolver = this.getContentResolver();
		// Loaded once here and shared by the click handler and the task, so database changes made
		// after onCreate are not reflected.
		Reg = DbDataOperation.getReg(resolver);
		oldPassword = Reg.get(0).getRpassword();
		editTxtOldPass = (EditText) findViewById(R.id.editOldPass);
		// A null or blank stored password leaves the field empty for the user to type.
		if (oldPassword != null && !oldPassword.trim().equals("")) {
			editTxtOldPass.setText(oldPassword.trim());
		}
		editTxtNewPass = (EditText) findViewById(R.id.editNewPass);

		Button btnModifyPass = (Button) findViewById(R.id.btnModifyPass);
		btnModifyPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Length is measured after trimming and both bounds are inclusive, so "  abcdef  "
				// counts as 6 and passes, while 13 characters fails.
				if (editTxtNewPass.getText().toString().trim().length() <= 12
						&& editTxtNewPass.getText().toString().trim()
								.length() >= 6) {
					EditPassTask editPassTask = new EditPassTask();
					// Both passwords are URI-encoded so characters like & or = cannot split the
					// query; the user id is appended as stored.
					String url = EditPassActivity.this
							.getString(R.string.str_gethttp_url)
							+ "7.php?ac=chPass&uid="
							+ Reg.get(0).getRuserid()
							+ "&oldpass="
							+ Uri.encode(editTxtOldPass.getText().toString().trim())
							+ "&newpass="
							+ Uri.encode(editTxtNewPass.getText().toString().trim());
					editPassTask.execute(url);
				} else {
					// Only one of these toasts can fire, since a trimmed length cannot be both
					// over 12 and under 6.
					if (editTxtNewPass.getText().toString().trim().length() > 12) {
						Toast.makeText(EditPassActivity.this, "\u60a8\u4fee\u6539\u7684\u5bc6\u7801\u4e0d\u80fd\u5927\u4e8e12\u4f4d\uff01",
								Toast.LENGTH_LONG).show();
					}
					if (editTxtNewPass.getText().toString().trim().length() < 6) {
						Toast.makeText(EditPassActivity.this, "\u60a8\u4fee\u6539\u7684\u5bc6\u7801\u4e0d\u80fd\u5c0f\u4e8e6\u4f4d\uff01",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		// A second back control, with a different id from btn_back, which also just closes the
		// screen.
		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				EditPassActivity.this.finish();
			}
		});
		// Kept for onTouchEvent, which uses it to hide the keyboard.
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity itself, rather than being consumed by a child view,
		// hides the soft keyboard of whichever view holds focus.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports page start to the statistics service; it is paired with the onPause call below.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	/**
	 * Runs one password-change request, where params[0] is the full URL. The result is the
	 * response body, a fixed error text, or null.
	 */
	class EditPassTask extends AsyncTask<Object, Object, Object> {
		private ProgressDialog mProgressDialog;

		public EditPassTask() {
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
				// failure toast; a ClientProtocolException keeps the default text instead.
				e.printStackTrace();
				result = null;
			}
			return result;
		}

		@Override
		public void onCancelled() {
			// Runs in place of onPostExecute after cancel(true), which the progress dialog's
			// cancel listener triggers.
			Toast.makeText(EditPassActivity.this, "\u60a8\u5df2\u53d6\u6d88\u4fee\u6539\uff01",
					Toast.LENGTH_LONG).show();
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					// The outer catch handles a body that is not JSON at all; the inner one
					// handles a missing or mistyped IsSuccess or ExecMessage field.
					JSONObject jsonObj = new JSONObject(result.toString());
					try {
						if (jsonObj.getBoolean("IsSuccess")) {
							// mProgressDialog was set in onPreExecute, which AsyncTask runs before
							// the background work, so it is non-null here.
							mProgressDialog.dismiss();
							if (Reg.size() > 0) {
								// Writes the new trimmed password into the local registration
								// record, then into the user row matched by the stored username.
								DbDataOperation.updateReg(resolver, 1, 99, 99,
										null, null,
										editTxtNewPass.getText().toString()
												.trim(), null, 99, 99, 99, 99,
										99, 99, 99, 99, null);
								DbDataOperation.updateUser(resolver, null,
										editTxtNewPass.getText().toString()
												.trim(), null, Reg.get(0)
												.getRusername());
							} else
								Toast.makeText(EditPassActivity.this,
										"\u672c\u5730\u6570\u636e\u5e93\u6709\u8bef\uff01", Toast.LENGTH_LONG).show();
							Toast.makeText(EditPassActivity.this, "\u4fee\u6539\u6210\u529f\uff01",
									400).show();
							EditPassActivity.this.finish();
						} else {
							new AlertDialog.Builder(EditPassActivity.this)
									.setTitle("\u63d0\u793a")
									.setMessage(jsonObj.getString("ExecMessage"))
									.setPositiveButton("\u786e\u5b9a", null).show();
							mProgressDialog.dismiss();
						}
					} catch (JSONException e) {
						Toast.makeText(EditPassActivity.this, "\u89e3\u6790\u767b\u5f55\u6570\u636e\u51fa\u9519\uff01",
								Toast.LENGTH_LONG).show();
						mProgressDialog.dismiss();
						e.printStackTrace();
					}
				} catch (JSONException e1) {
					Toast.makeText(EditPassActivity.this, "\u767b\u5f55\u8bf7\u6c42\u51fa\u9519\uff01",
							Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					e1.printStackTrace();
				}
			} else {
				mProgressDialog.dismiss();
				// Called directly rather than through publishProgress, so it runs on the main
				// thread. The empty array is ignored, and the message depends only on current
				// connectivity.
				onProgressUpdate(new WSError[0]);
			}
		}

		@Override
		public void onPreExecute() {
			// The dialog is indeterminate and cancelable; cancelling it calls cancel(true), which
			// may interrupt the worker thread and leads to onCancelled instead of onPostExecute.
			mProgressDialog = ProgressDialog.show(EditPassActivity.this,
					"\u4fee\u6539\u5bc6\u7801", "\u6b63\u5728\u63d0\u4ea4\u65b0\u5bc6\u7801", true, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							EditPassTask.this.cancel(true);
						}
					});
			super.onPreExecute();
		}

		protected void onProgressUpdate(WSError... values) {
			// Picks between a no-network message and a retry message by checking connectivity at
			// the moment of failure.
			if (!Tools.checkNetworkInfo(EditPassActivity.this)) {
				Toast.makeText(EditPassActivity.this,
						"\u4fee\u6539\u5bc6\u7801\u5931\u8d25\uff0c\u672a\u68c0\u6d4b\u5230\u53ef\u7528\u7f51\u7edc\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e\uff01", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(EditPassActivity.this, "\u4fee\u6539\u5bc6\u7801\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
