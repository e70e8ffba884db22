/*
 * Opens ReminderActivity on the "My_Clock" broadcast that Timer's alarm sends; the new-task flag
 * is needed to start an activity from a receiver's context.
 */
package com.apps.timeclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.apps.timeclock.ReminderActivity;

public class MyReceiver extends BroadcastReceiver{

	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("My_Clock")){
			Log.i("clocktag", "闹钟响了！！");
			Intent i = new Intent(context,ReminderActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

    }

}
