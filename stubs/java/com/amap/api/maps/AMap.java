/*
 * Stand-in for AMap's AMap controller (a map renderer, not rebuilt): keeps the markers and lines
 * added to the map; it has no camera to move.
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

public class AMap {
	private final UiSettings uiSettings = new UiSettings();
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options, markers);
		markers.add(m);
		return m;
	}

	/**
	 * moveToCenter is ignored; in AMap, true also moves the camera to fit the added markers.
	 */
	public ArrayList<Marker> addMarkers(ArrayList<MarkerOptions> options, boolean moveToCenter) {
		ArrayList<Marker> added = new ArrayList<Marker>();
		for (MarkerOptions o : options)
			added.add(addMarker(o));
		return added;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline(options, polylines);
		polylines.add(p);
		return p;
	}

	/** The lines on the map. */
	public List<Polyline> getPolylines() {
		return new ArrayList<Polyline>(polylines);
	}

	public void moveCamera(LatLngBounds bounds) {
	}
}
