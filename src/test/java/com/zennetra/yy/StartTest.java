package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;

import com.zennetra.yy.activity.LoginActivity;
import com.zennetra.yy.activity.StartActivity;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Test
	public void startShowsGuideThenLogin() {
		StartActivity start = start(StartActivity.class, null);
		ViewPager guide = (ViewPager) start.findViewById(R.id.boot_animation_viewpage);
		assertEquals(3, guide.getAdapter().getCount());
		assertEquals("1001", server.installs.get(server.installs.size() - 1));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
	}
}
