/*
 * Lists discount entries, one row per MineDiscount, showing price, type, date range and status
 * text. getView inflates a new personal_discount_list_item row on every call and chooses the row's
 * background from the status text alone.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.model.MineDiscount;
import com.example.newjowinway.R;

import java.util.List;

public class MainDiscountAdapter extends BaseAdapter {

	private Context context;
	private List<MineDiscount> list;

	/**
	 * Leaves context and list null and no setter fills them, so only the two-argument constructor
	 * gives an adapter that can report a count or build rows.
	 */
	public MainDiscountAdapter() {
	}

	public MainDiscountAdapter(Context context,
			List<MineDiscount> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position serves as the row id.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final MineDiscount o = list.get(position);
		// convertView is replaced unconditionally, so nothing from a previously shown entry can
		// leak into this row.
		convertView = LayoutInflater.from(context).inflate(
				R.layout.personal_discount_list_item, null);
		ViewHolder holder = new ViewHolder();
		// 价格
		holder.personal_discount_price = (TextView) convertView
				.findViewById(R.id.personal_discount_price);
		// 介绍
		holder.personal_discount_dis = (TextView) convertView
				.findViewById(R.id.personal_discount_dis);
		// 日期
		holder.personal_discount_time = (TextView) convertView
				.findViewById(R.id.personal_discount_time);

		holder.personal_discount_status = (TextView) convertView
				.findViewById(R.id.personal_discount_status);
		
		holder.discount_back = (LinearLayout) convertView
				.findViewById(R.id.discount_back);
		convertView.setTag(holder);
		holder.personal_discount_price.setText(o.getHongBaoPrice());
		holder.personal_discount_dis.setText(o.getHongBaoType());
		holder.personal_discount_time.setText(o.getHongBaoRiQiFanWei());

		holder.personal_discount_status.setText(o.getHongBaoStatus());
		// Only an exact status of "已使用" (used) selects the youhui2 background; every other status,
		// including text that merely contains it, selects youhui1. Example: "已使用" gives youhui2,
		// "未使用" gives youhui1.
		if (o.getHongBaoStatus().equals("已使用")) {
			holder.discount_back.setBackgroundResource(R.drawable.youhui2);
		} else {
			holder.discount_back.setBackgroundResource(R.drawable.youhui1);
		}
		return convertView;
	}

	private static class ViewHolder {
		// 优惠金额
		public TextView personal_discount_price;
		// 优惠说明
		public TextView personal_discount_dis;
		// 优惠时间
		public TextView personal_discount_time;
		// 优惠是否使用
		public TextView personal_discount_status;
		// 优惠布局
		public LinearLayout discount_back;

	}

}
