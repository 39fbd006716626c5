package com.zennetra.yy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;

import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.bean.User;
import com.zennetra.yy.sqlite.DbDataOperation;
import com.zennetra.yy.sqlite.DbTags;
import com.zennetra.yy.sqlite.QiaiContentProvider;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoreTest extends AppTestBase {

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	@Test
	public void rowsComeBackThroughTheProvider() {
		ContentResolver resolver = resolver();
		DbDataOperation.insertToUserInfo(resolver, "u1", "p1", "2013-05-20 13:14:00");
		DbDataOperation.insertToUserInfo(resolver, "u2", "p2", "2013-05-21 13:14:00");
		DbDataOperation.updateUser(resolver, null, "p1new", null, "u1");
		ArrayList<User> users = DbDataOperation.getUserInfo(resolver);
		assertEquals("u2", users.get(0).getuser());
		assertEquals("p1new", users.get(1).getpass());
		DbDataOperation.deleteUser(resolver, "u2", "wrong");
		assertEquals(2, DbDataOperation.getUserInfo(resolver).size());
		DbDataOperation.deleteUser(resolver, "u2", "p2");
		assertEquals(1, DbDataOperation.getUserInfo(resolver).size());

		DbDataOperation.insertToReg(resolver, 1, 1, "100", "name", "pass", "pic", 0, 2, 1, 1, 1, 0, 23, 0, "msg");
		DbDataOperation.updateReg(resolver, 1, 0, 99, null, "newname", null, null, 99, 99, 99, 0, 99, 99, 99, 99, null);
		Reg reg = DbDataOperation.getReg(resolver).get(0);
		assertEquals(0, reg.getRautologin());
		assertEquals("newname", reg.getRusername());
		assertEquals("pass", reg.getRpassword());
		assertEquals(0, reg.getRisSound());
		assertEquals(1, reg.getRisVibrate());

		DbDataOperation.insertMsg(resolver, "200", "100", 1, "2013-05-20 13:15:00", "second", 0, 0, null, 0);
		DbDataOperation.insertMsg(resolver, "100", "200", 0, "2013-05-20 13:14:00", "first", 0, 0, null, 0);
		DbDataOperation.insertMsg(resolver, "300", "100", 1, "2013-05-20 13:13:00", "other", 0, 0, null, 0);
		assertEquals("first", DbDataOperation.getMsg(resolver, "100", "200").get(0).getmessage());
		assertEquals("second", DbDataOperation.getMsg(resolver, "200", "100").get(1).getmessage());
		assertEquals(2, DbDataOperation.getMsg(resolver, "100", "200").size());
	}

	/**
	 * A store left on external storage by version 1 (reg_info without the reminder columns) or 2 (without
	 * the chat ones), found when the app starts; it moves into the app's own folder.
	 */
	private void oldStore(int version) throws Exception {
		oldDbFile().getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(oldDbFile(), null);
		db.execSQL("CREATE TABLE [user_info] ([id] INTEGER PRIMARY KEY AUTOINCREMENT,[user] char,[pass] char,[time] char)");
		db.execSQL("CREATE TABLE [reg_info] ([R_id] INTEGER PRIMARY KEY AUTOINCREMENT,[R_savepass] INTEGER,"
				+ "[R_autologin] INTEGER,[R_userid] char,[R_username] char,[R_password] char,[R_userphoto] char,"
				+ "[R_isvip] INTEGER,[R_sex] INTEGER" + (version == 2 ? ",[R_isnotification] INTEGER NOT NULL DEFAULT 1,"
				+ "[R_isSound] INTEGER NOT NULL DEFAULT 1,[R_isVibrate] INTEGER NOT NULL DEFAULT 0,"
				+ "[R_startime] INTEGER NOT NULL DEFAULT 0,[R_endtime] INTEGER NOT NULL DEFAULT 23" : "") + ")");
		db.execSQL("CREATE TABLE [msg_info] ([m_id] INTEGER PRIMARY KEY AUTOINCREMENT,[m_msgfromid] char,[m_msgtoid] char,"
				+ "[m_new] INTEGER,[m_dateline] char,[m_message] char,[m_delstatus] INTEGER,[m_isaudio] INTEGER,"
				+ "[m_filepath] char,[m_time] INTEGER)");
		db.execSQL("INSERT INTO reg_info (R_savepass,R_autologin,R_userid,R_username,R_password,R_userphoto,R_isvip,R_sex)"
				+ " VALUES (1,1,'100','old','pw','pic',0,1)");
		db.setVersion(version);
		db.close();
		Robolectric.setupContentProvider(QiaiContentProvider.class, DbTags.DB_PROVIDER.substring(10));
		assertFalse(oldDbFile().exists());
		assertTrue(dbFile().exists());
	}

	@Test
	public void versionOneStoreIsUpgraded() throws Exception {
		oldStore(1);
		Reg reg = DbDataOperation.getReg(resolver()).get(0);
		assertEquals("old", reg.getRusername());
		assertEquals(1, reg.getRisnotification());
		assertEquals(23, reg.getRendtime());
		assertEquals(0, reg.getRisTiaotian());
		assertNull(reg.getRLiaotianMsg());
	}

	@Test
	public void versionTwoStoreIsUpgraded() throws Exception {
		oldStore(2);
		DbDataOperation.updateReg(resolver(), 1, 99, 99, null, null, null, null, 99, 99, 99, 99, 99, 99, 99, 1, "hi");
		Reg reg = DbDataOperation.getReg(resolver()).get(0);
		assertEquals(0, reg.getRisVibrate());
		assertEquals(1, reg.getRisTiaotian());
		assertEquals("hi", reg.getRLiaotianMsg());
	}
}
