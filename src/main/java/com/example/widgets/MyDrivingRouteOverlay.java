/*
 * Draws a driving path on an AMap as one polyline joined from every step. It adds markers at the
 * start, at the end, and where each later step begins. Color, width and icon flags must be set
 * before addToMap. The added markers and lines are kept so that removeFromMap can take them off
 * again and zoomToSpan can frame the marker positions.
 */
package com.example.widgets;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

/**
 * 在地图上画一条驾车路线：路线、起终点，及各段的节点
 */
public class MyDrivingRouteOverlay {
	private final AMap aMap;
	private final DrivePath path;
	private final LatLonPoint start, target;
	private int color = Color.BLUE;
	private float width = 18f;
	private boolean nodeIconVisible = true;
	private boolean throughPointIconVisible = true;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> lines = new ArrayList<Polyline>();

	public MyDrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start,
			LatLonPoint target) {
		this.aMap = aMap;
		this.path = path;
		this.start = start;
		this.target = target;
	}

	public void setView(int color, float width) {
		this.color = color;
		this.width = width;
	}

	public void setNodeIconVisibility(boolean visible) {
		nodeIconVisible = visible;
	}

	public void setThroughPointIconVisibility(boolean visible) {
		throughPointIconVisible = visible;
	}

	/**
	 * Empties the kept lists as well, so a later addToMap starts from nothing. Calling addToMap
	 * twice without this draws everything twice.
	 */
	public void removeFromMap() {
		for (Marker m : markers)
			m.remove();
		for (Polyline l : lines)
			l.remove();
		markers.clear();
		lines.clear();
	}

	public void addToMap() {
		List<LatLng> points = new ArrayList<LatLng>();
		List<DriveStep> steps = path.getSteps();
		for (int i = 0; i < steps.size(); i++) {
			List<LatLonPoint> line = steps.get(i).getPolyline();
			// Once points holds anything, each step's first point is skipped, so a step whose
			// polyline starts where the previous one ended adds no repeated joint.
			for (int j = points.isEmpty() ? 0 : 1; j < line.size(); j++)
				points.add(latLng(line.get(j)));
			// 途经点为两段之间的点，其余为普通节点
			if (i > 0 && (throughPointIconVisible || nodeIconVisible))
				markers.add(aMap.addMarker(new MarkerOptions().position(latLng(line.get(0))).title("途经点")));
		}
		lines.add(aMap.addPolyline(new PolylineOptions().addAll(points).color(color).width(width)));
		markers.add(aMap.addMarker(new MarkerOptions().position(latLng(start)).title("起点")));
		markers.add(aMap.addMarker(new MarkerOptions().position(latLng(target)).title("终点")));
	}

	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		// Frames only the marker positions, not the polyline's points. Before addToMap has added
		// markers, it does nothing.
		for (Marker m : markers)
			points.add(m.getPosition());
		if (!points.isEmpty())
			aMap.moveCamera(new LatLngBounds(points));
	}

	private static LatLng latLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}
}
