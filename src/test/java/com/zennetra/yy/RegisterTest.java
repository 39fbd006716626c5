/*
 * Tests registration started from the login screen. Tapping the 女 button creates a server account
 * with sex 2 and birth 23, saves it locally with its generated password, and opens the naming
 * page. That page's `Registrok` callback stores the chosen name and opens the main screen. Also
 * covers a second account registered with auto-login off, the server-down path, and the agreement
 * page.
 */
package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zennetra.yy.activity.LoginActivity;
import com.zennetra.yy.activity.MainActivity;
import com.zennetra.yy.activity.ProtocolActivity;
import com.zennetra.yy.activity.RegistrActivity;
import com.zennetra.yy.activity.RegistrnextActivity;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.service.MainApplication;
import com.zennetra.yy.sqlite.DbDataOperation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	/** From the login screen's register button to a new account on the server and in reg_info. */
	private RegistrActivity openRegister() {
		LoginActivity login = start(LoginActivity.class, null);
		login.findViewById(R.id.RegisBtn).performClick();
		return start(RegistrActivity.class, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void registerStoresAccountAndNamesIt() throws Exception {
		RegistrActivity register = openRegister();
		// One tap registers at once. The server generates the uid and password, and the local
		// store must hold the same values.
		register.findViewById(R.id.WomanBtn).performClick();
		idle();
		Reg reg = DbDataOperation.getReg(register.getContentResolver()).get(0);
		assertEquals("2", server.users.get(reg.getRuserid()).sex);
		assertEquals("23", server.users.get(reg.getRuserid()).birth);
		assertEquals(server.users.get(reg.getRuserid()).pass, reg.getRpassword());
		assertEquals(2, reg.getRsex());
		assertEquals(reg.getRuserid(), DbDataOperation.getUserInfo(register.getContentResolver()).get(0).getuser());
		// The tip text shown after registering contains the generated password.
		assertTrue(((MainApplication) register.getApplication()).isTips().contains(reg.getRpassword()));
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(RegistrnextActivity.class.getName(), next.getComponent().getClassName());

		RegistrnextActivity naming = start(RegistrnextActivity.class, next);
		WebView wv = (WebView) naming.findViewById(R.id.webview_id);
		// The naming page is loaded for the new uid.
		assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("8.php?uid=" + reg.getRuserid()));
		assertLinks(naming, wv);
		// the page saves the name, then calls Registrok
		get("7.php?ac=setName&uid=" + reg.getRuserid() + "&name=%E5%B0%8F%E7%BA%A2");
		((RegistrnextActivity.WebAppInterface) shadowOf(wv).getJavascriptInterface("qiai")).Registrok("小红");
		// `Registrok` writes the name into both the account store and the user list.
		assertEquals("小红", DbDataOperation.getReg(naming.getContentResolver()).get(0).getRusername());
		assertEquals("小红", DbDataOperation.getUserInfo(naming.getContentResolver()).get(0).getuser());
		assertEquals(MainActivity.class.getName(),
				shadowOf(naming).getNextStartedActivity().getComponent().getClassName());

		// Logging in with the chosen name and the generated password must succeed.
		login("小红", reg.getRpassword());
	}

	@Test
	public void secondAccountWithoutAutoLoginIsStoredAndServerDownIsShown() throws Exception {
		RegistrActivity first = openRegister();
		first.findViewById(R.id.WomanBtn).performClick();
		idle();
		String firstUid = DbDataOperation.getReg(first.getContentResolver()).get(0).getRuserid();
		// These extras make the second account stored with auto-login 0. Row 0 then holds the new
		// uid, not the first one.
		Intent again = new Intent(RuntimeEnvironment.getApplication(), RegistrActivity.class)
				.putExtra("save_pass", true).putExtra("auto_login", false);
		RegistrActivity second = start(RegistrActivity.class, again);
		second.findViewById(R.id.WomanBtn).performClick();
		idle();
		Reg reg = DbDataOperation.getReg(second.getContentResolver()).get(0);
		assertNotEquals(firstUid, reg.getRuserid());
		assertEquals(server.users.get(reg.getRuserid()).pass, reg.getRpassword());
		assertEquals(0, reg.getRautologin());

		// The screen is started before the server goes down, so only the tap meets the failure.
		// The progress dialog must be dismissed before the network toast.
		RegistrActivity down = start(RegistrActivity.class, again);
		serverDown();
		down.findViewById(R.id.WomanBtn).performClick();
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络异常，请检查网络设置！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void agreementOpensProtocol() {
		RegistrActivity register = openRegister();
		register.findViewById(R.id.Protocol).performClick();
		Intent intent = shadowOf(register).getNextStartedActivity();
		assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());
		ProtocolActivity protocol = start(ProtocolActivity.class, intent);
		// The agreement page loads `protocol.php`, and its back button finishes the screen.
		assertTrue(shadowOf((WebView) protocol.findViewById(R.id.webview_id)).getLastLoadedUrl().endsWith("protocol.php"));
		protocol.findViewById(R.id.btnBackDetailed).performClick();
		assertTrue(protocol.isFinishing());
	}
}
