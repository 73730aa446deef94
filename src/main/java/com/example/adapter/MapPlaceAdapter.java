/*
 * Lists the stations of a route on the map page, one text row per PlaceModel showing only its name
 * from getPlace. getItem returns the PlaceModel itself, so a click handler can cast it to reach
 * the runtime, coordinates and address.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.PlaceModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 线路地图页的站点列表
 */
public class MapPlaceAdapter extends BaseAdapter {
	private Context context;
	private List<PlaceModel> lists;

	public MapPlaceAdapter(Context context, List<PlaceModel> lists) {
		this.context = context;
		this.lists = lists;
	}

	public int getCount() {
		return lists.size();
	}

	public Object getItem(int position) {
		return lists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PlaceModel entity = lists.get(position);
		ViewHolder holder;
		// The single TextView is cached in a ViewHolder tag so recycled rows skip the id lookup.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.d_item_map_place, null);
			holder = new ViewHolder();
			holder.place = (TextView) convertView.findViewById(R.id.d_item_map_place_place);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.place.setText(entity.getPlace());
		return convertView;
	}

	private static class ViewHolder {
		public TextView place;
	}
}
