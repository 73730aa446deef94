/*
 * Shows option strings for a filter popup. The chosen position gets orange text on the chosen
 * background, and all other rows get black2 text on white. Unlike the grid adapters, setIndex
 * repaints the list itself by calling notifyDataSetChanged.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.List;

/**
 * 筛选弹窗的选项列表，选中项高亮
 */
public class MyAdapterRight extends BaseAdapter {
	private Context context;
	private List<String> list;
	/**
	 * Starts at 0, so the first option appears chosen before any setIndex call.
	 */
	private int index = 0;

	public MyAdapterRight(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setIndex(int index) {
		this.index = index;
		notifyDataSetChanged();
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item2, null);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_paixu);
		tv.setText(list.get(position));
		// Text color and background are both set either way, so a recycled row never keeps the
		// highlight of its former position.
		boolean chosen = position == index;
		tv.setTextColor(context.getResources().getColor(chosen ? R.color.txt_orange : R.color.black2));
		convertView.findViewById(R.id.lv_layout).setBackgroundResource(chosen ? R.color.ticket_chosen : R.color.white);
		return convertView;
	}
}
