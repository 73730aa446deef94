/*
 * Feeds a ListView with coupon rows, each a string map, and renders them through a recycled
 * ViewHolder. Each row is formatted by its cardTypeID: one type shows a fixed amount in 元 with its
 * usage range, and two others show a 折 discount labelled with a card name.
 */
package com.example.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.newjowinway.R;

import java.util.List;
import java.util.Map;

public class YouHuiAdapter extends BaseAdapter{

	private List<Map<String, String>> list;
	private Context context;
	private float price;

	public YouHuiAdapter(Context context,List<Map<String, String>> list,float price) {
		super();
		this.context = context;
		this.list = list;
		this.price = price;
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
		ViewHolder holder = null;
		// Each map must hold cardTypeID, since it is compared with equals and a missing key throws
		// NullPointerException.
		Map<String, String> modle = list.get(position);
		// Views are inflated and looked up only once; reused rows get their TextViews back from
		// the tag set below.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.yao_ticketorder_youhuijuan_item, null);
			holder = new ViewHolder();
			
			holder.yhj_discountParameter = (TextView) convertView.findViewById(R.id.yhj_discountParameter);
			holder.yhj_useInRange = (TextView) convertView.findViewById(R.id.yhj_useInRange);
			holder.youhui_cardTypeID = (TextView) convertView.findViewById(R.id.youhui_cardTypeID);
			holder.youhui_discountcardno = (TextView) convertView.findViewById(R.id.youhui_discountcardno);
			
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		String useInRange = modle.get("useInRange");
		String discountParameter = modle.get("discountParameter");
		String cardTypeID = modle.get("cardTypeID");
		// A type outside the three listed sets no text, so a reused row keeps whatever the earlier
		// row showed.
		if(cardTypeID.equals("0000")){
			holder.yhj_discountParameter.setText(discountParameter+"元");
			holder.yhj_useInRange.setText(useInRange);
		}else if(cardTypeID.equals("0001")){
			// The rate is scaled by ten for display, e.g. "0.8" becomes 8.0 and shows as "8.0折"; a
			// non-numeric value throws NumberFormatException.
			holder.yhj_discountParameter.setText(Float.parseFloat(discountParameter)*10+"折");
			holder.yhj_useInRange.setText("惠工卡");
		}else if(cardTypeID.equals("0002")){
			holder.yhj_discountParameter.setText(Float.parseFloat(discountParameter)*10+"折");
			holder.yhj_useInRange.setText("学生卡");
		}
		return convertView;
	}

	private static class ViewHolder {
		public TextView youhui_cardTypeID; //类型
		public TextView yhj_useInRange ;  //描述
		public TextView youhui_discountcardno ;//卡号
		public TextView yhj_discountParameter ;
	}

}
