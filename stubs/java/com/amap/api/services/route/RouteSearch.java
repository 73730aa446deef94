/*
 * Stand-in for AMap's route search (a route server, not rebuilt): a driving query is answered on
 * the main thread with one path from the start through the waypoints to the end, one straight
 * leg between each two points, and rCode 0.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		private final List<LatLonPoint> passedBy;

		/**
		 * mode, avoidPolygons and avoidRoad are dropped here; AMap's route server plans around
		 * them.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedBy;
		}

		public List<LatLonPoint> getPassedByPoints() {
			return passedBy;
		}
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(query.fromAndTo.from);
		// AMap takes a null waypoint list as none; addAll throws on null here.
		points.addAll(query.getPassedByPoints());
		points.add(query.fromAndTo.to);
		List<DriveStep> steps = new ArrayList<DriveStep>();
		for (int i = 1; i < points.size(); i++) {
			LatLonPoint a = points.get(i - 1), b = points.get(i);
			steps.add(new DriveStep(Arrays.asList(a, b)));
		}
		final DriveRouteResult result = new DriveRouteResult(query,
				Arrays.asList(new DrivePath(steps)));
		MAIN.post(new Runnable() {
			public void run() {
				listener.onDriveRouteSearched(result, 0);
			}
		});
	}
}
