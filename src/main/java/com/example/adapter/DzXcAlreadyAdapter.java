/*
 * Binds RouteDetailModel results of a school-bus search into item_dz_xc_result_already rows with
 * line name, start station, school and fare. The school goes into the view named end and comes
 * from getZdzmc, while getQdzmc fills start. XcDzAlreadyNoPlaceAdapter inflates the same layout,
 * so these four view ids serve both adapters.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.RouteDetailModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 校车--已开通线路（按起点与学校查到的）：线路名、起点站、学校、票价
 */
public class DzXcAlreadyAdapter extends BaseAdapter {
	private Context context;
	private List<RouteDetailModel> lists;

	public DzXcAlreadyAdapter(Context context, List<RouteDetailModel> lists) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		RouteDetailModel entity = lists.get(position);
		ViewHolder holder;
		// On first inflation the four TextViews are found once and parked in a ViewHolder tag;
		// later calls with a recycled row only read the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dz_xc_result_already, null);
			holder = new ViewHolder();
			holder.linename = (TextView) convertView.findViewById(R.id.item_dz_result_tv_linename);
			holder.start = (TextView) convertView.findViewById(R.id.item_dz_result_tv_start);
			holder.end = (TextView) convertView.findViewById(R.id.item_dz_result_tv_end);
			holder.price = (TextView) convertView.findViewById(R.id.item_dz_result_tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.linename.setText(entity.getLinename());
		holder.start.setText(entity.getQdzmc());
		holder.end.setText(entity.getZdzmc());
		// A fare of 8 is shown as ￥8.
		holder.price.setText("￥" + entity.getPrice());
		return convertView;
	}

	private static class ViewHolder {
		public TextView linename;
		public TextView start;
		public TextView end;
		public TextView price;
	}
}
