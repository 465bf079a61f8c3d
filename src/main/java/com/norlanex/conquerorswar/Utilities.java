/*
 * Static helpers: tablet detection, WebView cache and history handling, a foreground check, and
 * the stored flag that TSSReceiver reads before showing AlertActivity.
 */
package com.norlanex.conquerorswar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.List;

public class Utilities {

    @SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean isTabletDevice(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Configuration con = context.getResources().getConfiguration();
            boolean isTablet = false;
            try {
                // The method is looked up by reflection. If lookup or invoke fails, the exception
                // is printed and the result stays false. Only XLARGE layouts count, so a LARGE
                // screen returns false, as does any device below Honeycomb.
                Method isLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
                isTablet = (Boolean) isLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);
                                    
            } catch (Exception x) {
                x.printStackTrace();
            }
            
            return isTablet;            
        }
        return false;
    }
    
	public static void ClearWebCache(Context context)
	{
		// Removes the two named WebView database files from the app's database directory.
		// deleteDatabase returns false for a missing file, and that result is ignored.
		context.deleteDatabase("webview.db");
		context.deleteDatabase("webviewCache.db");
	}
    
	public static boolean WebviewGoBack(WebView webview)
	{
		boolean re = false;
		// Returns true only when there was history to go back to. A false result leaves back
		// handling to the caller.
		if(webview.canGoBack())
		{
			webview.goBack();
			re = true;
		}
		return re;
	}
	
	public static boolean IsAppOnForeground(Context context) {
		boolean re = false;
		
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null) {
	        return false;
	    }
	    final String packageName = context.getPackageName();
	    // Matches on a process name equal to the package name, so only the app's main process
	    // counts. A null process list is treated as not in the foreground.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
	        	re = true;
	            break;
	        }
	    }
	    
	    return re;
	}
	
	public static boolean GetDialogAlertOption(Context context)
	{
		// The preferences file is named after the package. The option defaults to true, so alerts
		// are shown until SetDialogAlertOption stores false.
		SharedPreferences pref = context.getSharedPreferences(context.getApplicationInfo().packageName, Context.MODE_PRIVATE);
		
		return pref.getBoolean("dialog_alert_option", true);
	}
	
	public static void SetDialogAlertOption(Context context, boolean enabled)
	{
		SharedPreferences settings = context.getSharedPreferences(context.getApplicationInfo().packageName, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // commit writes the change to storage on the calling thread before it returns.
	    editor.putBoolean("dialog_alert_option", enabled);
	    // Commit the edits!
	    editor.commit();
	}
	
}
