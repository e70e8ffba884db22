/*
 * Sets up the xUtils framework with this application at startup, then passes H the application and
 * a list of five base server addresses built here.
 */
package com.apps.timeclock.application;

import android.app.Application;

import com.frame.H;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		x.Ext.init(this);

		List<String> ips = new ArrayList<String>();
		ips.add("http://api1.timeclock.example:9001/iPA/");
		ips.add("http://api1.timeclock.example:9003/iPA/");
		ips.add("http://api1.timeclock.example:9003/iPA/");
		ips.add("http://api2.timeclock.example:9001/iPA/");
		ips.add("http://api2.timeclock.example:9002/iPA/");
		H.Ext.init(this, ips);
	}
}
