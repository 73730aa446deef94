/*
 * Finds a day's cell in a calendar grid and reads the screen width, both as stateless static
 * helpers.
 */
package com.example.utils;

import java.util.List;

import android.app.Activity;

import com.example.model.DateInfo;

/**
 * 日历用到的小工具
 */
public class DataUtils {
	/** 本月中该日在日历格子里的位置，没有时为 -1 */
	public static int getDayFlag(List<DateInfo> list, int day) {
		// Cells from the next or previous month with the same number are skipped; a grid starting
		// with the 30th and 31st before the 1st returns 2 for day 1.
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).isThisMonth() && list.get(i).getDate() == day)
				return i;
		return -1;
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}
}
