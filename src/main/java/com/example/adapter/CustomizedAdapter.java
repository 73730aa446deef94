/*
 * Shows the user's booking rows with start, destination, price, time, a status label and a pay
 * button. The pay button only appears when linestate is "2". Its click opens one of two booking
 * screens depending on dz_style, passing the line id and, for the non-"dzgj" screen, also the
 * school id and the destination name. Each getView inflates a fresh row, so the listener and
 * visibility are set anew every time.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.CustomizedModel;
import com.example.newjowinway.DzTimeAndPlaceActivity;
import com.example.newjowinway.R;
import com.example.newjowinway.XcDzTimeAndPlaceActivity;

import java.util.List;

/**
 * 我的订座订单
 * 
 */
public class CustomizedAdapter extends BaseAdapter {

	private Context context;
	private List<CustomizedModel> lists;

	public CustomizedAdapter(Context context, List<CustomizedModel> lists) {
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
		final CustomizedModel entity = lists.get(position);
		final ViewHolder holder;
		View view = convertView;
		// convertView is replaced at once, so recycled views are never reused here.
		view = LayoutInflater.from(context).inflate(R.layout.yao_minewddz_item,
				null);

		holder = new ViewHolder();
		holder.start = (TextView) view.findViewById(R.id.yao_minewddz_tv_start);
		holder.end = (TextView) view
				.findViewById(R.id.yao_minewddz_tv_endstation);
		holder.price = (TextView) view
				.findViewById(R.id.yao_minewddz_tv_price);
		holder.time = (TextView) view.findViewById(R.id.yao_minewddz_tv_time);
		holder.type = (TextView) view.findViewById(R.id.yao_minewddz_tv_type);
		holder.pay = (TextView) view.findViewById(R.id.yao_minewddz_pay);

		view.setTag(holder);

		/** 判断是否需要支付 */
		if (entity.getLinestate().equals("2")) {
			holder.pay.setVisibility(View.VISIBLE);

			/** 支付 */
			holder.pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Any dz_style other than "dzgj", including an unknown one, goes to the second
					// screen; getDz_style must not be null.
					if (entity.getDz_style().equals("dzgj")) {
						Intent intent = new Intent(context,
								DzTimeAndPlaceActivity.class);
						intent.putExtra("id", entity.getLineid());
						intent.putExtra("dz", "dzgj");
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context,
								XcDzTimeAndPlaceActivity.class);
						intent.putExtra("id", entity.getLineid());
						intent.putExtra("dz", "dzxc");
						intent.putExtra("school_id", entity.getSchool_id());
						intent.putExtra("school_name", entity.getEndStation());
						context.startActivity(intent);
					}
				}
			});
		} else {
			holder.pay.setVisibility(View.GONE);
		}

		holder.start.setText(entity.getStartStation());
		holder.end.setText(entity.getEndStation());
		holder.price.setText(entity.getPrice());
		holder.time.setText(entity.getTime());

		/** 显示状态 */
		if ("1".equals(entity.getType())) {
			holder.type.setText("我的发起");
		} else if ("2".equals(entity.getType())) {
			holder.type.setText("已报名");
		} else {
			holder.type.setText("已报名");
		}

		return view;
	}

	private static class ViewHolder {
		/** 出发地 */
		public TextView start;
		/** 目的地 */
		public TextView end;
		/** 订座价格 */
		public TextView price;
		/** 订座日期 */
		public TextView time;
		/** 订座状态 */
		public TextView type;
		/** 支付 */
		public TextView pay;
	}

}
