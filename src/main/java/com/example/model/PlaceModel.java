/*
 * Describes a station or place by id, travel time, name, coordinates and address, all kept as
 * strings; MapPlaceAdapter shows only the name.
 */
package com.example.model;

/**
 * 站点/地点：编号、到站用时、名称、经纬度与地址
 */
public class PlaceModel {
	private String site_id;
	private String runtime;
	private String place;
	/**
	 * Coordinates are strings and must be parsed before any numeric use.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Has a getter but no setter, so an object made with the empty constructor keeps it null.
	 */
	private String address;

	public PlaceModel() {
	}

	public PlaceModel(String site_id, String runtime, String place, String latitude,
			String longitude, String address) {
		this.site_id = site_id;
		this.runtime = runtime;
		this.place = place;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public String getSite_id() {
		return site_id;
	}

	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}

	public String getRuntime() {
		return runtime;
	}

	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}
}
