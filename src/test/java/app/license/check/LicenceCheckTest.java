/*
 * Robolectric tests of the licence check that guards the playback screen and the recording
 * service. Without the store package installed, the screen shows a refusal dialog. Its positive
 * button opens the store's install page and its negative button only closes the screen. In the
 * same case the service posts a refusal notification and stops itself. With the store installed,
 * installStore and answer play the store's part: the check broadcasts a request, and the test
 * either broadcasts a JSON response back or lets ten seconds pass with none.
 */
package app.license.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.GalsaLor.IntelligentRecorder.IRRecService;
import com.GalsaLor.IntelligentRecorder.IRStart;
import com.GalsaLor.IntelligentRecorder.PlaybackTest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	/**
	 * Playback is opened from a fresh start screen through its button, the path a user takes, so
	 * the check runs as it does in the app.
	 */
	static Activity openPlayback() {
		return PlaybackTest.openPlayback(Robolectric.setupActivity(IRStart.class));
	}

	/**
	 * Both helpers read the latest alert dialog, so any dialog shown afterwards replaces the one
	 * they see.
	 */
	static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void withNoStoreAScreenShowsTheRefusalAndBothButtonsCloseIt() {
		Activity first = openPlayback();
		assertEquals("Licence check", title());
		assertTrue(message().startsWith("This app needs its app store"));
		PlaybackTest.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(first.isFinishing());
		// Only the positive button starts an activity: a view intent for the store's install page.
		Intent store = shadowOf(first.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://app-store.example/install", store.getDataString());

		Activity second = openPlayback();
		PlaybackTest.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(second.isFinishing());
		// The negative button finishes the screen without starting anything.
		assertNull(shadowOf(second.getApplication()).getNextStartedActivity());
	}

	@Test
	public void withNoStoreTheServicePostsTheRefusalAndStops() {
		Robolectric.setupActivity(IRStart.class);
		// The same three extras that IRStart's Start button puts on its intent.
		Intent intent = new Intent().putExtra("isPro", false).putExtra("isKDDI", false).putExtra("isSBM", false);
		ServiceController<IRRecService> controller = Robolectric.buildService(IRRecService.class, intent).create().startCommand(0, 1);
		IRRecService service = controller.get();
		assertTrue(shadowOf(service).isStoppedBySelf());
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The refusal is posted under notification id 1001, and its tap intent carries the same
		// install page as the screen's dialog.
		Notification refusal = shadowOf(manager).getNotification(1001);
		assertEquals("Licence check", refusal.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("SnoreRecorder", refusal.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("https://app-store.example/install", shadowOf(refusal.contentIntent).getSavedIntent().getDataString());
		// on a device stopSelf destroys the service, which ends its recording thread
		controller.destroy();
	}

	/** The store app as the device has it: installed, answering only what a test sends. */
	static Application installStore() {
		// Setting up the start screen also creates the SnoreRec folders and the notification
		// channel that the other screens and the service use.
		Application app = (Application) Robolectric.setupActivity(IRStart.class).getApplicationContext();
		PackageInfo store = new PackageInfo();
		store.packageName = "com.mobiroo.xgen";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		store.applicationInfo.sourceDir = "/data/app/com.mobiroo.xgen/base.apk";
		shadowOf(app.getPackageManager()).installPackage(store);
		// answer puts this same id in its AndroidID field.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		return app;
	}

	static void answer(Context context, String packageName, String status) throws Exception {
		// Builds a response in the store's shape. responseId 16 matches the request's requestId,
		// and PackageName selects which app the verdict is for. ActionDialog is itself a JSON
		// string, and the refusal dialog shows its message.
		JSONObject map = new JSONObject().put("PackageName", packageName).put("AndroidID", "device-1")
				.put("ApiMessage", "not valid").put("MobirooDRMResponseStatus", status)
				.put("ActionDialog", new JSONObject().put("message", "This copy is not licensed.").toString());
		JSONObject response = new JSONObject().put("responseId", 16).put("packageName", "com.mobiroo.xgen").put("responseMap", map);
		context.sendBroadcast(new Intent("com.mobiroo.xgen.drm.TRIGGER_RESPONSE").putExtra("Response", response.toString()));
		// The receiver runs on the main looper, so the broadcast has no effect until the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refusalBranchesOfTheStoreCheck() throws Exception {
		Application app = installStore();

		// the store gets the request but never answers: after 10 s the service counts as not there
		Activity first = openPlayback();
		// Opening playback sends the request at once but shows no dialog while it waits for an
		// answer.
		Intent request = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.mobiroo.xgen.drm.TRIGGER_REQUEST", request.getAction());
		assertEquals(16, new JSONObject(request.getStringExtra("Request")).getInt("requestId"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Ten seconds of main-looper time with no response reaches the timeout, which shows its
		// own message.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("The licence service did not answer.", message());
		PlaybackTest.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(first.isFinishing());

		// an answer for another app is ignored; APP_NOT_VALID for this one shows the store's dialog
		Activity second = openPlayback();
		// The latest dialog is still the first screen's timeout here. An unchanged latest dialog
		// after answering therefore shows nothing new was displayed.
		AlertDialog timedOut = ShadowAlertDialog.getLatestAlertDialog();
		answer(app, "other.app", "APP_NOT_VALID");
		assertSame(timedOut, ShadowAlertDialog.getLatestAlertDialog());
		// The status is acted on only when the response names this app's package.
		answer(app, app.getPackageName(), "APP_NOT_VALID");
		assertEquals("This copy is not licensed.", message());
		// The positive button of the store's dialog also finishes the screen.
		PlaybackTest.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(second.isFinishing());
	}
}
