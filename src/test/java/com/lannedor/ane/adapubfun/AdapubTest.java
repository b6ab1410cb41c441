package com.lannedor.ane.adapubfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.WindowManager;

import com.adobe.fre.FREObject;

import host.AirHost;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class AdapubTest {
	private AirHost host;
	private NotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		// A new host for each test, so notifications, alarms and events start empty.
		host = new AirHost("com.lannedor.ane.adapubfun.adapubExtension");
		notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private String text(String key, Object... args) throws Exception {
		FREObject result = host.call(key, args);
		// A null result stays null, so callers can assert a missing answer.
		return result == null ? null : result.getAsString();
	}

	private Notification assertNotification(int id, String title, String text) {
		Notification n = shadowOf(notifications).getNotification(id);
		assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return n;
	}

	private Intent started() {
		return shadowOf(host.app).getNextStartedActivity();
	}

	@Test
	public void checkNetWorkNamesTheActiveNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Before any network is set, the shadow's default active network is mobile, so the first
		// answer is the WWAN one.
		assertEquals("ReachableViaWWAN", text("adaCheckNetWork"));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("ReachableViaWiFi", text("adaCheckNetWork"));
		// A null active network means no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("NotReachable", text("adaCheckNetWork"));
	}

	@Test
	public void showNotificationPostsItAndClearNotificationRemovesIt() throws Exception {
		// Arguments are ticker, title, text, id and flag name, then an int.
		host.call("adaShowNotification", "Ticker", "Kept", "Stays", 3, "FLAG_NO_CLEAR", 0);
		host.call("adaShowNotification", "Ticker", "Gone", "Goes", 4, "FLAG_AUTO_CANCEL", 0);
		Notification kept = assertNotification(3, "Kept", "Stays");
		assertEquals("Ticker", kept.tickerText.toString());
		assertTrue((kept.flags & Notification.FLAG_NO_CLEAR) != 0);
		assertEquals(0, kept.flags & Notification.FLAG_AUTO_CANCEL);
		assertTrue((assertNotification(4, "Gone", "Goes").flags & Notification.FLAG_AUTO_CANCEL) != 0);

		// Clearing one id leaves the others, and -1 clears every notification.
		host.call("adaClearNotification", 4);
		assertNull(shadowOf(notifications).getNotification(4));
		assertNotNull(shadowOf(notifications).getNotification(3));
		host.call("adaClearNotification", -1);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void alarmNotifyPostsANotificationThatOpensTheAppWhenTheAlarmFires() throws Exception {
		host.call("adaAlarmNotify", 20, "Ticker", "Old title", "Old text", 7, "game", "FLAG_AUTO_CANCEL", 0);
		// Same id 7 as the call before: only the newer title may show when the alarm fires.
		host.call("adaAlarmNotify", 20, "Ticker", "Title", "Text", 7, "game", "FLAG_AUTO_CANCEL", 0);
		// Nothing is posted until the alarm fires.
		assertEquals(0, shadowOf(notifications).size());
		host.fireAlarms();
		Intent tap = shadowOf(assertNotification(7, "Title", "Text").contentIntent).getSavedIntent();
		// The package argument "game" becomes the package air.game with activity
		// air.game.AppEntry.
		assertEquals(new ComponentName("air.game", "air.game.AppEntry"), tap.getComponent());
	}

	@Test
	public void clearAlarmNotifyCancelsTheAlarmWithThatId() throws Exception {
		host.call("adaAlarmNotify", 20, "Ticker", "First", "Text", 7, "game", "FLAG_AUTO_CANCEL", 0);
		host.call("adaAlarmNotify", 20, "Ticker", "Second", "Text", 8, "game", "FLAG_AUTO_CANCEL", 0);
		host.call("adaClearAlarmNotify", 7);
		List<ShadowAlarmManager.ScheduledAlarm> left = host.alarms().getScheduledAlarms();
		// Alarms 7 and 8 are kept apart by their ids, so clearing 7 leaves only the one with title
		// "Second".
		assertEquals(1, left.size());
		assertEquals("Second", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("title"));
	}

	@Test
	public void showGameLaunchesTheAppEntryWhenTheAlarmFires() throws Exception {
		host.call("adaShowGame", 10, "old");
		// started() returns the earliest started activity, so the launch of air.game proves the
		// "old" alarm was replaced rather than kept.
		host.call("adaShowGame", 10, "game");
		assertNull(started());
		host.fireAlarms();
		Intent launched = started();
		assertEquals(Intent.ACTION_MAIN, launched.getAction());
		assertEquals(new ComponentName("air.game", "air.game.AppEntry"), launched.getComponent());
	}

	@Test
	public void moveToBackSendsTheTaskToTheBackground() throws Exception {
		host.call("adaMoveToBack");
		assertTrue(shadowOf(host.activity).isTaskMovedToBack());
	}

	@Test
	public void loadFileReadsAnExistingFileOnly() throws Exception {
		File file = File.createTempFile("load", ".bin");
		// 2500 zero bytes, read with a second argument of 1000.
		Files.write(file.toPath(), new byte[2500]);
		host.call("adaLoadFile", file.getPath(), 1000);
		// Log tags here are upper case, unlike the "little" tags of the other functions.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LITTLE");
		assertEquals("OK", logs.get(logs.size() - 1).msg);
		host.call("adaLoadFile", file.getPath() + ".missing", 1000);
		// A missing file logs exactly one error line and no "OK".
		assertEquals(1, ShadowLog.getLogsForTag("LITTLE-ERROR").size());
	}

	@Test
	public void deviceInfoComesBackAsJson() throws Exception {
		JSONObject cpu = new JSONObject(text("adaGetCpuInfo"));
		// The expected count is this machine's cpu0..cpu9 entries; the pattern takes one digit
		// only.
		String[] cpus = new File("/sys/devices/system/cpu").list((dir, name) -> name.matches("cpu[0-9]"));
		assertEquals(String.valueOf(cpus.length), cpu.getString("CoresNum"));
		assertTrue(cpu.has("name") && cpu.has("pin"));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 300 << 20 = 314572800 bytes (300 MB), and 2 << 30 = 2147483648 bytes (2 GB).
		memory.availMem = 300L << 20;
		memory.totalMem = 2L << 30;
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		JSONObject mem = new JSONObject(text("adaGetSystemMemory"));
		assertEquals(Formatter.formatFileSize(host.app, 300L << 20), mem.getString("availMem"));
		assertEquals(Formatter.formatFileSize(host.app, 2L << 30), mem.getString("totalMem"));

		// 1000 blocks in all, 400 free and 250 available; the "ESD" sizes use the total and the
		// available count times BLOCK_SIZE.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 250);
		JSONObject sd = new JSONObject(text("adaGetSDCardInfo"));
		assertEquals(Formatter.formatFileSize(host.app, 250L * ShadowStatFs.BLOCK_SIZE), sd.getString("ESDavailableSize"));
		assertEquals(Formatter.formatFileSize(host.app, 1000L * ShadowStatFs.BLOCK_SIZE), sd.getString("ESDallSize"));
		assertTrue(sd.has("availableSize") && sd.has("allSize"));
		// With external storage unmounted, the call returns null instead of JSON.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(host.call("adaGetSDCardInfo"));
	}

	@Test
	public void sceenModeSetsOrientationOrFullScreen() throws Exception {
		// The mode goes in as a string: "1" landscape, "2" portrait, "0" full screen.
		host.call("adaSetSceenMode", "1");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
		host.call("adaSetSceenMode", "2");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
		host.call("adaSetSceenMode", "0");
		assertTrue((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}

	@Test
	public void alertDialogShowsTitleAndMessage() throws Exception {
		host.call("showAlertDialog", "Title", "Message");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void networkChangeInitReportsNowAndOnEveryConnectivityChange() throws Exception {
		// Init reports once at once, then an "onReceive" event and a state line for each
		// connectivity broadcast.
		host.call("adaNetworkChangeInit");
		assertEquals(Collections.singletonList("adaNetworkChange: NetworkReceiver"), host.events);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast is delivered on the main looper, which must be idled first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("NetworkReceiver: onReceive", host.events.get(1));
		assertTrue(host.events.get(2).startsWith("NetworkReceiver: mobile:true"));
	}

	@Test
	public void installAndUninstallOpenTheSystemScreens() throws Exception {
		host.call("installApk", "/sdcard/game.apk");
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The path becomes a file: URI.
		assertEquals("file:///sdcard/game.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		host.call("unInstallApk", "com.example.game");
		Intent uninstall = started();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:com.example.game", uninstall.getDataString());

		// With no argument the failure comes back as a status event, not as an exception.
		host.call("installApk");
		assertTrue(host.events.get(0).startsWith("InstallApk: error:"));
	}

	@Test
	public void gotoGooglePlayUsesTheStoreAppOnlyWhenInstalled() throws Exception {
		String url = "market://details?id=com.example.game";
		host.call("gotoGooglePlay", url);
		Intent open = started();
		assertEquals(url, open.getDataString());
		// Without the store app the intent has no component, so any handler of the URL may open
		// it.
		assertNull(open.getComponent());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(host.app.getPackageManager()).installPackage(store);
		host.call("gotoGooglePlay", url);
		open = started();
		assertEquals(url, open.getDataString());
		// Once com.android.vending is installed, the intent targets its AssetBrowserActivity.
		assertEquals("com.android.vending.AssetBrowserActivity", open.getComponent().getClassName());

		// Starting an activity nobody handles now throws; the empty URL must start nothing and
		// still not fail the call.
		shadowOf(host.app).checkActivities(true);
		host.call("gotoGooglePlay", "");
		assertNull(started());
	}

	@Test
	public void androidIdGivesTheIdentifierOfEachType() throws Exception {
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// Type 0 is ANDROID_ID, 1 the Wi-Fi MAC, 3 the telephony device id, and an unknown type
		// such as 9 gives null.
		assertEquals("a1b2c3", text("getAndroidID", 0));
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("12:34:56:78:9a:bc");
		shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("12:34:56:78:9a:bc", text("getAndroidID", 1));
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", text("getAndroidID", 3));
		assertNull(text("getAndroidID", 9));
	}

	@Test
	public void androidAddressIsOneOfTheMachinesIpv4Addresses() throws Exception {
		// Found the same way as in the function under test; an empty list means the call must
		// return null.
		List<String> own = new ArrayList<String>();
		for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(ni.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					own.add(address.getHostAddress());
				}
			}
		}
		String address = text("getAndroidAddress");
		assertTrue(own.isEmpty() ? address == null : own.contains(address));
	}
}
