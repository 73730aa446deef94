/*
 * Fills a month grid of day cells from a list of DateInfo, one cell per entry. Each cell first
 * gets a base look from its own entry: outside the shown month, today, workday or not. Any entry
 * whose date matches one in the selected list is then repainted over that base look. Today's label
 * only appears after setDate has given the displayed year and month, because both start at -1 and
 * are compared with the year and month read once in the constructor.
 */
package com.example.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.model.DateInfo;
import com.example.newjowinway.DzOrderFillActivity;
import com.example.newjowinway.R;
import com.example.utils.DataUtils;
import com.example.utils.TimeUtils;

import java.util.List;

public class CalendarAdapter extends BaseAdapter{

    private List<DateInfo> list = null;
    /**
     * Dates to mark as chosen, matched on day, month and year; null or empty means nothing is
     * marked.
     */
    private List<DateInfo> mylist = null;
    private Context context = null;
    private int selectedPosition = -1;
    private int year = -1;
    private int month = -1;
    private int thisYear = -1;
    private int thisMonth = -1;

    DzOrderFillActivity activity;


    public CalendarAdapter(DzOrderFillActivity activity,List<DateInfo> list){
        context = activity;
        this.list = list;
        this.activity = activity;
        // Read once here; getView compares these with year and month to decide whether the today
        // flag applies to the grid being shown.
        thisYear = TimeUtils.getCurrentYear();
        thisMonth = TimeUtils.getCurrentMonth();

    }

    public List<DateInfo> getList() {
        return list;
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
    public void setSelectedList(List<DateInfo> list){
        this.mylist = list;
    }
    /**设置显示的年月*/
    public void setDate(int year, int month){
        this.year = year;
        this.month = month;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DateInfo model = list.get(position);
        ViewHolder vHolder;
        if( convertView==null){
            vHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item,
                    null);
            vHolder.date = (TextView) convertView.findViewById(R.id.item_date);
            convertView.setTag(vHolder);
        }else{
            vHolder = (ViewHolder) convertView.getTag();
        }
        //设置文字显示
        vHolder.date.setText(model.getDate()+"");
        if (!model.isThisMonth()) {
            /**非当前月显示为灰色*/
            vHolder.date.setTextColor(Color.rgb(210, 210, 210));
            vHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
        } else {
            // All three checks must hold: while year and month are still -1 from the constructor,
            // no cell is labelled as today.
            if (model.isThisDay()&&thisMonth == month&&thisYear == year) {
                /**当天日期显示*/
                vHolder.date.setTextColor(context.getResources().getColor(R.color.txt_orange));
                vHolder.date.setText("今天");
                vHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
                convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
            } else {
                if (model.isWork()) {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    vHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
                    vHolder.date.setTextColor(context.getResources().getColor(R.color.black2));
                } else {
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    vHolder.date.setBackgroundColor(context.getResources().getColor(R.color.white));
                    vHolder.date.setTextColor(Color.rgb(210, 210, 210));
                }

            }
        }

        // Runs after the base colours so a selected date overrides them; every base branch resets
        // the date background to white, which removes this drawable when the cell is reused for an
        // unselected day.
        if (mylist!=null&&mylist.size()!=0) {
            for (int i = 0; i < mylist.size(); i++) {
                DateInfo info = mylist.get(i);

                //已选日期的显示
                if ( model.isThisMonth() && info.getDate() == model.getDate() && info.getMonth() == model.getMonth() && info.getYear() == model.getYear()) {
                    vHolder.date.setTextColor(context.getResources().getColor(R.color.white));
                    vHolder.date.setBackgroundResource(R.drawable.dzcalendar_back);
                    convertView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
        }

        // Sizes each cell from the screen width: a seventh of it wide and a ninth of it tall, e.g.
        // 1080 px gives 154 by 120 after integer division.
        convertView.setLayoutParams(new AbsListView.LayoutParams(
                DataUtils.getScreenWidth(activity)/7,DataUtils.getScreenWidth(activity)/9));
        return convertView;
    }

    private class ViewHolder{
        TextView date;
    }
}
