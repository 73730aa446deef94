/*
 * Stand-in for AMap's place search (a map service, not rebuilt): looks the keyword up in a small
 * place table of its own, holding the places that the backend stand-in's seed lines use, and
 * answers on the main thread with rCode 0.
 */
package com.amap.api.services.poisearch;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiSearch {
	/** name, address, city, latitude, longitude */
	static final String[][] PLACES = {
			{ "李村", "李沧区京口路", "青岛", "36.1600", "120.4250" },
			{ "浮山后", "市北区福州北路", "青岛", "36.0960", "120.4100" },
			{ "五四广场", "市南区东海西路", "青岛", "36.0622", "120.3842" },
			{ "青岛火车站", "市南区泰安路", "青岛", "36.0647", "120.3128" },
			{ "台东", "市北区台东一路", "青岛", "36.0862", "120.3530" },
			{ "青岛北站", "李沧区静乐路", "青岛", "36.1720", "120.3810" },
			{ "城阳", "城阳区正阳路", "青岛", "36.3070", "120.3960" },
			{ "崂山区政府", "崂山区香港东路", "青岛", "36.1030", "120.4690" },
			{ "青岛大学", "市南区宁夏路", "青岛", "36.0720", "120.4250" },
			{ "青岛第二中学", "崂山区松岭路", "青岛", "36.1000", "120.4620" },
			{ "青岛第五十八中学", "崂山区劲松七路", "青岛", "36.1230", "120.4300" },
			{ "黄岛", "黄岛区长江中路", "青岛", "35.9600", "120.1900" } };

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);
	}

	public static class Query {
		private final String query, city;

		/** A keyword in a city; the category is not looked at. */
		public Query(String query, String category, String city) {
			this.query = query;
			this.city = city;
		}
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Places whose name or address holds the keyword, in the query's city when it names one. */
	public void searchPOIAsyn() {
		// The table is searched at once on the caller's thread and only the listener call is
		// posted, where AMap searches on a worker thread.
		final Query q = query;
		final ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		String key = q.query.trim();
		for (String[] p : PLACES)
			if (key.length() > 0 && (p[0].contains(key) || p[1].contains(key))
					&& (q.city.isEmpty() || q.city.startsWith(p[2])))
				found.add(new PoiItem(p[0], new LatLonPoint(Double.parseDouble(p[3]), Double
						.parseDouble(p[4])), p[1]));
		MAIN.post(new Runnable() {
			public void run() {
				listener.onPoiSearched(new PoiResult(found), 0);
			}
		});
	}
}
