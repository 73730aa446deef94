/*
 * Collects user feedback. initView prefills the phone field from the Intent's "username" extra,
 * reads name and email from Myshared, and keeps nrlb in step with the product-category radio group
 * as "1" to "4"; getTime fills a grid with six fixed feedback choices. submit requires a phone
 * number and a chosen category, then sends the form as a GET query to StringUrl.gkxs. A "Table"
 * result of "0" thanks the user and closes the screen, while any other result or a network failure
 * shows a connection-error toast.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.TimeGridAdapter;
import com.example.model.TimeModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.MyGridView;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 意见反馈
 */
public class MineYjfkActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id=R.id.head_text)
	private TextView title;
	
	private TimeGridAdapter timeAdapter;
	private ArrayList<TimeModel> timeList=new ArrayList<TimeModel>();
	
	/**
	 * Grid of feedback choices, filled locally by getTime.
	 */
	@ViewInject(click="btnClick",id=R.id.yao_yjfk_yj)
	MyGridView yao_yjfk_yj;
	
	@ViewInject(id=R.id.head_back)
	private TextView back;
	@ViewInject(id=R.id.yjfk_telep)
	private EditText yjfk_telep;
	
	@ViewInject(id=R.id.yjfk_nrtext)
	private EditText yjfk_nrtext;
	
	private String username;
	private String name;
	private String email;
	private String ip;
	
	/**
	 * Stays empty until a category is checked, and submit refuses to send while it is empty.
	 */
	private String nrlb="";
	
	@ViewInject(id=R.id.yjfk_cplb_qcp)
	private RadioButton yjfk_cplb_qcp;
	@ViewInject(id=R.id.yjfk_cplb_dzfw)
	private RadioButton yjfk_cplb_dzfw;
	@ViewInject(id=R.id.yjfk_cplb_yc)
	private RadioButton yjfk_cplb_yc;
	@ViewInject(id=R.id.yjfk_cplb_qt)
	private RadioButton yjfk_cplb_qt;
	
	@ViewInject(id=R.id.yao_yjfk_submit)
	private Button yao_yjfk_submit;
	
	@ViewInject(id=R.id.yao_main_yjfk_cplb)
	private RadioGroup yao_main_yjfk_cplb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_yjfk);
		initView();
		// Runs after initView; the grid is built from fixed local entries with no network call.
		getTime();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		title.setText("意见反馈");
		Myshared share=new Myshared(this);
		username=super.getIntent().getStringExtra("username");
		name=share.getString("truename", "");
		email=share.getString("email", "");
		yjfk_telep.setText(username);
		yao_main_yjfk_cplb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {//产品类别的选择
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				// Reads the group's current checked id; an id outside the four buttons leaves nrlb
				// unchanged.
				int radioButtonId = arg0.getCheckedRadioButtonId();
				switch(radioButtonId){
				case R.id.yjfk_cplb_qcp:
					nrlb="1";
					break;
				case R.id.yjfk_cplb_dzfw:
					nrlb="2";
					break;
				case R.id.yjfk_cplb_yc:
					nrlb="3";
					break;
				case R.id.yjfk_cplb_qt:
					nrlb="4";
					break;
				}
			}
		});
		back.setOnClickListener(this);
		yao_yjfk_submit.setOnClickListener(this);
	}
	
	/**
	 * gridview设置数据
	 */
	private void getTime(){
		timeList.add(new TimeModel("", "操作复杂"));
		timeList.add(new TimeModel("", "车况差"));
		timeList.add(new TimeModel("", "车总迟到"));
		timeList.add(new TimeModel("", "步骤太多"));
		timeList.add(new TimeModel("", "很好"));
		timeList.add(new TimeModel("", "出票慢"));
		timeAdapter=new TimeGridAdapter(this, timeList);
		// The adapter's type is set before the adapter is attached to the grid.
		timeAdapter.setType(2);
		yao_yjfk_yj.setAdapter(timeAdapter);
	}
	
	/**
	 * 提交信息
	 */
	private void submit(){
		String strphone=yjfk_telep.getText().toString().trim();
		// Only phone and category are checked, so empty email or feedback text is sent as an empty
		// string.
		if(nrlb.equals("")||strphone.equals("")){
			ToastUtil.show(this, "请填写手机号并选择产品类型");
		}else{
			FinalHttp fh=new FinalHttp();
			AjaxParams params=new AjaxParams();
			params.put("meraccount","123");
			params.put("method","123");
			params.put("v", "123");
			params.put("refid","123");
			params.put("secretkey","123");
			// username is the phone from the Intent, while telephone is the field's current text,
			// so the two differ if the user edited the field.
			params.put("username", username);
			params.put("name",name);
			params.put("telephone",strphone);
			params.put("email", email);
			// Sent as a fixed value rather than the device address.
			params.put("ip", "127.0.0.1");
			params.put("nrtext", yjfk_nrtext.getText().toString().trim());
			params.put("nrlb", nrlb);
			// Logs the full request URL, including every parameter.
			Log.i("www", StringUrl.gkxs+"?"+params.toString());
			fh.get(StringUrl.gkxs+"?"+params.toString(),new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Log.i("www", errorNo+strMsg);
					ToastUtil.show(getApplicationContext(), "网络连接异常");
				}
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// Uses the same convention as the profile screen: "0" under "Table" means
					// accepted.
					String result=AnalyJson.getStringResult(t.toString(), "Table");
					if(result.equals("0")){
						ToastUtil.show(getApplicationContext(), "提交成功,感谢您提的宝贵意见");
						finish();
					}else{
						// A rejected submission shows the same text as a network failure, so the
						// user cannot tell the two apart.
						ToastUtil.show(getApplicationContext(), "网络连接异常");
					}
				}
			});
		}
		
	}
	
	@Override
	public void onClick(View arg0) {
		
		switch (arg0.getId()) {
		case R.id.head_back:
			finish();
			break;

		case R.id.yao_yjfk_submit:
			submit();
			break;
		default:
			break;
		}
	}

}
