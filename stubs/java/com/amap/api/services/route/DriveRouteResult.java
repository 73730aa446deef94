/*
 * Stand-in for AMap's DriveRouteResult: the paths found for a driving route query.
 */
package com.amap.api.services.route;

import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveRouteResult {
	private final RouteSearch.DriveRouteQuery query;
	private final List<DrivePath> paths;

	DriveRouteResult(RouteSearch.DriveRouteQuery query, List<DrivePath> paths) {
		this.query = query;
		this.paths = paths;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}

	public LatLonPoint getStartPos() {
		return query.fromAndTo.from;
	}

	public LatLonPoint getTargetPos() {
		return query.fromAndTo.to;
	}

	public RouteSearch.DriveRouteQuery getDriveQuery() {
		return query;
	}
}
