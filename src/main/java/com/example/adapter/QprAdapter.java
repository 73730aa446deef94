/*
 * Shows saved passengers as single-choice rows, each with a radio button, name, ID number and an
 * edit icon. Selection lives in the states map, keyed by row position as a string, not in the
 * recycled views: a radio click clears every stored key, records the clicked row and refreshes,
 * and getView then sets each button from the map. The edit icon opens EditPassenger with the
 * passenger and the icon string as extras, so setIcon needs a non-null value before any edit tap.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.util.HashMap;
import java.util.List;

public class QprAdapter extends BaseAdapter {

	private Context context;
	private List<PassengerModel> list;
	// RadioButton是否选中
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Sent to EditPassenger as the "icon" extra and compared with "xc" in EditListener, so it must
	 * not be null when an edit icon is tapped.
	 */
	private String icon;

	public QprAdapter(Context context, List<PassengerModel> list) {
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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		PassengerModel o = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.chooseqpr_item, null);
			holder = new ViewHolder();
			holder.edit = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.qpr_name = (TextView) convertView.findViewById(R.id.qprname);
			holder.qpr_id = (TextView) convertView.findViewById(R.id.qprid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Looked up on every bind instead of being kept in the tag, so the holder's radio field
		// always points at this row's button.
		final RadioButton radioBut = (RadioButton) convertView
				.findViewById(R.id.radioButton);
		holder.radio = radioBut;
		
		try {
			String name = o.getPassName();
			String pasid = o.getPassId();

			holder.radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 重置，确保最多只有一项被选中
					for (String key : states.keySet()) {
						// Only keys already stored are cleared; since getView stores a key for
						// every row it binds, each row bound so far is covered.
						states.put(key, false);
					}
					// Stores the button's state after the click, leaving the tapped row as the
					// only true entry. Example: rows 0 to 2 bound and row 1 tapped gives {0=false,
					// 1=true, 2=false}.
					states.put(String.valueOf(position), radioBut.isChecked());
					// The refresh rebinds rows so the buttons of rows just cleared in the map show
					// unchecked.
					QprAdapter.this.notifyDataSetChanged();
				}
			});

			boolean res = false;
			// A missing key counts as unchecked and is stored as false so the reset loop reaches
			// it; keys follow positions, so if the list is reordered a stored choice stays with
			// the index, not the passenger.
			if (states.get(String.valueOf(position)) == null
					|| states.get(String.valueOf(position)) == false) {
				res = false;
				states.put(String.valueOf(position), false);

			} else
				res = true;

			holder.radio.setChecked(res);

			holder.qpr_name.setText(name);
			holder.qpr_id.setText(pasid);
			// A new EditListener per bind carries this row's position, so a recycled icon opens
			// the passenger now shown in it.
			holder.edit.setOnClickListener(new EditListener(position));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class EditListener implements View.OnClickListener {
		private int position;

		public EditListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View arg0) {
			if (icon.equals("xc")) {
				// The passenger at the bound position travels under "passitem" and the icon string
				// under "icon".
				Intent intent = new Intent(context, EditPassenger.class);
				intent.putExtra("passitem", list.get(position));
				intent.putExtra("icon", icon);
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, EditPassenger.class);
				intent.putExtra("passitem", list.get(position));
				intent.putExtra("icon", icon);
				context.startActivity(intent);
			}
		}
	}

	private static class ViewHolder {
		// 编辑
		public ImageView edit;
		// 名字
		public TextView qpr_name;
		// 身份证
		public TextView qpr_id;
		// 选中
		public RadioButton radio;
	}

}
