/*
 * Stand-in for AMap's MarkerOptions: where a marker stands and its snippet; its look (title,
 * anchor, dragging, icon) is the renderer's, which is not rebuilt.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String snippet;

	public MarkerOptions anchor(float u, float v) {
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
