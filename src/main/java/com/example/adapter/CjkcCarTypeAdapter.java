/*
 * Lists CjkcCarType entries in the car-type dialog, one row per entry with the type name and its
 * price text exactly as stored. The adapter reads the caller's list directly, so changes to that
 * list show after notifyDataSetChanged.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CjkcCarType;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 选择车型对话框列表：车型与价格
 */
public class CjkcCarTypeAdapter extends BaseAdapter {
	private Context context;
	private List<CjkcCarType> lists;

	public CjkcCarTypeAdapter(Context context, List<CjkcCarType> lists) {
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
		// No holder is kept, so both TextViews are looked up again on every call, even for a
		// recycled row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cjkc_car_type_listview_item, null);
		}
		CjkcCarType entity = lists.get(position);
		((TextView) convertView.findViewById(R.id.cjkc_cartype_carname)).setText(entity.getCarType());
		((TextView) convertView.findViewById(R.id.cjkc_cartype_carprice)).setText(entity.getCarTypePrice());
		return convertView;
	}
}
