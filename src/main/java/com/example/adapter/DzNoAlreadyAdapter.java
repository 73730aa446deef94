/*
 * Lists signed-up routes with meeting point, destination and a count of sign-ups, highlighting the
 * row at postion with orange text and a pressed thumb image. postion starts at -1, so no row is
 * highlighted until setpostion is called and the rows are bound again.
 */
package com.example.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.RouteDetailModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 定制--发布已报名
 * 
 */
public class DzNoAlreadyAdapter extends BaseAdapter {

	private Context context;
	private List<RouteDetailModel> lists;
	private int postion = -1;

	public DzNoAlreadyAdapter(Context context, List<RouteDetailModel> lists) {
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

	@SuppressLint("ResourceAsColor")
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RouteDetailModel entity = lists.get(position);
		final ViewHolder holder;
		View view = convertView;
		if (convertView == null) {
			// Uses the same row layout as DzNoNoPlaceAdapter.
			view = LayoutInflater.from(context).inflate(
					R.layout.item_dz_result_no, null);
			holder = new ViewHolder();
			holder.start = (TextView) view
					.findViewById(R.id.item_dz_result_no_tv_start);
			holder.end = (TextView) view
					.findViewById(R.id.item_dz_result_no_tv_end);
			holder.person = (TextView) view
					.findViewById(R.id.item_dz_result_no_tv_person);
			holder.iv = (ImageView) view
					.findViewById(R.id.item_dz_result_no_iv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.start.setText(entity.getQdzmc());
		holder.end.setText(entity.getZdzmc());

		// Both branches set colour and image, so a recycled row loses an earlier highlight.
		if (position == postion) {
			holder.person.setTextColor(context.getResources().getColor(
					R.color.txt_orange));
			holder.iv.setImageResource(R.drawable.dz_result_thumb_p);
		} else {
			holder.person.setTextColor(context.getResources().getColor(
					R.color.txt_gray));
			holder.iv.setImageResource(R.drawable.dz_result_thumb_n);
		}

		// Only the literal string "null" maps to a count of 0; any other value, including an empty
		// string, is shown as is before the suffix.
		if("null".equals(entity.getYzmseats()) ){
			holder.person.setText("0人报名开通");
		}else{
			holder.person.setText(entity.getYzmseats() + "人报名开通");
		}

		return view;
	}

	/**
	 * Only stores the index; the highlight shows once the list binds its rows again.
	 */
	public void setpostion(int position) {
		postion = position;
	}

	private static class ViewHolder {
		/** 集合点 */
		public TextView start;
		/** 目的地 */
		public TextView end;
		/** 已报名人数 */
		public TextView person;
		/** 选中标志 */
		public ImageView iv;
	}
}
