package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Not a test: runs extension keys the way an AIR app calls them, with AirHost doing the AIR
 * runtime's part, and prints what comes back and what the device shows.
 *   mvn -q test -Dtest=AirRuntimeExample -Dextension=INITIALIZER_CLASS -Dcalls='key|arg|arg;key|arg'
 * A whole number goes in as an int, anything else as a string.
 */
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample {

	@Test
	public void run() throws Exception {
		AirHost host = new AirHost(System.getProperty("extension", "com.lannedor.ane.adapubfun.adapubExtension"));
		host.context.setStatusEventListener((code, level) -> System.out.println("status event " + code + ": " + level));
		for (String call : System.getProperty("calls", "adaCheckNetWork").split(";")) {
			String[] parts = call.split("\\|", -1);
			Object[] args = new Object[parts.length - 1];
			for (int i = 1; i < parts.length; i++) {
				args[i - 1] = parts[i].matches("-?\\d{1,9}") ? (Object) Integer.valueOf(parts[i]) : parts[i];
			}
			FREObject result = host.call(parts[0], args);
			System.out.println(parts[0] + " returned " + (result == null ? null : result.getAsString()));
		}
		host.settle();
		report(host);
		System.out.println("-- the alarms fire --");
		host.fireAlarms();
		report(host);
	}

	private static void report(AirHost host) {
		Intent started;
		while ((started = shadowOf(host.app).getNextStartedActivity()) != null) {
			System.out.println("activity started: " + started.getAction() + " " + started.getComponent() + " " + started.getData());
		}
		NotificationManager nm = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : nm.getActiveNotifications()) {
			Notification n = posted.getNotification();
			System.out.println("notification " + posted.getId() + ": ticker " + n.tickerText
					+ ", title " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ", text " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + ", flags " + n.flags);
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : host.alarms().getScheduledAlarms()) {
			System.out.println("alarm: type " + alarm.getType() + ", at " + alarm.getTriggerAtMs() + ", every "
					+ alarm.getIntervalMs() + " ms, " + shadowOf(alarm.operation).getSavedIntent());
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("alert dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
	}
}
