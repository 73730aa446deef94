/*
 * Date picker screen that returns one chosen day to its caller. It opens with today as the only
 * selectable day. Then, depending on the "icon" extra, it asks one of two server endpoints for the
 * allowed range and re-initialises the picker when the reply arrives. The cjyz reply also supplies
 * a value kept in xlbh that is sent back with the date, and the done button returns result code 20
 * with the date as yyyy-MM-dd in cxrq.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class CalendarActivity extends FinalActivity {
	private CalendarPickerView calendar;
	/**
	 * "cjyz" and "ticket" choose which range request is made; any other value keeps the one-day
	 * default range.
	 */
	private String icon;
	private String xlbh;
	/**
	 * Created and shown in each request's onStart and dismissed in its onSuccess or onFailure, so
	 * the callbacks of the running request share it.
	 */
	private CustomProgressDialog progress;
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.calendar);
        
        calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
        icon=this.getIntent().getStringExtra("icon");
        
    	// The picker's maximum date is exclusive, so today plus one day leaves only today
    	// selectable until the server range arrives.
    	Date maxDate=getBeforeAfterDate(ConvertToString(new Date()),1);
        calendar.init(new Date(), maxDate)
        .inMode(CalendarPickerView.SelectionMode.SINGLE)
        .withSelectedDate(new Date());
        if(icon.equals("cjyz")){
        	initCalendarCjyz(this.getIntent().getStringExtra("qdzbm"),this.getIntent().getStringExtra("zdzbm"),this.getIntent().getStringExtra("cityId"));
        }else if(icon.equals("ticket")){
        	initCalendar(this.getIntent().getStringExtra("cityId"));
        }
        
        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                String toast = ConvertToString(calendar.getSelectedDate());
                Intent intent = new Intent();
                intent.putExtra("cxrq", toast);	
                // xlbh is added only for cjyz, where the range reply sets it.
                if(icon.equals("cjyz")){
                	intent.putExtra("xlbh", xlbh);
                }
                setResult(20, intent);
                finish();
            }
          });
		
	}
	
	
	/**
	 * 自定义公交-获取预售天数
	 * @param cityId
	 */
	private void initCalendar(String cityId){
		final AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", cityId);
		
		final FinalHttp fh = new FinalHttp();

		fh.get(StringUrl.Preselldays + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						
						progress.dismiss();
						Log.i("www", errorNo + "---" + strMsg);
						ToastUtil.show(getApplicationContext(), "获取预售天数失败");

					}

					@Override
					public void onStart() {
						progress = new CustomProgressDialog(
								CalendarActivity.this, "正在加载中",
								R.anim.frame);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {

						progress.dismiss();

						List<JSONObject> list = AnalyJson.analyJson(t
								.toString());

						// If the reply has no parsable preselldays value, days stays 0 and the
						// range falls back to today alone.
						int  days = 0;
						try {
							days = Integer.parseInt(list.get(0).getString(
									"preselldays"));
							
						} catch (Exception e) {
							e.printStackTrace();
							
						}

						
						
						Date today=new Date(System.currentTimeMillis());
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");;
						
						Date beginDate=today;
						// One extra day is added because the maximum is exclusive. With
						// preselldays 3 the end is today plus 4, so the selectable days are today
						// through today plus 3.
						java.sql.Date endDate=getBeforeAfterDate(sdf.format(beginDate),days+1);
						
						
						calendar.init(beginDate, endDate)
                        .inMode(CalendarPickerView.SelectionMode.SINGLE)
                        .withSelectedDate(beginDate);
						
					}

				});

	}
	
	/**
	 * 预约车--获取预售日期范围
	 * @param qdzbm
	 * @param zdzbm
	 * @param cityId
	 */
	private void initCalendarCjyz(String qdzbm,String zdzbm,String cityId){
		final AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("cityshortname", cityId);
		
		final FinalHttp fh = new FinalHttp();

		fh.get(StringUrl.CjyzRqfw + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						
						progress.dismiss();
						Log.i("www", errorNo + "---" + strMsg);
						ToastUtil.show(getApplicationContext(), "获取预售天数失败");

					}

					@Override
					public void onStart() {
						progress = new CustomProgressDialog(
								CalendarActivity.this, "正在加载中",
								R.anim.frame);
						progress.show();
					}

					@Override
					public void onSuccess(Object t) {

						progress.dismiss();
							// Code 0000 means a range was returned. 7777 sends the server's Msg
							// back with result code 30, and any other code closes the screen with
							// a failure toast.
							String code = AnalyJson.getCode(t.toString());
							if(code.equals("0000")){
								String startDate=AnalyJson.getStringResult(t.toString(), "Begindate");
								String endDate=AnalyJson.getStringResult(t.toString(), "Enddate");
								xlbh = AnalyJson.getStringResult(t.toString(), "xlbh");
								
								Date beginDate=ConvertToDate(startDate);
								// Enddate, also in yyyyMMdd form, is split into its first four,
								// next two and remaining characters and rejoined with dashes,
								// because getBeforeAfterDate only parses yyyy-MM-dd. Adding one
								// day then makes the server's last day selectable.
								String year=endDate.substring(0,4);
								String month=endDate.substring(4,6);
								String day=endDate.substring(6,endDate.length());
								String endDateString=year+"-"+month+"-"+day;
								Date endDate1=getBeforeAfterDate(endDateString,1);
								
								  calendar.init(beginDate, endDate1)
						            .inMode(CalendarPickerView.SelectionMode.SINGLE)
						            .withSelectedDate(beginDate);
							}else if(code.equals("7777")){
								Intent intent = new Intent();
								String msg = AnalyJson.getStringResult(t.toString(), "Msg");
								intent.putExtra("msg", msg);
								setResult(30, intent);
								finish();
							}else {
								finish();
								ToastUtil.show(getApplicationContext(), "获取预售天数失败");
							}

						
						
						
					}

				});

	}

	/**
	 * 
	 * 获取某个日期前后若干天的日期
	 * @param datestr 日期字符串 yyyy-MM-dd
	 * @param day 偏移天数，正数向后，负数向前
	 * @return	
	 * 
	 */
	public static java.sql.Date getBeforeAfterDate(String datestr,int day)
    {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd") ;
        java.sql.Date olddate ;
        try
        {
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // over, and any unparsable string becomes a RuntimeException.
            df.setLenient(false) ;
            olddate = new java.sql.Date(df.parse(datestr).getTime()) ;
        }
        catch (ParseException e)
        {
            throw new RuntimeException("日期转换错误");
        }
        java.util.Calendar cal = new GregorianCalendar() ;
        //设置日历
        cal.setTime(olddate);
        int Year = cal.get(java.util.Calendar.YEAR); //年
        int Month = cal.get(java.util.Calendar.MONTH); //月
        int Day = cal.get(java.util.Calendar.DATE); //日
        //加上偏移天数
        int NewDay = Day + day;
        cal.set(Calendar.YEAR, Year) ;
        cal.set(Calendar.MONTH, Month) ;
        cal.set(Calendar.DATE, NewDay) ;
        return new java.sql.Date(cal.getTimeInMillis());
    }
	
	/**
	 * 日期格式转换
	 * @param strDate
	 *            输入字符串 yyyyMMdd
	 * @return
	 */
	public Date ConvertToDate(String strDate) {
		// On a parse error the stack trace is printed and null is returned, so Begindate that is
		// not yyyyMMdd gives a null start.
		Date formatStr = null;
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		try {
			formatStr = df.parse(strDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return formatStr;

	}
	
	
	/**
	 * 日期格式转换
	 * @param date
	 * @return 字符串 yyyy-MM-dd
	 */
	public String ConvertToString(Date date) {
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		return df.format(date);
	}

}
