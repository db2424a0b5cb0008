/*
 * Stores the SDK's data in one SQLite database with three tables: the device key, the user's age
 * and gender, and the install-conversion status. getInstance builds a single helper on the
 * application context, and every caller shares it. Each public method synchronizes on that
 * instance and goes through open(), which reopens the writable database if release() closed it, so
 * a caller may release and then keep using the helper. saveUserInfo and markConversionStatus
 * always write row _id 1 with replace-on-conflict, so a later save overwrites the earlier one
 * instead of adding a row.
 */
package net.belvevo.belvevoAdnet.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.belvevo.belvevoAdnet.sdk.BelvevoAdnetUserInfo;

/**
 * SDKのSQLiteデータベース (デバイスキー、ユーザ情報、コンバージョン状態) へのアクセス。
 * 複数のスレッドが使い release() するため、各メソッドはこのインスタンスで同期し、
 * 閉じられていれば開き直します。
 */
public final class DbAccess extends SQLiteOpenHelper {

	private static final String DB_NAME = "belvevo_adnet.db";

	/**
	 * Created lazily by getInstance from the application context, so the helper does not keep the
	 * Context that was passed in.
	 */
	private static DbAccess instance = null;

	/**
	 * The open writable handle: null before initialize and after release.
	 */
	private SQLiteDatabase db = null;

	private DbAccess(Context context) {
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DbAccess getInstance(Context context) {
		if (instance == null) {
			instance = new DbAccess(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL("CREATE TABLE tbl_devicekey (devicekey TEXT NOT NULL)");
		database.execSQL("CREATE TABLE tbl_userinfo (_id INTEGER PRIMARY KEY, age INTEGER, gender INTEGER)");
		database.execSQL("CREATE TABLE tbl_conversion (_id INTEGER PRIMARY KEY, status INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}

	public synchronized boolean isOpen() {
		return db != null && db.isOpen();
	}

	public synchronized void initialize() {
		db = getWritableDatabase();
	}

	public synchronized void release() {
		close();
		db = null;
	}

	/**
	 * Not synchronized itself, because it is only called from synchronized methods; isOpen and
	 * initialize take the same lock again, and Java locks are reentrant.
	 */
	private SQLiteDatabase open() {
		if (!isOpen()) {
			initialize();
		}
		return db;
	}

	public synchronized String getDeviceKey() {
		Cursor c = open().query("tbl_devicekey", new String[] { "devicekey" },
				null, null, null, null, null, "1");
		try {
			// Null when no key has been stored yet.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * where に一致する行がなければ values を挿入します。
	 */
	public synchronized void insertIfAbsent(String table, String nullColumnHack,
			ContentValues values, String where, String[] whereArgs) {
		// Limit 1 because only whether any matching row exists matters; db is used directly below
		// because open() has just set it.
		Cursor c = open().query(table, null, where, whereArgs, null, null, null, "1");
		try {
			if (c.getCount() == 0) {
				db.insert(table, nullColumnHack, values);
			}
		} finally {
			c.close();
		}
	}

	/**
	 * 保存されたユーザ情報を返します。未保存なら年齢・性別とも未取得のままです。
	 */
	public synchronized BelvevoAdnetUserInfo getUserInfo() {
		BelvevoAdnetUserInfo info = new BelvevoAdnetUserInfo();
		int age = -1;
		int gender = -1;
		Cursor c = open().query("tbl_userinfo", new String[] { "age", "gender" },
				null, null, null, null, null, "1");
		try {
			// With no stored row, the new object is returned with no setAge or setGender call, so
			// it keeps its own initial values.
			if (!c.moveToFirst()) {
				return info;
			}
			age = c.getInt(0);
			gender = c.getInt(1);
		} finally {
			c.close();
		}
		// The setters run only after the cursor is closed, with the values read from the first
		// row.
		info.setAge(age);
		info.setGender(gender);
		return info;
	}

	public synchronized void saveUserInfo(BelvevoAdnetUserInfo info) {
		ContentValues cv = new ContentValues();
		// The fixed _id 1 with CONFLICT_REPLACE keeps a single row: each save replaces the
		// previous one.
		cv.put("_id", 1);
		cv.put("age", info.getAge());
		cv.put("gender", info.getGender());
		open().insertWithOnConflict("tbl_userinfo", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * @return 0 は未送信, 1 は送信済み
	 */
	public synchronized int getConversionStatus() {
		Cursor c = open().query("tbl_conversion", new String[] { "status" },
				null, null, null, null, null, "1");
		try {
			// 0 when there is no row, so a fresh database counts as not yet sent.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	public synchronized void markConversionStatus(int status) {
		ContentValues cv = new ContentValues();
		// Same single row _id 1 as the user info: marking 0 again after 1 overwrites the status,
		// which is how tests reset it.
		cv.put("_id", 1);
		cv.put("status", status);
		open().insertWithOnConflict("tbl_conversion", null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
