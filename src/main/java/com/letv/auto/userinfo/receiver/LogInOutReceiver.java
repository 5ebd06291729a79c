/*
 * Broadcast receiver that only logs the action of each non-null intent it gets. It keeps no state,
 * and the two action strings are public constants for login and logout broadcasts.
 */
package com.letv.auto.userinfo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.letv.auto.res.utils.LogHelper;

public class LogInOutReceiver extends BroadcastReceiver{

	public static final String ACTION_LOG_IN = "com.letv.auto.account.action_login";
	public static final String ACTION_LOG_OUT = "com.letv.auto.account.action_logout";
	private static LogHelper sLogger = LogHelper.getLogger(LogInOutReceiver.class.getSimpleName());
	
	public LogInOutReceiver(){
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent != null) {
			sLogger.d("LogInOutReceiver action = "+ intent.getAction());
		}
	}

}
