/*
 * Shows a one-button dialog whose message, button text and click listener are stored by the
 * setters and applied to the views in onCreate.
 */
package com.apps.timeclock.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.apps.timeclock.R;

/** 只有一个按钮的提示对话框 */
public class MyDialog extends Dialog {
	private String mMessage;
	private String mNoText;
	private onNoOnclickListener mNoOnclickListener;

	public interface onNoOnclickListener {
		void onNoClick();
	}

	public MyDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	/**
	 * onCreate reads mMessage and mNoText once, when the dialog is first shown, so both setters
	 * must be called before that.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_layout);
		((TextView) findViewById(R.id.message)).setText(mMessage);
		Button close = (Button) findViewById(R.id.close);
		close.setText(mNoText);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click only calls the listener; the button does not dismiss the dialog, and
				// with no listener it does nothing.
				if (mNoOnclickListener != null) {
					mNoOnclickListener.onNoClick();
				}
			}
		});
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public void setNoOnclickListener(String text, onNoOnclickListener listener) {
		mNoText = text;
		mNoOnclickListener = listener;
	}
}
