/*
 * Pairs an L_id with display text, with a no-argument constructor for filling through setters and
 * a two-argument one for building in one step.
 */
package com.example.model;

/**
 * 发车时间或站点选项：编号与显示的文字
 */
public class TimeModel {
	private String L_id;
	private String deptime;

	public TimeModel() {
	}

	public TimeModel(String L_id, String deptime) {
		this.L_id = L_id;
		this.deptime = deptime;
	}

	public String getL_id() {
		return L_id;
	}

	public void setL_id(String L_id) {
		this.L_id = L_id;
	}

	public String getDeptime() {
		return deptime;
	}

	public void setDeptime(String deptime) {
		this.deptime = deptime;
	}
}
