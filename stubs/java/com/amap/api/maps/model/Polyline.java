/*
 * Stand-in for AMap's Polyline: a line on the map, until removed.
 */
package com.amap.api.maps.model;

import java.util.List;

public class Polyline {
	private final PolylineOptions options;
	private final List<Polyline> map;

	public Polyline(PolylineOptions options, List<Polyline> map) {
		this.options = options;
		this.map = map;
	}

	public List<LatLng> getPoints() {
		return options.points;
	}

	public void remove() {
		map.remove(this);
	}
}
