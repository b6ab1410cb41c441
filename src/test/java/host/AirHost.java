package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The AIR runtime's part, under Robolectric: an installed target-22 app with its manifest's
 * permissions, external storage mounted, an Activity showing the AIR app's content, and one
 * extension context.
 */
public class AirHost {
	public final Application app = RuntimeEnvironment.getApplication();
	public final Activity activity;
	public final FREContext context;
	/** Status events that reached the ActionScript side, as "code: level". */
	public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Threads already alive when the host is built; settle waits only for newer ones and AsyncTask
	 * pool threads.
	 */
	private final Set<Thread> baseline = new HashSet<Thread>(Thread.getAllStackTraces().keySet());

	public AirHost(String extensionClass) throws Exception {
		// Grants every permission the manifest requests, as at install time for target 22.
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new View(activity));
		FREExtension extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
		extension.initialize();
		context = extension.createContext("");
		context.setActivity(activity);
		// Kept in arrival order, so tests can assert the sequence.
		context.setStatusEventListener((code, level) -> events.add(code + ": " + level));
	}

	/** Calls a key of the context's map; an Integer goes in as an int, anything else as a String. */
	public FREObject call(String key, Object... args) throws Exception {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// An argument of any type other than Integer or String fails the cast.
			objects[i] = args[i] instanceof Integer ? FREObject.newObject((Integer) args[i])
					: FREObject.newObject((String) args[i]);
		}
		// An unknown key gives null from the map and a NullPointerException here.
		return context.getFunctions().get(key).call(context, objects);
	}

	/**
	 * Idles the main looper until the threads started since the host came up, and AsyncTask's pool
	 * threads (kept from earlier tests), are done: quiet on two passes in a row, 10 s at most.
	 */
	public void settle() throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		int quiet = 0;
		while (true) {
			main.idle();
			boolean busy = !main.isIdle();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				Thread.State state = t.getState();
				// A watched thread counts as busy unless it is WAITING or TIMED_WAITING; idle pool
				// threads wait.
				busy |= (!baseline.contains(t) || t.getName().startsWith("AsyncTask"))
						&& state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING;
			}
			// Two quiet passes in a row are needed, so work posted by a thread that is just
			// finishing is seen on the next pass.
			quiet = busy ? 0 : quiet + 1;
			// Returns after 10 s even while busy, so a stuck test fails its assertions instead of
			// hanging.
			if (quiet == 2 || System.currentTimeMillis() > end) {
				return;
			}
			Thread.sleep(20);
		}
	}

	public ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires every alarm that is set, as the device does when they come due, and lets the work finish. */
	public void fireAlarms() throws InterruptedException {
		// Each alarm fires once in list order; a repeating alarm is not fired again here.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			alarms().fireAlarm(alarm);
		}
		settle();
	}
}
