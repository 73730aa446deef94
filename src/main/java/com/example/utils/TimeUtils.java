package com.example.utils;

/**
 * 时间工具
 */
public class TimeUtils {
	/** 四位的发车时间加上冒号，如"0730"为"07:30"，"0000"为"00:00" */
	public static String getOKTime(String time) {
		if (time == null || time.length() != 4)
			return time;
		return time.substring(0, 2) + ":" + time.substring(2);
	}
}
