/*
 * Binds each order in the given list to a freshly inflated item_mine_order_dingzhi row. Count,
 * item and id come straight from the list passed in, which the adapter keeps by reference. getView
 * fills six text views and styles the status view from that order.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.OrderModel;
import com.example.newjowinway.R;

import java.util.List;

public class DzOrderListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, so the owner's changes appear once the adapter is told to refresh with
	 * notifyDataSetChanged.
	 */
	private List<OrderModel> lists;

	public DzOrderListAdapter(Context context, List<OrderModel> lists) {
		this.context = context;
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so an id names the same order only while the list
		// order is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderModel entity = lists.get(position);
		// convertView is replaced on every call, so each row costs an inflate and six lookups, but
		// no text or color from another row can carry over.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.item_mine_order_dingzhi, null);
		ViewHolder holder = new ViewHolder();
		// 起始站
		holder.start_station = (TextView) convertView
				.findViewById(R.id.mine_order_dz_item_tv_start_station);
		// 终点站
		holder.end_station = (TextView) convertView
				.findViewById(R.id.mine_order_dz_item_tv_end_station);
		// 出发时间
		holder.start_time = (TextView) convertView
				.findViewById(R.id.mine_order_dz_item_tv_start_time);
		// 日期
		holder.date = (TextView) convertView
				.findViewById(R.id.mine_order_dz_item_tv_date);
		// 班车号
		holder.bus_number = (TextView) convertView
				.findViewById(R.id.mine_order_dz_item_tv_tv_bus_number);
		// 订单状态
		holder.fg = (TextView) convertView.findViewById(R.id.mine_order_dz_fg);

		convertView.setTag(holder);
		holder.start_station.setText(entity.getStartStation());
		holder.end_station.setText(entity.getEndStation());
		holder.date.setText(entity.getDate());
		holder.bus_number.setText(entity.getTrainNumber());
		holder.fg.setText(entity.getFg());
		// An empty start time leaves the field blank instead of showing the "出发时间" (departure
		// time) prefix alone; any other value follows that prefix, so "08:30" becomes "出发时间08:30".
		if (entity.getStartTime().equals("")) {
			holder.start_time.setText("");
		} else {
			holder.start_time.setText("出发时间" + entity.getStartTime());
		}

		// Status text containing "已取消" (cancelled) gets the black2 background; other statuses keep
		// the layout's background, since rows are never reused here.
		if (entity.getFg().contains("已取消")) {
			holder.fg.setBackgroundColor(context.getResources().getColor(
					R.color.black2));
		}

		return convertView;
	}

	private static class ViewHolder {
		// 起始站
		public TextView start_station;
		// 终点站
		public TextView end_station;
		// 固定出发时间
		public TextView start_time;
		// 日期
		public TextView date;
		// 班车号
		public TextView bus_number;
		// 订单状态
		public TextView fg;
	}

}
