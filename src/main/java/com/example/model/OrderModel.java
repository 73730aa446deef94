/*
 * Holds one order-list entry as strings. Every field except refundbuttonfg is set once by the
 * constructor and has no setter, so changing an order means building a new OrderModel.
 */
package com.example.model;

/**
 * 我的订单列表中的一条订单（长途车、定制、城际约租车）
 */
public class OrderModel {
	private String id;
	private String trainNumber;
	private String date;
	private String startStation;
	private String endStation;
	private String startTime;
	private String endTime;
	private String price;
	private String amount;
	private String fg;
	private String orderID;
	private String orderType;
	private String outsideorderid;
	/**
	 * Not a constructor argument, so it stays null until setRefundbuttonfg is called.
	 */
	private String refundbuttonfg;

	/**
	 * Takes thirteen String arguments, so a swapped pair still compiles; keep the order id,
	 * trainNumber, date, startStation, endStation, startTime, endTime, price, amount, fg, orderID,
	 * orderType, outsideorderid.
	 */
	public OrderModel(String id, String trainNumber, String date, String startStation,
			String endStation, String startTime, String endTime, String price, String amount,
			String fg, String orderID, String orderType, String outsideorderid) {
		this.id = id;
		this.trainNumber = trainNumber;
		this.date = date;
		this.startStation = startStation;
		this.endStation = endStation;
		this.startTime = startTime;
		this.endTime = endTime;
		this.price = price;
		this.amount = amount;
		this.fg = fg;
		this.orderID = orderID;
		this.orderType = orderType;
		this.outsideorderid = outsideorderid;
	}

	public String getTrainNumber() {
		return trainNumber;
	}

	public String getDate() {
		return date;
	}

	public String getStartStation() {
		return startStation;
	}

	public String getEndStation() {
		return endStation;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getFg() {
		return fg;
	}

	public String getOrderID() {
		return orderID;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getOutsideorderid() {
		return outsideorderid;
	}

	public String getRefundbuttonfg() {
		return refundbuttonfg;
	}

	public void setRefundbuttonfg(String refundbuttonfg) {
		this.refundbuttonfg = refundbuttonfg;
	}
}
