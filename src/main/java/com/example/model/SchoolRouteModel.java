/*
 * Adds a line name and a school id on top of the inherited RouteModel fields, which stay reachable
 * through the inherited getters and setters.
 */
package com.example.model;

/**
 * 未选起终点时的校车线路：定制线路的各项（起点、学校、票价、线路编号、状态、报名人数），另有线路名与学校编号
 */
public class SchoolRouteModel extends RouteModel {
	private String linename;
	private String school_id;

	public String getLinename() {
		return linename;
	}

	public void setLinename(String linename) {
		this.linename = linename;
	}

	public String getSchool_id() {
		return school_id;
	}

	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
}
