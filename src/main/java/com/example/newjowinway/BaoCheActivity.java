/*
 * Form screen titled "包车" whose fields are bound by annotation. Its two time fields each open a
 * date-time picker dialog that writes the chosen value back into the tapped field. The same click
 * handler also serves the back button, which closes the screen.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.DateTimePickDialogUtil;

import java.util.Calendar;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BaoCheActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id=R.id.head_text)
	private TextView title;
	
	@ViewInject(id=R.id.head_back)
	private TextView back;
	
	@ViewInject(id=R.id.baoche_start_time)
	private TextView startTime;
	
	@ViewInject(id=R.id.baoche_end_time)
	private TextView endTime;
	
	@ViewInject(id = R.id.baoche_check)
	private TextView check;
	
	@ViewInject(id = R.id.baoche_need_text)
	private EditText baoche_need_text;
	
	@ViewInject(id=R.id.baoche_start)
	private EditText start;
	
	@ViewInject(id=R.id.baoche_end)
	private EditText end;
	
	
	@ViewInject(id=R.id.baoche_passname)
	private EditText passName;
	
	@ViewInject(id=R.id.baoche_passtelep)
	private EditText passTelep;
	
	
	@ViewInject(id = R.id.baoche_passenger_count)
	private EditText baoche_passenger_count;
	
	@ViewInject(id = R.id.cjyz_bao_order_checkbox_lkxz)
	private CheckBox cjyz_bao_order_checkbox_lkxz;
	
	@ViewInject(id = R.id.cjyz_bao_order_fill_lkxz)
	private TextView cjyz_bao_order_fill_lkxz;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before the content view is set, because Android rejects
		// window features requested afterwards.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.baoche_layout);
		title.setText("包车");
		startTime.setOnClickListener(this);
		endTime.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();
		// The seed text for the picker is the current local time as year年month月day日hour:minute.
		// MONTH is zero-based, hence the +1, and minutes are not padded, so five past nine gives
		// "9:5".
		String initEndDateTime = c.get(Calendar.YEAR) + "年"
				+ (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH)
				+ "日" + c.get(Calendar.HOUR_OF_DAY) + ":"
				+ c.get(Calendar.MINUTE);
		switch (v.getId()) {
		case R.id.baoche_start_time:
			// Each picker gets the same seed and writes its result only into the TextView it is
			// handed, so the start and end times are set independently of each other.
			DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
					BaoCheActivity.this, initEndDateTime);
			dateTimePicKDialog.dateTimePicKDialog(startTime);
			break;
		case R.id.baoche_end_time:
			DateTimePickDialogUtil dateTimePicKDialog1 = new DateTimePickDialogUtil(
					BaoCheActivity.this, initEndDateTime);
			dateTimePicKDialog1.dateTimePicKDialog(endTime);
			break;
		case R.id.head_back:
			finish();
			break;
		}

	}

}
