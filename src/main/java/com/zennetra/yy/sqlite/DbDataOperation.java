/*
 * Reads and writes the three tables behind the app's content provider (user_info, reg_info and
 * msg_info) through a ContentResolver. It turns cursor rows into User, Reg and Msg beans and turns
 * arguments into ContentValues. Table URIs and most column names come from DbTags, but getMsg
 * spells its selection columns out. Readers close their cursor after the loop and parse integer
 * columns with Integer.parseInt, so such a column must hold a number in every row. Writers take
 * null, or 99 for int parameters, to mean leave this column out.
 */
package com.zennetra.yy.sqlite;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.zennetra.yy.bean.Msg;
import com.zennetra.yy.bean.Reg;
import com.zennetra.yy.bean.User;

import java.util.ArrayList;

public class DbDataOperation {

	/**
	 * 获取某个字段的值
	 */
	public static String getFieldContent(Cursor cursor, String name) {
		// Looks the column up by name on each call and reads it from the cursor's current row; a
		// SQL NULL comes back as null, and the Integer.parseInt callers below throw
		// NumberFormatException on that.
		return cursor.getString(cursor.getColumnIndex(name));
	}

	public static ArrayList<User> getUserInfo(ContentResolver resolver) {
		ArrayList<User> UserList = new ArrayList<User>();
		// Fetches every user_info row with no selection, sorted by the literal "id desc", so the
		// returned list starts with the highest id.
		Cursor cursor = resolver.query(
				Uri.parse(DbTags.URI_TABLE_USER), null, null,
				null, "id desc");
		while (cursor.moveToNext()) {
			User info = new User();
			info.setId(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_ID)));
			info.setuser(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_USER));
			info.setpass(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_PASS));
			info.settime(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_TIME));
			UserList.add(info);
		}
		cursor.close();
		return UserList;
	}

	/**
	 * 往user_info表中插入数据
	 */
	public static void insertToUserInfo(ContentResolver resolver, String User, String Pass,String Time) {
		// ContentValues.put keeps a null value, so a null argument stores SQL NULL in that column;
		// the id is left to AUTOINCREMENT.
		ContentValues values = new ContentValues();
		values.put(DbTags.FIELD_USER, User);
		values.put(DbTags.FIELD_PASS, Pass);
		values.put(DbTags.FIELD_TIME, Time);
		resolver.insert(Uri.parse(DbTags.URI_TABLE_USER),
				values);
	}
	/**
	 * 根据用户名更新user_info表
	 */
	public static void updateUser(ContentResolver resolver, String User, String Pass, String Time, String WhereUser) {
		// Only non-null arguments go into values, so a null keeps that column as it is; e.g.
		// updateUser(r, null, "p2", null, "bob") changes only pass.
		ContentValues values = new ContentValues();
		if (User!=null) {
			values.put(DbTags.FIELD_USER, User);
		}	
		if (Pass!=null) {
			values.put(DbTags.FIELD_PASS, Pass);
		}	
		if (Time!=null) {
			values.put(DbTags.FIELD_TIME, Time);
		}
		// Every row whose user equals WhereUser is updated; WhereUser+"" turns null into the text
		// "null", which matches only a stored user named "null".
		resolver.update(Uri.parse(DbTags.URI_TABLE_USER),
				values, DbTags.FIELD_USER+"=?",new String[]{WhereUser+""}); 
	}
	/**
	 * 根据用户名和密码从user_info表中删除用户
	 */
	public static void deleteUser(ContentResolver resolver,String User,String Pass) {		
		// A row is removed only when both user and pass match; as in updateUser, a null argument
		// becomes the text "null" in the bind values.
		resolver.delete(Uri.parse(DbTags.URI_TABLE_USER), DbTags.FIELD_USER+"=?  and "+DbTags.FIELD_PASS+"=?", new String[]{User+"",Pass+""});
	}
	/**
	 *判断列表中是否有该用户名的记录 
	 */
	public static boolean isExist(ArrayList<User> List,String username){
		boolean isExist = false;
		// Scans in list order and stops at the first match; a null username throws
		// NullPointerException, while a User whose getuser() is null just does not match.
		for (int i = 0; i < List.size(); i++) {
			if (username.equals(List.get(i).getuser())) {
				isExist = true;
				break;
			}
		}
		System.out.println(isExist+"2");
		return isExist;
	}
	public static ArrayList<Reg> getReg(ContentResolver resolver) {

		ArrayList<Reg> List = new ArrayList<Reg>();
		// No selection or sort order, so every reg_info row comes back in whatever order the
		// provider returns.
		Cursor cursor = resolver.query(
				Uri.parse(DbTags.URI_TABLE_REG), null, null,
				null, null);

		while (cursor.moveToNext()) {
			Reg info = new Reg();
			// Each parsed column must hold a number; R_isvip, R_savepass, R_autologin and R_sex
			// have no default in QiaiOpenHelper's schema, so they need a value at insert time.
			info.setRid(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RID)));

			info.setRisvip(Integer.parseInt(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_RISVIP)));
			
			info.setRuserid(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_RUSERID));
			info.setRautologin(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RAUTOLOGIN)));
			info.setRsavepass(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RSAVEPASS)));
			info.setRusername(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_RUSERNAME));
			info.setRpassword(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_RPASSWORD));
			info.setRuserphoto(DbDataOperation.getFieldContent(cursor,
					DbTags.FIELD_RUSERPHOTO));
			info.setRsex(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RSEX)));
			info.setRisnotification(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RNOTIFICATION)));
			info.setRisSound(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RISSOUND)));
			info.setRisVibrate(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RISVIBRATE)));
			info.setRstartime(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RSTARTIME)));
			info.setRendtime(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RENDTIME)));
			info.setRisTiaotian(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RISTIAOTIAN)));
			info.setRLiaotianMsg(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_RLIAOTIANMSG));
			List.add(info);
		}
		cursor.close();
		return List;
	}
	/**
	 * 参数为99或null时不写入该字段
	 */
	public static void insertToReg(ContentResolver resolver,
			int Rautologin,int Rsavepass,String Ruserid,String Rusername,
			String Rpassword,String Ruserphoto,int Risvip,int Rsex,int Risnotification,int RisSound,int RisVibrate,int Rstartime,int Rendtime,int RisTiaotian,String RLiaotianMsg) {
		// 99 is the skip marker for every int parameter and null for every String one, so 99
		// itself cannot be stored here; a skipped column takes the table default, e.g. R_endtime
		// 23 and R_isSound 1 in QiaiOpenHelper's schema.
		ContentValues values = new ContentValues();
		if (Rautologin!=99) {
			values.put(DbTags.FIELD_RAUTOLOGIN, Rautologin);
		}
		if (Risvip!=99) {
			values.put(DbTags.FIELD_RISVIP, Risvip);
		}
		if (Rsavepass!=99) {
			values.put(DbTags.FIELD_RSAVEPASS, Rsavepass);
		}
		if (Rsex!=99) {
			values.put(DbTags.FIELD_RSEX, Rsex);
		}
		if (Rusername!=null) {
			values.put(DbTags.FIELD_RUSERNAME, Rusername);
		}
		if (Rpassword!=null) {
			values.put(DbTags.FIELD_RPASSWORD, Rpassword);
		}
		if (Ruserid!=null) {
			values.put(DbTags.FIELD_RUSERID, Ruserid);
		}
		if (Ruserphoto!=null) {
			values.put(DbTags.FIELD_RUSERPHOTO, Ruserphoto);
		}
		if (Risnotification!=99) {
			values.put(DbTags.FIELD_RNOTIFICATION, Risnotification);
		}
		if (RisSound!=99) {
			values.put(DbTags.FIELD_RISSOUND, RisSound);
		}
		if (RisVibrate!=99) {
			values.put(DbTags.FIELD_RISVIBRATE, RisVibrate);
		}
		if (Rstartime!=99) {
			values.put(DbTags.FIELD_RSTARTIME, Rstartime);
		}
		if (Rendtime!=99) {
			values.put(DbTags.FIELD_RENDTIME, Rendtime);
		}
		if (RisTiaotian!=99) {
			values.put(DbTags.FIELD_RISTIAOTIAN, RisTiaotian);
		}
		if (RLiaotianMsg!=null) {
			values.put(DbTags.FIELD_RLIAOTIANMSG, RLiaotianMsg);
		}
		
		resolver.insert(Uri.parse(DbTags.URI_TABLE_REG),
				values);

	}
	
	public static void updateReg(ContentResolver resolver, int Rid,
			int Rautologin,int Rsavepass,String Ruserid,String Rusername,
			String Rpassword,String Ruserphoto,int Risvip,int Rsex,int Risnotification,int RisSound,int RisVibrate,int Rstartime,int Rendtime,int RisTiaotian,String RLiaotianMsg) {
		// Same skip rules as insertToReg, but a skipped column keeps its current value; e.g. Rsex
		// 1 with 99 or null for the rest changes only R_sex.
		ContentValues values = new ContentValues();

		if (Rautologin!=99) {
			values.put(DbTags.FIELD_RAUTOLOGIN, Rautologin);
		}
		if (Risvip!=99) {
			values.put(DbTags.FIELD_RISVIP, Risvip);
		}
		if (Rsavepass!=99) {
			values.put(DbTags.FIELD_RSAVEPASS, Rsavepass);
		}
		if (Rsex!=99) {
			values.put(DbTags.FIELD_RSEX, Rsex);
		}
		if (Rusername!=null) {
			values.put(DbTags.FIELD_RUSERNAME, Rusername);
		}
		if (Rpassword!=null) {
			values.put(DbTags.FIELD_RPASSWORD, Rpassword);
		}
		if (Ruserid!=null) {
			values.put(DbTags.FIELD_RUSERID, Ruserid);
		}
		if (Ruserphoto!=null) {
			values.put(DbTags.FIELD_RUSERPHOTO, Ruserphoto);
		}
		if (Risnotification!=99) {
			values.put(DbTags.FIELD_RNOTIFICATION, Risnotification);
		}
		if (RisSound!=99) {
			values.put(DbTags.FIELD_RISSOUND, RisSound);
		}
		if (RisVibrate!=99) {
			values.put(DbTags.FIELD_RISVIBRATE, RisVibrate);
		}
		if (Rstartime!=99) {
			values.put(DbTags.FIELD_RSTARTIME, Rstartime);
		}
		if (Rendtime!=99) {
			values.put(DbTags.FIELD_RENDTIME, Rendtime);
		}
		if (RisTiaotian!=99) {
			values.put(DbTags.FIELD_RISTIAOTIAN, RisTiaotian);
		}
		if (RLiaotianMsg!=null) {
			values.put(DbTags.FIELD_RLIAOTIANMSG, RLiaotianMsg);
		}
		// Matches on R_id, the AUTOINCREMENT key, so at most one row changes; Rid+"" gives the
		// bind text, e.g. 5 becomes "5".
		resolver.update(Uri.parse(DbTags.URI_TABLE_REG),
				values, DbTags.FIELD_RID+"=?",new String[]{Rid+""}); 
	}
	

	public static ArrayList<Msg> getMsg(ContentResolver resolver,String uid,String msgtoid) {

		ArrayList<Msg> List = new ArrayList<Msg>();
		
		// The selection covers both directions of a conversation, so the bind array gives the two
		// ids and then the same ids swapped, matching the four placeholders in order.
		Cursor cursor = resolver.query(
				Uri.parse(DbTags.URI_TABLE_MSG), null,
				"(m_msgfromid=? and m_msgtoid=?) or (m_msgfromid=? and m_msgtoid=?)",
				new String[]{uid, msgtoid,msgtoid,uid}, "m_dateline asc");

		// Rows arrive in ascending m_dateline order, compared as text because the column is char;
		// m_new, m_delstatus, m_isaudio and m_time must be non-null because they are parsed.
		while (cursor.moveToNext()) {
			Msg info = new Msg();
			info.setMId(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MID)));
			info.setmsgfromid(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MMSGFROMID));
			info.setmsgtoid(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MMSGTOID));
			info.setnew(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MMNEW)));
			info.setdateline(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MDATELINE));
			info.setmessage(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MMESSAGE));
			info.setdelstatus(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MDELSTATUS)));
			info.setisaudio(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MISAUDIO)));
			info.setfilepath(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MFILEPATH));
			info.settime(Integer.parseInt(DbDataOperation.getFieldContent(
					cursor, DbTags.FIELD_MTIME)));
			List.add(info);
		}
		cursor.close();
		return List;
	}
	
	public static void insertMsg(ContentResolver resolver,
			String msgfromid,String msgtoid,int Inew,String dateline,
			String message,int delstatus,int isaudio,String filepath,int time) {
		
		// Same skip rule as insertToReg; msg_info has no column defaults, so a skipped m_new,
		// m_delstatus, m_isaudio or m_time is stored as NULL, and getMsg cannot parse that row.
		ContentValues values = new ContentValues();
		if (msgfromid!=null) {
			values.put(DbTags.FIELD_MMSGFROMID, msgfromid);
		}
		if (msgtoid!=null) {
			values.put(DbTags.FIELD_MMSGTOID, msgtoid);
		}
		
		if (Inew!=99) {
			values.put(DbTags.FIELD_MMNEW, Inew);
		}
		if (dateline!=null) {
			values.put(DbTags.FIELD_MDATELINE, dateline);
		}
		if (message!=null) {
			values.put(DbTags.FIELD_MMESSAGE, message);
		}
		
		if (delstatus!=99) {
			values.put(DbTags.FIELD_MDELSTATUS, delstatus);
		}
		if (isaudio!=99) {
			values.put(DbTags.FIELD_MISAUDIO, isaudio);
		}
		if (filepath!=null) {
			values.put(DbTags.FIELD_MFILEPATH, filepath);
		}
		
		if (time!=99) {
			values.put(DbTags.FIELD_MTIME, time);
		}
		resolver.insert(Uri.parse(DbTags.URI_TABLE_MSG),
				values);

	}

}
