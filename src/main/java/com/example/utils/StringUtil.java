/*
 * Groups static helpers for checking phone numbers and ID numbers, sizing a nested ListView,
 * parsing coordinate strings and formatting months and dates. None of them keep any state between
 * calls.
 */
package com.example.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.amap.api.services.core.LatLonPoint;

import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class StringUtil {
	/** 是否为11位手机号 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 身份证号校验（15位或18位，末位可为x或X），合法时返回"合法的身份证号"，否则返回错误信息
	 */
	public static String IDCardValidate(String IDStr) throws ParseException {
		// Check characters indexed by the weighted sum modulo 11, paired with the 17 digit weights
		// below.
		String[] valCode = { "1", "0", "x", "9", "8", "7", "6", "5", "4", "3", "2" };
		int[] wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		if (IDStr.length() != 15 && IDStr.length() != 18)
			return "身份证号码长度应该为15位或18位";
		// A 15-digit number is widened to 17 digits by inserting "19" after the sixth digit, so
		// both lengths share the birthday and digit checks.
		String ai = IDStr.length() == 18 ? IDStr.substring(0, 17) : IDStr.substring(0, 6) + "19"
				+ IDStr.substring(6, 15);
		if (!ai.matches("\\d{17}"))
			return "身份证号码除最后一位外都应为数字";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing makes an impossible date such as month 13 throw ParseException out of
		// this method instead of returning a message.
		format.setLenient(false);
		Date birthday = format.parse(ai.substring(6, 14));
		// Birthdays later than now or before 1900 are rejected.
		if (birthday.after(new Date()) || birthday.before(format.parse("19000101")))
			return "身份证生日不在有效范围";
		if (IDStr.length() == 18) {
			int sum = 0;
			// Only 18-digit numbers have a check character; a sum of 23 gives index 1, so the last
			// character must be "0". The comparison ignores case, so "x" and "X" both match.
			for (int i = 0; i < 17; i++)
				sum += (ai.charAt(i) - '0') * wi[i];
			if (!valCode[sum % 11].equalsIgnoreCase(IDStr.substring(17)))
				return "身份证无效，不是合法的身份证号码";
		}
		return "合法的身份证号";
	}

	/** 让嵌在滚动页面中的 ListView 显示全部行 */
	public static void setListViewHeight(ListView listView, Context context) {
		// The adapter must already be set; every row is inflated and measured once per call.
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		// Rows are measured at most the screen width and with unlimited height, so each reports
		// its full natural height.
		int width = View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels,
				View.MeasureSpec.AT_MOST);
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		// Dividers go only between rows: 3 rows of 100 px with a 2 px divider give 304, and max()
		// keeps an empty list at 0.
		listView.getLayoutParams().height = height + listView.getDividerHeight()
				* Math.max(0, adapter.getCount() - 1);
		listView.requestLayout();
	}

	/** "经度,纬度" 形式的坐标转为地图的点 */
	public static LatLonPoint getLatLonPoint(String xy) {
		// The first value is longitude and the second latitude, swapped for the constructor;
		// "120.5, 30.25" gives latitude 30.25 and longitude 120.5.
		String[] p = xy.split(",");
		return new LatLonPoint(Double.parseDouble(p[1].trim()), Double.parseDouble(p[0].trim()));
	}

	/** 月份（1-12）的中文写法，如 12 为"十二月" */
	public static String getChineseMonth(int month) {
		String[] names = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二" };
		// (month + 11) % 12 maps 1 to index 0 and 12 to index 11; 13 wraps to 一.
		return names[(month + 11) % 12] + "月";
	}

	/** yyyy-MM-dd 转为 yyyyMMdd */
	public static String timeFormat(String date) {
		// Removes every hyphen, so the result is only yyyyMMdd when the input is exactly
		// yyyy-MM-dd.
		return date.replace("-", "");
	}
}
