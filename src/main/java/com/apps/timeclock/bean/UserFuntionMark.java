/*
 * Carries one usage record as six string fields, each with a plain getter and setter and no checks
 * on the values. SendUserMarkAsyncTask copies every field into a form post under the field's own
 * name and leaves out any field that is still null, so an unset field never reaches the server.
 */
package com.apps.timeclock.bean;

/** 用户功能使用标记 */
public class UserFuntionMark {
	private String clock_type;
	private String clock_city_name;
	private String clock_time;
	private String device_type;
	private String device_id;
	private String app_version;

	public String getClock_type() {
		return clock_type;
	}

	public void setClock_type(String clock_type) {
		this.clock_type = clock_type;
	}

	public String getClock_city_name() {
		return clock_city_name;
	}

	public void setClock_city_name(String clock_city_name) {
		this.clock_city_name = clock_city_name;
	}

	public String getClock_time() {
		return clock_time;
	}

	public void setClock_time(String clock_time) {
		this.clock_time = clock_time;
	}

	public String getDevice_type() {
		return device_type;
	}

	public void setDevice_type(String device_type) {
		this.device_type = device_type;
	}

	public String getDevice_id() {
		return device_id;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}
}
