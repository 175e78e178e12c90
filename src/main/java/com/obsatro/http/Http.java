/*
 * Builds the query-string suffix that the app appends to its server endpoints, and holds those
 * endpoint constants. url() joins the OS release, a per-install id, the fixed os marker and the
 * app version name, each as an "&key=value" pair. getUDID computes the id once per process and
 * caches it in a volatile static field using double-checked locking. It stores the id in private
 * SharedPreferences, and later calls or runs read it back from there instead of computing it
 * again.
 */
package com.obsatro.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class Http {

	private static final String INSTALLATION = "INSTALLATION";
	public static final String LUNBO_URL = "http://www.autoapp.example/apps.php?";
	public static final String VERSION = "http://www.autoapp.example/appdown.php?";
	public static final String OPINION = "http://www.autoapp.example/appadvice.php?";//建议提交
	public static final String DAOYU="http://www.autoapp.example/apps.php?action=Bdshare";//导语
	public static final String HUIFU="http://www.autoapp.example/appreview.php?action=backreviewlist";
	public static final String COMMENT_LIST="http://www.autoapp.example/apps.php?action=reciew";//评论列表
	public static final String COMMENT_CONTENT="http://www.autoapp.example/apps.php?action=SubmitReview";//回复留言
	public static final String COLLECT_LIEBIAO="http://www.autoapp.example/appcollect.php?";//收藏列表
	public static final String MYCOMMENT_LIST="http://www.autoapp.example/appreview.php?";//我的评论列表
	/**
	 * Unlike the constants around it, this is not final, so other code may reassign it at runtime,
	 * and readers see whatever value it currently holds.
	 */
	public static String URL = "http://www.autoapp.example/apps.php?action=final";
	public static String VIDEO_URL = "http://www.autoapp.example/apps.php?action=videofinal"; //视频http
	public static final String ANSWANER="http://www.autoapp.example/apps.php?action=ReviewAnswer";
	public static final String MY_FILE="http://www.autoapp.example/appprofile.php?";
	/**
	 * Key under which getUDID stores the id inside PREFS_FILE.
	 */
	protected static final String PREFS_DEVICE_ID = "gank_device_id";

	public static final String SHEBEI = "&os=android";
	private static String sID;
	/**
	 * The unlocked first check in getUDID reads this field, and volatile makes sure that check
	 * sees a fully written value set by another thread.
	 */
	protected static volatile String uuid;
	protected static final String PREFS_FILE = "gank_device_id.xml";

	/**
	 * Read once, when the class loads, from Build.VERSION.RELEASE.
	 */
	private static String currentapiVersion = Build.VERSION.RELEASE;

	//应用版本名
	public static String getVersionName(Context context) {
		// A null context gives null here, so url() then appends "&appv=null".
		return context == null ? null : getPackageInfo(context).versionName;
	}

	/**
	 * Looks up this app's own package. Any exception is printed and turns into a null return.
	 */
	public static PackageInfo getPackageInfo(final Context context) {
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	//osv
	public static String getInfo(Context context) {
		// The context argument is ignored; the result depends only on the release string captured
		// at class load.
		return "&osv="+currentapiVersion;
	}
	//uuid
	public static String getUUID (Context context) {
		return "&uuid="+getUDID(context);
	}
	public static String url(Context context){
		// For example, release "10", id "abc" and version "1.2" give
		// "&osv=10&uuid=abc&os=android&appv=1.2", which is ready to append to a URL.
		return getInfo(context)+getUUID(context)+SHEBEI+"&appv="+getVersionName(context);
		
	}


	/**
	 * Picks the first available source in this order: the stored prefs value, a name-based UUID
	 * from ANDROID_ID, a name-based UUID from the telephony device id, and finally a random UUID.
	 */
	public static String getUDID(final Context context) {
		if (uuid == null) {
			synchronized (Http.class) {
				// The second check under the lock makes only one thread compute and write the id;
				// threads that waited reuse it.
				if (uuid == null) {
					final SharedPreferences prefs = context
							.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
					final String id = prefs.getString(PREFS_DEVICE_ID, null);

					// If a stored id exists, it always wins and nothing is recomputed.
					if (id != null) {
						// Use the ids previously computed and stored in the
						// prefs file
						uuid = id;

					} else {
						final String androidId = Settings.Secure.getString(
								context.getContentResolver(),
								Settings.Secure.ANDROID_ID);

						// Use the Android ID unless it's broken, in which case
						// fallback on deviceId,
						// unless it's not available, then fallback on a random
						// number which we store
						// to a prefs file
						try {
							// A missing ANDROID_ID or this one literal value sends the code to
							// the deviceId path.
							if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
								// nameUUIDFromBytes is deterministic, so the same ANDROID_ID
								// always maps to the same UUID string.
								uuid = UUID
										.nameUUIDFromBytes(
												androidId.getBytes("utf8"))
										.toString();
							} else {
								final String deviceId = ((TelephonyManager) context
										.getSystemService(Context.TELEPHONY_SERVICE))
										.getDeviceId();
								// A random UUID changes on every computation, so only the prefs
								// write below keeps it stable for later calls.
								uuid = deviceId != null ? UUID.nameUUIDFromBytes(
										deviceId.getBytes("utf8")).toString()
										: UUID.randomUUID().toString();
							}
						} catch (UnsupportedEncodingException e) {
							// Turns the checked encoding exception into an unchecked one, so
							// callers need no throws clause.
							throw new RuntimeException(e);
						}

						// Write the value out to the prefs file
						prefs.edit()
								.putString(PREFS_DEVICE_ID, uuid)
								.commit();
					}
					
				}
			}
		}
		// On the fast path, this returns the cached value without taking the lock.
		return uuid;
	}
}
