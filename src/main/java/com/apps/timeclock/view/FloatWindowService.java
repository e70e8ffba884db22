/*
 * Shows a small overlay window in the top-right corner that displays how many minutes remain of a
 * lock period stored in the "timer" preferences. Each start command reads the configured minutes
 * and the start timestamp, builds the overlay, and drives a main-thread Handler loop. The Runnable
 * schedules a refresh message and a show message one minute out. The refresh recomputes the
 * remaining minutes and reposts the Runnable while time is left, and each show message makes the
 * window visible for five seconds before a hide message. Stopping the service sets a flag, clears
 * the queue and removes the overlay.
 */
package com.apps.timeclock.view;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.apps.timeclock.R;

public class FloatWindowService extends Service {

	private static final String TAG = "PopUpWindowService";
	
	/**
	 * Lock length in whole minutes; it is 0 when the preference is missing, which makes the first
	 * refresh find no time left.
	 */
	private int mTime;//设置的锁屏时间
	/**
	 * Start timestamp in epoch milliseconds, subtracted from System.currentTimeMillis() to get the
	 * elapsed minutes.
	 */
	private long setTime;//设置解锁的时间
	/**
	 * Set only in onDestroy, so a Runnable still in the queue schedules no further messages.
	 */
	private boolean mStop = false;
	FrameLayout mFloatLayout;
	WindowManager.LayoutParams wmParams;
	WindowManager mWindowManager;
	private TextView mTimeText;
	
	SharedPreferences mPreferences;
	SharedPreferences.Editor editor;
	
	@Override
	public void onCreate() {
		Log.i("zhuke", "------------------------>onCreate");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	
	/**
	 * 读取设置的时间，启动倒计时并显示浮动窗口
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("zhuke", "------------------------>onStartCommand");
		
		mPreferences = getSharedPreferences("timer", MODE_PRIVATE);
		editor = mPreferences.edit();
		mTime = mPreferences.getInt("mtime", 0);
		setTime = mPreferences.getLong("setTime", 0);
		Log.i("zhuke", "------------------------>mTime:"+mTime);
		Log.i("zhuke", "------------------------>setTime:"+setTime);
		// These run only after onStartCommand returns, by which time createFloatView below has set
		// mFloatLayout and mTimeText, which the handler dereferences.
		mHandler.post(mRunnable);
		mHandler.sendEmptyMessage(0);
		mHandler.sendEmptyMessage(1);
		createFloatView();
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * 创建浮动窗口并设置布局参数
	 */
	private void createFloatView()
	{
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		Log.i(TAG, "mWindowManager--->" + mWindowManager);
		// A repeated start command would otherwise leave the previous overlay attached, so the old
		// view is removed before a new one is inflated and added.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
		
		//设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;	//设置窗口类型为PHONE原型
		//设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		//这里设置flag后可以点击浮动窗口以外的区域，窗口外主界面事件会获得系统分发的点击事件
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		//调整悬浮窗显示的停靠位置为右侧置顶
		wmParams.gravity = Gravity.RIGHT | Gravity.TOP; 
		// 设置x、y初始值，相对于gravity
		wmParams.x = 0;
		wmParams.y = 0;
		//设置悬浮窗口长宽数据	
		wmParams.width = (int) getResources().getDimension(R.dimen.px_150);
		wmParams.height = (int) getResources().getDimension(R.dimen.px_150);
		
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		//获取浮动窗口视图所在布局
		mFloatLayout = (FrameLayout) inflater.inflate(R.layout.floatwindow_layout, null);
		mTimeText = (TextView) mFloatLayout.findViewById(R.id.time);
		mTimeText.setText(mTime+getString(R.string.minute));
		//添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
		
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				   View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
				   View.MeasureSpec.UNSPECIFIED));

	}
	
	
	@Override
	public void onDestroy() {
		Log.i("zhuke", "------------------------>onDestroy");
		mStop = true;
		super.onDestroy();
		// Drops pending refresh, show and hide messages and queued Runnables, so none of them
		// touches the view after it is removed.
		mHandler.removeCallbacksAndMessages(null);
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}
	
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				//计算已经过去的分钟数，更新剩余时间
				int time = (int) ((System.currentTimeMillis() - setTime) / (60 * 1000));
				Log.i("zhuke", "time:"+time);
				// When no time is left the Runnable is removed and nothing reposts it, so
				// refreshes stop, though an already queued show message still flashes the window
				// once.
				if(mTime-time > 0){
					mTimeText.setText((mTime-time)+getString(R.string.minute));
					mHandler.removeCallbacks(mRunnable);//保证 mRunnable 只有一个在执行
                    mHandler.post(mRunnable);
				}else{
					mHandler.removeCallbacks(mRunnable);
				}
			}else if(msg.what == 1){
				mFloatLayout.setVisibility(View.VISIBLE);
				// Message 1 shows the window and message 2 hides it five seconds later, so the
				// overlay flashes once per cycle.
				mHandler.sendEmptyMessageDelayed(2, 1000*5);
			}else if(msg.what == 2){
				mFloatLayout.setVisibility(View.INVISIBLE);
			}
		};
	};
	
	Runnable mRunnable = new Runnable() {
		//1分钟后刷新剩余时间并显示浮动窗口
		@Override
		public void run() {
			if(!mStop){
				mHandler.sendEmptyMessageDelayed(0, 60 * 1000);
				mHandler.sendEmptyMessageDelayed(1, 60 * 1000);
			}
		}
	};
}
