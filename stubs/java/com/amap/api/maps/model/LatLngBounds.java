/*
 * Stand-in for AMap's LatLngBounds: the box around the points it is built from.
 */
package com.amap.api.maps.model;

import java.util.List;

public class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(List<LatLng> points) {
		double s = 90, w = 180, n = -90, e = -180;
		for (LatLng p : points) {
			s = Math.min(s, p.latitude);
			n = Math.max(n, p.latitude);
			w = Math.min(w, p.longitude);
			e = Math.max(e, p.longitude);
		}
		southwest = new LatLng(s, w);
		northeast = new LatLng(n, e);
	}
}
