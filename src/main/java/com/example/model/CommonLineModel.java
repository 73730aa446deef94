/*
 * Pairs a start city with an end city and defines equality on that pair, so collections treat two
 * routes with the same cities as one.
 */
package com.example.model;

/**
 * 常用线路：出发城市与到达城市，以 JSON（start、end）保存在缓存中
 */
public class CommonLineModel {
	private String start;
	private String end;

	public CommonLineModel() {
	}

	public CommonLineModel(String start, String end) {
		this.start = start;
		this.end = end;
	}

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

	// 同一起止城市视为同一条线路，不重复保存
	@Override
	public boolean equals(Object o) {
		// String.valueOf lets null cities be compared without a NullPointerException.
		return o instanceof CommonLineModel && String.valueOf(start).equals(String.valueOf(((CommonLineModel) o).start))
				&& String.valueOf(end).equals(String.valueOf(((CommonLineModel) o).end));
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal lines always produce the same hash.
		return String.valueOf(start).hashCode() * 31 + String.valueOf(end).hashCode();
	}
}
