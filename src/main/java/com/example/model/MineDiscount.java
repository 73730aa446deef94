/*
 * Holds one red packet as strings: amount, date range, status and type, read back through getters
 * only, with no setters.
 */
package com.example.model;

/**
 * 我的红包：金额、使用日期、状态、使用范围说明
 */
public class MineDiscount {
	private String id;
	private String hongBaoPrice;
	private String hongBaoRiQiFanWei;
	private String hongBaoStatus;
	private String hongBaoType;

	/**
	 * Takes five String arguments in a fixed order: id, price, date range, status, type.
	 */
	public MineDiscount(String id, String hongBaoPrice, String hongBaoRiQiFanWei,
			String hongBaoStatus, String hongBaoType) {
		this.id = id;
		this.hongBaoPrice = hongBaoPrice;
		this.hongBaoRiQiFanWei = hongBaoRiQiFanWei;
		this.hongBaoStatus = hongBaoStatus;
		this.hongBaoType = hongBaoType;
	}

	public String getHongBaoPrice() {
		return hongBaoPrice;
	}

	public String getHongBaoRiQiFanWei() {
		return hongBaoRiQiFanWei;
	}

	public String getHongBaoStatus() {
		return hongBaoStatus;
	}

	public String getHongBaoType() {
		return hongBaoType;
	}
}
