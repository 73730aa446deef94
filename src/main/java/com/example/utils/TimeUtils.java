/*
 * Turns timetable strings into display times and builds month grids for a paged calendar. Times
 * come in either as four digits or as HH:mm plus a minute offset. Calendar pages are numbered so
 * that page 500 is a base month. initCalendar turns a yyyy-MM month into 42 DateInfo cells,
 * flagging the cells of that month, today, and the marked days.
 */
package com.example.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.example.model.DateInfo;

/**
 * 时间工具
 */
public class TimeUtils {
	/** 四位的发车时间加上冒号，如"0730"为"07:30"，"0000"为"00:00" */
	public static String getOKTime(String time) {
		return time.substring(0, 2) + ":" + time.substring(2);
	}

	/** 某站的到站时间：发车时间（HH:mm）加上到该站的分钟数 */
	public static String getPreTime(String time, String runtime) {
		// Works in minutes from midnight and wraps past 24 hours: "23:30" with runtime "45" gives
		// 1410 + 45 = 1455, so 1455 / 60 % 24 = 0 hours and 1455 % 60 = 15 minutes, giving
		// "00:15". The time must have its colon at index 2.
		int m = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5))
				+ Integer.parseInt(runtime.trim());
		return String.format("%02d:%02d", m / 60 % 24, m % 60);
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 当前月份，1-12 */
	public static int getCurrentMonth() {
		// Calendar.MONTH counts from 0, hence the +1.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** 年月（月份 1-12）写作 yyyy-MM */
	public static String getFormatDate(int year, int month) {
		return String.format("%04d-%02d", year, month);
	}

	/**
	 * 日历页（第 500 页为 baseYear 年 baseMonth 月）的年份（"year"）或月份（"month"，1-12）
	 */
	public static int getTimeByPosition(int position, int baseYear, int baseMonth, String type) {
		// Counts months from year 0, so page 500 lands on the base month. With baseMonth 3, page
		// 498 gives Y*12 + 2 - 2 = Y*12, which is year Y, month 1. Any type other than "year"
		// returns the month.
		int months = baseYear * 12 + baseMonth - 1 + position - 500;
		return "year".equals(type) ? months / 12 : months % 12 + 1;
	}

	/**
	 * 一个月的日历格子（yyyy-MM 的月份，六周 42 格，从周日起）：前后补上邻月的日子；marked 中的日子为发车日
	 */
	public static List<DateInfo> initCalendar(String formatDate, int month, List<DateInfo> marked)
			throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM").parse(formatDate));
		// DAY_OF_WEEK is 1 for Sunday, so a month whose first day is a Friday (6) steps back 5
		// days to the previous month's Sunday. A month starting on a Sunday is not moved.
		c.add(Calendar.DAY_OF_MONTH, 1 - c.get(Calendar.DAY_OF_WEEK));
		Calendar today = Calendar.getInstance();
		List<DateInfo> list = new ArrayList<DateInfo>();
		for (int i = 0; i < 42; i++) {
			DateInfo d = new DateInfo();
			d.setYear(c.get(Calendar.YEAR));
			d.setMonth(c.get(Calendar.MONTH) + 1);
			d.setDate(c.get(Calendar.DAY_OF_MONTH));
			// Compares only the month number, not the year, so month must be the one in
			// formatDate.
			d.setThisMonth(d.getMonth() == month);
			d.setThisDay(c.get(Calendar.YEAR) == today.get(Calendar.YEAR)
					&& c.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
			// List.contains compares with DateInfo's equals, so whether a cell is marked depends
			// on how that method matches cells.
			d.setWork(marked.contains(d));
			list.add(d);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}
}
