/*
 * Login screen that sends a username and password to the server and, on success, saves the account
 * locally and opens MainActivity. onCreate wires the widgets and may start a login itself: when
 * the intent's backlogin extra is true (the default) and the first Reg row has its autologin flag
 * at 1. A tap on the login button, like that auto path, builds a GET URL from the base URL
 * resource and runs LoginTask. LoginTask shows a cancelable progress dialog, fetches the response
 * off the main thread and reads its JSON in onPostExecute. The showUserBox flag is shared by the
 * drop arrow, the username field, the account rows and the back key: while it is false the
 * saved-account list is open.
 */
package com.zennetra.yy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zennetra.yy.R;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.bean.User;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.util.TimeUtil;
import com.zennetra.yy.util.Tools;
import com.zennetra.yy.util.WSError;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 */
public class LoginActivity extends Activity {

	/**
	 * When this is non-null, the register button just finishes this screen instead of launching
	 * RegistrActivity; nothing in this class assigns it.
	 */
	public static RegistrActivity registerActInstance;
	/**
	 * 注册按钮
	 */
	private Button RegistrButton;
	/**
	 * 用户名输入框
	 */
	private EditText userNameET;
	/**
	 * 密码输入框
	 */
	private EditText passwordET;
	/**
	 * 登陆按钮
	 */
	private Button loginBtn;
	/**
	 * 记住密码
	 */
	private CheckBox ifSavePassword;
	/**
	 * 自动登录
	 */
	private CheckBox ifAutoLogin;
	/**
	 * 登录进度对话框
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * 应用Application
	 */
	private MainApplication app;
	/**
	 * 定义User存放数据库返回的用户名和密码
	 */
	private ArrayList<User> User;
	/**
	 * 注册信息
	 */
	private ArrayList<Reg> Reg;
	/**
	 * 操作数据
	 */
	private ContentResolver resolver;
	/**
	 * 以前登录过的用户列表
	 */
	private LinearLayout userBox;
	/**
	 * 是否展示列表
	 */
	private boolean showUserBox = true;
	/**
	 * 是否登录过
	 */
	private boolean islogin = false;
	/**
	 * 箭头
	 */
	private ImageButton drop;
	/**
	 * 删除按钮
	 */
	private ImageButton delete;
	/**
	 * 欢迎界面点击登录进入的登录界面
	 */
	private boolean backlogin;
	/**
	 * 定义时间常量为4000毫秒
	 */
	private static final int WAITTIME = 4000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		app = (MainApplication) getApplication();
		app.addActivity(this);
		resolver = getContentResolver();
		// Saved accounts for the drop-down list; the list is reloaded after a row is deleted and
		// before a successful login saves the password.
		User = DbDataOperation.getUserInfo(resolver);
		Reg = DbDataOperation.getReg(resolver);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 始终隐藏软键盘

		RegistrButton = (Button) findViewById(R.id.RegisBtn);
		RegistrButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!Tools.checkNetworkInfo(LoginActivity.this)) {
					Toast.makeText(LoginActivity.this,
							"未检测到可用网络，请检查网络设置！", Toast.LENGTH_LONG).show();
					return;
				}
				// RegistrActivity.launch receives both checkbox states, so registration starts
				// with the same save-password and auto-login choices.
				if (registerActInstance != null) {
					LoginActivity.this.finish();
				} else {
					RegistrActivity.launch(LoginActivity.this,
							ifSavePassword.isChecked(), ifAutoLogin.isChecked());
				}
			}
		});
		userNameET = (EditText) findViewById(R.id.UserName);
		userNameET.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the username field while the list is open hides it at once, with no
				// close animation, and resets the flag so the next arrow tap opens it again.
				if (!showUserBox) {
					userBox.setVisibility(View.GONE);
					showUserBox = true;
				}

			}
		});
		userBox = (LinearLayout) findViewById(R.id.user_box);// 用户列表

		drop = (ImageButton) findViewById(R.id.drop);
		// With no saved accounts the arrow is hidden, so the list can't be opened empty.
		if (User.size() < 1) {
			drop.setVisibility(View.GONE);
		}
		drop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is flipped first, so a false value here means this tap opens the list
				// and a true value means it closes it.
				if (showUserBox) {
					showUserBox = false;
				} else {
					showUserBox = true;
				}

				if (!showUserBox) {
					userBox.setVisibility(View.VISIBLE);
					// Rows are rebuilt from the current User list on every open, so accounts
					// deleted since the last open no longer appear.
					userBox.removeAllViews();
					LayoutInflater inflater = getLayoutInflater();
					Iterator<User> iterator = User.iterator();

					while (iterator.hasNext()) {
						final User u = iterator.next();
						LinearLayout box = (LinearLayout) inflater.inflate(
								R.layout.user_row, null);
						// The User is stored as the view tag so the click handler reads back the
						// account for the row that was tapped.
						box.setTag(u);
						TextView userName = (TextView) box
								.findViewById(R.id.user_name);
						userName.setText(u.getuser());
						userBox.addView(box);// 用户列表
						box.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {// 点击用户名和密码填入输入框
								User u = (User) v.getTag();
								userNameET.setText(u.getuser());
								// Picking a row fills both fields with that account's name and
								// password.
								passwordET.setText(u.getpass());
								closeUserList();
								showUserBox = true;
							}
						});

						ImageView list_close = (ImageView) box
								.findViewById(R.id.user_close);
						list_close.setTag(u);
						list_close.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The list is hidden at once, before the confirm dialog appears;
								// both dialog buttons set the flag back to true so the next arrow
								// tap reopens the list.
								userBox.setVisibility(View.GONE);
								User u = (User) v.getTag();
								final String userName = u.getuser();
								final String password = u.getpass();

								new AlertDialog.Builder(LoginActivity.this)
										.setTitle("删除账号")
										.setMessage("确定删除此账号：" + userName)
										.setPositiveButton("确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														DbDataOperation
																.deleteUser(
																		resolver,
																		userName,
																		password);
														// The input fields are cleared only if they
														// currently hold the deleted account's name.
														if (userName
																.equals(userNameET
																		.getText()
																		.toString())) {
															userNameET
																	.setText("");
															passwordET
																	.setText("");
														}
														// Once no saved rows remain, the arrow is hidden;
														// User is then reloaded so the next open shows the
														// list without the deleted account.
														if (DbDataOperation
																.getUserInfo(
																		resolver)
																.size() == 0) {
															drop.setVisibility(View.GONE);
														}
														User = DbDataOperation
																.getUserInfo(resolver);
														showUserBox = true;
													}

												})
										.setNegativeButton("取消",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														showUserBox = true;
													}
												})
										.show();
							}
						});
					}
					openUserList();
					return;
				}
				closeUserList();
			}
		});
		passwordET = (EditText) findViewById(R.id.Password);
		delete = (ImageButton) findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Clearing the text also triggers afterTextChanged below, which hides this button
				// as well.
				passwordET.setText("");
				delete.setVisibility(View.GONE);
			}
		});
		passwordET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// The clear button is shown only while the password has text, for example shown
				// for "abc" and hidden once it becomes "".
				if (s.toString().length() > 0) {
					delete.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
				}
			}
		});

		loginBtn = (Button) findViewById(R.id.LoginBtn);
		loginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The check uses the untrimmed text, so a field holding only spaces passes here
				// but is sent empty after trim().
				if (!userNameET.getText().toString().equals("")
						&& !passwordET.getText().toString().equals("")) // 判断用户名和密码
				{
					if (!Tools.checkNetworkInfo(LoginActivity.this)) {
						Toast.makeText(LoginActivity.this,
								"未检测到可用网络，请检查网络设置！", Toast.LENGTH_LONG)
								.show();
					} else {
						LoginTask task = new LoginTask();
						String brand = android.os.Build.BRAND; // 手机品牌
						String model = android.os.Build.MODEL; // 手机型号
						String newuid = "";
						String newpass = "";
						try {
							// Encoding keeps characters such as & or spaces from breaking the
							// query string; UTF-8 is a charset every Java platform must support,
							// so the values stay "" only if encode throws.
							newuid = URLEncoder.encode(userNameET.getText()
									.toString().trim(), "utf-8");
							newpass = URLEncoder.encode(passwordET.getText()
									.toString().trim(), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						// Device tag example: brand "My Brand" and model "A 1/2" give
						// "My_Brand_A-1/2", and the "/" then becomes "*", giving "My_Brand_A-1*2".
						String newtype = brand.replaceAll(" ", "_") + "_"
								+ model.replaceAll(" ", "-");
						String url = getString(R.string.str_gethttp_url)
								+ "7.php?ac=login&uid=" + newuid + "&pass="
								+ newpass
								+ "&type=" + newtype.replaceAll("/", "*");
						// onPreExecute shows the progress dialog before the request runs.
						task.execute(url);
					}

				} else {
					Toast.makeText(LoginActivity.this, "用户名和密码不能为空！",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		ifSavePassword = (CheckBox) findViewById(R.id.SavePassword);// 选择记住密码
		// The checked state is set before the listener is attached, so this call doesn't reach
		// ifAutoLogin, which is still unassigned here.
		ifSavePassword.setChecked(true);
		ifSavePassword
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (!isChecked) {
							// Turning off save-password also turns off auto-login; the auto-login
							// listener does the reverse, so auto-login is never on while
							// save-password is off.
							ifAutoLogin.setChecked(false);
						}
					}
				});

		ifAutoLogin = (CheckBox) findViewById(R.id.AutoLogin);
		ifAutoLogin.setChecked(true);
		ifAutoLogin
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {// 自动登录选中的时候记录密码
							ifSavePassword.setChecked(true);
						}
					}
				});

		// A missing extra counts as true; per the back-key comment, the welcome screen passes
		// false.
		backlogin = getIntent().getBooleanExtra("backlogin", true);
		if (backlogin == true) {
			// Auto-login uses the first Reg row only, and only when its stored username is not
			// empty.
			if (Reg.size() > 0 && Reg.get(0).getRautologin() == 1) {
				// 已经勾选自动登录，模拟点击登录按钮
				if (Reg.get(0).getRusername().length() > 0) {
					// The fields are filled before the request, because a successful LoginTask
					// saves the account from the field contents.
					userNameET.setText(Reg.get(0).getRusername().trim());
					passwordET.setText(Reg.get(0).getRpassword().trim());
					if (!Tools.checkNetworkInfo(LoginActivity.this)) {
						Toast.makeText(LoginActivity.this,
								"未检测到可用网络，请检查网络设置！", Toast.LENGTH_LONG)
								.show();
					} else {
						LoginTask task = new LoginTask();
						String brand = android.os.Build.BRAND; // 手机品牌
						String model = android.os.Build.MODEL; // 手机型号
						String newuid = "";
						String newpass = "";
						try {
							// The stored username is encoded as stored, without trim, while the
							// password is trimmed, as on the manual path.
							newuid = URLEncoder.encode(Reg.get(0)
									.getRusername(), "utf-8");
							newpass = URLEncoder.encode(Reg.get(0)
									.getRpassword().trim(), "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						String newtype = brand.replaceAll(" ", "_") + "_"
								+ model.replaceAll(" ", "-");
						String url = getString(R.string.str_gethttp_url)
								+ "7.php?ac=login&uid=" + newuid + "&pass="
								+ newpass + "&type="
								+ newtype.replaceAll("/", "*");
						task.execute(url);
					}
				} else {
					Toast.makeText(LoginActivity.this, "请检查用户名和密码！",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			// Coming from the welcome screen, a saved auto-login account only fills the fields; no
			// request is sent.
			if (Reg.size() > 0 && Reg.get(0).getRautologin() == 1) {
				// 已经勾选自动登录，填入用户名和密码
				userNameET.setText(Reg.get(0).getRusername());
				passwordET.setText(Reg.get(0).getRpassword());
			}
		}
	}

	private void openUserList() {
		// 打开用户列表
		Animation menuAnim = AnimationUtils.loadAnimation(this,
				R.anim.menu_open);
		// Callers make userBox visible before this call; this only plays the opening animation.
		userBox.setAnimation(menuAnim);
		userBox.startAnimation(menuAnim);
	}

	private void closeUserList() {
		// 关闭用户列表
		Animation menuAnim = AnimationUtils.loadAnimation(this,
				R.anim.menu_close);
		// The list is set to GONE only when the close animation ends, so it stays visible while
		// the animation plays.
		menuAnim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				userBox.setVisibility(View.GONE);
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		userBox.setAnimation(menuAnim);
		userBox.startAnimation(menuAnim);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event is handled; held-key repeats are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			// When showUserBox is true, this plays the close animation and sets the flag to false.
			if (showUserBox) {
				showUserBox = false;
				closeUserList();
			}
			// When opened from the welcome screen, back goes to MainActivity instead of simply
			// closing; the screen finishes in both cases.
			if (backlogin == false) {// 表示登录界面从欢迎界面过来传过来false,正常界面不传为true,进入登录界面
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			finish();
		}
		// False is returned for every key, the back key included.
		return false;

	}

	/**
	 * 登陆请求异步处理
	 */
	class LoginTask extends AsyncTask<Object, Object, Object> {

		public LoginTask() {

		}

		@Override
		protected Object doInBackground(Object... params) {
			String str = "";
			try {
				// params[0] is the full login URL built in onCreate.
				HttpGet httpRequest = new HttpGet(params[0].toString());
				// 获取HttpClient对象
				HttpClient httpclient = new DefaultHttpClient();
				// 获取HttpResponse
				HttpResponse httpResponse = httpclient.execute(httpRequest);
				// Only status 200 yields the response body; any other status, or a
				// ClientProtocolException, yields an error text that isn't JSON, so onPostExecute
				// falls into its JSONException branch and shows the login-error toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					// 取出回应字串
					str = EntityUtils.toString(httpResponse.getEntity(),
							HTTP.UTF_8);
				} else
					str = "加载数据出错！";
			} catch (ClientProtocolException e) {
				str = "加载数据出错！";
			} catch (IOException e) {
				e.printStackTrace();
				// An IOException returns null, which sends onPostExecute to its network-message
				// branch.
				return null;
			}
			return str;
		}

		@Override
		public void onCancelled() {
			// Reached when the progress dialog is cancelled, since its cancel listener calls
			// cancel(true); onPostExecute is not called for a cancelled task.
			Toast.makeText(LoginActivity.this, "您已取消登陆！", Toast.LENGTH_LONG)
					.show();
			super.onCancelled();
		}

		@Override
		public void onPostExecute(Object value) {
			super.onPostExecute(value);
			if (value != null) {
				try {
					JSONObject rootObj = new JSONObject(value.toString());
					// IsSuccess must be present; getBoolean, getString and getInt throw
					// JSONException for a missing key, which lands in the catch below.
					if (rootObj.getBoolean("IsSuccess") == true) {// 登录成功

						int Isave = 0;// 是否保存密码
						int IAuto = 0;// 是否自动登录
						int Isliaotian;
						mProgressDialog.dismiss();
						if (ifSavePassword.isChecked()) {
							User = DbDataOperation.getUserInfo(resolver);
							// An account name already saved only gets its password updated; a new
							// name is inserted with the current time.
							boolean isExist = DbDataOperation.isExist(User,
									userNameET.getText().toString());
							if (!isExist) {
								DbDataOperation.insertToUserInfo(resolver,
										userNameET.getText().toString(),
										passwordET.getText().toString(),
										TimeUtil.getCurrentTime());
							} else {
								DbDataOperation.updateUser(resolver, null,
										passwordET.getText().toString(), null,
										userNameET.getText().toString());
							}
							Isave = 1;
						}
						if (ifAutoLogin.isChecked()) {
							IAuto = 1;
						}
						// The flag is inverted when stored: isLiaotian true is saved as 0, false
						// as 1.
						if (rootObj.getBoolean("isLiaotian")) {
							Isliaotian = 0;
						} else {
							Isliaotian = 1;
						}

						// An existing Reg row is updated; otherwise a row is inserted. The two
						// calls pass different fixed numbers in the same argument positions, 99 on
						// update and 1, 1, 1, 0, 23 on insert.
						if (Reg.size() > 0) {
							DbDataOperation
									.updateReg(
											resolver,
											1,
											IAuto,
											Isave,
											rootObj.getString("uid"),
											rootObj.getString("username"),
											passwordET.getText().toString(),
											rootObj.getString("avatar"),
											rootObj.getInt("IsVip"),
											rootObj.getInt("sex"),
											99,
											99,
											99,
											99,
											99,
											Isliaotian,
											rootObj.getString("VipMsg"));
						} else {
							DbDataOperation
									.insertToReg(
											resolver,
											IAuto,
											Isave,
											rootObj.getString("uid"),
											rootObj.getString("username"),
											passwordET.getText().toString(),
											rootObj.getString("avatar"),
											rootObj.getInt("IsVip"),
											rootObj.getInt("sex"),
											1,
											1,
											1,
											0,
											23,
											Isliaotian,
											rootObj.getString("VipMsg"));
						}
						app.setisTips(rootObj.getString("Tips"));
						app.setmsgNum(rootObj.getInt("msgNum"));

						// The duration argument is WAITTIME / 8, which is 4000 / 8 = 500.
						Toast.makeText(LoginActivity.this, "登录成功！",
								WAITTIME / 8).show();
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						LoginActivity.this.finish();
						islogin = true;
					} else {
						// On a refused login, the server's ExecMessage text is shown in a dialog.
						new AlertDialog.Builder(LoginActivity.this).setTitle(
								"提示")
								.setMessage(rootObj.getString("ExecMessage"))
								.setPositiveButton("确定", null).show();
						mProgressDialog.dismiss();
					}

				} catch (JSONException e) {
					Toast.makeText(LoginActivity.this, "登录请求出错！",
							Toast.LENGTH_LONG).show();
					mProgressDialog.dismiss();
					e.printStackTrace();
				}
			} else {
				mProgressDialog.dismiss();
				// Called directly with an empty array; it picks its toast by checking the network
				// at that moment.
				onProgressUpdate(new WSError[0]);
			}
		}

		/* 在任务执行之前被调用 */
		public void onPreExecute() {
			// The dialog is cancelable, and cancelling it cancels the task with interruption.
			mProgressDialog = ProgressDialog.show(LoginActivity.this, "登录",
					"正在登录", true, true, new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							cancel(true);
						}
					});
			super.onPreExecute();
		}

		/* 当我们调用publishProgress时就会执行该方法 */
		protected void onProgressUpdate(WSError[] values) {
			super.onProgressUpdate(values);
			// No network gives the "no network" toast; a network that is present but failed gives
			// the "network error" toast.
			if (!Tools.checkNetworkInfo(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "未检测到可用网络，请检查网络设置！",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				Toast.makeText(LoginActivity.this, "网络异常，请检查网络设置！",
						Toast.LENGTH_LONG).show();
			}
		}

	}



	@Override
	public void onResume() {
		super.onResume();
		// Reports the page resume to StatService.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the page pause to StatService, paired with the onResume call above.
		StatService.onPause(this);
	}
}
