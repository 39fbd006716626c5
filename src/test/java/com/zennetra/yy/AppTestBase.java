package com.zennetra.yy;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import qiai.QiaiServer;

/**
 * What the jobs' tests share: a fresh local store, AsyncTasks run in turn, the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected QiaiServer server;

	@Before
	public void setUpApp() throws Exception {
		dbFile().delete();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		server = QiaiServer.shared();
	}

	/** The local store's file, fixed once per sandbox by QiaiOpenHelper. */
	protected static File dbFile() throws Exception {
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

	/** The page a screen loads from a worker thread, once it is loaded. */
	protected static String waitForUrl(WebView wv) throws InterruptedException {
		for (int i = 0; i < 100 && shadowOf(wv).getLastLoadedUrl() == null; i++) {
			Thread.sleep(20);
		}
		return shadowOf(wv).getLastLoadedUrl();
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
