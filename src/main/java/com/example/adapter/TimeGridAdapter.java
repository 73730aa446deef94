/*
 * Lays out departure times as grid cells, with one cell highlighted, where the first is
 * highlighted by default. type picks the mode: 0 shows at most four cells, the fourth reading
 * "更多时间" (more times) when at least four times exist; 1 shows every time. setPostion and setType
 * only store values, so the grid changes after it rebinds.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.TimeModel;
import com.example.newjowinway.R;
import com.example.utils.TimeUtils;

import java.util.List;

public class TimeGridAdapter extends BaseAdapter {

	private Context context;
	private List<TimeModel> lists;
	/**
	 * Index of the highlighted cell; starting at 0 highlights the first cell until setPostion
	 * changes it.
	 */
	private int postion = 0;
	private int type = 0;

	public TimeGridAdapter(Context context, List<TimeModel> lists) {
		this.context = context;
		this.lists = lists;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		// Example: with 6 times, type 0 gives 4 cells and type 1 gives 6; with 3 times both give
		// 3.
		int count = -1;
		if (type == 0) {
			if (lists.size() <= 4) {
				count = lists.size();
			} else {
				count = 4;
			}
		} else if (type == 1) {
			count = lists.size();
		}
		return count;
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
		TimeModel entity = lists.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_d_time, null);
			holder = new ViewHolder();
			// 时间
			holder.time = (TextView) convertView
					.findViewById(R.id.item_d_time);
			holder.ll_time = (LinearLayout) convertView
					.findViewById(R.id.item_d_time_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every bind sets one of the two backgrounds, so a recycled cell never keeps a stale
		// highlight.
		if (position == postion) {
			holder.ll_time.setBackgroundResource(R.drawable.bg_dtime_biue);
		} else {
			holder.ll_time.setBackgroundResource(R.drawable.bg_dtime_gray);
		}

		// 如果是点击查询
		if (type == 0) {
			// With four or more times the cell at position 3 reads "更多时间" and that time itself is
			// not shown, even when exactly four exist. Example: 6 times give formatted times in
			// cells 0 to 2 and "更多时间" in cell 3; 3 times fill all three cells with times.
			if (lists.size() < 4) {
				holder.time.setText(TimeUtils.getOKTime(entity.getDeptime()));
			} else {
				if (position == 3) {
					holder.time.setText("更多时间");
				} else {
					holder.time.setText(TimeUtils.getOKTime(entity.getDeptime()));
				}
			}
		}
		// 如果是更多时间
		else if (type == 1) {
			holder.time.setText(TimeUtils.getOKTime(entity.getDeptime()));
		}

		return convertView;
	}

	private static class ViewHolder {
		/** 时间*/
		public TextView time;
		/** 背景父控件*/
		public LinearLayout ll_time;
	}

	/**
	 * Stores the index only; the highlight moves once cells are bound again, for example after
	 * notifyDataSetChanged.
	 */
	public void setPostion(int pos) {
		postion = pos;
	}

}
