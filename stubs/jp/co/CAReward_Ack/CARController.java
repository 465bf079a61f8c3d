// Stand-in for CA Reward's SDK (an ad service, not rebuilt): it holds the values the app sets and
// logs each notice with them.
package jp.co.CAReward_Ack;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CARController {
	public static String appkey;
	public static String cid;
	public static String pid;
	public static String cpi;
	public static boolean mcwait;
	public static boolean analytics;
	public static int nor;

	/**
	 * Only logs; Unity's SDK would send this notice.
	 */
	public static void notifyAppLaunch(Context context, Intent intent) {
		Log.i("CARController", "notifyAppLaunch appkey=" + appkey + " cid=" + cid + " pid=" + pid + " cpi=" + cpi
				+ " mcwait=" + mcwait + " nor=" + nor + " analytics=" + analytics);
	}

	public static void notifyAnalyticsStart(Context context) {
		Log.i("CARController", "notifyAnalyticsStart appkey=" + appkey + " analytics=" + analytics);
	}
}
