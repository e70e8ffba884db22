package com.apps.timeclock.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @ClassName: NewActivityManagerTool
 * @Description: 管理activity的工具类
 */
public class NewActivityManagerTool {

	// 用来管理activity的map
	public static HashMap<String, Activity> map = new HashMap<String, Activity>();

	/**
	 * @Title: addActivityInstantiation
	 * @Description: 增加一个activity的实例化
	 * @return: void
	 */
	public static void addActivityInstantiation(String arrActivityName, Activity activity) {
		// One activity per name. Adding under an existing name replaces the earlier instance.
		map.put(arrActivityName, activity);
	}

	/**
	 * @Title: rmActivityInstantiation
	 * @Description: 删除一个activity的实例化
	 * @return: void
	 */
	public static void rmActivityInstantiation(String arrActivityName) {
		// Stored activities stay referenced by this static map until removed here.
		map.remove(arrActivityName);
	}

	/**
	 * @Title: getNewActivityInstantiation
	 * @Description: 获取指定key的activity实例化
	 * @return: Activity
	 */
	public static Activity getNewActivityInstantiation(String arrActivityName) {
		return map.get(arrActivityName);
	}

	/**
	 * @Title: exitApp
	 * @Description: 退出程序
	 * @return: void
	 */
	public static void exitApp() {
		// Finishes every stored activity but leaves the entries in the map.
		if ((map != null) && (map.size() > 0)) {
			Iterator<Map.Entry<String, Activity>> iter = map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Activity> entry = iter.next();
				Activity val = entry.getValue();
				if (val != null) {
					// finish() only asks the activity to close and does not remove its entry.
					val.finish();
				}
			}
		}
	}
}
