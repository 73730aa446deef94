/*
 * Fills a grid of departure times from CjkcPinTimeModel items. Each cell shows the time and a
 * seats-left label, and the cell at index is painted with the pressed color. Cells are reused
 * through a ViewHolder kept in the view's tag, so every call rebinds all three views.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.CjkcPinTimeModel;
import com.example.newjowinway.R;

import java.util.ArrayList;

/**
 * 城际拼车发车时间网格：时间与余票，index 所在格高亮（100 为不高亮）
 */
public class CjkcBookTimeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CjkcPinTimeModel> lists;
	/**
	 * The constructor does not set it, so it starts at 0 and the first cell is highlighted until
	 * setIndex is called; any value outside the list, such as 100, highlights nothing.
	 */
	private int index;

	public CjkcBookTimeAdapter(Context context, ArrayList<CjkcPinTimeModel> lists) {
		this.context = context;
		this.lists = lists;
	}

	/**
	 * Only stores the value; the caller must call notifyDataSetChanged for the grid to repaint.
	 */
	public void setIndex(int index) {
		this.index = index;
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
		CjkcPinTimeModel entity = lists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cjkc_book_time_adapter_item, null);
			holder = new ViewHolder();
			holder.ll_time = (LinearLayout) convertView.findViewById(R.id.cjkc_item_d_time_ll);
			holder.time = (TextView) convertView.findViewById(R.id.cjkc_item_d_time);
			holder.site = (TextView) convertView.findViewById(R.id.cjkc_item_d_site);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.time.setText(entity.getDeptime());
		holder.site.setText("余" + entity.getYp() + "座");
		if (position == index) {
			holder.ll_time.setBackgroundResource(R.color.cjkc_cell_p);
		} else {
			holder.ll_time.setBackgroundResource(R.color.cjkc_cell_n);
		}
		return convertView;
	}

	private static class ViewHolder {
		/** 时间*/
		public TextView time;
		/** 余票*/
		public TextView site;
		/** 背景父控件*/
		public LinearLayout ll_time;
	}
}
