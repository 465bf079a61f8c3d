/*
 * Turns a received broadcast carrying TITLE and MSG extras into an AlertActivity, copying both
 * extras across. It does nothing when the broadcast has no extras or the stored dialog alert
 * option is off.
 */
package com.norlanex.conquerorswar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TSSReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
        
		// extras bundle could be null if click notification from the panel
        if(extras != null && Utilities.GetDialogAlertOption(context))
        {
            String title = extras.getString("TITLE");
            String msg = extras.getString("MSG");
        	Intent myIntent = new Intent(context, AlertActivity.class);
        	// NEW_TASK is required because a receiver's context is not an activity and cannot
        	// start one without it.
        	myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	myIntent.putExtra("TITLE", title);
        	myIntent.putExtra("MSG", msg);
        	context.startActivity(myIntent);
        }
    }
}
