/*
 * Shows and edits the user's profile: name, sex, ID-card number and email. init prefills the four
 * EditTexts from Myshared, and the save button runs submit, which reads the fields through
 * getData, checks the ID number, then sends every field plus the phone number from the Intent as a
 * GET query to StringUrl.UserEdit. Only a reply whose "Table" value is "0" writes the new values
 * back under the same storage keys and closes the screen. The quit button clears the login state
 * instead.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.text.ParseException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * The ViewInject fields are filled by FinalActivity once the layout is set, which is why init runs
 * only after setContentView.
 */
public class MinePersonalInfActivity extends FinalActivity implements View.OnClickListener {

	
	@ViewInject(id=R.id.mine_per_inf_name)
	private EditText nameEdit;
	//性别
	@ViewInject(id=R.id.mine_per_inf_sex)
	private EditText sexEdit;
	//身份证号
	@ViewInject(id=R.id.mine_per_inf_sfz)
	private EditText sfzEdit;
	//邮箱
	@ViewInject(id=R.id.mine_per_inf_email)
	private EditText emailEdit;
	//退出
	@ViewInject(id=R.id.mine_per_inf_quit)
	private Button quit;
	
	//保存
	@ViewInject(id=R.id.mine_per_inf_save)
	private Button save;
	
	@ViewInject(id=R.id.head_text)
	private TextView title;
	@ViewInject(id=R.id.head_back)
	private TextView back;
	/**
	 * Comes from the Intent extra "username" and is sent as "telephone"; it is never written to
	 * storage here.
	 */
	private String username;         //手机号
	private String truename;		 //真实姓名
	/**
	 * These four are set only by getData, and the success callback stores these same fields, so
	 * they hold the values that were actually sent.
	 */
	private String sex;				 //性别
	private String idcard	;		 //身份证号
	private String email;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before content is added, so this call
		// must stay ahead of setContentView.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_person_info);
		init();
				
	}
	
	/**
	 * 控件的初始化
	 */
	private void init() {
		back.setOnClickListener(this);
		title.setText("个人信息");
		quit.setOnClickListener(this);
		save.setOnClickListener(this);
		// getStringExtra gives null when the launching Intent has no such extra.
		username=getIntent().getStringExtra("username");
		Myshared share=new Myshared(this);
		String email1=share.getString("email", "");
		String truename1=share.getString("truename", "");
		String idcard1=share.getString("IDcard", "");
		String sex1=share.getString("sex", "");
		
		// A stored value is shown only when it is neither empty nor the literal text "null"; a
		// stored "null" email leaves the field blank instead of showing the word.
		if(!email1.equals("")&&!email1.equals("null")){
			emailEdit.setText(email1);
		}
		if(!truename1.equals("")&&!truename1.equals("null")){
			nameEdit.setText(share.getString("truename", ""));
		}
		if(!idcard1.equals("")&&!idcard1.equals("null")){
			sfzEdit.setText(share.getString("IDcard", ""));
		}
		if(!sex1.equals("")&&!sex1.equals("null")){
			sexEdit.setText(share.getString("sex", ""));
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		// Trimmed, so leading or trailing spaces are neither validated nor sent.
		sex=sexEdit.getText().toString().trim();
		idcard=sfzEdit.getText().toString().trim();
		truename=nameEdit.getText().toString().trim();
		email=emailEdit.getText().toString().trim();
	}

	/**
	 * 提交修改数据
	 */
	private void submit(){
		getData();
		try {
			// The validator returns a message; only the exact text "合法的身份证号" passes, and any other
			// text is shown to the user as the reason. A ParseException is only printed, so
			// nothing is sent and no message appears.
			String ss=StringUtil.IDCardValidate(idcard);
			if(ss.equals("合法的身份证号")){
				FinalHttp fh=new FinalHttp();
				AjaxParams params=new AjaxParams();
				// Fixed request fields come first, then the user's values; AjaxParams.toString
				// builds the query appended after "?".
				params.put("meraccount","123");
				params.put("method","123");
				params.put("v", "123");
				params.put("refid","123");
				params.put("secretkey","123");
				params.put("sex", sex);
				params.put("idcard", idcard);
				params.put("truename", truename);
				params.put("email", email);
				params.put("telephone", username);
				Log.i("www", StringUrl.UserEdit+"?"+params.toString());
				// Asynchronous: submit returns at once and the result arrives in this callback.
				fh.get(StringUrl.UserEdit+"?"+params.toString(), new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Log.i("www", errorNo+strMsg);
					}
				@Override
				public void onSuccess(Object t) {
					// The server reports success as "0" under "Table"; any other value shows a
					// failure toast and keeps the screen open for another try.
					String result=AnalyJson.getStringResult(t.toString(), "Table");
					if(result.equals("0")){
						Myshared share=new Myshared(MinePersonalInfActivity.this);
						// The keys match the ones init reads, including the "IDcard" casing, so
						// the next visit shows the saved values.
						share.saveData("truename", truename);
						share.saveData("sex", sex);
						share.saveData("email", email);
						share.saveData("IDcard", idcard);
						ToastUtil.show(getApplicationContext(), "操作成功");
						finish();
					}else{
						ToastUtil.show(getApplicationContext(), "操作失败");
					}
				}
			});
			}else{
				ToastUtil.show(getApplicationContext(), ss);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void onClick(View arg0) {
		
		Intent intent=new Intent();
		switch (arg0.getId()) {
		
		case R.id.head_back://返回
			finish();
			break;
		case R.id.mine_per_inf_save:
			submit();
			break;
		case R.id.mine_per_inf_quit:
			Myshared myshared=new Myshared(getApplicationContext());
			// Marks the user logged out by writing "0" under ISLOGINSTATE and removing token and
			// userid, then closes only this screen.
			myshared.saveData(Myshared.ISLOGINSTATE, "0");
			myshared.removeData("token");
			myshared.removeData("userid");
			finish();
			break;
		default:
			break;
		}
		
		
	}
	
}
