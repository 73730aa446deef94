/*
 * Stand-in for AMap's MapsInitializer (a map renderer, not rebuilt): holds the offline map folder.
 */
package com.amap.api.maps;

public class MapsInitializer {
	/**
	 * Nothing in this stub reads the folder.
	 */
	public static String sdcardDir = "";
}
