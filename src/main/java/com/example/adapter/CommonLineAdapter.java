/*
 * Shows recently searched routes as single text rows, joining start and end with a double em dash:
 * start A and end B give A——B. A recycled row is reused when offered, and its text is rewritten
 * every time.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CommonLineModel;
import com.example.newjowinway.R;

import java.util.ArrayList;

/**
 * 最近查询的线路：出发城市——到达城市
 */
public class CommonLineAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommonLineModel> list;

	public CommonLineAdapter(Context context, ArrayList<CommonLineModel> list) {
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
		// Inflate only when no recycled row is offered; the TextView is then found by id on each
		// call.
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_common_line, null);
		CommonLineModel m = list.get(position);
		((TextView) convertView.findViewById(R.id.item_common_line_tv)).setText(m.getStart() + "——" + m.getEnd());
		return convertView;
	}
}
