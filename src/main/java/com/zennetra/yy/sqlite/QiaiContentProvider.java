/*
 * Maps content URIs to the three tables of the local database opened through QiaiOpenHelper. Each
 * query, insert, update and delete resolves the table with table(uri) and passes its remaining
 * arguments straight to SQLiteDatabase. A URI matches only when its authority is that of
 * DbTags.DB_PROVIDER and its path is exactly one table name.
 */
package com.zennetra.yy.sqlite;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * 本地数据库 user.db 的内容提供者：user_info、reg_info、msg_info
 */
public class QiaiContentProvider extends ContentProvider {

	/**
	 * Passed to QiaiOpenHelper; raising it makes SQLiteOpenHelper run its upgrade on the next
	 * open.
	 */
	private static final int DB_VERSION = 3;
	private static final String AUTHORITY = Uri.parse(DbTags.DB_PROVIDER).getAuthority();
	private static final String[] TABLES = { DbTags.TABLE_USER, DbTags.TABLE_REG, DbTags.TABLE_MSG };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		for (int i = 0; i < TABLES.length; i++) {
			// The match code is the array index, so table() can index TABLES with it directly.
			MATCHER.addURI(AUTHORITY, TABLES[i], i);
		}
	}

	private QiaiOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new QiaiOpenHelper(getContext(), DbTags.DB_NAME, null, DB_VERSION);
		return true;
	}

	private String table(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			// An unknown URI throws before any database is opened.
			throw new IllegalArgumentException("未知的URI：" + uri);
		}
		return TABLES[match];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(table(uri), projection,
				selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert returns -1 on failure, which yields a URI ending in /-1.
		long id = helper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return helper.getWritableDatabase().update(table(uri), values,
				selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(table(uri), selection,
				selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// No MIME types are declared for these URIs.
		return null;
	}
}
