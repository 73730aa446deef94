/*
 * Holds a passenger or, reusing the same fields, a student. The constructor fills identity, phone,
 * price, type and the ticket-collector flag, while the second contact and the grade and class come
 * only from their setters. It is Serializable, so the whole object can be written through Java
 * serialization.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 乘车人（常用乘客、取票人、儿童）或学生：学生时 id、姓名、性别、联系电话、余额、联系人分别放在对应字段
 */
public class PassengerModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String passName;
	private String passId;
	private String passTelep;
	private float price;
	private int type; // 1 成人 2 儿童
	/**
	 * Set by the constructor and changeable later through its setter; it has no getter.
	 */
	private int isdefaultgetticket;
	private String passengerIDKey;
	/**
	 * These four fields stay null until their setters are called.
	 */
	private String contactname2;
	private String contacttel2;
	private String s_grade;
	private String s_class;

	/**
	 * Argument order is id, passName, passId, passTelep, price, type, isdefaultgetticket,
	 * passengerIDKey; the String arguments can be swapped without a compile error.
	 */
	public PassengerModel(String id, String passName, String passId, String passTelep, float price,
			int type, int isdefaultgetticket, String passengerIDKey) {
		this.id = id;
		this.passName = passName;
		this.passId = passId;
		this.passTelep = passTelep;
		this.price = price;
		this.type = type;
		this.isdefaultgetticket = isdefaultgetticket;
		this.passengerIDKey = passengerIDKey;
	}

	public String getId() {
		return id;
	}

	public String getPassName() {
		return passName;
	}

	public String getPassId() {
		return passId;
	}

	public String getPassTelep() {
		return passTelep;
	}

	public float getPrice() {
		return price;
	}

	public int getType() {
		return type;
	}

	public void setIsdefaultgetticket(int isdefaultgetticket) {
		this.isdefaultgetticket = isdefaultgetticket;
	}

	public String getPassengerIDKey() {
		return passengerIDKey;
	}

	public String getContactname2() {
		return contactname2;
	}

	public void setContactname2(String contactname2) {
		this.contactname2 = contactname2;
	}

	public String getContacttel2() {
		return contacttel2;
	}

	public void setContacttel2(String contacttel2) {
		this.contacttel2 = contacttel2;
	}

	public String getS_grade() {
		return s_grade;
	}

	public void setS_grade(String s_grade) {
		this.s_grade = s_grade;
	}

	public String getS_class() {
		return s_class;
	}

	public void setS_class(String s_class) {
		this.s_class = s_class;
	}
}
