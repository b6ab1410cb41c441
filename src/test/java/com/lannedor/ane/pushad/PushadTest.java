package com.lannedor.ane.pushad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.miridor.utils.ImageLoader;
import com.miridor.utils.MD5;
import com.miridor.utils.ServerRequest;
import com.sun.net.httpserver.HttpServer;

import host.AirHost;
import pushserver.PushServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class PushadTest {
	private static HttpServer server;
	private static Path messages;
	private static String root;
	/** An app id with a space: the push check must send it to the server whole. */
	private static final String APP_ID = "push app";
	private AirHost host;

	@BeforeClass
	public static void startServer() throws Exception {
		messages = Files.createTempDirectory("push");
		// The project's own drawable decodes as the large icon; game.apk holds plain text,
		// compared byte for byte after download.
		Files.copy(Paths.get("src/main/res/drawable/pushico.png"), messages.resolve("icon.png"));
		Files.write(messages.resolve("game.apk"), "apk bytes".getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the system pick a free port, so the root and the property holding it are
		// known only after start.
		server = PushServer.start(0, messages);
		root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		System.setProperty("push.server.root", root);
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void setUp() throws Exception {
		host = new AirHost("com.lannedor.ane.pushad.PushadExtension");
	}

	/** Gives the app the server's message, starts the push check and lets the alarm fire. */
	private StatusBarNotification[] push(String actionType, String actionData, String more) throws Exception {
		// The file is named after the app id with its space, so only a request carrying the id
		// whole finds it. actionData and more are pasted in as raw JSON and must already be
		// escaped.
		Files.write(messages.resolve(APP_ID + ".json"), ("{\"ticker\":\"Tick\",\"sound\":true,\"title\":\"News\","
				+ "\"content\":\"Read it\",\"action_type\":\"" + actionType + "\",\"action_data\":\"" + actionData
				+ "\"," + more + "}").getBytes(StandardCharsets.UTF_8));
		host.call("startAlarmReceiver", APP_ID);
		host.fireAlarms();
		return ((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
		assertEquals(1, host.alarms().getScheduledAlarms().size());
		return host.alarms().getScheduledAlarms().get(0);
	}

	@Test
	public void webMessageBecomesANotificationWithTheServersIconThatViewsTheUrl() throws Exception {
		StatusBarNotification[] posted = push("web", "http://127.0.0.1/page.html",
				"\"flag\":true,\"icon\":\"" + root + "icon.png\"");
		assertEquals(1, posted.length);
		Notification n = posted[0].getNotification();
		assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Read it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.getLargeIcon());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("http://127.0.0.1/page.html", tap.getDataString());
	}

	@Test
	public void apkMessageDownloadsTheApkAndItsTapInstallsIt() throws Exception {
		StatusBarNotification[] posted = push("apk",
				"{\\\"package\\\":\\\"com.example.game\\\",\\\"url\\\":\\\"" + root + "game.apk\\\"}", "\"flag\":true");
		assertEquals(1, posted.length);
		Intent tap = shadowOf(posted[0].getNotification().contentIntent).getSavedIntent();
		// Saved in the app's private "downloads" directory as the MD5 of the URL plus ".apk".
		File apk = new File(host.app.getDir("downloads", Context.MODE_PRIVATE), MD5.encode(root + "game.apk") + ".apk");
		assertEquals(Uri.fromFile(apk).toString(), tap.getDataString());
		assertEquals("application/vnd.android.package-archive", tap.getType());
		assertEquals("apk bytes", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void flagFalseGivesNoNotificationAndCheckTimeSetsTheNextInterval() throws Exception {
		assertEquals(0, push("web", "http://127.0.0.1/page.html", "\"flag\":false,\"check_time\":60").length);
		// With no interval received yet, the alarm repeats every 10 minutes: 10 × 60 × 1000 =
		// 600000 ms.
		assertEquals(10 * 60 * 1000, onlyAlarm().getIntervalMs());
		host.call("startAlarmReceiver", APP_ID);
		// check_time 60 is in seconds and applies only from the next startAlarmReceiver call: 60 ×
		// 1000 = 60000 ms.
		assertEquals(60 * 1000, onlyAlarm().getIntervalMs());
	}

	@Test
	public void errorStatusAnswersLeaveThePushCheckWorking() throws Exception {
		// Two requests for a path the server lacks; settle waits for both before the real check,
		// which must still post one notification.
		new ServerRequest("missing").execute(null);
		new ServerRequest("missing").execute(null);
		host.settle();
		assertEquals(1, push("web", "http://127.0.0.1/page.html", "\"flag\":true").length);
	}

	@Test
	public void aRequestThatCannotBeSentIsReportedAsNetworkUnavailable() throws Exception {
		List<String> heard = new ArrayList<String>();
		// This request fails before any answer, and that must reach onNetworkUnavailable alone,
		// not onError.
		new ServerRequest("get push data").execute(new ServerRequest.OnRequestCompleteListener() {
			public void onSuccess(Object obj) {
				heard.add("success");
			}

			public void onError(int code, String errorType, String errorMessage) {
				heard.add("error");
			}

			public void onNetworkUnavailable() {
				heard.add("network unavailable");
			}
		});
		host.settle();
		assertEquals(Collections.singletonList("network unavailable"), heard);
	}

	@Test
	public void anIconThatIsNoImageOrFailsIsReportedAsAnErrorOnTheMainThread() throws Exception {
		List<String> heard = Collections.synchronizedList(new ArrayList<String>());
		// Data that is no image must fail to decode instead of giving a bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ImageLoader.init();
		// One reply that is no image and one request that fails outright; both onError calls must
		// run on the main looper.
		for (String url : new String[] { root + "game.apk", "http://127.0.0.1:1/icon.png" }) {
			new ImageLoader().loadImage(host.app, url, 0, new ImageLoader.OnLoadCompleteListener() {
				public void onLoadComplete(Drawable d) {
					heard.add("loaded");
				}

				public void onError() {
					heard.add(Looper.myLooper() == Looper.getMainLooper() ? "error on main" : "error elsewhere");
				}
			});
			host.settle();
		}
		assertEquals(Arrays.asList("error on main", "error on main"), heard);
	}

	@Test
	public void bootCompletedSetsThePushAlarmAgain() throws Exception {
		host.call("startAlarmReceiver", APP_ID);
		((AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE)).cancel(onlyAlarm().operation);
		host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast is delivered on the main looper, which must be idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.miridor.get_push_data", shadowOf(onlyAlarm().operation).getSavedIntent().getAction());
	}
}
