/*
 * Full-screen alarm screen that MyReceiver opens when the timer's alarm fires. It wakes the device
 * and shows over the lock screen, stops the floating countdown, loops the alarm sound and reports
 * a "time_up" mark with the minutes Timer last saved. It then waits in a dialog: the close button
 * or the back key stops the sound and finishes the activity, and onDestroy releases the player.
 */
package com.apps.timeclock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.apps.timeclock.bean.UserFuntionMark;
import com.apps.timeclock.util.SendUserMarkAsyncTask;
import com.apps.timeclock.util.Uitls;
import com.apps.timeclock.view.FloatWindowService;
import com.apps.timeclock.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

public class ReminderActivity extends Activity{
	private MyDialog myDialog;
	private MediaPlayer mediaPlayer;
	private int time;
	SharedPreferences mPreferences;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window mWindow = getWindow();  
        // Lets the reminder light the screen and appear above the lock screen, and keeps it lit
        // while the sound plays.
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED  
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.reminder_layout);
		MobclickAgent.onEvent(this, "ReminderActivity");
		closeFloatWindow();
		mPreferences = getSharedPreferences("timer",Context.MODE_PRIVATE);
		// Timer stores the chosen minutes under "time_save" in the same "timer" file; if nothing
		// was ever saved, 0 is reported.
		time = mPreferences.getInt("time_save", 0);
		mediaPlayer = MediaPlayer.create(this, R.raw.alarm);
		mediaPlayer.start();
		mediaPlayer.setLooping(true);
		obtainTime(time+"");
		myDialog = new MyDialog(this);
		myDialog.setMessage(getString(R.string.ringing));
		myDialog.setNoOnclickListener(getString(R.string.close), new MyDialog.onNoOnclickListener() {
			@Override
			public void onNoClick() {
				myDialog.dismiss();
				mediaPlayer.stop();
				finish();
			}
		});
		// Back is caught on the dialog because the shown dialog receives the key; returning false
		// leaves the key to default handling.
		myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

		    @Override
		    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    	 if(keyCode == KeyEvent.KEYCODE_BACK){       
		    		dialog.dismiss();
		    		mediaPlayer.stop();
		        	finish();       
		         }     
		    	return false;
		    }
		});
		myDialog.show();
	}
	private void closeFloatWindow() {
		Intent intent = new Intent(ReminderActivity.this, FloatWindowService.class);
		stopService(intent);
	}
	@Override
	protected void onDestroy() {
		// The null check covers MediaPlayer.create, which returns null when it cannot open the
		// resource.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
	/***********************************上传Ringing点击事件**************************/
	protected void obtainTime(String time) {
		UserFuntionMark mark = new UserFuntionMark();
		mark.setClock_type("time_up");
		mark.setClock_time(time);
		mark.setDevice_type(android.os.Build.MODEL);
		mark.setDevice_id(Uitls.getDeviceID(ReminderActivity.this));
		mark.setApp_version(Uitls.getVersionName(this));
		SendUserMarkAsyncTask markAsyncTask = new SendUserMarkAsyncTask(mark);
		markAsyncTask.execute("");
	}

}
