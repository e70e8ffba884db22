/*
 * Fixed base server addresses named hostN_M, the M-th address of group N. Within a group the host
 * is the same and only the port changes. The trailing comments mark groups 1 to 3, and nothing
 * here chooses among the addresses.
 */
package com.apps.timeclock.util;

public class Host {
	public static final String host1_1 = "http://api1.timeclock.example:9001/iPA/";//1组
	public static final String host1_2 = "http://api1.timeclock.example:9002/iPA/";//1组
	public static final String host1_3 = "http://api1.timeclock.example:9003/iPA/";//1组
	public static final String host2_1 = "http://api2.timeclock.example:9001/iPA/";//2组
	public static final String host2_2 = "http://api2.timeclock.example:9002/iPA/";//2组
	public static final String host3_1 = "http://global1.timeclock.example:9001/iPA/";//3组
	public static final String host3_2 = "http://global1.timeclock.example:9002/iPA/";//3组
	public static final String host3_3 = "http://global1.timeclock.example:9003/iPA/";//3组
	public static final String host4_1 = "http://global-sg1.timeclock.example:9001/iPA/";
	public static final String host4_2 = "http://global-sg1.timeclock.example:9002/iPA/";
	public static final String host4_3 = "http://global-sg1.timeclock.example:9003/iPA/";
	
}
