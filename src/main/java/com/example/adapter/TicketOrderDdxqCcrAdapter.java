/*
 * Lists the passengers of a bus-ticket order, each given as a string map. A row shows the values
 * under the keys name, idCard and insStr, so the code that builds the maps must use exactly those
 * keys.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 汽车票订单详情：乘车人姓名、证件号与保险
 */
public class TicketOrderDdxqCcrAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Map<String, String>> list;

	public TicketOrderDdxqCcrAdapter(Context context, ArrayList<Map<String, String>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.order_tic_ddxq_item, null);
		}
		// All three TextViews are rebound on each call, so no text from a recycled row remains; an
		// absent key gives null, which the TextView shows as empty.
		Map<String, String> map = list.get(position);
		((TextView) convertView.findViewById(R.id.tic_order_ddxq_tv_ccr_name)).setText(map.get("name"));
		((TextView) convertView.findViewById(R.id.tic_order_ddxq_tv_ccr_id)).setText(map.get("idCard"));
		((TextView) convertView.findViewById(R.id.tic_order_ddxq_tv_ccr_ins)).setText(map.get("insStr"));
		return convertView;
	}
}
