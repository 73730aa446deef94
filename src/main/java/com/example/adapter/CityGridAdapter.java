/*
 * Binds a list of TimeModel items into grid cells, showing each item's getDeptime text. The cell
 * at index gets the pressed-cell color and every other cell gets the normal color. The caller owns
 * the list and the index. setIndex only stores the new value, so the grid repaints only after the
 * caller calls notifyDataSetChanged.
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

import java.util.ArrayList;

/**
 * 城际约租出发地、目的地站点网格，index 所在格高亮
 */
public class CityGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<TimeModel> lists;
	/**
	 * Position of the highlighted cell; any value outside 0..size-1 leaves every cell in the
	 * normal color.
	 */
	private int index;

	public CityGridAdapter(Context context, ArrayList<TimeModel> lists, int index) {
		this.context = context;
		this.lists = lists;
		this.index = index;
	}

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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_city, null);
			holder = new ViewHolder();
			holder.ll_city = (LinearLayout) convertView.findViewById(R.id.item_city_ll);
			holder.city = (TextView) convertView.findViewById(R.id.city);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.city.setText(lists.get(position).getDeptime());
		// Both branches set a background because a recycled cell keeps the color from its previous
		// position.
		if (position == index) {
			holder.ll_city.setBackgroundResource(R.color.cjkc_cell_p);
		} else {
			holder.ll_city.setBackgroundResource(R.color.cjkc_cell_n);
		}
		return convertView;
	}

	private static class ViewHolder {
		/** 站点名称*/
		public TextView city;
		/** 背景父控件*/
		public LinearLayout ll_city;
	}
}
