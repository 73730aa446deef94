/*
 * Describes one calendar cell: year, month and day, plus flags for being in the shown month, being
 * today and being a service day. Identity depends only on year, month and day; the three flags
 * never affect equals or hashCode.
 */
package com.example.model;

/**
 * 日历中的一天：年月日，是否本月、今天、发车日
 */
public class DateInfo {
	private int year;
	private int month;
	private int date;
	private boolean thisMonth;
	private boolean thisDay;
	private boolean work;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public boolean isThisMonth() {
		return thisMonth;
	}

	public void setThisMonth(boolean thisMonth) {
		this.thisMonth = thisMonth;
	}

	public boolean isThisDay() {
		return thisDay;
	}

	public void setThisDay(boolean thisDay) {
		this.thisDay = thisDay;
	}

	public boolean isWork() {
		return work;
	}

	public void setWork(boolean work) {
		this.work = work;
	}

	/** 同一天（年月日相同）即相等，翻页后重建的日历也能找到已选的日期 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DateInfo))
			return false;
		DateInfo d = (DateInfo) o;
		return year == d.year && month == d.month && date == d.date;
	}

	@Override
	public int hashCode() {
		// Mixes the same three fields that equals uses; for example year 2020, month 5, day 10
		// gives (26260 + 5) * 32 + 10 = 840490.
		return (year * 13 + month) * 32 + date;
	}
}
