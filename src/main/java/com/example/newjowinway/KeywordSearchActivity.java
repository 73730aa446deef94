/*
 * Searches places only when the search button is pressed, then lists the hits through
 * GetMapActivity's shared helpers. A tapped hit is returned with result code 5. The search and
 * display code is the same as in GetMapActivity; only the trigger and the returned extra differ.
 */
package com.example.newjowinway;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 上客地点搜索：输入地址关键字查找地点，选中一个后以结果码 5 返回 "address"
 */
public class KeywordSearchActivity extends FinalActivity implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener {
	@ViewInject(id = R.id.destination_back)
	private TextView destination_back;
	@ViewInject(id = R.id.destination_edittext)
	private EditText destination_edittext;
	@ViewInject(id = R.id.destination_search)
	private TextView destination_search;
	@ViewInject(id = R.id.recommend_list)
	private ListView recommend_list;

	/**
	 * Holds the hits of the latest successful search in display order, so a tapped row index picks
	 * the matching item.
	 */
	private List<PoiItem> poiList = new ArrayList<PoiItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_keyword_search);
		destination_back.setOnClickListener(this);
		destination_search.setOnClickListener(this);
		recommend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PoiItem item = poiList.get(position);
				Intent intent = new Intent();
				// Snippet then title with nothing between them: snippet "Road A" and title "Gate
				// 2" give "Road AGate 2".
				intent.putExtra("address", item.getSnippet() + item.getTitle());
				setResult(5, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.destination_back:
			finish();
			break;
		case R.id.destination_search:
			// The keyword is sent as typed, with no trimming, and empty text is still searched.
			GetMapActivity.searchPlaces(this, destination_edittext.getText().toString(), this);
			break;
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Failed searches keep the previous results visible.
		if (rCode == 0)
			poiList = GetMapActivity.showPlaces(recommend_list, result);
	}
}
