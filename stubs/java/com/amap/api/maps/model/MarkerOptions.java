/*
 * Stand-in for AMap's MarkerOptions: where a marker stands; its look (title, snippet, anchor,
 * dragging, icon) is the renderer's, which is not rebuilt.
 */
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;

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
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
