/*
 * Handles taps on a calendar grid. When the tapped cell belongs to the month on display, the
 * listener invalidates the adapter and stores that cell's date in the activity's lastSelected
 * field.
 */
package com.example.widgets;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.example.adapter.CalendarAdapter;
import com.example.model.DateInfo;
import com.example.newjowinway.DzOrderFillActivity;

import java.util.ArrayList;

/**
 ** 日历中选择日期的单击事件
 */
public class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

	private ArrayList<DateInfo> selectList = new ArrayList<DateInfo>();
	private CalendarAdapter adapter = null;
	private DzOrderFillActivity activity = null;

	public OnItemClickListenerImpl(CalendarAdapter adapter,
			DzOrderFillActivity datePick) {
		this.adapter = adapter;
		this.activity = datePick;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

		// 只响应当前月份内的日期
		if (activity.currList.get(position).isThisMonth()) {
			// Cells from neighbouring months are ignored. Position indexes the activity's
			// currList, so that list must match the adapter's cells in length and order.
			adapter.notifyDataSetInvalidated();
			activity.lastSelected = activity.currList.get(position).getDate();
			Log.i("www", activity.currList.get(position).toString());
		}
	}
}
