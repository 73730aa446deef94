/*
 * Lists passengers with a check box per row and keeps the check state in mChecked, a Boolean list
 * indexed like the passenger list, so recycled rows show the right state. The three-argument
 * constructor pre-checks each row whose passenger id equals one in the given checked list. A click
 * on a row's image opens the passenger editor for that row. The icon value "h" hides the check
 * boxes.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.model.PassengerModel;
import com.example.newjowinway.EditPassenger;
import com.example.newjowinway.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择乘客
 * 
 */
public class ChoosePassAdapter extends BaseAdapter {
	HashMap<Integer, View> map = new HashMap<Integer, View>();
	private Context context;
	private List<PassengerModel> list;// 乘客集合

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String icon = "";

	/**
	 * One flag per passenger, sized from list in the constructor; rows added to list later have no
	 * flag, so get throws and the catch in getView leaves the rest of that row unbound.
	 */
	public List<Boolean> mChecked;

	List<PassengerModel> checkedList;

	public ChoosePassAdapter(Context context, List<PassengerModel> list) {
		this.context = context;
		this.list = list;
		mChecked = new ArrayList<Boolean>();
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false); // 初始化list都没有选中
		}
	}

	public ChoosePassAdapter(Context context, List<PassengerModel> list,
			List<PassengerModel> checkedList) {
		this.context = context;
		this.list = list;
		mChecked = new ArrayList<Boolean>();
		this.checkedList = checkedList;
		for (int i = 0; i < list.size(); i++) {
			mChecked.add(false); // 初始化list都没有选中
		}
		// Ids are compared with equals on the checked entry, so its id must not be null; duplicate
		// ids in list are all checked.
		for (int i = 0; i < checkedList.size(); i++) {
			String str = checkedList.get(i).getPassId();
			for (int j = 0; j < list.size(); j++) {
				if (str.equals(list.get(j).getPassId())) {
					mChecked.set(j, true);
				}
			}
		}
	}

	public String getIcon() {
		return icon;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final PassengerModel entity = list.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.choosepass_item, null);

			holder = new ViewHolder();
			holder.checkBox1 = (CheckBox) view.findViewById(R.id.checkBox1);
			holder.textView1 = (TextView) view.findViewById(R.id.textView1);
			holder.passid = (TextView) view.findViewById(R.id.passid);
			holder.imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			map.put(position, view);

			// Registered once per inflated view; it reads the row index from the tag at click
			// time, and getView updates that tag on each bind.
			holder.checkBox1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					CheckBox cb = (CheckBox) arg0;
					mChecked.set((Integer) cb.getTag(), cb.isChecked());// 行号取自当前绑定的行，复用的行不再记到原来那一行
				}
			});

			// Tested only when a view is first inflated, so icon must be set before the list is
			// shown; views created earlier keep their check box.
			if (icon.equals("h")) {
				holder.checkBox1.setVisibility(View.GONE);
			}

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		try {
			String passName = entity.getPassName();
			String passId = entity.getPassId();
			// Check state comes from mChecked rather than from the recycled view, and the tag is
			// rebound so the click listener writes to this row.
			holder.checkBox1.setChecked(mChecked.get(position));
			holder.checkBox1.setTag(position);
			holder.textView1.setText(passName);
			holder.passid.setText(passId);
			holder.imageView1.setOnClickListener(new EditListener(position));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private static class ViewHolder {
		public CheckBox checkBox1;
		public TextView textView1;
		public ImageView imageView1;
		public TextView passid;
	}

	/**
	 * Opens the passenger editor for one row. It passes the passenger as a Serializable extra.
	 */
	class EditListener implements View.OnClickListener {
		private int position;

		public EditListener(int position) {
			this.position = position;
		}

		public void onClick(View arg0) {
			Intent intent = new Intent(context, EditPassenger.class);
			intent.putExtra("passitem", list.get(position));
			intent.putExtra("icon", "ticket");
			context.startActivity(intent);
		}

	}

}
