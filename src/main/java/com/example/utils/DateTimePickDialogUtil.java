/*
 * Opens a dialog with a date picker and a 24-hour time picker set to the parsed initDateTime.
 * Pressing the positive button writes the picked value into the given TextView; cancel only
 * dismisses. The instance keeps the activity and the initial text between construction and the
 * dialog call.
 */
package com.example.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.newjowinway.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：从 initDateTime（"yyyy年M月d日H:m"）开始，确定后把所选日期时间写入 TextView
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;

	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void dateTimePicKDialog(final TextView inputDate) {
		View view = activity.getLayoutInflater().inflate(R.layout.common_datetime, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		Calendar c = Calendar.getInstance();
		try {
			// If the text does not match the pattern, the exception is only printed and the
			// pickers start at the current time.
			c.setTime(new SimpleDateFormat("yyyy年M月d日H:m", Locale.CHINA).parse(initDateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The date picker's change listener is null; its values are read only when the dialog is
		// confirmed.
		datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(c.get(Calendar.MINUTE));
		new AlertDialog.Builder(activity).setTitle(initDateTime).setView(view)
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// DatePicker months count from 0, hence the +1; month index 0 with day 5
						// at 8:07 shows as "01月05日 08:07", with a space before the time.
						inputDate.setText(String.format(Locale.CHINA, "%d年%02d月%02d日 %02d:%02d",
								datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
