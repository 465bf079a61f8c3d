/*
 * Copies an app key and campaign identifiers from the Unity side into static CARController
 * settings. It then reports the app launch, using the activity's application context and launch
 * intent, and reports the start of analytics.
 */
package com.norlanex.conquerorswar;

import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import jp.co.CAReward_Ack.CARController;

public class CAReward {

	UnityPlayerActivity _activity = null;
	public CAReward(UnityPlayerActivity activity)
	{
		_activity = activity;
	}
	
	public void NotifyAppLaunchToCAR(String appKey, String cid, String pid, String cpi, boolean analytics)
	{
		Log.d("TSS_CAREWARD", "CAReward:" + _activity.toString() + ", appKey:" + appKey + ",cid" + cid + ",pid:" + pid + ",cpi:" + cpi);
		// All values are assigned before notifyAppLaunch is called. mcwait is always false and nor
		// is always 1 here, whatever the caller passes.
		CARController.appkey = appKey;
		CARController.cid = cid;
        CARController.mcwait = false;
        CARController.nor = 1;
        CARController.cpi = cpi;
        CARController.analytics = analytics;
        CARController.pid = pid;
		
	    Log.d("TSS_CAREWARD", "notifyAppLaunch");
		  // Access to CAR Launch
	    CARController.notifyAppLaunch(_activity.getApplicationContext(), _activity.getIntent());
	    // Analysis Permission to CAR
	    CARController.notifyAnalyticsStart(_activity.getApplicationContext());
	}
}
