/*
 * Runs a place search in the current city on every text change and lists the hits. A tapped hit
 * goes back to the caller with result code 3. The two static helpers are shared with
 * KeywordSearchActivity. showPlaces returns the same list it displays, so poiList keeps row
 * positions in step with the items.
 */
package com.example.newjowinway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.utils.Myshared;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 地点选择：输入关键字查找地点，选中一个后以结果码 3 返回名称、经纬度与地址
 */
public class GetMapActivity extends FinalActivity implements TextWatcher,
		PoiSearch.OnPoiSearchListener {
	@ViewInject(id = R.id.et_get_in)
	private EditText et_get_in;
	@ViewInject(id = R.id.geofence_list)
	private ListView geofence_list;

	/**
	 * Replaced on each successful search; until the first one it is empty and no rows exist to
	 * tap.
	 */
	private List<PoiItem> poiList = new ArrayList<PoiItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_get_map);
		et_get_in.addTextChangedListener(this);
		geofence_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiItem item = poiList.get(position);
				Intent intent = new Intent();
				intent.putExtra("name", item.getTitle());
				// Latitude and longitude are sent as decimal strings built by concatenation, so
				// the caller has to parse them back.
				intent.putExtra("lat", item.getLatLonPoint().getLatitude() + "");
				intent.putExtra("lng", item.getLatLonPoint().getLongitude() + "");
				intent.putExtra("address", item.getSnippet());
				setResult(3, intent);
				finish();
			}
		});
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Searches on every keystroke; results come back asynchronously and whichever response
		// lands last decides what is shown.
		searchPlaces(this, s.toString(), this);
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Any nonzero rCode leaves the previous list and poiList untouched.
		if (rCode == 0)
			poiList = showPlaces(geofence_list, result);
	}

	/** 在当前城市中查找地点（KeywordSearchActivity 同用） */
	static void searchPlaces(Context context, String keyword, PoiSearch.OnPoiSearchListener listener) {
		// Reads the city that MainActivity stores; with no saved value the city filter is the
		// empty string.
		String city = new Myshared(context).getString("city", "");
		// The keyword is the query, the category is left empty, and the search is limited to the
		// stored city.
		PoiSearch search = new PoiSearch(context, new PoiSearch.Query(keyword, "", city));
		search.setOnPoiSearchListener(listener);
		search.searchPOIAsyn();
	}

	/** 在列表中显示查到的地点（名称与地址），返回这些地点 */
	static List<PoiItem> showPlaces(ListView list, PoiResult result) {
		// One row per hit holding the title and the snippet, in result order, so row i matches
		// element i of the returned list.
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (PoiItem item : result.getPois()) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", item.getTitle());
			row.put("address", item.getSnippet());
			rows.add(row);
		}
		list.setAdapter(new SimpleAdapter(list.getContext(), rows, R.layout.item_list, new String[] {
				"name", "address" }, new int[] { R.id.item_list_tv_name, R.id.item_list_tv_address }));
		return result.getPois();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
