/*
 * Shows a full-screen world clock: either one big dial for the device's default time zone, or a
 * column with an Asia/Shanghai local clock plus one row per city the user picked, with a bottom
 * popup of eleven small city clocks whose labels toggle a city on or off. The picked cities live
 * in the "add_clock_new" preferences as one drawable id per city key, and per-city int fields
 * cache those values; refreshClock rebuilds the dials from them, and isBigDialLayout chooses the
 * mode from the cache. Each shown text clock gets a background thread that posts its HH:MM text
 * through mHandler once a second, and mTimeGeneration ends older threads whenever the dials are
 * rebuilt or the activity is destroyed. D-pad left opens the Timer activity and D-pad right opens
 * the popup, whose taps go through clickPopItem and then addOrDeleteClock. Startup also runs
 * server detection and an update check.
 */
package com.apps.timeclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.timeclock.application.MyApplication;
import com.apps.timeclock.bean.UrlInfo;
import com.apps.timeclock.bean.UserFuntionMark;
import com.apps.timeclock.util.Const;
import com.apps.timeclock.util.Logcat;
import com.apps.timeclock.util.NewActivityManagerTool;
import com.apps.timeclock.util.SendUserMarkAsyncTask;
import com.apps.timeclock.util.Uitls;
import com.apps.timeclock.view.AnalogClock;
import com.frame.H;
import com.frame.ip.ServerCallback;
import com.frame.update.DialogButtonListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimeClockActivity extends Activity {
	private static String TAG = TimeClockActivity.class.getName();
	public MyApplication mApp;
	/**
	 * Created anew by initPopwindow on each D-pad right press, and shown at the bottom of mView.
	 */
	private PopupWindow mPopupWindow = null;
	private AnalogClock mBigView = null;
	private AnalogClock mMiddleView = null;
	private AnalogClock mTokyoPopView = null;
	private AnalogClock mHongKongPopView = null;
	private AnalogClock mTaiBeiPopView = null;
	private AnalogClock mSingaporePopView = null;
	private AnalogClock mParisPopView = null;
	private AnalogClock mLondonPopView = null;
	private AnalogClock mMoscowPopView = null;
	private AnalogClock mDelhiPopView = null;
	private AnalogClock mJakartaPopView = null;
	private AnalogClock mNewYorkPopView = null;
	private AnalogClock mRioPopView = null;
	private LinearLayout mTokyoPopLinearLayout;
	private LinearLayout mHongKongPopLinearLayout;
	private LinearLayout mTaiBeiPopLinearLayout;
	private LinearLayout mSingaporePopLinearLayout;
	private LinearLayout mParisPopLinearLayout;
	private LinearLayout mLondonPopLinearLayout;
	private LinearLayout mMoscowPopLinearLayout;
	private LinearLayout mDelhiPopLinearLayout;
	private LinearLayout mJakartaPopLinearLayout;
	private LinearLayout mNewYorkPopLinearLayout;
	private LinearLayout mRioPopLinearLayout;
	private LinearLayout mBigDialLayout;
	private LinearLayout mMiddleDialLayout;
	/**
	 * Each city key holds a drawable resource id rather than a boolean: R.drawable.clock_selected
	 * means the city is shown, and a missing key reads as R.drawable.clock_unselected. The same
	 * int is passed straight to setImageResource for the popup's selection icons.
	 */
	private SharedPreferences mPreferences = null;
	private SharedPreferences.Editor editor = null;
	private View mFirstPageView;
	private View mSecondPageView;
	private List<View> mViewList;
	private ViewPager mViewPager;
	/**
	 * Cached selection state per city, copied from mImgResIds by refreshClock and re-read by
	 * addOrDeleteClock. isBigDialLayout reads only these fields, so they must be current before it
	 * is called.
	 */
	private int mTokyoImgResId = 0;
	private int mHongKongImgResId = 0;
	private int mTaiBeiImgResId = 0;
	private int mSingaporeImgResId = 0;
	private int mParisImgResId = 0;
	private int mLondonImgResId = 0;
	private int mMoscowImgResId = 0;
	private int mDelhiImgResId = 0;
	private int mJakartaImgResId = 0;
	private int mNewYorkImgResId = 0;
	private int mRioImgResId = 0;
	/**
	 * Filled by refreshClock in the order of citys, so index 0 is Hong Kong and index 10 is Rio.
	 */
	private int[] mImgResIds;
	/**
	 * Array order matters: it is the preference key order that refreshClock reads into mImgResIds.
	 * clickPopItem and addOrDeleteClock index it with the city code minus one, so for those
	 * lookups to hit the right city the Const city codes must follow this order starting at one.
	 */
	private String[] citys = { "hongkong", "taibei", "singapore", "tokyo",
			"paris", "london", "moscow", "new_delhi", "jakarta", "newyork",
			"rio_de_janeiro" };
	private TextView mTokyoPopTextView;
	private TextView mHongKongPopTextView;
	private TextView mTaiBeiPopTextView;
	private TextView mSingaporePopTextView;
	private TextView mParisPopTextView;
	private TextView mLondonPopTextView;
	private TextView mMoscowPopTextView;
	private TextView mDelhiPopTextView;
	private TextView mJakartaPopTextView;
	private TextView mNewYorkPopTextView;
	private TextView mRioPopTextView;
	/**
	 * Selection icons in the popup pages; they exist only after initPopwindow has run, and
	 * addOrDeleteClock writes to them.
	 */
	private ImageView mTokyoSelectImg;
	private ImageView mHongKongSelectImg;
	private ImageView mTaiBeiSelectImg;
	private ImageView mSingaporeSelectImg;
	private ImageView mParisSelectImg;
	private ImageView mLondonSelectImg;
	private ImageView mMoscowSelectImg;
	private ImageView mDelhiSelectImg;
	private ImageView mJakartaSelectImg;
	private ImageView mNewYorkSelectImg;
	private ImageView mRioSelectImg;
	private TextView mAddress;
	/**
	 * Text views that receive the ticking time. refreshClock and addLocal rebind them to newly
	 * inflated rows, so a field stays null until its city has been shown at least once.
	 */
	private TextView mLocalTime;
	private TextView mTokyoTime;
	private TextView mHongKongTime;
	private TextView mTaiBeiTime;
	private TextView mSingaporeTime;
	private TextView mParisTime;
	private TextView mLondonTime;
	private TextView mMoscowTime;
	private TextView mDelhiTime;
	private TextView mJakartaTime;
	private TextView mNewYorkTime;
	private TextView mRioTime;
	private RelativeLayout mView;
	private RelativeLayout mButtomLayout;
	private volatile int mTimeGeneration;// 每次刷新时钟加一，旧的走时线程随之结束
	/**
	 * Runs on the main thread and receives the strings built by getTime's worker threads, so the
	 * view updates happen on the UI thread. arg1 is the Const city code and selects the target
	 * TextView; obj is the formatted time. An unknown code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			String time = (String) msg.obj;
			Logcat.i(TAG, time + "");
			switch (msg.arg1) {
			case Const.BEIJING:
				mLocalTime.setText(time);
				break;
			case Const.HONGKONG:
				mHongKongTime.setText(time);
				break;
			case Const.TAIBEI:
				mTaiBeiTime.setText(time);
				break;
			case Const.SINGAPORE:
				mSingaporeTime.setText(time);
				break;
			case Const.TOKYO:
				mTokyoTime.setText(time);
				break;
			case Const.PARIS:
				mParisTime.setText(time);
				break;
			case Const.LONDON:
				mLondonTime.setText(time);
				break;
			case Const.MOSCOW:
				mMoscowTime.setText(time);
				break;
			case Const.DELHI:
				mDelhiTime.setText(time);
				break;
			case Const.JAKARTA:
				mJakartaTime.setText(time);
				break;
			case Const.NEWYORK:
				mNewYorkTime.setText(time);
				break;
			case Const.RIO:
				mRioTime.setText(time);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The order below matters: mImgResIds, mPreferences and every layout field must be assigned
	 * before refreshClock, because it reads the preferences into the array and toggles the
	 * one-dial and multi-dial containers.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_time_clock);
		MobclickAgent.onEvent(this, "main_acitvity");
		mApp = (MyApplication) getApplication();
		// Registers this activity with NewActivityManagerTool and starts the server and update
		// checks before any view work.
		updateApp();
		mImgResIds = new int[11];
		mPreferences = getSharedPreferences("add_clock_new", MODE_PRIVATE);
		mButtomLayout = (RelativeLayout) findViewById(R.id.buttom_layout);
		mBigDialLayout = (LinearLayout) findViewById(R.id.contentLayout);
		mMiddleDialLayout = (LinearLayout) findViewById(R.id.contentlayout_clocks);
		mOneDialLayout = (RelativeLayout) findViewById(R.id.item0);
		mMultipleDialLayout = (RelativeLayout) findViewById(R.id.item1);
		mView = (RelativeLayout) findViewById(R.id.container);
		refreshClock();
	}

	/**
	 * On successful detection, the best IP is passed to the update manager and also stored in
	 * UrlInfo.host for later requests. A failed detection does nothing.
	 */
	private void updateApp() {
		NewActivityManagerTool.addActivityInstantiation(TAG, this);
		// 服务器检测更新
		H.getIPManger().serverDetection(new ServerCallback() {

			@Override
			public void onSuccess(String ip) {
				H.getUpdateManger().update(H.getIPManger().getBestIP());
				UrlInfo.host = H.getIPManger().getBestIP();
			}

			@Override
			public void onFailure(int code) {

			}
		});
		// 检测返回
		H.getUpdateManger().setDialogButtonListener(new DialogButtonListener() {
			// 取消
			@Override
			public void cancel() {
				// Cancelling the update dialog ends the whole app: the tracked activities are
				// finished, then the process is killed and the VM is exited.
				NewActivityManagerTool.exitApp();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
	}

	private RelativeLayout mOneDialLayout;
	private RelativeLayout mMultipleDialLayout;

	/**
	 * Rebuilds the dials from stored preferences. Bumping mTimeGeneration first makes every
	 * running getTime thread return at its next tick, so only the threads started below keep
	 * updating text. The method appends to mMiddleDialLayout without clearing it, so callers that
	 * rebuild the list must call removeAllViews beforehand, as addOrDeleteClock does.
	 */
	private void refreshClock() {
		mTimeGeneration++;
		for (int i = 0; i < citys.length; i++) {
			mImgResIds[i] = mPreferences.getInt(citys[i],
					R.drawable.clock_unselected);
		}
		mHongKongImgResId = mImgResIds[0];
		mTaiBeiImgResId = mImgResIds[1];
		mSingaporeImgResId = mImgResIds[2];
		mTokyoImgResId = mImgResIds[3];
		mParisImgResId = mImgResIds[4];
		mLondonImgResId = mImgResIds[5];
		mMoscowImgResId = mImgResIds[6];
		mDelhiImgResId = mImgResIds[7];
		mJakartaImgResId = mImgResIds[8];
		mNewYorkImgResId = mImgResIds[9];
		mRioImgResId = mImgResIds[10];
		View v;
		LinearLayout item;
		// Multi-dial mode: the local row always comes first, then rows for the selected cities in
		// the fixed order of the if-blocks below (Tokyo, Hong Kong, Taipei and so on), which is
		// not the order of citys. mMiddleView is reassigned for each row, so it keeps only the
		// last clock added.
		if (!isBigDialLayout()) {
			mOneDialLayout.setVisibility(View.INVISIBLE);
			mMultipleDialLayout.setVisibility(View.VISIBLE);
			v = LayoutInflater.from(this).inflate(R.layout.item_clock_local,
					null);
			item = (LinearLayout) v.findViewById(R.id.item_clock_view_bj);
			mLocalTime = (TextView) v.findViewById(R.id.item_time_bj);
			// Starts a ticking thread for this row's text view. The thread belongs to the
			// generation just set above.
			getTime("Asia/Shanghai", Const.BEIJING);
			mMiddleView = new AnalogClock(this, "Asia/Shanghai", Const.MIDDLE);// 北京
			item.addView(mMiddleView);
			mMiddleDialLayout.addView(v);
			if (R.drawable.clock_selected == mTokyoImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mTokyoTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_tokyo));
				getTime("Asia/Tokyo", Const.TOKYO);
				mMiddleView = new AnalogClock(this, "Asia/Tokyo", Const.MIDDLE);// 东京
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mHongKongImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mHongKongTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_hongkong));
				getTime("Asia/Shanghai", Const.HONGKONG);
				mMiddleView = new AnalogClock(this, "Asia/Shanghai", Const.MIDDLE);// 香港
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mTaiBeiImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mTaiBeiTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_taibei));
				getTime("Asia/Taipei", Const.TAIBEI);
				mMiddleView = new AnalogClock(this, "Asia/Taipei", Const.MIDDLE);// 台北
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mSingaporeImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mSingaporeTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_singapore));
				getTime("Asia/Singapore", Const.SINGAPORE);
				mMiddleView = new AnalogClock(this, "Asia/Singapore", Const.MIDDLE);// 新加坡
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mParisImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mParisTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_paris));
				getTime("Europe/Paris", Const.PARIS);
				mMiddleView = new AnalogClock(this, "Europe/Paris", Const.MIDDLE);// 巴黎
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mLondonImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mLondonTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_london));
				getTime("Europe/London", Const.LONDON);
				mMiddleView = new AnalogClock(this, "Europe/London", Const.MIDDLE);// 伦敦
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mMoscowImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mMoscowTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_moscow));
				getTime("Europe/Moscow", Const.MOSCOW);
				mMiddleView = new AnalogClock(this, "Europe/Moscow", Const.MIDDLE);// 莫斯科
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mDelhiImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mDelhiTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_new_delhi));
				getTime("Asia/Calcutta", Const.DELHI);
				mMiddleView = new AnalogClock(this, "Asia/Calcutta", Const.MIDDLE);// 新德里
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mJakartaImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mJakartaTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_jakarta));
				getTime("Asia/Bangkok", Const.JAKARTA);
				mMiddleView = new AnalogClock(this, "Asia/Bangkok", Const.MIDDLE);// 雅加达
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mNewYorkImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mNewYorkTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_newyork));
				getTime("America/New_York", Const.NEWYORK);
				mMiddleView = new AnalogClock(this, "America/New_York", Const.MIDDLE);// 纽约
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
			if (R.drawable.clock_selected == mRioImgResId) {
				v = LayoutInflater.from(this).inflate(R.layout.item_clock,
						null);
				item = (LinearLayout) v.findViewById(R.id.item_clock_view);
				mAddress = (TextView) v.findViewById(R.id.item_address);
				mRioTime = (TextView) v.findViewById(R.id.item_time);
				mAddress.setText("" + getString(R.string.address_rio_de_janeiro));
				getTime("America/Sao_Paulo", Const.RIO);// 计算巴西利亚的时间
				mMiddleView = new AnalogClock(this, "America/Sao_Paulo", Const.MIDDLE);// 里约热内卢
				item.addView(mMiddleView);
				mMiddleDialLayout.addView(v);
			}
		} else {
			// Big-dial mode when no city is selected: a single clock for the device's default time
			// zone ID. No getTime thread is started here, so no text time is shown in this mode.
			mOneDialLayout.setVisibility(View.VISIBLE);
			mMultipleDialLayout.setVisibility(View.INVISIBLE);
			mBigView = new AnalogClock(this, TimeZone.getDefault().getID(), Const.BIG);
			// Clearing first keeps repeated refreshes from stacking several big dials in the
			// container.
			mBigDialLayout.removeAllViews();
			mBigDialLayout.addView(mBigView);
		}
	}

	/**
	 * Builds and shows the bottom popup with two swipeable pages of small city clocks: six cities
	 * on the first page and five on the second. Each call inflates fresh pages and clocks. The
	 * initFirstView and initSecondView calls bind the selection icons and click handlers that
	 * addOrDeleteClock relies on later.
	 */
	protected void initPopwindow() {
		MobclickAgent.onEvent(this, "initPopwindow");
		View inflate = LayoutInflater.from(this).inflate(
				R.layout.popwindow_buttom, null);
		mPopupWindow = new PopupWindow(inflate);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A focusable popup takes key and touch input while it is open.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.buttom_bg));
		mPopupWindow.setAnimationStyle(R.style.popwindow_buttomAnim);
		mPopupWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
		mFirstPageView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_layout_first, null);
		mSecondPageView = LayoutInflater.from(this).inflate(
				R.layout.popwindow_layout_second, null);
		initFirstView(mFirstPageView);
		initSecondView(mSecondPageView);
		mTokyoPopLinearLayout = (LinearLayout) mFirstPageView
				.findViewById(R.id.buttom_clock2);
		mTokyoPopView = new AnalogClock(this, "Asia/Tokyo", Const.SMALL);// 东京
		mTokyoPopLinearLayout.addView(mTokyoPopView);
		mHongKongPopLinearLayout = (LinearLayout) mFirstPageView
				.findViewById(R.id.buttom_clock3);
		mHongKongPopView = new AnalogClock(this, "Asia/Shanghai", Const.SMALL);// 香港
		mHongKongPopLinearLayout.addView(mHongKongPopView);
		mTaiBeiPopLinearLayout = (LinearLayout) mFirstPageView
				.findViewById(R.id.buttom_clock4);
		mTaiBeiPopView = new AnalogClock(this, "Asia/Taipei", Const.SMALL);// 台北
		mTaiBeiPopLinearLayout.addView(mTaiBeiPopView);
		mSingaporePopLinearLayout = (LinearLayout) mFirstPageView
				.findViewById(R.id.buttom_clock5);
		mSingaporePopView = new AnalogClock(this, "Asia/Singapore", Const.SMALL);// 新加坡
		mSingaporePopLinearLayout.addView(mSingaporePopView);
		mParisPopLinearLayout = (LinearLayout) mFirstPageView
				.findViewById(R.id.buttom_clock6);
		mParisPopView = new AnalogClock(this, "Europe/Paris", Const.SMALL);// 巴黎
		mParisPopLinearLayout.addView(mParisPopView);
		mLondonPopLinearLayout = (LinearLayout) mFirstPageView
				.findViewById(R.id.buttom_clock7);
		mLondonPopView = new AnalogClock(this, "Europe/London", Const.SMALL);// 伦敦
		mLondonPopLinearLayout.addView(mLondonPopView);
		mMoscowPopLinearLayout = (LinearLayout) mSecondPageView
				.findViewById(R.id.buttom_clock8);
		mMoscowPopView = new AnalogClock(this, "Europe/Moscow", Const.SMALL);// 莫斯科
		mMoscowPopLinearLayout.addView(mMoscowPopView);
		mDelhiPopLinearLayout = (LinearLayout) mSecondPageView
				.findViewById(R.id.buttom_clock9);
		mDelhiPopView = new AnalogClock(this, "Asia/Calcutta", Const.SMALL);// 新德里
		mDelhiPopLinearLayout.addView(mDelhiPopView);
		mJakartaPopLinearLayout = (LinearLayout) mSecondPageView
				.findViewById(R.id.buttom_clock10);
		mJakartaPopView = new AnalogClock(this, "Asia/Bangkok", Const.SMALL);// 雅加达
		mJakartaPopLinearLayout.addView(mJakartaPopView);
		mNewYorkPopLinearLayout = (LinearLayout) mSecondPageView
				.findViewById(R.id.buttom_clock11);
		mNewYorkPopView = new AnalogClock(this, "America/New_York", Const.SMALL);// 纽约
		mNewYorkPopLinearLayout.addView(mNewYorkPopView);
		mRioPopLinearLayout = (LinearLayout) mSecondPageView
				.findViewById(R.id.buttom_clock12);
		mRioPopView = new AnalogClock(this, "America/Sao_Paulo", Const.SMALL);// 里约热内卢
		mRioPopLinearLayout.addView(mRioPopView);
		// The adapter reads mViewList, so the list has to be filled before setAdapter is called.
		mViewPager = (ViewPager) inflate.findViewById(R.id.viewpager);
		mViewList = new ArrayList<View>();
		mViewList.add(mFirstPageView);
		mViewList.add(mSecondPageView);
		mViewPager.setAdapter(pagerAdapter);
	}

	/**
	 * Serves the two fixed popup pages from mViewList. Each page view is itself the key object, so
	 * isViewFromObject is a plain identity check.
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position instead of by the passed object; both refer to the same view
			// because instantiateItem returns the list entry.
			container.removeView(mViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}
	};

	/**
	 * Starts a thread that formats the current time in the given zone once a second and posts it
	 * to mHandler with item as arg1. It snapshots mTimeGeneration at start and stops once the
	 * shared value changes, which happens in refreshClock and onDestroy. Because the sleep comes
	 * before the first post, the text appears about one second after the call.
	 */
	private void getTime(final String zone, final int item) {
		final int generation = mTimeGeneration;
		new Thread(new Runnable() {
			public void run() {
				// TimeZone.getTimeZone falls back to GMT for an unknown ID, so a mistyped zone
				// shows GMT time instead of failing.
				Time canlender = new Time(TimeZone.getTimeZone(zone).getID());
				String time;
				while (true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Checked after the sleep, so a stale thread can live up to one more second
					// but never posts after a rebuild has begun.
					if (generation != mTimeGeneration) {
						return;
					}
					canlender.setToNow();
					int hour = canlender.hour;
					int minute = canlender.minute;
					// Zero-pads hour and minute to two digits, with tab-wrapped colons. For
					// example 9:05 becomes "09\t:\t05", and 14:30 becomes "14\t:\t30".
					if (hour < 10) {
						if (minute < 10) {
							time = "0" + hour + "\t:\t0" + minute;
						} else {
							time = "0" + hour + "\t:\t" + minute;
						}
					} else {
						if (minute < 10) {
							time = hour + "\t:\t0" + minute;
						} else {
							time = hour + "\t:\t" + minute;
						}
					}
					// A new Message per tick; the handler reads only obj and arg1.
					Message msg = new Message();
					msg.obj = time;
					msg.arg1 = item;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Binds the first popup page for Tokyo through London. Each selection icon shows the stored
	 * preference drawable directly, and each label tap sends its Const city code to clickPopItem.
	 */
	private void initFirstView(View v) {
		mTokyoPopTextView = (TextView) v.findViewById(R.id.pop_tokyo);
		mHongKongPopTextView = (TextView) v.findViewById(R.id.pop_hongkong);
		mTaiBeiPopTextView = (TextView) v.findViewById(R.id.pop_taibei);
		mSingaporePopTextView = (TextView) v.findViewById(R.id.pop_singapore);
		mParisPopTextView = (TextView) v.findViewById(R.id.pop_paris);
		mLondonPopTextView = (TextView) v.findViewById(R.id.pop_london);
		mTokyoSelectImg = (ImageView) v.findViewById(R.id.clock_lable2);
		mHongKongSelectImg = (ImageView) v.findViewById(R.id.clock_lable3);
		mTaiBeiSelectImg = (ImageView) v.findViewById(R.id.clock_lable4);
		mSingaporeSelectImg = (ImageView) v.findViewById(R.id.clock_lable5);
		mParisSelectImg = (ImageView) v.findViewById(R.id.clock_lable6);
		mLondonSelectImg = (ImageView) v.findViewById(R.id.clock_lable7);
		mTokyoSelectImg.setImageResource(mPreferences.getInt("tokyo",
				R.drawable.clock_unselected));
		mHongKongSelectImg.setImageResource(mPreferences.getInt("hongkong",
				R.drawable.clock_unselected));
		mTaiBeiSelectImg.setImageResource(mPreferences.getInt("taibei",
				R.drawable.clock_unselected));
		mSingaporeSelectImg.setImageResource(mPreferences.getInt("singapore",
				R.drawable.clock_unselected));
		mParisSelectImg.setImageResource(mPreferences.getInt("paris",
				R.drawable.clock_unselected));
		mLondonSelectImg.setImageResource(mPreferences.getInt("london",
				R.drawable.clock_unselected));
		mTokyoPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.TOKYO);
			}
		});
		mHongKongPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.HONGKONG);
			}
		});
		mTaiBeiPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.TAIBEI);
			}
		});
		mSingaporePopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.SINGAPORE);
			}
		});
		mParisPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.PARIS);
			}
		});
		mLondonPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.LONDON);
			}
		});
	}

	/**
	 * Same binding for the second page: Moscow, New Delhi, Jakarta, New York and Rio, read from
	 * the same preference keys as citys.
	 */
	private void initSecondView(View v) {
		mMoscowPopTextView = (TextView) v.findViewById(R.id.pop_moscow);
		mDelhiPopTextView = (TextView) v.findViewById(R.id.pop_new_delhi);
		mJakartaPopTextView = (TextView) v.findViewById(R.id.pop_jakarta);
		mNewYorkPopTextView = (TextView) v.findViewById(R.id.pop_newyork);
		mRioPopTextView = (TextView) v.findViewById(R.id.pop_rio_de_janeiro);
		mMoscowSelectImg = (ImageView) v.findViewById(R.id.clock_lable8);
		mDelhiSelectImg = (ImageView) v.findViewById(R.id.clock_lable9);
		mJakartaSelectImg = (ImageView) v.findViewById(R.id.clock_lable10);
		mNewYorkSelectImg = (ImageView) v.findViewById(R.id.clock_lable11);
		mRioSelectImg = (ImageView) v.findViewById(R.id.clock_lable12);
		mMoscowSelectImg.setImageResource(mPreferences.getInt("moscow",
				R.drawable.clock_unselected));
		mDelhiSelectImg.setImageResource(mPreferences.getInt("new_delhi",
				R.drawable.clock_unselected));
		mJakartaSelectImg.setImageResource(mPreferences.getInt("jakarta",
				R.drawable.clock_unselected));
		mNewYorkSelectImg.setImageResource(mPreferences.getInt("newyork",
				R.drawable.clock_unselected));
		mRioSelectImg.setImageResource(mPreferences.getInt("rio_de_janeiro",
				R.drawable.clock_unselected));
		mMoscowPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.MOSCOW);
			}
		});
		mDelhiPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.DELHI);
			}
		});
		mJakartaPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.JAKARTA);
			}
		});
		mNewYorkPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.NEWYORK);
			}
		});
		mRioPopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickPopItem(Const.RIO);
			}
		});
	}

	/**
	 * Decides whether a tap may toggle a city, based on how many rows the middle list shows (the
	 * local row plus the selected cities). Zero rows means the screen is in big-dial mode, so it
	 * switches containers before toggling. Two or three rows toggle freely. Four rows, meaning
	 * local plus three cities, is full: only an already selected city can be toggled off, and any
	 * other tap shows the clock_full toast. Counts of one or above four do nothing.
	 */
	private void clickPopItem(int position) {
		int item = mMiddleDialLayout.getChildCount();
		if (0 == item) {
			mOneDialLayout.setVisibility(View.INVISIBLE);
			mMultipleDialLayout.setVisibility(View.VISIBLE);
			// The local row added here is thrown away right after, because addOrDeleteClock clears
			// the list and refreshClock rebuilds it with its own local row.
			addLocal();
			addOrDeleteClock(position);
		} else if (2 == item || 3 == item) {
			addOrDeleteClock(position);
		} else if (4 == item) {
			// Reports "FULL" through the usage mark on every tap made while the list is full,
			// before knowing whether the tap deselects.
			obtainCityName("FULL");
			// Reads the tapped city's stored state directly from preferences using the city code
			// minus one as an index into citys. For example, the code whose index maps to "paris"
			// reads the "paris" key.
			mImgResIds[position - 1] = mPreferences.getInt(citys[position - 1],
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mImgResIds[position - 1]) {
				addOrDeleteClock(position);
			} else
				Toast.makeText(this, getString(R.string.clock_full),
						Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Flips one city's stored selection: it reads the preference, writes the opposite drawable id
	 * to both the popup icon and the preference, and reports the city name only when a city is
	 * added. It then clears the middle list and calls refreshClock, which re-reads every city from
	 * preferences, so the value committed here decides the new layout. The popup select images
	 * must already be bound, which holds because only popup taps lead here.
	 */
	protected void addOrDeleteClock(int i) {
		switch (i) {
		case Const.HONGKONG:
			mHongKongImgResId = mPreferences.getInt("hongkong",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mHongKongImgResId) {
				mHongKongSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("hongkong", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mHongKongSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("hongkong", R.drawable.clock_selected);
				editor.commit();
				// citys[i - 1] turns the city code into the same key that was just written, as
				// long as the codes follow citys' order.
				obtainCityName(citys[i - 1]);
			}
			// refreshClock appends without clearing, so this removal stops old rows from staying
			// above the rebuilt ones.
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.TAIBEI:
			mTaiBeiImgResId = mPreferences.getInt("taibei",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mTaiBeiImgResId) {
				mTaiBeiSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("taibei", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mTaiBeiSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("taibei", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.SINGAPORE:
			mSingaporeImgResId = mPreferences.getInt("singapore",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mSingaporeImgResId) {
				mSingaporeSelectImg
						.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("singapore", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mSingaporeSelectImg
						.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("singapore", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.TOKYO:
			mTokyoImgResId = mPreferences.getInt("tokyo",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mTokyoImgResId) {
				mTokyoSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("tokyo", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mTokyoSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("tokyo", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.PARIS:
			mParisImgResId = mPreferences.getInt("paris",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mParisImgResId) {
				mParisSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("paris", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mParisSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("paris", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.LONDON:
			mLondonImgResId = mPreferences.getInt("london",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mLondonImgResId) {
				mLondonSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("london", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mLondonSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("london", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.MOSCOW:
			mMoscowImgResId = mPreferences.getInt("moscow",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mMoscowImgResId) {
				mMoscowSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("moscow", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mMoscowSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("moscow", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.DELHI:
			mDelhiImgResId = mPreferences.getInt("new_delhi",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mDelhiImgResId) {
				mDelhiSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("new_delhi", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mDelhiSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("new_delhi", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.JAKARTA:
			mJakartaImgResId = mPreferences.getInt("jakarta",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mJakartaImgResId) {
				mJakartaSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("jakarta", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mJakartaSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("jakarta", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.NEWYORK:
			mNewYorkImgResId = mPreferences.getInt("newyork",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mNewYorkImgResId) {
				mNewYorkSelectImg
						.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("newyork", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mNewYorkSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("newyork", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		case Const.RIO:
			mRioImgResId = mPreferences.getInt("rio_de_janeiro",
					R.drawable.clock_unselected);
			if (R.drawable.clock_selected == mRioImgResId) {
				mRioSelectImg.setImageResource(R.drawable.clock_unselected);
				editor = mPreferences.edit();
				editor.putInt("rio_de_janeiro", R.drawable.clock_unselected);
				editor.commit();
			} else {
				mRioSelectImg.setImageResource(R.drawable.clock_selected);
				editor = mPreferences.edit();
				editor.putInt("rio_de_janeiro", R.drawable.clock_selected);
				editor.commit();
				obtainCityName(citys[i - 1]);
			}
			mMiddleDialLayout.removeAllViews();
			refreshClock();
			break;
		}
	}

	/**
	 * Adds the local Asia/Shanghai row with its own ticking thread; it repeats the first step of
	 * refreshClock's multi-dial branch.
	 */
	protected void addLocal() {
		View vp = LayoutInflater.from(this).inflate(R.layout.item_clock_local, null);
		LinearLayout item_bj = (LinearLayout) vp
				.findViewById(R.id.item_clock_view_bj);
		mLocalTime = (TextView) vp.findViewById(R.id.item_time_bj);
		getTime("Asia/Shanghai", Const.BEIJING);
		mMiddleView = new AnalogClock(this, "Asia/Shanghai", Const.MIDDLE);// 北京
		item_bj.addView(mMiddleView);
		mMiddleDialLayout.addView(vp);
	}

	/**
	 * True only when none of the eleven cached city fields equals clock_selected, i.e. no city is
	 * picked. For example, if only mParisImgResId equals clock_selected the result is false and
	 * the multi-dial layout is used.
	 */
	private boolean isBigDialLayout() {
		return R.drawable.clock_selected != mTokyoImgResId
				&& R.drawable.clock_selected != mHongKongImgResId
				&& R.drawable.clock_selected != mTaiBeiImgResId
				&& R.drawable.clock_selected != mSingaporeImgResId
				&& R.drawable.clock_selected != mParisImgResId
				&& R.drawable.clock_selected != mLondonImgResId
				&& R.drawable.clock_selected != mMoscowImgResId
				&& R.drawable.clock_selected != mDelhiImgResId
				&& R.drawable.clock_selected != mJakartaImgResId
				&& R.drawable.clock_selected != mNewYorkImgResId
				&& R.drawable.clock_selected != mRioImgResId;
	}

	/**
	 * Acts only on ACTION_DOWN, so the matching key-up does not open the timer or popup a second
	 * time. The event is still passed to super in every case.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				initTimerClock();
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				initPopwindow();
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Hides whichever dial container is active and the bottom bar before the Timer activity
	 * starts; onResume shows them again when this activity comes back.
	 */
	private void initTimerClock() {
		MobclickAgent.onEvent(this, "initTimerClock");
		if (isBigDialLayout()) {
			mBigDialLayout.setVisibility(View.INVISIBLE);
		} else {
			mMiddleDialLayout.setVisibility(View.INVISIBLE);
		}
		mButtomLayout.setVisibility(View.INVISIBLE);
		Intent intent = new Intent();
		intent.setClass(this, Timer.class);
		startActivity(intent);
	}

	/**
	 * Mirrors initTimerClock: it restores the container that matches the current mode, using the
	 * cached selection fields. MobclickAgent.onResume is paired with onPause below for session
	 * tracking.
	 */
	protected void onResume() {
		super.onResume();
		if (isBigDialLayout()) {
			mBigDialLayout.setVisibility(View.VISIBLE);
		} else {
			mMiddleDialLayout.setVisibility(View.VISIBLE);
		}
		mButtomLayout.setVisibility(View.VISIBLE);
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Bumping the generation makes every ticking thread return within about a second, so none
	 * keeps posting to mHandler after the activity is gone.
	 */
	protected void onDestroy() {
		mTimeGeneration++;
		super.onDestroy();
	}

	/**
	 * Sends a usage mark holding the given city name (or "FULL" from clickPopItem) together with
	 * the device model, device id and app version. It always uses the clock type "add_local", and
	 * the work runs on SendUserMarkAsyncTask instead of the UI thread.
	 */
	protected void obtainCityName(String cityName) {
		UserFuntionMark userFuntionMark = new UserFuntionMark();
		userFuntionMark.setClock_type("add_local");
		userFuntionMark.setClock_city_name(cityName);
		userFuntionMark.setDevice_type(Build.MODEL);
		userFuntionMark.setDevice_id(Uitls.getDeviceID(this));
		userFuntionMark.setApp_version(Uitls.getVersionName(this));
		SendUserMarkAsyncTask markAsyncTask = new SendUserMarkAsyncTask(
				userFuntionMark);
		markAsyncTask.execute("");
	}
}
