/*
 * Lists passengers with name and ID number and, when icon is 0, lets the user delete one after a
 * confirmation dialog. The running total lives in the text of totalPriceTextView: a deletion
 * parses that text, subtracts the removed passenger's price, removes the entry, refreshes the
 * adapter and writes the result back. After each confirmed deletion listView is handed to
 * StringUtil.setListViewHeight. setTotalPriceTextView must be called before any deletion is
 * confirmed.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.R;
import com.example.utils.StringUtil;
import com.example.widgets.AlertDialog;

import java.util.List;

public class PassengerAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public and shared with the caller; deletions remove entries from this same list.
	 */
	public List<PassengerModel> list;
	/**
	 * 0, the default, shows the delete button. Any other value hides it with its word.
	 */
	private int icon;
	/**
	 * Only reached through getPrice and setPrice; the delete path subtracts each passenger's own
	 * price instead.
	 */
	private float price;
	/**
	 * Overwritten with the recomputed total on each deletion that does not clear the list; the
	 * parsed text of totalPriceTextView, not this field, is where each subtraction starts.
	 */
	private float totalPrice;
	private TextView totalPriceTextView;
	/**
	 * Null unless the three-argument constructor was used; passed to StringUtil.setListViewHeight
	 * after each confirmed deletion.
	 */
	private ListView listView;

	public PassengerAdapter() {
	}

	public PassengerAdapter(Context context,
			List<PassengerModel> list) {
		this.context = context;
		this.list = list;
	}

	public PassengerAdapter(Context context,
			List<PassengerModel> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public TextView getTotalPriceTextView() {
		return totalPriceTextView;
	}

	public void setTotalPriceTextView(TextView totalPriceTextView) {
		this.totalPriceTextView = totalPriceTextView;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(float totalPrice) {
		this.totalPrice = totalPrice;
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
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Captured at bind time for the listeners below; each removal calls notifyDataSetChanged,
		// which rebinds rows so later clicks see updated positions.
		final int index = position;
		final PassengerModel o = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.ticket_passenger, null);
			holder = new ViewHolder();
			// 删除
			holder.delet = (ImageView) convertView.findViewById(R.id.delet);
			// 姓名
			holder.passenger_name = (TextView) convertView
					.findViewById(R.id.passenger_name);
			// 身份证
			holder.passenger_id = (TextView) convertView
					.findViewById(R.id.passenger_id);
			// 旅客类型
			holder.passenger_dis = (TextView) convertView
					.findViewById(R.id.passenger_dis);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			String name = o.getPassName();
			String pasid = o.getPassId();

			holder.passenger_name.setText(name);
			holder.passenger_id.setText(pasid);

			// With icon 0 the delete icon gets a confirm-then-delete listener; with any other
			// value the icon's parent view is set to GONE.
			if (icon == 0) {
				holder.delet.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						new AlertDialog(context).builder().setTitle("提示")
								.setMsg("确定删除该乘客信息？")
								.setPositiveButton("确定", new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										// Removing a type 1 passenger when no other type 1 remains
										// clears every passenger, whatever their type, and blanks
										// the total. Example: types [1, 2] and deleting the type 1
										// row empties the list.
										if (list.get(index).getType() == 1) {
											if (hasMoreThanOneAdult() == false) {
												list.clear();
												notifyDataSetChanged();
												totalPriceTextView.setText("");
											} else {
												// Starts from the displayed total, so that text must
												// parse as a float. Example: total "90.0" and a
												// removed price of 30 give totalPrice 60.0, shown as
												// "60.0".
												float nowPrice = Float
														.parseFloat(totalPriceTextView
																.getText()
																.toString());
												totalPrice = nowPrice
														- list.get(index)
																.getPrice();
												list.remove(index);
												notifyDataSetChanged();
												totalPriceTextView
														.setText(String
																.valueOf(totalPrice));
											}
										} else {
											// Passengers of any type other than 1 are removed
											// singly with the same subtraction, whoever else
											// remains.
											float nowPrice = Float
													.parseFloat(totalPriceTextView
															.getText()
															.toString());
											totalPrice = nowPrice
													- list.get(index).getPrice();
											list.remove(index);
											notifyDataSetChanged();
											totalPriceTextView.setText(String
													.valueOf(totalPrice));
										}
										// Runs after every confirmed branch, including the one
										// that empties the list.
										StringUtil.setListViewHeight(listView,
												context);

									}
								})
								.setNegativeButton("取消", new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

									}
								}).show();
					}
				});
			} else {
				((View) holder.delet.getParent()).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// An exception while binding text or the listener is printed and the row is still
			// returned; the dialog's click code runs later, outside this try.
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {
		// 删除乘客
		public ImageView delet;
		// 姓名
		public TextView passenger_name;
		// 身份证
		public TextView passenger_id;
		// 是否是儿童
		public TextView passenger_dis;
	}

	// 是否有不止一名成人
	private boolean hasMoreThanOneAdult() {
		// Counts type 1 entries and reports whether there are at least two. Example: [1, 2, 1]
		// reaches a count of 2 at the third entry and returns true; [1, 2] and an empty list
		// return false.
		int temp;
		int count = 0;
		boolean flag = false;
		for (int i = 0; i < list.size(); i++) {
			temp = list.get(i).getType();
			if (temp == 1) {
				count++;
			}
			if (count > 1) {
				flag = true;
			}
		}
		return flag;
	}
}
