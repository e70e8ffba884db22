/*
 * Splash screen that counts down from recLen, showing the tip once a second, then opens
 * TimeClockActivity and finishes. Removing pending message 1 in onDestroy stops the countdown from
 * launching the next screen after the splash is gone.
 */
package com.apps.timeclock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends Activity {
	private TextView welcome_tip;
	private int recLen = 3;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);
		welcome_tip = (TextView)findViewById(R.id.tips);
		MobclickAgent.onEvent(WelcomeActivity.this, "welcome");
		Message message = handler.obtainMessage(1);
		handler.sendMessageDelayed(message,0);
	}
	protected void onDestroy() {
		handler.removeMessages(1);
		super.onDestroy();
	}
	private void skip() {
		Intent it= new Intent();
		it.setClass(WelcomeActivity.this, TimeClockActivity.class );
		startActivity(it);
		finish();
	}
final Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			String info = String.format(getString(R.string.welcome_tip), recLen);
			welcome_tip.setText(info);
			recLen--;
			// With recLen 3 the tip shows 3, 2, 1 and 0, the first at once and the rest a second
			// apart; then skip runs.
			if(recLen >= 0){
				Message message = handler.obtainMessage(1);
				handler.sendMessageDelayed(message,1000);
			}else {
				skip();
			}
		break;
		}
		super.handleMessage(msg);
	}
};

}
