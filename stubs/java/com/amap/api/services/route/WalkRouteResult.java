/*
 * Stand-in for AMap's WalkRouteResult: only named in the route listener's signature.
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
