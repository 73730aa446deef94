/*
 * Stand-in for AMap's BitmapDescriptorFactory: wraps a bitmap as a marker's picture.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {
	/**
	 * The bitmap is not kept, unlike AMap's descriptor.
	 */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor();
	}
}
