/*
 * Picks a countdown of 0 to 120 minutes with the D-pad and arms or cancels one wake-up alarm that
 * broadcasts "My_Clock". Left and right change mNum and redraw the text and the circular bar.
 * Center or enter arms the alarm, or cancels it when mNum is 0; menu always cancels. Each path
 * stores its state in the "timer" preferences that ReminderActivity reads, starts or stops the
 * floating-window service, passes a UserFuntionMark to SendUserMarkAsyncTask and finishes.
 */
package com.apps.timeclock;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.timeclock.bean.UserFuntionMark;
import com.apps.timeclock.util.SendUserMarkAsyncTask;
import com.apps.timeclock.util.Uitls;
import com.apps.timeclock.view.CircleSeekBar;
import com.apps.timeclock.view.FloatWindowService;

public class Timer extends Activity{
	private CircleSeekBar mCircleSeekBar;
	/**
	 * These are the minutes shown on open; the key handler keeps the value within 0 to 120.
	 */
	private int mNum = 30;
	SharedPreferences mPreferences;
	SharedPreferences.Editor editor;
	private AlarmManager mAlarmManager;
	private PendingIntent mPendingIntent;
	private TextView min_text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timer);
		mPreferences = getSharedPreferences("timer",Context.MODE_PRIVATE);
		editor = mPreferences.edit();
		mCircleSeekBar = (CircleSeekBar)findViewById(R.id.circle_seekbar);
		mCircleSeekBar.setProgress(mNum);
		mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);    
        Intent intent = new Intent("My_Clock");    
        // Request code 0 and the bare "My_Clock" action make this intent match the one any earlier
        // Timer built, so cancel here also removes an alarm set on a previous visit.
        mPendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);  
        min_text = (TextView)findViewById(R.id.min);
        min_text.setText(mNum+"");
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();  
        // Acting only on key-down keeps each press from counting twice.
        if (action == KeyEvent.ACTION_DOWN) {  
            switch (event.getKeyCode()) {  
            case KeyEvent.KEYCODE_DPAD_LEFT:
            	if(mNum>0){
            	mNum--;
            	}
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            	if(mNum<120){
                mNum++;
            	}
                break;
            case KeyEvent.KEYCODE_MENU: {
            	int num = mPreferences.getInt("mtime", 0);
            	// This is the remaining time of the running timer: whole minutes since "setTime",
            	// capped at the stored length. For example, mtime 30 set 12.5 minutes ago gives
            	// past 12 and reports 18. If setTime was never saved, elapsed is huge, past
            	// becomes 30 and 0 is reported.
            	int past = Math.min(num, (int) ((System.currentTimeMillis() - mPreferences.getLong("setTime", 0)) / (60 * 1000)));
            	obtainCancelTime((num-past)+"");
            	// Zeroing mtime marks no timer as running, so a later cancel reports 0.
            	editor.putInt("mtime", 0);
            	editor.commit();
            	closeFloatWindow();
            	mAlarmManager.cancel(mPendingIntent);
            	Toast.makeText(this, getString(R.string.toast_close_timer), Toast.LENGTH_SHORT).show();
            	finish();
            	break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            	// Zero minutes acts as a cancel and reports what was left of the previous timer.
            	if(mNum!=0){
            		// Stopping first makes the floating-window service start fresh even if it was
            		// already running.
            		closeFloatWindow();
            		showFloatWindow();
            		// Since mNum is at most 120, mNum*60*1000 stays within int range: 120 minutes
            		// is 7,200,000 ms.
            		mAlarmManager.set(AlarmManager.RTC_WAKEUP, 
            				System.currentTimeMillis()+mNum*60*1000, mPendingIntent);
            		String info = String.format(getString(R.string.toast_set_timer), mNum);
            		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            	}else {
            		int num = mPreferences.getInt("mtime", 0);
                	int past = Math.min(num, (int) ((System.currentTimeMillis() - mPreferences.getLong("setTime", 0)) / (60 * 1000)));
                	obtainCancelTime((num-past)+"");
            		closeFloatWindow();
            		mAlarmManager.cancel(mPendingIntent);
            		Toast.makeText(this, getString(R.string.toast_close_timer), Toast.LENGTH_SHORT).show();
				}
            	// Both branches save mNum as the running length and as the value the reminder
            	// reports, then stamp setTime for the next remaining-time calculation; commit
            	// writes before finish.
            	editor.putInt("mtime", mNum);
            	editor.putInt("time_save", mNum);
            	editor.putLong("setTime", System.currentTimeMillis());
            	editor.commit();
            	obtainClockTime(mNum+"");
            	finish();	
                break;  
            default:  
                break;  
            }
            min_text.setText(mNum+"");
            mCircleSeekBar.setProgress(mNum);
        }  
        // Passing every event on keeps default key handling such as back.
        return super.dispatchKeyEvent(event);  
	}
	//显示悬浮窗
	private void showFloatWindow() {
		Intent it = new Intent(Timer.this, FloatWindowService.class);
		startService(it);
	}
	//关闭悬浮窗
	private void closeFloatWindow() {
		Intent intent = new Intent(Timer.this, FloatWindowService.class);
		stopService(intent);
	}
	
	/******************************定时器开始***************************/
	protected void obtainClockTime(String clock_time) {
		UserFuntionMark mark = new UserFuntionMark();
		mark.setClock_type("timer");
		mark.setClock_time(clock_time);
		mark.setDevice_type(android.os.Build.MODEL);
		mark.setDevice_id(Uitls.getDeviceID(Timer.this));
		mark.setApp_version(Uitls.getVersionName(this));
		SendUserMarkAsyncTask markAsyncTask = new SendUserMarkAsyncTask(mark);
		markAsyncTask.execute("");
    }
	/******************************定时器取消***************************/
	protected void obtainCancelTime(String time) {
			UserFuntionMark mark = new UserFuntionMark();
			mark.setClock_type("cancel_timer");
			mark.setClock_time(time);
			mark.setDevice_type(android.os.Build.MODEL);
			mark.setDevice_id(Uitls.getDeviceID(Timer.this));
			mark.setApp_version(Uitls.getVersionName(this));
			SendUserMarkAsyncTask markAsyncTask = new SendUserMarkAsyncTask(mark);
			markAsyncTask.execute("");
	  }	
}
