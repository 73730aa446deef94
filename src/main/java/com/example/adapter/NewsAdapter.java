/*
 * Lists service notices, showing each NewsModel's title and publish time in a fwgg_item row; the
 * body from getNewscontent is not drawn here. The caller's list is kept by reference, so notices
 * added to it appear after notifyDataSetChanged.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.NewsModel;
import com.example.newjowinway.R;

import java.util.ArrayList;

/**
 * 服务公告列表：标题与发布时间
 */
public class NewsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<NewsModel> list;

	public NewsAdapter(Context context, ArrayList<NewsModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when none is offered for reuse; both TextViews are found by id on
		// every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.fwgg_item, null);
		}
		NewsModel o = list.get(position);
		((TextView) convertView.findViewById(R.id.fwgg_title)).setText(o.getNewtitle());
		((TextView) convertView.findViewById(R.id.fwgg_time)).setText(o.getNewtime());
		return convertView;
	}
}
