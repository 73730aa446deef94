/*
 * Stand-in for AMap's BusRouteResult: only named in the route listener's signature.
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
