package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import com.zennetra.yy.activity.MainActivity;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class UpdateTest extends AppTestBase {

	@After
	public void noNewerVersion() {
		server.versionCode = 1;
		server.softPackage = null;
	}

	private static AlertDialog dialog(String title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	/** Only the login's progress dialog was shown. */
	private static void assertNoOffer() {
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(shown instanceof ProgressDialog);
		}
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		String[] a = newAccount();
		login(a[0], a[1]);
		assertNoOffer();

		server.versionCode = 2;
		MainActivity main = login(a[0], a[1]);
		AlertDialog offer = dialog("软件更新");
		assertEquals("检测到新版本，立即下载安装吗？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog progress = dialog("正在更新");
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progress)).getProgress());
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(64 * 1024, apk.length());
	}

	@Test
	public void cancelStopsDownload() throws Exception {
		String[] a = newAccount();
		server.versionCode = 2;
		MainActivity main = login(a[0], a[1]);
		ArrayList<Runnable> downloads = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(downloads::add);
		dialog("软件更新").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog progress = dialog("正在更新");
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		downloads.forEach(Runnable::run);
		idle();
		assertFalse(progress.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "download/yy.apk").exists());
	}

	@Test
	public void otherProgramOfferedUnlessInstalledAtThatVersion() throws Exception {
		String[] a = newAccount();
		server.softPackage = "com.zennetra.yy";
		server.softVersionCode = 1;
		login(a[0], a[1]);
		assertNoOffer();

		server.softPackage = "com.zennetra.other";
		MainActivity main = login(a[0], a[1]);
		AlertDialog offer = dialog("推荐软件");
		assertEquals("下载", offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		dialog("正在下载");
		assertTrue(shadowOf(main).getNextStartedActivity().getData().getPath().endsWith("/download/soft.apk"));
	}
}
