package com.norlanex.conquerorswar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.norlanex.conquerorswar.billing.Billing;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The start (not a test): does Unity's part under Robolectric and prints the log. */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() {
		ShadowLog.stream = System.out;
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingStandIn(game));

		new TapjoyPlugin(game).connect("sample-app-id", "sample-secret");
		new CAReward(game).NotifyAppLaunchToCAR("sample-key", "cid", "pid", "cpi", true);
		Utilities.ClearWebCache(game);
		Utilities.SetDialogAlertOption(game, true);
		System.out.println("tablet " + Utilities.isTabletDevice(game) + ", foreground " + Utilities.IsAppOnForeground(game)
				+ ", web back " + Utilities.WebviewGoBack(new WebView(game)) + ", alerts " + Utilities.GetDialogAlertOption(game));

		Billing billing = new Billing();
		billing.setupBilling();
		// Runs the posted service connection so setup finishes before the billing calls.
		shadowOf(Looper.getMainLooper()).idle();
		billing.requestBilling("gold");
		// 1001 is the request code Billing uses; a cancelled screen gives -1005 and nothing
		// reaches Unity.
		billing.handleActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
		billing.checkUnconsumedPurchases();
		// A JSON array of SKUs; nothing was paid, so the store holds no gold to consume.
		billing.consumePurchase("[\"gold\"]");
		billing.dispose();

		new TSSReceiver().onReceive(game, new Intent().putExtra("TITLE", "Castle").putExtra("MSG", "Your castle is under attack"));
		// The intent the receiver started is used to build the alert.
		Activity alert = Robolectric.buildActivity(AlertActivity.class, shadowOf(game.getApplication()).getNextStartedActivity())
				.setup().get();
		System.out.println("alert: " + ((TextView) alert.findViewById(R.id.tvTitle)).getText() + " / "
				+ ((TextView) alert.findViewById(R.id.tvMessage)).getText());
	}
}
