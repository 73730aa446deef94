/*
 * Shows long-distance order rows: start and end stations, departure time behind a label prefix,
 * date, trip number and the order status text. A new row view is inflated on every getView call,
 * so no state carries over between rows.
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

/**
 * 长途order
 * 
 */
public class CtOrderListAdapter extends BaseAdapter {

	private Context context;
	private List<OrderModel> lists;

	public CtOrderListAdapter(Context context, List<OrderModel> lists) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final OrderModel entity = lists.get(position);

		// The holder is built and read back through the tag within the same call; convertView is
		// never used.
		final ViewHolder holder = new ViewHolder();
		final View view = LayoutInflater.from(context).inflate(
				R.layout.item_mine_order_changtu, null);
		holder.start_station = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_start_station);
		holder.end_station = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_end_station);
		holder.start_time = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_start_time);
		holder.end_time = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_end_time);
		holder.date = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_date);
		holder.bus_number = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_bus_number);
		holder.fgCancel = (TextView) view.findViewById(R.id.mine_order_ct_item_tv_show_canceled);
		
		view.setTag(holder);

		ViewHolder holder1 = (ViewHolder) view.getTag();
		
		holder1.start_station.setText(entity.getStartStation());
		holder1.end_station.setText(entity.getEndStation());
		// The departure label is a fixed prefix joined straight to the time string, with no
		// separator.
		holder1.start_time.setText("出发时间" + entity.getStartTime());
		// Arrival time is always hidden in this list.
		holder1.end_time.setVisibility(View.GONE);
		holder1.date.setText(entity.getDate());
		holder1.bus_number.setText(entity.getTrainNumber());
		// getFg must not be null. Cancelled orders get a darker status background; because each
		// view is new, other rows keep the layout's default background without an explicit reset.
		if (entity.getFg().contains("已取消")) {
			holder1.fgCancel.setBackgroundColor(context.getResources().getColor(R.color.black2));
		}
		holder1.fgCancel.setText(entity.getFg());

		return view;
	}

	private static class ViewHolder {

		/** 出发地 */
		public TextView start_station;
		/** 出发时间 */
		public TextView start_time;
		/** 目的地 */
		public TextView end_station;
		/** 到达时间 */
		public TextView end_time;
		/** 日期 */
		public TextView date;
		/** 班次 */
		public TextView bus_number;
		/** 价格 */
		public TextView price;
		/** 订单状态 */
		public TextView fgCancel;
	}

}
