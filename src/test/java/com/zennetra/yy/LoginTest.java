/*
 * Tests the login screen: storing the account and counting unread messages on success, plus the
 * error for each failure (empty fields, wrong password, server down, no network). Also covers
 * auto-login on a later start, and the drop-down of saved accounts with its delete confirmation.
 */
package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zennetra.yy.activity.LoginActivity;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void loginStoresAccountAndOpensMain() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		get("7.php?ac=sendMsg&uid=" + b[0] + "&touid=" + a[0] + "&message=hi");
		MainActivity main = login(a[0], a[1]);
		Reg reg = DbDataOperation.getReg(main.getContentResolver()).get(0);
		assertEquals(a[0], reg.getRuserid());
		assertEquals(a[1], reg.getRpassword());
		// A normal login stores auto-login as 1, which `autoLoginWhenChosen` relies on.
		assertEquals(1, reg.getRautologin());
		assertEquals(a[0], DbDataOperation.getUserInfo(main.getContentResolver()).get(0).getuser());
		MainApplication app = (MainApplication) main.getApplication();
		assertEquals(1, app.msgNum());
		assertEquals("您有1条未读消息", app.isTips());
	}

	@Test
	public void refusalEmptyFieldServerDownAndNoNetwork() throws Exception {
		String[] a = newAccount();
		LoginActivity login = start(LoginActivity.class, null);
		Button loginBtn = (Button) login.findViewById(R.id.LoginBtn);
		// Empty fields are rejected before any request, so no `idle` is needed before reading the
		// toast.
		loginBtn.performClick();
		assertEquals("用户名和密码不能为空！", ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.UserName)).setText(a[0]);
		((EditText) login.findViewById(R.id.Password)).setText("wrong");
		loginBtn.performClick();
		idle();
		// A wrong password shows an alert and leaves the account store empty.
		assertEquals("密码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(DbDataOperation.getReg(login.getContentResolver()).isEmpty());

		serverDown();
		loginBtn.performClick();
		idle();
		// Once the server is down, the progress dialog must be dismissed before the network toast
		// appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络异常，请检查网络设置！", ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the check fails before any request, so the toast is there at once
		// without idling.
		shadowOf(cm).setActiveNetworkInfo(null);
		loginBtn.performClick();
		assertEquals("未检测到可用网络，请检查网络设置！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoLoginWhenChosen() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		// With a stored account set to auto-login, the login screen forwards to the main screen
		// straight away.
		LoginActivity again = start(LoginActivity.class, null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());

		// After this update, a fresh login screen starts nothing and waits for manual input.
		DbDataOperation.updateReg(again.getContentResolver(), 1, 0, 99, null, null, null, null, 99, 99, 99, 99, 99, 99, 99, 99, null);
		LoginActivity manual = start(LoginActivity.class, null);
		assertEquals(null, shadowOf(manual).getNextStartedActivity());
	}

	@Test
	public void savedAccountsFillAndDelete() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		login(a[0], a[1]);
		// The same update after each login keeps both accounts saved without auto-login, so the
		// next login screen stays open with the list.
		DbDataOperation.updateReg(resolver, 1, 0, 99, null, null, null, null, 99, 99, 99, 99, 99, 99, 99, 99, null);
		login(b[0], b[1]);
		DbDataOperation.updateReg(resolver, 1, 0, 99, null, null, null, null, 99, 99, 99, 99, 99, 99, 99, 99, null);

		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.drop).performClick();
		LinearLayout box = (LinearLayout) login.findViewById(R.id.user_box);
		assertEquals(View.VISIBLE, box.getVisibility());
		// One row per saved account. Clicking the second row fills a's uid and password.
		assertEquals(2, box.getChildCount());
		box.getChildAt(1).performClick();
		assertEquals(a[0], ((EditText) login.findViewById(R.id.UserName)).getText().toString());
		assertEquals(a[1], ((EditText) login.findViewById(R.id.Password)).getText().toString());

		login.findViewById(R.id.drop).performClick();
		// The row's close icon asks for confirmation naming the uid. Confirming clears the name
		// field and removes a, leaving b as the only saved user.
		box.getChildAt(1).findViewById(R.id.user_close).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除此账号：" + a[0], shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", ((EditText) login.findViewById(R.id.UserName)).getText().toString());
		assertEquals(1, DbDataOperation.getUserInfo(resolver).size());
		assertFalse(DbDataOperation.isExist(DbDataOperation.getUserInfo(resolver), a[0]));
	}
}
