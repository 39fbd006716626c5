package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.zennetra.yy.activity.EditPassActivity;
import com.zennetra.yy.activity.FeedbackActivity;
import com.zennetra.yy.activity.FriendsetActivity;
import com.zennetra.yy.activity.LiaotianActivity;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.activity.MyUserinfoActivity;
import com.zennetra.yy.activity.MyinfoActivity;
import com.zennetra.yy.activity.SeachActivity;
import com.zennetra.yy.activity.SearchListActivity;
import com.zennetra.yy.activity.TixingActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.activity.XiaoxiActivity;
import com.zennetra.yy.activity.YinsiActivity;
import com.zennetra.yy.fragment.Shezhi;
import com.zennetra.yy.fragment.Tongcheng;
import com.zennetra.yy.fragment.Wo;
import com.zennetra.yy.fragment.Xiaoxi;
import com.zennetra.yy.fragment.Zhaoren;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

public class TabsTest extends AppTestBase {

	static final String URL = "http://127.0.0.1:18765/";

	private static Object qiai(WebView wv) {
		return shadowOf(wv).getJavascriptInterface("qiai");
	}

	private static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void tongchengOpensProfileAndRefreshesOffline() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		MainActivity main = login(a[0], a[1]);
		WebView wv = tabPage(main, R.id.tongcheng_frag);
		assertEquals(URL + "0.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		assertTrue(get("0.php?uid=" + a[0]).contains("goUserInfo('" + b[0] + "'"));
		((Tongcheng.WebAppInterface) qiai(wv)).goUserInfo(b[0], b[0], "pic");
		assertEquals(b[0], next(main, UserinfoActivity.class).getStringExtra("partyuid"));
		assertLinks(main, wv);
		fromBridge(((Tongcheng.WebAppInterface) qiai(wv))::loading);
		assertEquals(URL + "0.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.btn_fresh).performClick();
		assertEquals("file:///android_asset/connect.html", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void zhaorenSearchFindsUser() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		get("7.php?ac=setName&uid=" + b[0] + "&name=lily");
		MainActivity main = login(a[0], a[1]);
		WebView wv = tabPage(main, R.id.zhaoren_frag);
		assertEquals(URL + "1.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		wv.loadUrl("about:blank");
		fromBridge(((Zhaoren.WebAppInterface) qiai(wv))::loading);
		assertEquals(URL + "1.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		main.getSupportFragmentManager().findFragmentById(R.id.zhaoren_frag).getView()
				.findViewById(R.id.btn_seach).performClick();
		SeachActivity seach = start(SeachActivity.class, next(main, SeachActivity.class));
		WebView form = (WebView) seach.findViewById(R.id.webview_id);
		assertEquals(URL + "14.php", shadowOf(form).getLastLoadedUrl());
		assertLinks(seach, form);
		((SeachActivity.WebAppInterface) qiai(form)).search("li", "2", "", "", "");

		SearchListActivity list = start(SearchListActivity.class, next(seach, SearchListActivity.class));
		WebView results = (WebView) list.findViewById(R.id.webview_id);
		String url = shadowOf(results).getLastLoadedUrl();
		assertTrue(url.startsWith(URL + "15.php?uid=" + a[0] + "&nickname=li&sex=2"));
		String page = get(url.substring(URL.length()));
		assertTrue(page.contains("goUserInfo('" + b[0] + "'"));
		assertFalse(get(url.substring(URL.length()).replace("sex=2", "sex=1")).contains("goUserInfo('" + b[0] + "'"));
		((SearchListActivity.WebAppInterface) qiai(results)).goUserInfo(b[0], "lily", "pic");
		assertEquals("lily", next(list, UserinfoActivity.class).getStringExtra("partyname"));
	}

	@Test
	public void xiaoxiOpensChatAndReloadsOnPush() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		get("7.php?ac=sendMsg&uid=" + b[0] + "&touid=" + a[0] + "&message=hi");
		MainActivity main = login(a[0], a[1]);
		WebView wv = tabPage(main, R.id.xiaoxi_frag);
		assertEquals(URL + "2.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		assertTrue(get("2.php?uid=" + a[0]).contains("sayHello('" + b[0] + "'"));
		Xiaoxi.WebAppInterface qiai = (Xiaoxi.WebAppInterface) qiai(wv);
		qiai.sayHello(b[0], "b", "pic", "");
		Intent chat = next(main, LiaotianActivity.class);
		assertEquals(b[0], chat.getStringExtra("partyuid"));
		assertEquals("pic", chat.getStringExtra("partypic"));
		qiai.goUserInfo(b[0], "b", "pic");
		next(main, UserinfoActivity.class);
		wv.loadUrl("about:blank");
		fromBridge(qiai::loading);
		assertEquals(URL + "2.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());

		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory("com.zennetra.yy");
		wv.loadUrl("about:blank");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		idle();
		assertEquals(URL + "2.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		wv.loadUrl("about:blank");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		idle();
		assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void woOpensMyScreens() throws Exception {
		String[] a = newAccount();
		MainActivity main = login(a[0], a[1]);
		WebView wv = tabPage(main, R.id.wo_frag);
		assertEquals(URL + "3.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		assertLinks(main, wv);
		Wo.WebAppInterface qiai = (Wo.WebAppInterface) qiai(wv);
		qiai.goMyinfo();
		MyinfoActivity myinfo = start(MyinfoActivity.class, next(main, MyinfoActivity.class));
		WebView info = (WebView) myinfo.findViewById(R.id.webview_id);
		assertEquals(URL + "11.php?uid=" + a[0], shadowOf(info).getLastLoadedUrl());
		assertLinks(myinfo, info);
		qiai.goMyUserinfo();
		MyUserinfoActivity mine = start(MyUserinfoActivity.class, next(main, MyUserinfoActivity.class));
		assertEquals(URL + "6.php?uid=" + a[0], shadowOf((WebView) mine.findViewById(R.id.webview_id)).getLastLoadedUrl());
		qiai.goXiaoxi("2");
		XiaoxiActivity xiaoxi = start(XiaoxiActivity.class, next(main, XiaoxiActivity.class));
		WebView list = (WebView) xiaoxi.findViewById(R.id.webview_id);
		assertEquals(URL + "2.php?tag=2&uid=" + a[0], shadowOf(list).getLastLoadedUrl());
		assertLinks(xiaoxi, list);
	}

	@Test
	public void shezhiOpensSettings() throws Exception {
		String[] a = newAccount();
		MainActivity main = login(a[0], a[1]);
		WebView wv = tabPage(main, R.id.shezhi_frag);
		assertEquals(URL + "4.php?uid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		assertLinks(main, wv);
		Shezhi.WebAppInterface qiai = (Shezhi.WebAppInterface) qiai(wv);
		qiai.goTixing();
		next(main, TixingActivity.class);
		qiai.goYinsi();
		next(main, YinsiActivity.class);
		qiai.goEditPass();
		next(main, EditPassActivity.class);
		qiai.goFeedback();
		next(main, FeedbackActivity.class);
		qiai.goFriendset();
		next(main, FriendsetActivity.class);
	}
}
