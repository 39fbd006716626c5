/*
 * Tests two accounts chatting by making one emulated device act as two phones, and tests the
 * full-size picture screen. `usePhone` swaps the app's SQLite file between logins, so each account
 * keeps its own local store while messages travel through the server. `openChat`, `send` and
 * `texts` cover the routine steps: reaching a chat from the 同城 tab, typing and sending, and
 * flattening stored messages for comparison. Each `usePhone` call must name the phone whose store
 * is live now, then the phone to restore, or the files get swapped onto the wrong account.
 */
package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennetra.yy.activity.LiaotianActivity;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.activity.ShowLiaotianpicActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.bean.Msg;
import com.zennetra.yy.fragment.Tongcheng;
import com.zennetra.yy.fragment.Xiaoxi;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.sqlite.DbTags;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends AppTestBase {

	/** Two phones: closes the local store, keeps it aside and brings back the other phone's. */
	private void usePhone(String current, String next) throws Exception {
		// The provider is reached through its client only to get the in-process object whose
		// database helper must be closed. The try-with-resources block releases the client once
		// that object is obtained.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Object provider;
		try (ContentProviderClient client = resolver.acquireContentProviderClient(DbTags.DB_PROVIDER.substring(10))) {
			provider = client.getLocalContentProvider();
		}
		// `helper` is a private field, so reflection is needed. Closing the helper releases the
		// open database, so the file can be renamed and the next query opens whatever file then
		// sits at the same path.
		Field helper = provider.getClass().getDeclaredField("helper");
		helper.setAccessible(true);
		((SQLiteOpenHelper) helper.get(provider)).close();
		File db = dbFile();
		// For `usePhone("a", "b")` the live file becomes `<db>.a` and `<db>.b` moves into place.
		// On the first swap `<db>.b` does not exist, so that rename fails and phone b starts with
		// no store file. Both `renameTo` results are ignored.
		db.renameTo(new File(db + "." + current));
		new File(db + "." + next).renameTo(db);
	}

	/** From the 同城 tab to the user's profile, then its chat button. */
	private static LiaotianActivity openChat(MainActivity main, String uid, String name, String pic) {
		((Tongcheng.WebAppInterface) shadowOf(tabPage(main, R.id.tongcheng_frag)).getJavascriptInterface("qiai"))
				.goUserInfo(uid, name, pic);
		// `goUserInfo` on the tab's JavaScript interface starts the profile screen from `main`, so
		// the intent is read from `main`.
		UserinfoActivity info = start(UserinfoActivity.class, shadowOf(main).getNextStartedActivity());
		info.findViewById(R.id.btnliaotian).performClick();
		return start(LiaotianActivity.class, shadowOf(info).getNextStartedActivity());
	}

	private static void send(LiaotianActivity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
		idle();
	}

	/**
	 * Each message becomes `fromid:message` with a trailing space, and the final `trim` drops the
	 * last one. For example, two messages give `u1:你好 u2:嗨`, and an empty list gives an empty
	 * string.
	 */
	private static String texts(ArrayList<Msg> msgs) {
		StringBuilder sb = new StringBuilder();
		for (Msg m : msgs) {
			sb.append(m.getmsgfromid()).append(':').append(m.getmessage()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void twoPhonesChat() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		String picA = "http://127.0.0.1:18765/avatar.png?uid=" + a[0];
		String picB = "http://127.0.0.1:18765/avatar.png?uid=" + b[0];
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		LiaotianActivity chat = openChat(login(a[0], a[1]), b[0], "b", picB);
		// An empty send only shows a toast. The single stored message checked below proves it
		// wrote nothing.
		send(chat, "");
		assertEquals("不能发送空消息！", ShadowToast.getTextOfLatestToast());
		send(chat, "你好");
		// A successful send clears the input box.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
		assertEquals(a[0] + ":你好", texts(DbDataOperation.getMsg(resolver, a[0], b[0])));

		// From here phone b is live with an empty store, so anything b sees about a must arrive
		// from the server.
		usePhone("a", "b");
		MainActivity main = login(b[0], b[1]);
		Xiaoxi.WebAppInterface page = (Xiaoxi.WebAppInterface) shadowOf(tabPage(main, R.id.xiaoxi_frag))
				.getJavascriptInterface("qiai");
		// The server's message page for b lists a greeting call for a. The test then makes that
		// same `sayHello` call directly, as the page would.
		assertTrue(get("2.php?uid=" + b[0]).contains("sayHello('" + a[0] + "'"));
		page.sayHello(a[0], "a", picA, "");
		LiaotianActivity reply = start(LiaotianActivity.class, shadowOf(main).getNextStartedActivity());
		ListView list = (ListView) reply.findViewById(R.id.listview);
		// a's message was fetched into b's store on the way into the chat, giving exactly one row.
		assertEquals(1, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("你好", ((TextView) first.findViewById(R.id.tv_chatcontent)).getText().toString());
		// Tapping the sender's head opens the picture screen with a's avatar URL and `MsgType`
		// true, which is the URL-loading case tested below.
		first.findViewById(R.id.iv_userhead).performClick();
		Intent big = shadowOf(reply).getNextStartedActivity();
		assertEquals(ShowLiaotianpicActivity.class.getName(), big.getComponent().getClassName());
		assertEquals(picA, big.getStringExtra("url"));
		assertTrue(big.getBooleanExtra("MsgType", false));
		send(reply, "嗨");
		assertEquals(a[0] + ":你好 " + b[0] + ":嗨", texts(DbDataOperation.getMsg(resolver, b[0], a[0])));

		// b's store is set aside and a's is restored. a never saw b's reply locally, so the
		// assertion below shows it is fetched on login or on opening the chat.
		usePhone("b", "a");
		LiaotianActivity again = openChat(login(a[0], a[1]), b[0], "b", picB);
		assertEquals(a[0] + ":你好 " + b[0] + ":嗨", texts(DbDataOperation.getMsg(resolver, a[0], b[0])));
		assertEquals(2, ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount());
		// A second empty send leaves the count at 2.
		send(again, "");
		assertEquals(2, DbDataOperation.getMsg(resolver, a[0], b[0]).size());
	}

	@Test
	public void bigPictureFromServerOrFile() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ShowLiaotianpicActivity.class)
				.putExtra("url", "http://127.0.0.1:18765/avatar.png?uid=" + a[0]).putExtra("MsgType", true);
		ArrayList<Runnable> loads = new ArrayList<Runnable>();
		// The held-back runnables let the test see the loading state: progress bar shown, image
		// hidden until the tasks are run.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		ShowLiaotianpicActivity pic = start(ShowLiaotianpicActivity.class, open);
		ImageView iv = (ImageView) pic.findViewById(R.id.iv_showpic);
		assertEquals(View.VISIBLE, pic.findViewById(R.id.PB_lo).getVisibility());
		assertEquals(View.GONE, iv.getVisibility());
		// Running the collected tasks does the download. `idle` then delivers the result on the
		// main looper, which swaps the progress bar for the image.
		loads.forEach(Runnable::run);
		idle();
		assertEquals(View.GONE, pic.findViewById(R.id.PB_lo).getVisibility());
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertNotNull(iv.getDrawable());

		// With `MsgType` false, `url` is taken as a file name under external storage `qiai/photo`.
		// The 8×8 bitmap written here is checked by its intrinsic width right after start, without
		// running any held-back task.
		File dir = new File(Environment.getExternalStorageDirectory(), "qiai/photo");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "p1.png"))) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		ShowLiaotianpicActivity file = start(ShowLiaotianpicActivity.class,
				new Intent(open).putExtra("url", "p1.png").putExtra("MsgType", false));
		assertEquals(8, ((ImageView) file.findViewById(R.id.iv_showpic)).getDrawable().getIntrinsicWidth());
	}
}
