/*
 * Stand-in for AMap's UiSettings (a map renderer, not rebuilt): keeps the zoom buttons' place.
 */
package com.amap.api.maps;

public class UiSettings {
	private int zoomPosition;

	public void setZoomPosition(int position) {
		zoomPosition = position;
	}
}
