/*
 * Stand-in for AMap's MapView (a map renderer, not rebuilt): a plain view holding one AMap, which
 * keeps what is drawn on it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private final AMap map = new AMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * Empty here, unlike AMap's, which sets up its map renderer.
	 */
	public void onCreate(Bundle state) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onDestroy() {
	}
}
