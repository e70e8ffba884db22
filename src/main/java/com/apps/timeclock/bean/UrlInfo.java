/*
 * Holds one mutable static base server address string.
 */
package com.apps.timeclock.bean;

public class UrlInfo {
	/* 域名 */
	public static String host = "http://api1.timeclock.example:9001/iPA/";
}
