package com.norlanex.conquerorswar.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
	private final PlayBillingStandIn store = new PlayBillingStandIn(game);
	private final Billing billing = new Billing();

	/**
	 * Without the store the bind intent matches nothing and setup fails; idling the main looper
	 * delivers the connection callback.
	 */
	private void setup(boolean withStore) {
		if (withStore) {
			shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "InAppBillingService"), store);
		}
		billing.setupBilling();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String log(String tag, int i) {
		return ShadowLog.getLogsForTag(tag).get(i).msg;
	}

	/**
	 * The exact message Billing sends Unity: data and signatures as parallel JSON arrays in the
	 * given order, both empty when no purchases are given.
	 */
	private static String sent(Intent... purchases) {
		JSONArray data = new JSONArray(), signatures = new JSONArray();
		for (Intent p : purchases) {
			data.put(p.getStringExtra("INAPP_PURCHASE_DATA"));
			signatures.put(p.getStringExtra("INAPP_DATA_SIGNATURE"));
		}
		return "CommonObject.AndroidPurchaseSignData {\"data\":" + data + ",\"signatures\":" + signatures + "}";
	}

	private int owned() throws Exception {
		// Counts owned SKUs straight from the store, not through Billing.
		return store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size();
	}

	@Test
	public void setupReportsStoreAndDisposeUnbinds() {
		setup(false);
		// The failed setup is reported first; the same Billing then sets up again against the
		// store.
		assertEquals("Setup Failed!", log("Billing", 1));
		setup(true);
		assertEquals("Setup Successful.", log("Billing", 3));
		billing.dispose();
		// Only the successful bind is unbound.
		assertEquals(1, shadowOf(game.getApplication()).getUnboundServiceConnections().size());
	}

	@Test
	public void paidPurchaseReachesUnityOwnedAndCancelledDoNot() throws Exception {
		setup(true);
		billing.requestBilling("gold");
		assertEquals(1001, shadowOf(game).getLastIntentSenderRequest().requestCode);
		Intent paid = store.pay("gold");
		// A foreign request code is refused and keeps the purchase pending for 1001.
		assertFalse(billing.handleActivityResult(1002, Activity.RESULT_OK, paid));
		assertTrue(billing.handleActivityResult(1001, Activity.RESULT_OK, paid));
		assertEquals(sent(paid), log("UnityPlayer", 0));
		billing.requestBilling("gold");
		// The store answers 7 for an owned SKU, and Billing tells Unity with an empty message.
		assertEquals("CommonObject.AndroidItemAlreadyOwned ", log("UnityPlayer", 1));
		billing.requestBilling("silver");
		// A cancelled screen is handled but sends Unity nothing, so the count stays at two.
		assertTrue(billing.handleActivityResult(1001, Activity.RESULT_CANCELED, new Intent()));
		assertEquals(2, ShadowLog.getLogsForTag("UnityPlayer").size());
	}

	@Test
	public void consumeUsesOwnedPurchaseAndBadJsonConsumesNothing() throws Exception {
		setup(true);
		store.pay("gold");
		// A plain SKU, not a JSON array, consumes nothing.
		billing.consumePurchase("gold");
		assertEquals(1, owned());
		billing.consumePurchase("[\"gold\",\"silver\"]");
		assertEquals(0, owned());
		// Gold is consumed; silver was never paid, so the helper reports 8.
		assertTrue(log("Billing", 5), log("Billing", 5).contains("Consume of sku silver (response: 8)"));
	}

	@Test
	public void unconsumedPurchasesReachUnityInOneMessage() throws Exception {
		setup(true);
		billing.checkUnconsumedPurchases();
		// With nothing owned, Unity still gets a message with empty arrays.
		assertEquals(sent(), log("UnityPlayer", 0));
		Intent gold = store.pay("gold");
		Intent silver = store.pay("silver");
		billing.checkUnconsumedPurchases();
		// Both purchases arrive in one message, in the order paid.
		assertEquals(sent(gold, silver), log("UnityPlayer", 1));
	}
}
