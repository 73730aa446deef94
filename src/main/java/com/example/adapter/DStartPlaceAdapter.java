/*
 * Lists boarding places with name, address, a time column and a check image marking the row at
 * pos. pos starts at 0, so the first row is marked until setPostion changes it. The time column
 * depends on time, which TimeUtils.getOKTime derives from the wanted time given to the constructor
 * or to setTime.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.PlaceModel;
import com.example.newjowinway.R;
import com.example.utils.TimeUtils;

import java.util.List;

/**
 * 定制时间--上车地点列表适配器
 * 
 */
public class DStartPlaceAdapter extends BaseAdapter {
	private Context context;
	private List<PlaceModel> lists;
	private int pos = 0;
	/**
	 * Left null by the two-argument constructor; setTime must run before rows are bound, or
	 * time.equals fails in getView.
	 */
	private String time;
	private String icon = "a";

	public DStartPlaceAdapter(Context context, List<PlaceModel> lists) {
		this.context = context;
		this.lists = lists;
	}

	public DStartPlaceAdapter(Context context, List<PlaceModel> lists,
			String wantTime) {
		this.context = context;
		this.lists = lists;
		time = TimeUtils.getOKTime(wantTime);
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

	public void setPostion(int i) {
		pos = i;
	}
	
	public void setTime(String i) {
		this.time = TimeUtils.getOKTime(i);
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final PlaceModel placeModel = lists.get(position);
		final ViewHolder holder;

		View view = convertView;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_d_place,
					null);
			holder = new ViewHolder();
			holder.place = (TextView) view
					.findViewById(R.id.item_d_place_tv_place);
			holder.time = (TextView) view.findViewById(R.id.item_d_place_tv_time);
			holder.iv = (ImageView) view.findViewById(R.id.item_d_place_iv);
			holder.address = (TextView) view.findViewById(R.id.item_d_place_tv_address);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.place.setText(placeModel.getPlace());
		holder.address.setText(placeModel.getAddress());
		// "00:00" shows each place's raw runtime; otherwise a runtime of "0" shows blank, and any
		// other runtime is passed with time to TimeUtils.getPreTime.
		if (time.equals("00:00")) {
			holder.time.setText(placeModel.getRuntime());
		} else {
			// getRuntime must not be null here.
			if (placeModel.getRuntime().equals("0")) {
				holder.time.setText("");
			} else {
				holder.time.setText(TimeUtils.getPreTime(time,
						placeModel.getRuntime()));
			}
		}
		
		// Both branches set the image, so a recycled row never keeps a stale check mark.
		if (position == pos) {
			holder.iv.setImageResource(R.drawable.bg_d_place_checkbox_p);
		} else {
			holder.iv.setImageResource(R.drawable.bg_d_place_checkbox_n);
		}

		return view;
	}

	private static class ViewHolder {
		public TextView place;
		public TextView time;
		public ImageView iv;
		public TextView address;
	}

}
