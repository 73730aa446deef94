/*
 * Stand-in for AMap's LatLngBounds: the area a camera move is to show; the stand-in map has no
 * camera, so nothing is kept.
 */
package com.amap.api.maps.model;

import java.util.List;

public class LatLngBounds {
	public LatLngBounds(List<LatLng> points) {
	}
}
