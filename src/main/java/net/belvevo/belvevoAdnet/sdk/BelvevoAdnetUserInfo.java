/*
 * Process-wide holder of the user's age and gender, loaded once from the database through
 * getInstance and written back by each setter. Both values start at -1, meaning unset, and the
 * string getters turn any negative value into empty text for the ad HTML tokens.
 */
package net.belvevo.belvevoAdnet.sdk;

import android.content.Context;

import net.belvevo.belvevoAdnet.db.DbAccess;

/**
 * ユーザ情報保持クラス
 */
public class BelvevoAdnetUserInfo {

	/** 男性 */
	public static final int GENDER_MALE = 0;

	/** 女性 */
	public static final int GENDER_FEMALE = 1;

	/** 未取得を表す値 */
	private static final int UNSET_VALUE = -1;

	/** インスタンス */
	private static BelvevoAdnetUserInfo mInstance = null;

	/** コンテキスト */
	private static Context mContext;

	/** 年齢 */
	private int mAge = UNSET_VALUE;

	/** 性別 */
	private int mGender = UNSET_VALUE;

	/**
	 * インスタンス取得
	 * 
	 * @param c
	 *            コンテキスト
	 * @return BelvevoAdnetUserInfo インスタンス
	 */
	public static synchronized BelvevoAdnetUserInfo getInstance(Context c) {
		// Overwritten on every call, so save uses the context from the most recent getInstance.
		mContext = c;

		// Only a null instance triggers a database read; if getUserInfo returns null, the next
		// call reads again.
		if (mInstance == null) {
			final DbAccess dba = DbAccess.getInstance(mContext);
			try {
				mInstance = dba.getUserInfo();
			} finally {
				dba.release();
			}
		}

		return mInstance;
	}

	/**
	 * 永続化
	 */
	private synchronized void save() {
		final DbAccess dba = DbAccess.getInstance(mContext);
		try {
			dba.saveUserInfo(this);
		} finally {
			dba.release();
		}
	}

	/**
	 * 年齢取得
	 * 
	 * @return 年齢
	 */
	public int getAge() {
		return mAge;
	}
	
	/**
	 * 年齢取得（文字列）
	 * 
	 * @return 年齢
	 */
	public String getAgeWithString() {
		if (getAge() >= 0) {
			return String.valueOf(getAge());
		}else{
			return "";
		}
	}

	/**
	 * 性別取得
	 * 
	 * @return 性別
	 */
	public int getGender() {
		return mGender;
	}

	/**
	 * 性別取得（文字列）
	 * 
	 * @return 性別
	 */
	public String getGenderWithString() {
		if (mGender >= 0) {
			return String.valueOf(mGender);
		}else{
			return "";
		}
	}

	
	/**
	 * 年齢設定
	 * 
	 * @param age
	 *            年齢
	 */
	public void setAge(int age) {
		mAge = age;
		save();
	}

	/**
	 * 性別設定
	 * 
	 * @param gender
	 *            性別
	 */
	public void setGender(int gender) {
		mGender = gender;
		save();
	}

	@Override
	public final String toString() {
		// Example: gender 1 and age 30 give [gender:1;age:30].
		return "[gender:" + mGender + ";" + "age:" + mAge + "]";
	}

}
