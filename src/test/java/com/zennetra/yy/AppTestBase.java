package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.zennetra.yy.activity.LoginActivity;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.sqlite.DbTags;
import com.zennetra.yy.sqlite.QiaiOpenHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import qiai.QiaiServer;

/**
 * What the tests share: a fresh local store, AsyncTasks run in turn, the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestBase.MainThreadWebView.class)
public abstract class AppTestBase {

	/** A WebView that, like the platform's, takes calls on the main thread only. */
	@Implements(WebView.class)
	public static class MainThreadWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url) {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				throw new IllegalStateException("loadUrl on " + Thread.currentThread().getName());
			}
			super.loadUrl(url);
		}
	}

	protected QiaiServer server;

	@Before
	public void setUpApp() throws Exception {
		dbFile().delete();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = QiaiServer.shared();
	}

	/** The local store's file, in the app's own folder. */
	protected static File dbFile() {
		return RuntimeEnvironment.getApplication().getDatabasePath(DbTags.DB_NAME);
	}

	/** Where earlier versions kept the local store: on external storage, fixed once per sandbox. */
	protected static File oldDbFile() throws Exception {
		Field path = QiaiOpenHelper.class.getDeclaredField("DATABASE_PATH");
		path.setAccessible(true);
		return new File(path.get(null) + DbTags.DB_NAME);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The WebView of one of the main screen's tabs (R.id.tongcheng_frag and the others). */
	protected static WebView tabPage(MainActivity main, int fragment) {
		return (WebView) main.getSupportFragmentManager().findFragmentById(fragment).getView()
				.findViewById(R.id.webview_id);
	}

	/** A link on the screen's page: the app's own page opens in place, another site in the browser. */
	protected static void assertLinks(Activity screen, WebView wv) {
		String own = "http://127.0.0.1:" + QiaiServer.PORT + "/5.php";
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, own);
		assertEquals(own, shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://example.com/");
		assertEquals(own, shadowOf(wv).getLastLoadedUrl());
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://example.com/", browser.getDataString());
	}

	/** Calls the page's interface as the WebView does: on its own bridge thread. */
	protected static void fromBridge(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		idle();
	}

	/** Stops the server stand-in, as when the connection to it fails; the next test starts a new one. */
	protected void serverDown() {
		server.stop();
	}

	/** A GET to the server stand-in, as a page's script would make it. */
	protected static String get(String path) throws Exception {
		try (InputStream in = new URL("http://127.0.0.1:" + QiaiServer.PORT + "/" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** A new account on the server stand-in: {user, pass}. */
	protected static String[] newAccount() throws Exception {
		JSONObject reg = new JSONObject(get("7.php?ac=reg&sex=2&birth=23")).getJSONArray("DataList").getJSONObject(0);
		return new String[] { reg.getString("user"), reg.getString("pass") };
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller.get();
	}

	/** Logs in through LoginActivity and builds the MainActivity that it opens. */
	protected static MainActivity login(String user, String pass) {
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.UserName)).setText(user);
		((EditText) login.findViewById(R.id.Password)).setText(pass);
		((Button) login.findViewById(R.id.LoginBtn)).performClick();
		idle();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertTrue(login.isFinishing());
		return start(MainActivity.class, next);
	}
}
