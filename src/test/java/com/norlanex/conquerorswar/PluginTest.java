/*
 * Checks the plugin's Android side under Robolectric: the notice receiver and the alert it opens,
 * the Utilities helpers, and the Tapjoy and CA Reward wrappers. Outcomes are read from shadows
 * (started activities, broadcasts, power and activity managers, web view history) and from
 * ShadowLog, where the stub SDKs write what they were asked.
 */
package com.norlanex.conquerorswar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The runner gives each test a fresh application, so settings, started activities and logs don't
 * carry over between tests.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Carries both TITLE and MSG, since the receiver starts nothing for an intent without them.
	 */
	private final Intent notice = new Intent().putExtra("TITLE", "Castle").putExtra("MSG", "Attacked");

	/**
	 * Delivers the notice, checks that the flags are exactly FLAG_ACTIVITY_NEW_TASK, which
	 * starting an activity from a non-activity context needs, and builds the started AlertActivity
	 * through its start-up lifecycle.
	 */
	private AlertActivity alert() {
		new TSSReceiver().onReceive(app, notice);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		return Robolectric.buildActivity(AlertActivity.class, started).setup().get();
	}

	@Test
	public void receiverStartsAlertThatShowsTextsAndOpensLauncher() {
		AlertActivity activity = alert();
		assertEquals("Castle", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals("Attacked", ((TextView) activity.findViewById(R.id.tvMessage)).getText().toString());
		// Open starts the Unity launcher activity and finishes the alert.
		activity.findViewById(R.id.btnOpen).performClick();
		assertEquals(UnityPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alertCloseFinishesAndBroadcastsCloseAll() {
		AlertActivity activity = alert();
		activity.findViewById(R.id.btnClose).performClick();
		assertTrue(activity.isFinishing());
		// The first broadcast sent in this test.
		assertEquals("com.norlanex.conquerorswar.CLOSE_ALL", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void alertWithScreenOffShowsOnlyCentredClose() {
		// Set before the alert is built, so the activity is created with the screen off.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		AlertActivity activity = alert();
		assertEquals(View.GONE, activity.findViewById(R.id.btnOpen).getVisibility());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.findViewById(R.id.btnClose).getLayoutParams();
		// Close is left alone, centred with no left margin.
		assertEquals(RelativeLayout.TRUE, lp.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(0, lp.leftMargin);
	}

	@Test
	public void receiverStartsNothingWithoutExtrasOrWithOptionOff() {
		// Alerts are on by default in a fresh app.
		assertTrue(Utilities.GetDialogAlertOption(app));
		new TSSReceiver().onReceive(app, new Intent());
		Utilities.SetDialogAlertOption(app, false);
		assertFalse(Utilities.GetDialogAlertOption(app));
		new TSSReceiver().onReceive(app, notice);
		// Neither delivery started an activity: the first lacked extras, the second came with
		// alerts off.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void tabletOnlyOnXlargeScreen() {
		assertFalse(Utilities.isTabletDevice(app));
		// The default configuration isn't xlarge; this switches the screen-size qualifier for the
		// rest of the test.
		RuntimeEnvironment.setQualifiers("xlarge");
		assertTrue(Utilities.isTabletDevice(app));
	}

	@Test
	public void webviewGoesBackOnlyWithHistory() {
		WebView webView = new WebView(app);
		assertFalse(Utilities.WebviewGoBack(webView));
		// Two history entries, so going back returns true and lands on the first URL.
		shadowOf(webView).pushEntryToHistory("https://example.invalid/a");
		shadowOf(webView).pushEntryToHistory("https://example.invalid/b");
		assertTrue(Utilities.WebviewGoBack(webView));
		assertEquals("https://example.invalid/a", webView.getUrl());
	}

	@Test
	public void clearWebCacheDeletesWebviewDatabases() {
		// Each database is created and cleared on its own, so each name's deletion is checked
		// separately.
		for (String db : new String[] { "webview.db", "webviewCache.db" }) {
			app.openOrCreateDatabase(db, Context.MODE_PRIVATE, null).close();
			Utilities.ClearWebCache(app);
			assertFalse(app.getDatabasePath(db).exists());
		}
	}

	@Test
	public void foregroundOnlyForOwnProcess() {
		// With Robolectric's default process list the app counts as in the foreground.
		assertTrue(Utilities.IsAppOnForeground(app));
		RunningAppProcessInfo other = new RunningAppProcessInfo("com.other", 1, null);
		other.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		RunningAppProcessInfo own = new RunningAppProcessInfo(app.getPackageName(), 2, null);
		own.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// Only the app's own process counts: another foreground process doesn't help when its own
		// is in the background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(other, own));
		assertFalse(Utilities.IsAppOnForeground(app));
	}

	@Test
	public void tapjoyConnectRunsOnHandlerWithKeyAndSecret() {
		new TapjoyPlugin(app).connect("app-key", "app-secret");
		// connect only posts the request; nothing is logged until the main looper is idled.
		assertTrue(ShadowLog.getLogsForTag("TapjoyConnect").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("requestTapjoyConnect appId=app-key secretKey=app-secret", ShadowLog.getLogsForTag("TapjoyConnect").get(0).msg);
	}

	@Test
	public void caRewardSetsValuesThenNotifiesLaunchAndAnalytics() {
		// Built through onCreate, which makes it the stub UnityPlayer's current activity.
		UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		new CAReward(activity).NotifyAppLaunchToCAR("key", "c1", "p1", "cpi1", true);
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CARController");
		// The final true appears as analytics=true; mcwait and nor aren't arguments and come out
		// as false and 1.
		assertEquals("notifyAppLaunch appkey=key cid=c1 pid=p1 cpi=cpi1 mcwait=false nor=1 analytics=true", logs.get(0).msg);
		// The analytics start is logged after the launch notice.
		assertTrue(logs.get(1).msg.startsWith("notifyAnalyticsStart"));
	}
}
