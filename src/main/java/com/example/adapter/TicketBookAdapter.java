/*
 * Turns TicketBookModel entries into bus-schedule rows. Each row shows the trip number, departure
 * time, boarding and alighting stations, the discounted price with a ¥ sign, the full price struck
 * through and a ticket status. The status text is shown as given and colored by comparing it with
 * the literal 有票.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.TicketBookModel;
import com.example.newjowinway.R;

import java.util.List;

/**
 * 车次列表：车次、发车时间、上下车站、优惠价与全价、有无余票
 */
public class TicketBookAdapter extends BaseAdapter {
	private Context context;
	private List<TicketBookModel> list;

	public TicketBookAdapter(Context context, List<TicketBookModel> list) {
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
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.ticket_listview_item, null);
		TicketBookModel m = list.get(position);
		((TextView) convertView.findViewById(R.id.ticket_cc)).setText(m.getCc());
		((TextView) convertView.findViewById(R.id.ticket_starttime)).setText(m.getStart_time());
		((TextView) convertView.findViewById(R.id.ticket_startname)).setText(m.getStart());
		((TextView) convertView.findViewById(R.id.ticket_endname)).setText(m.getEnd());
		((TextView) convertView.findViewById(R.id.ticket_price)).setText("¥" + m.getTrue_price());
		TextView normal = (TextView) convertView.findViewById(R.id.ticket_normalpric);
		normal.setText(m.getPrice());
		// The strike-through flag is ORed into the existing paint flags so other flags stay set;
		// reapplying it on a recycled row changes nothing.
		normal.setPaintFlags(normal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		TextView yp = (TextView) convertView.findViewById(R.id.ticket_yp);
		yp.setText(m.getHasTicket());
		// Only the exact text 有票 is orange; any other status text is gray.
		yp.setTextColor(context.getResources().getColor(m.getHasTicket().equals("有票") ? R.color.txt_orange : R.color.txt_gray));
		return convertView;
	}
}
