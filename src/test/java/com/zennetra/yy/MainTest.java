/*
 * Tests the main screen: switching tabs by radio button and by the `tag` extra, and pausing
 * location with the activity. Also covers back pressed twice to exit, the unread-message dialog
 * and tab badge (including its `99+` cap), and JPush following the stored push setting.
 */
package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;

import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainTest extends AppTestBase {

	/**
	 * The `tag` extra picks the starting tab; 3 gives `wo_tab` and 4 gives `shezhi_tab`.
	 */
	private static MainActivity withTag(int tag) {
		return start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tag", tag));
	}

	/** Whether the location client runs (the stand-in keeps it in a field). */
	private static boolean locating(MainActivity main) throws Exception {
		// Reads the private `started` flag of `LocationClient` through reflection.
		Field started = LocationClient.class.getDeclaredField("started");
		started.setAccessible(true);
		return started.getBoolean(main.mLocClient);
	}

	@Test
	public void tabsSwitchLocationResumesAndBackTwiceExits() throws Exception {
		String[] a = newAccount();
		MainActivity main = login(a[0], a[1]);
		assertEquals("tongcheng_tab", main.mainHost.getCurrentTabTag());
		// Each entry pairs a tab tag with its label, in the same order as `buttons`. Ending on 同城
		// brings the host back to the tab it opened on.
		String[][] tabs = { { "zhaoren_tab", "找人" }, { "xiaoxi_tab", "消息" }, { "wo_tab", "我" },
				{ "shezhi_tab", "设置" }, { "tongcheng_tab", "同城" } };
		RadioButton[] buttons = { main.zhaorenRadioBtn, main.xiaoxiRadioBtn, main.woRadioBtn,
				main.shezhiRadioBtn, main.tongchengRadioBtn };
		for (int i = 0; i < tabs.length; i++) {
			buttons[i].performClick();
			assertEquals(tabs[i][0], main.mainHost.getCurrentTabTag());
			assertEquals(tabs[i][1], buttons[i].getText().toString());
		}
		assertEquals("wo_tab", withTag(3).mainHost.getCurrentTabTag());
		assertEquals("shezhi_tab", withTag(4).mainHost.getCurrentTabTag());

		// Pausing the activity stops location updates and resuming starts them again.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		assertFalse(locating(main));
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		assertTrue(locating(main));

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only shows a warning toast; the second one finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void tipsDialogAndUnreadBadge() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		// `dlg` is static and outlives activities, so it is cleared first. Otherwise a dialog left
		// by an earlier test could hide the fact that a login with no unread messages shows none.
		MainActivity.dlg = null;
		MainActivity main = login(a[0], a[1]);
		assertEquals(null, MainActivity.dlg);
		assertEquals(View.INVISIBLE, MainActivity.main_tab_new_message.getVisibility());

		get("7.php?ac=sendMsg&uid=" + b[0] + "&touid=" + a[0] + "&message=hi");
		get("7.php?ac=sendMsg&uid=" + b[0] + "&touid=" + a[0] + "&message=hello");
		// Two messages sent through the server before this login make the dialog report 2. Its
		// positive button closes it and the badge then shows `2`.
		main = login(a[0], a[1]);
		assertTrue(MainActivity.dlg.isShowing());
		assertEquals("您有2条未读消息", ((TextView) MainActivity.dlg.findViewById(R.id.tv_xzmsg)).getText().toString());
		MainActivity.dlg.findViewById(R.id.btn_positive).performClick();
		assertFalse(MainActivity.dlg.isShowing());
		assertEquals(View.VISIBLE, MainActivity.main_tab_new_message.getVisibility());
		assertEquals("2", MainActivity.main_tab_new_message.getText().toString());

		((MainApplication) main.getApplication()).setmsgNum(100);
		withTag(0);
		assertEquals("99+", MainActivity.main_tab_new_message.getText().toString());
	}

	@Test
	public void pushFollowsStoredSetting() throws Exception {
		String[] a = newAccount();
		MainActivity main = login(a[0], a[1]);
		assertFalse(JPushInterface.isPushStopped(main));
		// The first JPush log entry after login reports status 0, with push running.
		assertEquals("Jpush status: 0", ShadowLog.getLogsForTag("JPush").get(0).msg);
		// The next main screen reads this stored setting back and stops push.
		DbDataOperation.updateReg(main.getContentResolver(), 1, 99, 99, null, null, null, null, 99, 99, 0, 99, 99, 99, 99, 99, null);
		withTag(0);
		assertTrue(JPushInterface.isPushStopped(main));
	}
}
