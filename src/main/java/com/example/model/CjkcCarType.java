/*
 * Holds one car type for intercity rental; CjkcCarTypeAdapter reads its name and price text.
 */
package com.example.model;

/**
 * 城际约租车型：拼车或包车的一种车型、价格与座位数
 */
public class CjkcCarType {
	private String carType;//车型
	private String carTypePrice;//价格（带单位）
	private String cxbh;//车型编号
	private String site;//座位数
	/**
	 * Only set through setLc, so it stays null for any car type where setLc was never called.
	 */
	private String lc;//里程（仅包车）

	public CjkcCarType(String carType, String carTypePrice, String cxbh, String site, String bh) {
		this.carType = carType;
		this.carTypePrice = carTypePrice;
		this.cxbh = cxbh;
		this.site = site;
	}

	public String getCarType() {
		return carType;
	}

	public String getCarTypePrice() {
		return carTypePrice;
	}

	public String getCxbh() {
		return cxbh;
	}

	public String getSite() {
		return site;
	}

	public String getLc() {
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}
}
