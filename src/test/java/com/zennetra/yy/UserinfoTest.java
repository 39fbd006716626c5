package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.zennetra.yy.activity.LiaotianActivity;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.activity.PayActivity;
import com.zennetra.yy.activity.ShowphotoActivity;
import com.zennetra.yy.activity.UserinfoActivity;
import com.zennetra.yy.fragment.Tongcheng;

import org.junit.Test;

public class UserinfoTest extends AppTestBase {

	static final String URL = TabsTest.URL;

	@Test
	public void profileChatNextPhotosCopyAndPay() throws Exception {
		String[] a = newAccount();
		String[] b = newAccount();
		String[] c = newAccount();
		MainActivity main = login(a[0], a[1]);
		((Tongcheng.WebAppInterface) shadowOf(tabPage(main, R.id.tongcheng_frag)).getJavascriptInterface("qiai"))
				.goUserInfo(b[0], "b", "pic");
		UserinfoActivity info = start(UserinfoActivity.class, shadowOf(main).getNextStartedActivity());
		WebView wv = (WebView) info.findViewById(R.id.webview_id);
		assertEquals(URL + "6.php?uid=" + b[0] + "&myuid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		assertLinks(info, wv);
		UserinfoActivity.WebAppInterface qiai = (UserinfoActivity.WebAppInterface) shadowOf(wv).getJavascriptInterface("qiai");

		info.findViewById(R.id.btnliaotian).performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(LiaotianActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(b[0], chat.getStringExtra("partyuid"));

		info.findViewById(R.id.btnxiayiwei).performClick();
		assertEquals("javascript:getxiayiwei('" + a[0] + "','" + b[0] + "')", shadowOf(wv).getLastLoadedUrl());
		assertTrue(get("6.php?uid=" + b[0] + "&myuid=" + a[0]).contains("['" + c[0] + "'"));
		fromBridge(() -> qiai.goxiayiwei(c[0], "c", "cpic"));
		assertEquals(URL + "6.php?uid=" + c[0] + "&myuid=" + a[0], shadowOf(wv).getLastLoadedUrl());
		info.findViewById(R.id.btnliaotian).performClick();
		assertEquals(c[0], shadowOf(info).getNextStartedActivity().getStringExtra("partyuid"));

		qiai.goshowphoto("1");
		ShowphotoActivity photo = start(ShowphotoActivity.class, shadowOf(info).getNextStartedActivity());
		assertEquals(URL + "showAlbum.php?uid=" + c[0] + "&picid=1",
				shadowOf((WebView) photo.findViewById(R.id.webview_id)).getLastLoadedUrl());
		qiai.goshowpic("http://x/p.png");
		photo = start(ShowphotoActivity.class, shadowOf(info).getNextStartedActivity());
		assertEquals(URL + "showAlbum.php?picurl=http://x/p.png",
				shadowOf((WebView) photo.findViewById(R.id.webview_id)).getLastLoadedUrl());

		qiai.copy(c[0]);
		ClipboardManager clip = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(c[0], clip.getPrimaryClip().getItemAt(0).getText().toString());

		qiai.gopay();
		PayActivity pay = start(PayActivity.class, shadowOf(info).getNextStartedActivity());
		assertEquals(URL + "pay.php?uid=" + a[0], shadowOf((WebView) pay.findViewById(R.id.webview_id)).getLastLoadedUrl());
		pay.findViewById(R.id.btnBackDetailed).performClick();
		assertTrue(pay.isFinishing());
	}
}
