/*
 * Stand-in for AMap's DriveStep: one leg of a driving route, as the points it runs through.
 */
package com.amap.api.services.route;

import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveStep {
	private final List<LatLonPoint> polyline;

	DriveStep(List<LatLonPoint> polyline) {
		this.polyline = polyline;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
