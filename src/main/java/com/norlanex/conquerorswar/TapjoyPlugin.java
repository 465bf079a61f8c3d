/*
 * Keeps a context and a Handler bound to the thread that built the object. connect posts
 * TapjoyConnect.requestTapjoyConnect with the given key and secret to that thread.
 */
package com.norlanex.conquerorswar;

import android.content.Context;
import android.os.Handler;

import com.tapjoy.TapjoyConnect;

public class TapjoyPlugin {

	Handler mHandler = null;
	Context mContext = null;
	String mKey = null;
	String mSecret = null;
	
	public TapjoyPlugin(Context context)
	{
		mHandler = new Handler();
		mContext = context;
	}
	
	public void connect(String key, String secret)
	{
		if(mHandler != null && mContext != null)
		{
			mKey = key;
			mSecret = secret;
			// The Runnable reads mKey and mSecret when it runs, so a second connect made before
			// then replaces the values it uses.
			mHandler.post(new Runnable()
			{

				@Override
				public void run() {
		 			TapjoyConnect.requestTapjoyConnect(mContext, mKey, mSecret);
				}
			    
			});
		}
		
	}
}
