package com.example.model;

/**
 * 未选起终点时的校车线路：起点、学校、票价、线路、学校编号、状态、报名人数
 */
public class SchoolRouteModel {
	private String start;
	private String end;
	private String price;
	private String lineid;
	private String linename;
	private String school_id;
	private String linestate;
	private String persons;

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getLineid() {
		return lineid;
	}

	public void setLineid(String lineid) {
		this.lineid = lineid;
	}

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

	public String getLinestate() {
		return linestate;
	}

	public void setLinestate(String linestate) {
		this.linestate = linestate;
	}

	public String getPersons() {
		return persons;
	}

	public void setPersons(String persons) {
		this.persons = persons;
	}
}
