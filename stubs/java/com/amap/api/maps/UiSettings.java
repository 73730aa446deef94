/*
 * Stand-in for AMap's UiSettings (a map renderer, not rebuilt): the zoom buttons have no place to
 * stand, so nothing is kept.
 */
package com.amap.api.maps;

public class UiSettings {
	public void setZoomPosition(int position) {
	}
}
