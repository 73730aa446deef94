/*
 * Lets the user pick how many insurance tickets to buy and shows the running total, then returns
 * the count to the calling screen. Passenger count and unit price come from the `passCount` and
 * `insPrice` extras. The plus and minus buttons keep the count between 2 and 10, and each click
 * recomputes the total as passengers × count × price. Submit returns only the count, as a string,
 * with result code 23.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class InsuranceActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.insurance_jia)
	private Button jia;
	@ViewInject(id = R.id.insurance_jian)
	private Button jian;
	@ViewInject(id = R.id.insurance_count)
	private TextView count;
	@ViewInject(id = R.id.insurance_total)
	private TextView total;
	@ViewInject(id = R.id.insurance_submit)
	private Button submit;
	/**
	 * Starts at 2. `jia` and `jian` keep it within 2..10 inclusive.
	 */
	private int insCount = 2;
	/**
	 * Defaults to 1 when the caller sends no `passCount`.
	 */
	private int person = 0;
	private float insPrice = 0.0f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.insurance);
		person = getIntent().getIntExtra("passCount", 1);
		// The caller must send `insPrice` as a numeric string. `Float.parseFloat` throws on null
		// or non-numeric text.
		insPrice = Float.parseFloat(getIntent().getStringExtra("insPrice"));
		initView();
	}

	private void initView() {
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		title.setText("保险票");
		count.setText(insCount+"");
		// total = person × price × count, rounded to the fen. For example, 2 people at 1.5 with 2
		// tickets gives "6.0元", since a float prints its decimal.
		total.setText(Math.round(person*insPrice*insCount*100)/100f+"元");
	}
	/**
	 * At 10 the count stays at 10, the plus button turns grey and a toast shows the limit. Below
	 * 10 it adds one, so 9 becomes 10 and the next click is refused.
	 */
	private void jia(){
		if(insCount==10){
			jian.setBackgroundResource(R.drawable.jianyellow);
			jia.setBackgroundResource(R.drawable.jiagrey);
			ToastUtil.show(this, "最多只能购买10张保险票");
		}else{
			jia.setBackgroundResource(R.drawable.jia);
			insCount++;
			
		}
		
	}
		
	/**
	 * At 2 the count stays at 2 and both buttons get their normal backgrounds. Above 2 it
	 * subtracts one, so 3 becomes 2.
	 */
	private void jian(){
		if(insCount==2){
			jia.setBackgroundResource(R.drawable.jia);
			jian.setBackgroundResource(R.drawable.jian);
			
		}else{
			jian.setBackgroundResource(R.drawable.jianyellow);
			insCount--;
		}
		
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.insurance_jia:
			jia();
			count.setText(String.valueOf(insCount));
			// Recomputed after each change. For example, 1 passenger at price 2.5 with 3 tickets
			// gives `Math.round(750)/100f` = "7.5元".
			total.setText(Math.round(person*insCount*insPrice*100)/100f+"元");
			break;
		case R.id.insurance_jian:
			jian();
			count.setText(String.valueOf(insCount));
			total.setText(Math.round(person*insCount*insPrice*100)/100f+"元");
			break;
		case R.id.insurance_submit:
			Intent intent =new Intent();
			int ppc = person;//人数
			String isc =String.valueOf(insCount);// 保险票数量
			String isp = String.valueOf(insPrice);// 保险票单价
			// Only the ticket count goes back, as the string extra `InsuranceAmount`. The caller
			// must read result code 23 to pick it up.
			intent.putExtra("InsuranceAmount", isc);
			setResult(23, intent);
			finish();
			
		default:
			break;
		}
	}
}
