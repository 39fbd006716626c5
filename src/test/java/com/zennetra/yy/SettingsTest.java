/*
 * Tests the screens reached from the JavaScript interfaces of the 我 and 设置 tab pages. Reminder
 * switches are stored locally and turn JPush on and off, privacy switches are sent to the server,
 * and the password change checks length before asking the server. Feedback is checked, then
 * submitted; the friend, greeting, profile and message pages are also covered. Every test calls
 * `loginTo` first, because `qiai` and `opened` both work through the main screen it keeps.
 */
package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.zennetra.yy.activity.EditPassActivity;
import com.zennetra.yy.activity.FeedbackActivity;
import com.zennetra.yy.activity.FriendsetActivity;
import com.zennetra.yy.activity.LiaotianActivity;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.activity.MyUserinfoActivity;
import com.zennetra.yy.activity.MyinfoActivity;
import com.zennetra.yy.activity.SethelloActivity;
import com.zennetra.yy.activity.TixingActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.activity.XiaoxiActivity;
import com.zennetra.yy.activity.YinsiActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.fragment.Shezhi;
import com.zennetra.yy.fragment.Wo;
import com.zennetra.yy.sqlite.DbDataOperation;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/**
	 * Base address that page URLs are compared against.
	 */
	static final String URL = TabsTest.URL;

	/**
	 * Row 0 of the account store, which in these one-account tests is the logged-in account.
	 */
	private static Reg reg() {
		return DbDataOperation.getReg(RuntimeEnvironment.getApplication().getContentResolver()).get(0);
	}

	private MainActivity main;

	/** Logs in and keeps the main screen whose 我 and 设置 tabs open the screens. */
	private void loginTo(String[] account) {
		main = login(account[0], account[1]);
	}

	private Shezhi.WebAppInterface shezhi() {
		return (Shezhi.WebAppInterface) qiai(R.id.shezhi_frag);
	}

	private Wo.WebAppInterface wo() {
		return (Wo.WebAppInterface) qiai(R.id.wo_frag);
	}

	/**
	 * Each tab page registers its interface under the name `qiai` on its WebView.
	 */
	private Object qiai(int fragment) {
		return shadowOf(tabPage(main, fragment)).getJavascriptInterface("qiai");
	}

	/** The screen that the last tab link opened. */
	private <T extends Activity> T opened(Class<T> type) {
		// Tab links start activities from `main`, and each read takes one recorded intent. So
		// every `go*` call on a tab interface needs exactly one matching `opened` call.
		return start(type, shadowOf(main).getNextStartedActivity());
	}

	private static WebView page(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview_id);
	}

	@Test
	public void remindersAreStoredAndSteerPush() throws Exception {
		String[] a = newAccount();
		loginTo(a);
		shezhi().goTixing();
		TixingActivity tixing = opened(TixingActivity.class);
		CheckBox notification = (CheckBox) tixing.findViewById(R.id.btn_notification);
		CheckBox sound = (CheckBox) tixing.findViewById(R.id.btn_Sound);
		CheckBox vibrate = (CheckBox) tixing.findViewById(R.id.btn_Vibrate);
		// All three boxes start unchecked, yet the values stored after clicks show that checked
		// means 0. Notification goes 1 → 0 with push stopped, then back to 1 with push running.
		assertFalse(notification.isChecked() || sound.isChecked() || vibrate.isChecked());

		notification.performClick();
		assertEquals(0, reg().getRisnotification());
		assertTrue(JPushInterface.isPushStopped(tixing));
		notification.performClick();
		assertEquals(1, reg().getRisnotification());
		assertFalse(JPushInterface.isPushStopped(tixing));

		sound.performClick();
		vibrate.performClick();
		assertEquals(0, reg().getRisSound());
		assertEquals(0, reg().getRisVibrate());
		shezhi().goTixing();
		TixingActivity again = opened(TixingActivity.class);
		// Sound was stored as 0, so the reopened screen shows it checked. Clicking vibrate there
		// turns it from 0 back to 1.
		assertTrue(((CheckBox) again.findViewById(R.id.btn_Sound)).isChecked());
		((CheckBox) again.findViewById(R.id.btn_Vibrate)).performClick();
		assertEquals(1, reg().getRisVibrate());
	}

	@Test
	public void privacyIsReadAndSent() throws Exception {
		String[] a = newAccount();
		loginTo(a);
		shezhi().goYinsi();
		YinsiActivity yinsi = opened(YinsiActivity.class);
		CheckBox concat = (CheckBox) yinsi.findViewById(R.id.btn_concat);
		// Checked here also means 0. Unchecking contact sends both values, giving contact 1 and
		// location 0 on the server.
		assertTrue(concat.isChecked());
		assertTrue(((CheckBox) yinsi.findViewById(R.id.btn_location)).isChecked());
		concat.performClick();
		idle();
		assertEquals(1, server.users.get(a[0]).contact);
		assertEquals(0, server.users.get(a[0]).location);

		shezhi().goYinsi();
		YinsiActivity again = opened(YinsiActivity.class);
		// The reopened screen shows the saved contact value. Unchecking location sends location 1
		// and keeps contact at 1.
		assertFalse(((CheckBox) again.findViewById(R.id.btn_concat)).isChecked());
		((CheckBox) again.findViewById(R.id.btn_location)).performClick();
		idle();
		assertEquals(1, server.users.get(a[0]).location);
		assertEquals(1, server.users.get(a[0]).contact);

		serverDown();
		((CheckBox) again.findViewById(R.id.btn_location)).performClick();
		idle();
		assertEquals("网络异常，请检查网络设置！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordLengthChangeAndRefusal() throws Exception {
		String[] a = newAccount();
		loginTo(a);
		shezhi().goEditPass();
		EditPassActivity edit = opened(EditPassActivity.class);
		EditText newPass = (EditText) edit.findViewById(R.id.editNewPass);
		// Length is checked before any request: 5 characters are too short and 13 too long, and
		// the server password stays unchanged. `newpass1` has 8 characters and passes.
		newPass.setText("12345");
		edit.findViewById(R.id.btnModifyPass).performClick();
		assertEquals("您修改的密码不能小于6位！", ShadowToast.getTextOfLatestToast());
		newPass.setText("1234567890123");
		edit.findViewById(R.id.btnModifyPass).performClick();
		assertEquals("您修改的密码不能大于12位！", ShadowToast.getTextOfLatestToast());
		assertEquals(a[1], server.users.get(a[0]).pass);

		newPass.setText("newpass1");
		edit.findViewById(R.id.btnModifyPass).performClick();
		idle();
		assertEquals("newpass1", server.users.get(a[0]).pass);
		assertEquals("newpass1", reg().getRpassword());
		// A successful change updates the server, the account store and the user list, then closes
		// the screen.
		assertEquals("newpass1", DbDataOperation.getUserInfo(edit.getContentResolver()).get(0).getpass());
		assertTrue(edit.isFinishing());
		// Logging in again with the new password gives a fresh `main` for the tab links below.
		loginTo(new String[] { a[0], "newpass1" });

		// Changing the server password behind the app makes the stored old password wrong. The
		// server refuses the change and the local password stays `newpass1`.
		server.users.get(a[0]).pass = "elsewhere";
		shezhi().goEditPass();
		EditPassActivity refused = opened(EditPassActivity.class);
		((EditText) refused.findViewById(R.id.editNewPass)).setText("another1");
		refused.findViewById(R.id.btnModifyPass).performClick();
		idle();
		assertEquals("原密码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("newpass1", reg().getRpassword());

		serverDown();
		refused.findViewById(R.id.btnModifyPass).performClick();
		idle();
		// With the server down, the progress dialog is dismissed and a failure toast is shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("修改密码失败，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackLengthAndSend() throws Exception {
		String[] a = newAccount();
		loginTo(a);
		shezhi().goFeedback();
		FeedbackActivity fk = opened(FeedbackActivity.class);
		EditText text = (EditText) fk.findViewById(R.id.etUserFeedback);
		fk.findViewById(R.id.btnfk).performClick();
		assertEquals("您填写的问题不能为空！", ShadowToast.getTextOfLatestToast());
		// Empty text is refused, and so are 160 copies of one character.
		text.setText(new String(new char[160]).replace('\0', '长'));
		fk.findViewById(R.id.btnfk).performClick();
		assertEquals("您填写的问题不规范！", ShadowToast.getTextOfLatestToast());
		int before = server.feedback.size();

		text.setText("聊天很好用");
		((EditText) fk.findViewById(R.id.editqq)).setText("12345");
		fk.findViewById(R.id.btnfk).performClick();
		idle();
		// A valid submission adds exactly one record carrying the content, the QQ number and app
		// version `1.0`.
		assertEquals(before + 1, server.feedback.size());
		Map<String, String> sent = server.feedback.get(before);
		assertEquals("聊天很好用", sent.get("content"));
		assertEquals("12345", sent.get("qq"));
		assertEquals("1.0", sent.get("appver"));
		assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());

		shezhi().goFeedback();
		FeedbackActivity offline = opened(FeedbackActivity.class);
		((EditText) offline.findViewById(R.id.etUserFeedback)).setText("聊天很好用");
		serverDown();
		offline.findViewById(R.id.btnfk).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("提交反馈失败，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendSettingsGreetingAndMyScreens() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		loginTo(a);
		shezhi().goFriendset();
		FriendsetActivity friendset = opened(FriendsetActivity.class);
		// The friend page loads `12.php` for the user. Its `savefriend` callback shows the given
		// text as a toast.
		assertEquals(URL + "12.php?uid=" + a[0], shadowOf(page(friendset)).getLastLoadedUrl());
		assertLinks(friendset, page(friendset));
		FriendsetActivity.WebAppInterface fq = (FriendsetActivity.WebAppInterface) shadowOf(page(friendset)).getJavascriptInterface("qiai");
		fq.savefriend("交友要求已保存");
		assertEquals("交友要求已保存", ShadowToast.getTextOfLatestToast());
		fq.goSetHello();
		// `goSetHello` starts from the friend screen, not from `main`, so the intent is read from
		// `friendset`.
		SethelloActivity hello = start(SethelloActivity.class, shadowOf(friendset).getNextStartedActivity());
		assertEquals(URL + "13.php?uid=" + a[0], shadowOf(page(hello)).getLastLoadedUrl());
		((SethelloActivity.WebAppInterface) shadowOf(page(hello)).getJavascriptInterface("qiai")).bnthello("打招呼用语已保存");
		assertEquals("打招呼用语已保存", ShadowToast.getTextOfLatestToast());

		wo().goMyinfo();
		MyinfoActivity myinfo = opened(MyinfoActivity.class);
		((MyinfoActivity.WebAppInterface) shadowOf(page(myinfo)).getJavascriptInterface("qiai")).savemyuser("个人签名已保存");
		assertEquals("个人签名已保存", ShadowToast.getTextOfLatestToast());

		wo().goMyUserinfo();
		MyUserinfoActivity mine = opened(MyUserinfoActivity.class);
		WebView wv = page(mine);
		assertLinks(mine, wv);
		// A link to another user's `6.php` loads in the same WebView. The first back press then
		// returns to the user's own page instead of finishing, and the second finishes.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, URL + "6.php?uid=" + b[0]);
		assertEquals(URL + "6.php?uid=" + b[0], shadowOf(wv).getLastLoadedUrl());
		mine.findViewById(R.id.btnBackDetailed).performClick();
		assertEquals(URL + "6.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		assertFalse(mine.isFinishing());
		mine.findViewById(R.id.btnBackDetailed).performClick();
		assertTrue(mine.isFinishing());

		wo().goXiaoxi("1");
		XiaoxiActivity xiaoxi = opened(XiaoxiActivity.class);
		XiaoxiActivity.WebAppInterface xq = (XiaoxiActivity.WebAppInterface) shadowOf(page(xiaoxi)).getJavascriptInterface("qiai");
		// On the message screen, `sayHello` opens a chat and `goUserInfo` opens a profile, both
		// started from `xiaoxi`.
		xq.sayHello(b[0], "b", "pic", "");
		assertEquals(LiaotianActivity.class.getName(), shadowOf(xiaoxi).getNextStartedActivity().getComponent().getClassName());
		xq.goUserInfo(b[0], "b", "pic");
		assertEquals(UserinfoActivity.class.getName(), shadowOf(xiaoxi).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myScreensOfflineShowConnectPage() throws Exception {
		loginTo(newAccount());
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, each of these four web screens loads the bundled `connect.html`
		// instead of a server page.
		shadowOf(cm).setActiveNetworkInfo(null);
		wo().goMyinfo();
		MyinfoActivity myinfo = opened(MyinfoActivity.class);
		wo().goMyUserinfo();
		MyUserinfoActivity mine = opened(MyUserinfoActivity.class);
		wo().goXiaoxi("1");
		XiaoxiActivity xiaoxi = opened(XiaoxiActivity.class);
		shezhi().goFriendset();
		FriendsetActivity friendset = opened(FriendsetActivity.class);
		for (Activity screen : new Activity[] { myinfo, mine, xiaoxi, friendset }) {
			assertEquals("file:///android_asset/connect.html", shadowOf(page(screen)).getLastLoadedUrl());
		}
	}
}
