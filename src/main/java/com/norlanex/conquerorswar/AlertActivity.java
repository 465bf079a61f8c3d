/*
 * Shows a portrait alert screen over the lock screen that turns the screen on and displays a title
 * and message from the launching intent's "TITLE" and "MSG" extras. The open button starts this
 * app's launch activity and closes the alert. The close button closes the alert and sends the
 * close-all broadcast. If the screen was off when the alert was created, only the close button is
 * left, and it is centred.
 */
package com.norlanex.conquerorswar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AlertActivity extends Activity {
    private TextView tvTitle;
    private TextView tvMessage;
    private Button btnOpen;
    private Button btnClose;
    private String packageName;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState); 
        // hide the title and show over the lock screen, waking the screen
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The same flag set is passed as value and as mask, so only these three window flags are
		// turned on and any other window flags keep their values.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// set the view orientation to portrait
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// set the contents view
		setContentView(R.layout.alert);
        // Kept in a field so that both click handlers can build the launch intent and the
        // broadcast action from it.
        packageName = getPackageName();
        
        Bundle extras = getIntent().getExtras();
        // These empty defaults apply only when the intent has no extras at all. If extras exist
        // but lack a key, getString returns null and the TextView shows nothing.
        String title = "";
        String msg = "";
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Read once, before the buttons are set up. It decides the button layout at the end of
        // this method.
        boolean isScreenOn = pm.isScreenOn();
        if(extras !=null)
        {
        	title = extras.getString("TITLE");
        	msg = extras.getString("MSG");
        }
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        tvMessage = findViewById(R.id.tvMessage);
        tvMessage.setText(msg);
        btnOpen = findViewById(R.id.btnOpen);
        btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				  // This is the launch intent of the app's own package, so the alert hands over to
				  // the app's entry screen before it finishes.
				  Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
				  startActivity(launchIntent);
				  finish();
			}
        });
        
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast action is the package name plus ".CLOSE_ALL", e.g.
				// "com.norlanex.conquerorswar.CLOSE_ALL". Only receivers registered for that exact
				// action get it.
				finish();
				Intent intent = new Intent();
		        intent.setAction(packageName + ".CLOSE_ALL");
		        sendBroadcast(intent);
			}
        });
        
        if(!isScreenOn)
        {
            // With the open button gone, CENTER_HORIZONTAL and a zero left margin move the close
            // button to the middle instead of leaving it offset.
            btnOpen.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnClose.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.leftMargin = 0;
            btnClose.setLayoutParams(lp);
        }
        
    }
}
