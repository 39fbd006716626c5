/*
 * Opens the app's SQLite database user.db through SQLiteOpenHelper, creating its three tables on
 * first use and adding reg_info columns when the schema version rises. Before the superclass
 * constructor runs, moveOldDatabase copies a database left on external storage into the app's
 * database directory, so the helper then opens that copy. Column names in the CREATE and ALTER
 * statements are written out and must match DbTags.
 */
package com.zennetra.yy.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class QiaiOpenHelper extends SQLiteOpenHelper {

	/** 早先的版本把库放在外部存储的这个目录里 */
	static final String DATABASE_PATH = Environment
			.getExternalStorageDirectory() + "/qiai/";
	private static final String DB_NAME = DbTags.DB_NAME;

	public QiaiOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		// moveOldDatabase must be static because it runs inside the super(...) argument, before
		// this object exists; the name it returns is the file the helper opens.
		super(context, moveOldDatabase(context), factory, version);
	}

	/**
	 * 外部存储上的库谁都能读到里面的密码：库放在应用自己的目录里，早先留在外部存储上的那份第一次打开时搬过来
	 */
	private static String moveOldDatabase(Context context) {
		File old = new File(DATABASE_PATH + DB_NAME);
		File now = context.getDatabasePath(DB_NAME);
		// Copies only when the external file exists and the app-private one does not, so an
		// existing private database is never overwritten.
		if (old.exists() && !now.exists()) {
			// Creates the database directory in case it is not there yet, since FileOutputStream
			// cannot create missing parent directories.
			now.getParentFile().mkdirs();
			try {
				InputStream in = new FileInputStream(old);
				OutputStream out = new FileOutputStream(now);
				byte[] buffer = new byte[4096];
				int count;
				// read returns -1 at end of file, which ends the loop; each pass writes only the
				// count bytes just read.
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
				}
				in.close();
				out.close();
				// The external file is removed only after the whole copy and both closes succeed.
				old.delete();
			} catch (IOException e) {
				e.printStackTrace();
				// Deleting the partial copy means the next open finds no private file and tries
				// the move again, since the external file is still there.
				now.delete();
			}
		}
		return DB_NAME;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String user_info = "CREATE TABLE [" + DbTags.TABLE_USER + "] ("
				+ "[id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[user] char," + "[pass] char," + "[time] char);";
		// Settings columns get NOT NULL defaults (notification, sound and vibrate 1, start time 0,
		// end time 23, R_isTiaotian 0); the other reg_info columns default to NULL.
		String user_reg = "CREATE TABLE [" + DbTags.TABLE_REG + "] ("
				+ "[R_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[R_savepass] INTEGER," + "[R_autologin] INTEGER,"
				+ "[R_userid] char," + "[R_username] char,"
				+ "[R_password] char," + "[R_userphoto] char,"
				+ "[R_isvip] INTEGER," + "[R_isnotification] INTEGER NOT NULL DEFAULT 1,"
				+ "[R_isSound] INTEGER NOT NULL DEFAULT 1," + "[R_isVibrate] INTEGER NOT NULL DEFAULT 1,"
				+ "[R_startime] INTEGER NOT NULL DEFAULT 0," + "[R_endtime] INTEGER NOT NULL DEFAULT 23," + "[R_isTiaotian] INTEGER NOT NULL DEFAULT 0,"
				+ "[R_LiaotianMsg] char,"
				+ "[R_sex] INTEGER);";
		
		String msg_info = "CREATE TABLE [" + DbTags.TABLE_MSG + "] ("
				+ "[m_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "[m_msgfromid] char," + "[m_msgtoid] char,"
				+ "[m_new] INTEGER,"
				+ "[m_dateline] char," + "[m_message] char,"
				+ "[m_delstatus] INTEGER," + "[m_isaudio] INTEGER,"
				+ "[m_filepath] char,"
				+ "[m_time] INTEGER);";
		
		db.execSQL(user_info);
		db.execSQL(user_reg);
		db.execSQL(msg_info);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this once with the stored and the current version: 1→2 adds five
		// settings columns, 2→3 adds two, and any other pair, such as 1→3, takes the else branch,
		// which adds all seven.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL("ALTER TABLE reg_info ADD R_isnotification INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE reg_info ADD R_isSound INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE reg_info ADD R_isVibrate INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE reg_info ADD R_startime INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE reg_info ADD R_endtime INTEGER NOT NULL DEFAULT 23");
		}
		else if (oldVersion == 2 && newVersion == 3 ){
			db.execSQL("ALTER TABLE reg_info ADD R_isTiaotian INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE reg_info ADD R_LiaotianMsg char");
			
		}else {
			db.execSQL("ALTER TABLE reg_info ADD R_isnotification INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE reg_info ADD R_isSound INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE reg_info ADD R_isVibrate INTEGER NOT NULL DEFAULT 1");
			db.execSQL("ALTER TABLE reg_info ADD R_startime INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE reg_info ADD R_endtime INTEGER NOT NULL DEFAULT 23");
			db.execSQL("ALTER TABLE reg_info ADD R_isTiaotian INTEGER NOT NULL DEFAULT 0");
			db.execSQL("ALTER TABLE reg_info ADD R_LiaotianMsg char");
		}
	}

}
