/*
 * Serializable and filled only through the constructor, which makes it a fixed value that can be
 * put into an Intent or a Bundle.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 学校：编号、名称、类型、经纬度
 */
public class SchoolModel implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay compatible only while the field layout is
	 * unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String school_id;
	private String school_name;
	private String school_type;
	/**
	 * Longitude and latitude stay as the strings given to the constructor.
	 */
	private String longitude;
	private String latitude;

	public SchoolModel(String school_id, String school_name, String school_type, String longitude,
			String latitude) {
		this.school_id = school_id;
		this.school_name = school_name;
		this.school_type = school_type;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getSchool_id() {
		return school_id;
	}

	public String getSchool_name() {
		return school_name;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
