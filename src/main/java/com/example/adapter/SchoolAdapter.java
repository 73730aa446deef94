/*
 * Shows school search results as one-line rows, writing each SchoolModel's getSchool_name into the
 * item_list layout. getItem gives back the SchoolModel at that position, and getItemId is just the
 * position, so ids shift if the list changes.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.SchoolModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 学校查询结果列表
 */
public class SchoolAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolModel> lists;

	public SchoolAdapter(Context context, List<SchoolModel> lists) {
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
		SchoolModel entity = lists.get(position);
		ViewHolder holder;
		// The name TextView is looked up once per inflated row and kept in a ViewHolder tag for
		// reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_list_tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(entity.getSchool_name());
		return convertView;
	}

	private static class ViewHolder {
		public TextView name;
	}
}
