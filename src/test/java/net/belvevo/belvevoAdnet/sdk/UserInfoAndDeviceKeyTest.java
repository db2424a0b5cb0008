/*
 * Checks what the SDK keeps in its database. Age and gender come back after the static
 * BelvevoAdnetUserInfo instance is cleared. The device key is Sha256Hasher's hash of ANDROID_ID:
 * it is made once, stored, and returned unchanged after ANDROID_ID changes. For one particular
 * ANDROID_ID the key is the hash of the Wi-Fi MAC address instead. A repeated insertIfAbsent adds
 * no second row.
 */
package net.belvevo.belvevoAdnet.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import net.belvevo.belvevoAdnet.SdkTestCase;
import net.belvevo.belvevoAdnet.db.DbAccess;
import net.belvevo.belvevoAdnet.log.SdkUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** User info and the device key, on the SDK's database. */
public class UserInfoAndDeviceKeyTest extends SdkTestCase {
	private final Context context = RuntimeEnvironment.getApplication();

	private long rows(String table) {
		// Counts rows through a readable handle from the same helper that SdkUtil.openDatabase
		// returns.
		return DatabaseUtils.queryNumEntries(SdkUtil.openDatabase(context).getReadableDatabase(), table);
	}

	@Test
	public void userInfoIsKeptForTheNextProcess() {
		BelvevoAdnetUserInfo.getInstance(context).setAge(25);
		BelvevoAdnetUserInfo.getInstance(context).setGender(BelvevoAdnetUserInfo.GENDER_MALE);

		// Clearing the static instance makes getInstance build a new one, so the values must come
		// back from the database.
		ReflectionHelpers.setStaticField(BelvevoAdnetUserInfo.class, "mInstance", null);
		BelvevoAdnetUserInfo info = BelvevoAdnetUserInfo.getInstance(context);
		assertEquals(25, info.getAge());
		assertEquals(BelvevoAdnetUserInfo.GENDER_MALE, info.getGender());
	}

	@Test
	public void deviceKeyIsMadeOnceFromAndroidIdAndKept() {
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
		String key = SdkUtil.getDeviceKey(context);
		assertEquals(new Sha256Hasher().hash("android-id-1"), key);

		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-2");
		// Still the first key and still one row: the stored key is read back instead of being made
		// again from the new ANDROID_ID.
		assertEquals(key, SdkUtil.getDeviceKey(context));
		assertEquals(1, rows("tbl_devicekey"));
	}

	@Test
	public void emulatorAndroidIdFallsBackToWifiMac() {
		// With this ANDROID_ID value the key comes from the Wi-Fi MAC address set below.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals(new Sha256Hasher().hash("02:11:22:33:44:55"), SdkUtil.getDeviceKey(context));
	}

	@Test
	public void insertIfAbsentKeepsOneRow() {
		DbAccess db = SdkUtil.openDatabase(context);
		ContentValues cv = new ContentValues();
		cv.put("devicekey", "k");
		db.insertIfAbsent("tbl_devicekey", null, cv, "devicekey= ?", new String[] { "k" });
		// release closes the database; the next insertIfAbsent reopens it through open() and finds
		// the row already there.
		db.release();
		db.insertIfAbsent("tbl_devicekey", null, cv, "devicekey= ?", new String[] { "k" });
		assertEquals(1, rows("tbl_devicekey"));
	}
}
