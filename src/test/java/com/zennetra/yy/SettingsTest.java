package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.zennetra.yy.activity.EditPassActivity;
import com.zennetra.yy.activity.FeedbackActivity;
import com.zennetra.yy.activity.FriendsetActivity;
import com.zennetra.yy.activity.LiaotianActivity;
import com.zennetra.yy.activity.MyUserinfoActivity;
import com.zennetra.yy.activity.MyinfoActivity;
import com.zennetra.yy.activity.SethelloActivity;
import com.zennetra.yy.activity.TixingActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.activity.XiaoxiActivity;
import com.zennetra.yy.activity.YinsiActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.sqlite.DbDataOperation;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	static final String URL = TabsTest.URL;

	private static Reg reg() {
		return DbDataOperation.getReg(RuntimeEnvironment.getApplication().getContentResolver()).get(0);
	}

	private static WebView page(Activity activity) {
		return (WebView) activity.findViewById(R.id.webview_id);
	}

	@Test
	public void remindersAreStoredAndSteerPush() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		TixingActivity tixing = start(TixingActivity.class, null);
		CheckBox notification = (CheckBox) tixing.findViewById(R.id.btn_notification);
		CheckBox sound = (CheckBox) tixing.findViewById(R.id.btn_Sound);
		CheckBox vibrate = (CheckBox) tixing.findViewById(R.id.btn_Vibrate);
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
		TixingActivity again = start(TixingActivity.class, null);
		assertTrue(((CheckBox) again.findViewById(R.id.btn_Sound)).isChecked());
		((CheckBox) again.findViewById(R.id.btn_Vibrate)).performClick();
		assertEquals(1, reg().getRisVibrate());
	}

	@Test
	public void privacyIsReadAndSent() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		YinsiActivity yinsi = start(YinsiActivity.class, null);
		CheckBox concat = (CheckBox) yinsi.findViewById(R.id.btn_concat);
		assertTrue(concat.isChecked());
		assertTrue(((CheckBox) yinsi.findViewById(R.id.btn_location)).isChecked());
		concat.performClick();
		idle();
		assertEquals(1, server.users.get(a[0]).contact);
		assertEquals(0, server.users.get(a[0]).location);

		YinsiActivity again = start(YinsiActivity.class, null);
		assertFalse(((CheckBox) again.findViewById(R.id.btn_concat)).isChecked());
		((CheckBox) again.findViewById(R.id.btn_location)).performClick();
		idle();
		assertEquals(1, server.users.get(a[0]).location);
		assertEquals(1, server.users.get(a[0]).contact);
	}

	@Test
	public void passwordLengthChangeAndRefusal() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		EditPassActivity edit = start(EditPassActivity.class, null);
		EditText newPass = (EditText) edit.findViewById(R.id.editNewPass);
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
		assertEquals("newpass1", DbDataOperation.getUserInfo(edit.getContentResolver()).get(0).getpass());
		assertTrue(edit.isFinishing());
		login(a[0], "newpass1");

		server.users.get(a[0]).pass = "elsewhere";
		EditPassActivity refused = start(EditPassActivity.class, null);
		((EditText) refused.findViewById(R.id.editNewPass)).setText("another1");
		refused.findViewById(R.id.btnModifyPass).performClick();
		idle();
		assertEquals("原密码错误！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("newpass1", reg().getRpassword());
	}

	@Test
	public void feedbackLengthAndSend() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		FeedbackActivity fk = start(FeedbackActivity.class, null);
		EditText text = (EditText) fk.findViewById(R.id.etUserFeedback);
		fk.findViewById(R.id.btnfk).performClick();
		assertEquals("您填写的问题不能为空！", ShadowToast.getTextOfLatestToast());
		text.setText(new String(new char[160]).replace('\0', '长'));
		fk.findViewById(R.id.btnfk).performClick();
		assertEquals("您填写的问题不规范！", ShadowToast.getTextOfLatestToast());
		int before = server.feedback.size();

		text.setText("聊天很好用");
		((EditText) fk.findViewById(R.id.editqq)).setText("12345");
		fk.findViewById(R.id.btnfk).performClick();
		idle();
		assertEquals(before + 1, server.feedback.size());
		Map<String, String> sent = server.feedback.get(before);
		assertEquals("聊天很好用", sent.get("content"));
		assertEquals("12345", sent.get("qq"));
		assertEquals("1.0", sent.get("appver"));
		assertEquals("提交成功，谢谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void friendSettingsGreetingAndMyScreens() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		login(a[0], a[1]);
		FriendsetActivity friendset = start(FriendsetActivity.class, null);
		assertEquals(URL + "12.php?uid=" + a[0], shadowOf(page(friendset)).getLastLoadedUrl());
		FriendsetActivity.WebAppInterface fq = (FriendsetActivity.WebAppInterface) shadowOf(page(friendset)).getJavascriptInterface("qiai");
		fq.savefriend("交友要求已保存");
		assertEquals("交友要求已保存", ShadowToast.getTextOfLatestToast());
		fq.goSetHello();
		SethelloActivity hello = start(SethelloActivity.class, shadowOf(friendset).getNextStartedActivity());
		assertEquals(URL + "13.php?uid=" + a[0], shadowOf(page(hello)).getLastLoadedUrl());
		((SethelloActivity.WebAppInterface) shadowOf(page(hello)).getJavascriptInterface("qiai")).bnthello("打招呼用语已保存");
		assertEquals("打招呼用语已保存", ShadowToast.getTextOfLatestToast());

		MyinfoActivity myinfo = start(MyinfoActivity.class, null);
		((MyinfoActivity.WebAppInterface) shadowOf(page(myinfo)).getJavascriptInterface("qiai")).savemyuser("个人签名已保存");
		assertEquals("个人签名已保存", ShadowToast.getTextOfLatestToast());

		MyUserinfoActivity mine = start(MyUserinfoActivity.class, null);
		WebView wv = page(mine);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, URL + "6.php?uid=" + b[0]);
		assertEquals(URL + "6.php?uid=" + b[0], shadowOf(wv).getLastLoadedUrl());
		mine.findViewById(R.id.btnBackDetailed).performClick();
		assertEquals(URL + "6.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		assertFalse(mine.isFinishing());
		mine.findViewById(R.id.btnBackDetailed).performClick();
		assertTrue(mine.isFinishing());

		XiaoxiActivity xiaoxi = start(XiaoxiActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), XiaoxiActivity.class).putExtra("tag", "1"));
		XiaoxiActivity.WebAppInterface xq = (XiaoxiActivity.WebAppInterface) shadowOf(page(xiaoxi)).getJavascriptInterface("qiai");
		xq.sayHello(b[0], "b", "pic", "");
		assertEquals(LiaotianActivity.class.getName(), shadowOf(xiaoxi).getNextStartedActivity().getComponent().getClassName());
		xq.goUserInfo(b[0], "b", "pic");
		assertEquals(UserinfoActivity.class.getName(), shadowOf(xiaoxi).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myScreensOfflineShowConnectPage() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent tag = new Intent(RuntimeEnvironment.getApplication(), XiaoxiActivity.class).putExtra("tag", "1");
		Activity[] screens = { start(MyinfoActivity.class, null), start(MyUserinfoActivity.class, null),
				start(FriendsetActivity.class, null), start(XiaoxiActivity.class, tag) };
		for (Activity screen : screens) {
			assertEquals("file:///android_asset/connect.html", shadowOf(page(screen)).getLastLoadedUrl());
		}
		assertEquals(a[0], DbDataOperation.getReg(resolver).get(0).getRuserid());
	}
}
