/*
 * Shows the signed-in user's discounts ("我的红包"). initPage reads the "username" extra and then
 * requests StringUrl.discountUserCenter with it as a GET parameter. Each JSON object in the reply
 * becomes a MineDiscount row shown through MainDiscountAdapter. An empty reply shows a toast
 * instead.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.MainDiscountAdapter;
import com.example.model.MineDiscount;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠活动
 * 
 * @ClassName: MineDiscountActivity
 */
public class MineDiscountActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.head_text)
	private TextView head_text;

	@ViewInject(id = R.id.head_back)
	private TextView back;

	@ViewInject(id = R.id.discount_listView)
	private ListView discountListView;

	/**
	 * Taken from the "username" extra that MineActivity sets before opening this screen; it is
	 * null if the extra is absent.
	 */
	private String username;
	
	MainDiscountAdapter adapter;
	/**
	 * Rows are appended on each successful reply and never cleared.
	 */
	List<MineDiscount> list = new ArrayList<MineDiscount>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.personal_discount_list);
		initPage();
	}

	/**
	 * 从后台获取优惠
	 */
	private void initHongBaoAdapter() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("username", username);

		fh.get(StringUrl.discountUserCenter + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);

						// Failures are only logged; the list stays as it was and the user sees
						// nothing.
						Log.i("www", "" + errorNo + strMsg);
					}

					@Override
					public void onSuccess(Object t) {

						List<JSONObject> listJson = AnalyJson.analyJson(t.toString());
						
						if(!listJson.isEmpty()){
							// Each object is parsed in its own try, so one object missing a key is
							// skipped while the others still appear.
							for (int i = 0; i < listJson.size(); i++) {
								
								try {
									    String usedate = listJson.get(i).getString("usedate");
									    String ServiceType = listJson.get(i).getString("ServiceType");
									    
									    String fg = listJson.get(i).getString("fg");
									    String discount = listJson.get(i).getString("discount");
									   
									   // Example: discount "5" with ServiceType "A" gives the row
									   // "5元" with the note "(此红包可在A使用)"; the first constructor
									   // argument is always empty here.
									   list.add(new MineDiscount("", discount+"元", usedate, fg, "(此红包可在"+ServiceType+"使用)"));
								   
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						
						// The adapter is built once, after all rows are collected, so the list is
						// filled in a single step.
						adapter = new MainDiscountAdapter(MineDiscountActivity.this, list);
						discountListView.setAdapter(adapter);
						
						// The list view is made visible only on this path; with no discounts only
						// the toast appears.
						discountListView.setVisibility(View.VISIBLE);
						
						}else{
							ToastUtil.show(MineDiscountActivity.this, "暂无优惠劵或优惠卡");
						}
					}
				});
	}


	/**
	 * 初始化页面控件
	 */
	private void initPage() {
		head_text.setText("我的红包");
		// Read before initHongBaoAdapter, which puts it into the request parameters.
		username = super.getIntent().getStringExtra("username");
		back.setOnClickListener(this);
		initHongBaoAdapter();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}

	}
}
