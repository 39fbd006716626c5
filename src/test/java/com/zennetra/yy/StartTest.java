package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.zennetra.yy.activity.LoginActivity;
import com.zennetra.yy.activity.StartActivity;
import com.zennetra.yy.sqlite.DbDataOperation;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

	@Test
	public void firstRunShowsGuideReportsInstallThenLogin() {
		JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		int installs = server.installs.size();
		StartActivity start = start(StartActivity.class, null);
		ViewPager guide = (ViewPager) start.findViewById(R.id.boot_animation_viewpage);
		assertEquals(3, guide.getAdapter().getCount());
		assertEquals(installs + 1, server.installs.size());
		assertEquals("1001", server.installs.get(installs));
		assertTrue(JPushInterface.isPushStopped(start));
		assertEquals(null, shadowOf(start).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void lastGuidePageOpensLoginAndAccountSkipsInstall() {
		DbDataOperation.insertToReg(RuntimeEnvironment.getApplication().getContentResolver(),
				0, 1, "100", "name", "pass", "pic", 0, 2, 1, 1, 1, 0, 23, 0, "msg");
		JPushInterface.resumePush(RuntimeEnvironment.getApplication());
		int installs = server.installs.size();
		StartActivity start = start(StartActivity.class, null);
		assertEquals(installs, server.installs.size());
		assertFalse(JPushInterface.isPushStopped(start));

		ViewPager guide = (ViewPager) start.findViewById(R.id.boot_animation_viewpage);
		guide.setCurrentItem(2);
		idle();
		View last = guide.findViewById(R.id.boot_animation_page_three_rl);
		last.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}
}
