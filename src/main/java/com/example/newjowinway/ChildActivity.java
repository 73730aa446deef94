/*
 * Lets the user pick between 0 and 2 child tickets with plus and minus buttons, shows the count
 * and returns it to the caller. The counter lives in childCount: jia and jian change it and the
 * button backgrounds, and onClick then copies it into the label.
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

public class ChildActivity extends FinalActivity implements View.OnClickListener{

	@ViewInject(id=R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id=R.id.child_jia)
	private Button jia;
	@ViewInject(id=R.id.child_jian)
	private Button jian;
	@ViewInject(id=R.id.child_count)
	private TextView count;
	@ViewInject(id=R.id.child_submit)
	private Button submit;
	private int childCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.ticket_child);
		initView();
	}
	private void initView() {
		jia.setOnClickListener(this);
		jian.setOnClickListener(this);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		title.setText("儿童票");
		count.setText("0");
	}

	/**
	 * At the limit of 2 the press only greys the plus button and shows a toast; otherwise the
	 * count rises. The grey icon appears only on the press after reaching 2, because a press from
	 * 1 to 2 sets the normal icon first.
	 */
	private void jia() {
		if (childCount == 2) {
			jian.setBackgroundResource(R.drawable.jianyellow);
			jia.setBackgroundResource(R.drawable.jiagrey);
			ToastUtil.show(ChildActivity.this, "最多只能购买2张儿童票");
		} else {
			jia.setBackgroundResource(R.drawable.jia);
			childCount++;
		}
	}

	/**
	 * At 0 the press resets both icons and leaves the count alone; otherwise it decrements and
	 * shows the highlighted minus icon.
	 */
	private void jian() {
		if (childCount == 0) {
			jia.setBackgroundResource(R.drawable.jia);
			jian.setBackgroundResource(R.drawable.jian);
		} else {
			jian.setBackgroundResource(R.drawable.jianyellow);
			childCount--;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.child_jian:
			jian();
			count.setText(String.valueOf(childCount));
			break;
		case R.id.child_jia:
			jia();
			count.setText(String.valueOf(childCount));
			break;
		case R.id.child_submit:
			// Result code 22 carries the count as an int extra named childCount.
			Intent intent = new Intent();
			intent.putExtra("childCount", childCount);
			setResult(22, intent);
			finish();
			break;
		}
		
	}

}
