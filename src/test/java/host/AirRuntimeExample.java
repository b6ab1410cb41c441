package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.adobe.fre.FREObject;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Not a test: runs extension keys the way an AIR app calls them, with AirHost doing the AIR
 * runtime's part, and prints what comes back and what the device shows.
 *   mvn -q test -Dtest=AirRuntimeExample -Dextension=INITIALIZER_CLASS -Dcalls='key|arg|arg;key|arg'
 * A value in double quotes goes in as a string ("1"), a whole number as an int, anything else as a
 * string. The device first gets this machine's memory and disk figures and a new phone's ids.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {
	/** Report lines already printed: each report prints only what changed. */
	private final Set<String> shown = new HashSet<String>();

	@Test
	public void run() throws Exception {
		// With no properties, runs the adapub extension with one adaCheckNetWork call.
		AirHost host = new AirHost(System.getProperty("extension", "com.lannedor.ane.adapubfun.adapubExtension"));
		// Replaces the host's listener, so status events are printed instead of collected in
		// host.events.
		host.context.setStatusEventListener((code, level) -> System.out.println("status event " + code + ": " + level));
		giveThisMachinesFigures(host);
		for (String call : System.getProperty("calls", "adaCheckNetWork").split(";")) {
			// The limit of -1 keeps trailing empty parts, so "key|" passes one empty string.
			String[] parts = call.split("\\|", -1);
			Object[] args = new Object[parts.length - 1];
			for (int i = 1; i < parts.length; i++) {
				// "key|\"1\"|1|abc" gives the string "1", the int 1 and the string "abc"; at most
				// 9 digits keeps Integer.valueOf in int range, so "1234567890" stays a string.
				args[i - 1] = parts[i].matches("\".*\"") ? parts[i].substring(1, parts[i].length() - 1)
						: parts[i].matches("-?\\d{1,9}") ? (Object) Integer.valueOf(parts[i]) : parts[i];
			}
			FREObject result = host.call(parts[0], args);
			System.out.println(parts[0] + " returned " + (result == null ? null : result.getAsString()));
		}
		host.settle();
		report(host);
		System.out.println("-- the alarms fire --");
		host.fireAlarms();
		report(host);
		System.out.println("-- the device switches to Wi-Fi --");
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Gives the Wi-Fi info the type name "WIFI" for getTypeName.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		// Mobile is set disconnected, so the per-type lookups and the active network agree on
		// Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState
				.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		host.settle();
		report(host);
	}

	/** This machine's memory and the disk under the working directory, and random ids as a new phone has. */
	private static void giveThisMachinesFigures(AirHost host) {
		com.sun.management.OperatingSystemMXBean os =
				(com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Physical memory of this machine from the com.sun.management bean.
		memory.totalMem = os.getTotalMemorySize();
		memory.availMem = os.getFreeMemorySize();
		shadowOf((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		File disk = new File("").getAbsoluteFile();
		// The same figures go to external storage and the data directory.
		for (File dir : new File[] {Environment.getExternalStorageDirectory(), Environment.getDataDirectory()}) {
			// Bytes become whole ShadowStatFs.BLOCK_SIZE blocks, rounded down; free space is the
			// free count and usable space the available count.
			ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
					(int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
		}
		SecureRandom random = new SecureRandom();
		Settings.Secure.putString(host.app.getContentResolver(), Settings.Secure.ANDROID_ID,
				String.format("%016x", random.nextLong()));
		shadowOf((TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(
				String.format("%015d", Math.floorMod(random.nextLong(), 1000000000000000L)));
	}

	private void report(AirHost host) {
		Intent started;
		// Drains every started activity, so each is printed once.
		while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + describe(started));
		}
		int orientation = host.activity.getRequestedOrientation();
		// Any orientation other than landscape or portrait prints as "unspecified".
		show("activity: requested orientation " + (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "landscape"
				: orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? "portrait" : "unspecified")
				+ ", full screen " + ((host.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
				+ ", task moved to back " + shadowOf(host.activity).isTaskMovedToBack());
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification n = posted.getNotification();
			show("notification " + posted.getId() + ": ticker " + n.tickerText
					+ ", title " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ", text " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", flags " + n.flags
					+ ", tap opens " + (n.contentIntent == null ? null : describe(shadowOf(n.contentIntent).getSavedIntent())));
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : host.alarms().getScheduledAlarms()) {
			show("alarm: type " + alarm.getType() + ", at " + alarm.getTriggerAtMs() + ", every "
					+ alarm.getIntervalMs() + " ms, " + shadowOf(alarm.operation).getSavedIntent());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog shown yet gives null, and then nothing is printed.
		if (dialog != null) {
			show("alert dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}

	private void show(String line) {
		// add returns false for a line already in the set, so repeated lines are not printed.
		if (shown.add(line)) {
			System.out.println(line);
		}
	}

	private static String describe(Intent intent) {
		// The type is appended only when the intent has one.
		return intent.getAction() + " " + intent.getComponent() + " " + intent.getData()
				+ (intent.getType() == null ? "" : " " + intent.getType());
	}
}
