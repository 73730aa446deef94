/*
 * Holds one intercity carpool departure as plain strings; CjkcBookTimeAdapter reads the time and
 * seats left from it.
 */
package com.example.model;

/**
 * 城际拼车车次：发车时间、车次、座位与余票、单价
 */
public class CjkcPinTimeModel {
	private String id;
	private String deptime;//时间
	private String ydzs;//已订张数
	private String cc;//车次
	private String zws;//座位数
	private String yp;//余票
	private String yfkzs;//已付款张数
	private String price;//单价

	/**
	 * All eight arguments are Strings, so a swapped pair still compiles; keep the order id,
	 * deptime, ydzs, cc, zws, yp, yfkzs, price.
	 */
	public CjkcPinTimeModel(String id, String deptime, String ydzs, String cc, String zws, String yp,
			String yfkzs, String price) {
		this.id = id;
		this.deptime = deptime;
		this.ydzs = ydzs;
		this.cc = cc;
		this.zws = zws;
		this.yp = yp;
		this.yfkzs = yfkzs;
		this.price = price;
	}

	public String getDeptime() {
		return deptime;
	}

	public String getCc() {
		return cc;
	}

	public String getYp() {
		return yp;
	}

	public String getPrice() {
		return price;
	}
}
