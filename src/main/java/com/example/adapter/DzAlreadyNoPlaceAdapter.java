/*
 * Binds RouteModel entries, the routes listed before any start or end is chosen, into the same
 * item_dz_result_already rows that DzAlreadyAdapter uses. It reads getStart, getEnd and getPrice
 * instead of the station-name fields. Each row keeps its TextViews in a ViewHolder tag, so
 * recycled rows skip findViewById.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.RouteModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 定制--已开通线路（未选起终点）：起点站、终点站、票价
 */
public class DzAlreadyNoPlaceAdapter extends BaseAdapter {
	private Context context;
	private List<RouteModel> lists;

	public DzAlreadyNoPlaceAdapter(Context context, List<RouteModel> lists) {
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
		RouteModel entity = lists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dz_result_already, null);
			holder = new ViewHolder();
			holder.start = (TextView) convertView.findViewById(R.id.item_dz_result_tv_start);
			holder.end = (TextView) convertView.findViewById(R.id.item_dz_result_tv_end);
			holder.price = (TextView) convertView.findViewById(R.id.item_dz_result_tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each call, since a recycled row still holds the text of the route
		// it last showed.
		holder.start.setText(entity.getStart());
		holder.end.setText(entity.getEnd());
		// A price of 30 becomes ￥30, prefixed with the fullwidth yen sign.
		holder.price.setText("￥" + entity.getPrice());
		return convertView;
	}

	private static class ViewHolder {
		public TextView start;
		public TextView end;
		public TextView price;
	}
}
