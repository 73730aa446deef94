/*
 * Lists school routes as rows with start, end, line name and a signup count, using the same
 * item_dz_xc_result_no layout and view ids as DzXcNoAlreadyAdapter. One index set through
 * setpostion is drawn highlighted and every other row plain. Rows are recycled, with a ViewHolder
 * kept as the view's tag, and every field is rebound on each call.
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

import com.example.model.SchoolRouteModel;
import com.example.newjowinway.R;

import java.util.List;

public class XcDzNoNoPlaceAdapter extends BaseAdapter {

	private Context context;
	private List<SchoolRouteModel> lists;
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int postion = -1;

	public XcDzNoNoPlaceAdapter(Context context, List<SchoolRouteModel> lists) {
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SchoolRouteModel entity = lists.get(position);
		ViewHolder holder;
		// Inflation and the five lookups happen only for a new view; a recycled one gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_dz_xc_result_no, null);
			holder = new ViewHolder();
			// 起始站
			holder.start = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_start);
			// 终点站
			holder.end = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_end);
			// 名额
			holder.person = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_person);
			// 点赞
			holder.iv = (ImageView) convertView
					.findViewById(R.id.item_dz_result_no_iv);
			// 线路名
			holder.linename = (TextView) convertView
					.findViewById(R.id.item_dz_result_no_tv_linename);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.start.setText(entity.getStart());
		holder.end.setText(entity.getEnd());
		holder.linename.setText(entity.getLinename());
		// Color and thumb image are set in both branches so a recycled row keeps no earlier
		// highlight. Example: setpostion(0) makes row 0 orange with dz_result_thumb_p and every
		// other row gray with dz_result_thumb_n.
		if (position == postion) {
			holder.person.setTextColor(context.getResources().getColor(
					R.color.txt_orange));
			holder.iv.setImageResource(R.drawable.dz_result_thumb_p);
		} else {
			holder.person.setTextColor(context.getResources().getColor(
					R.color.txt_gray));
			holder.iv.setImageResource(R.drawable.dz_result_thumb_n);
		}
		// The literal text "null" is shown as "0人报名开通"; a count such as "5" shows as "5人报名开通".
		if ("null".equals(entity.getPersons())) {
			holder.person.setText("0人报名开通");
		} else {
			holder.person.setText(entity.getPersons() + "人报名开通");
		}

		return convertView;
	}

	private static class ViewHolder {
		public TextView start;
		public TextView end;
		public TextView person;
		public ImageView iv;
		public TextView linename;
	}

	/**
	 * Only records the index; rows show the change once rebound.
	 */
	public void setpostion(int pos) {
		postion = pos;
	}

}
