/*
 * Registers a new account by phone number: the user first requests an SMS verification code, then
 * submits phone, password and code. Both requests go out as GET queries through FinalHttp, and
 * AnalyJson parses each reply by its code field. onClick routes each button and calls getValues
 * first, so the phone, password and code fields hold fresh trimmed snapshots of the inputs.
 * TimeCount locks the send button for sixty seconds after each send. A successful registration
 * stores the token and profile in Myshared, marks the user logged in and opens MainActivity.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.AnalyJson;
import com.example.utils.Helper;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends FinalActivity implements View.OnClickListener{

	@ViewInject(id=R.id.head_text,click="btnClick") TextView title;
	@ViewInject(id=R.id.head_back,click="btnClick") TextView back;
	@ViewInject(id=R.id.regist_et_phone,click="btnClick") EditText et_phone;
	@ViewInject(id=R.id.regist_et_pwd,click="btnClick") EditText et_pwd;
	@ViewInject(id=R.id.regist_et_pwd1,click="btnClick") EditText et_pwd1;
	@ViewInject(id=R.id.regist_yzm,click="btnClick") EditText et_yzm;
	@ViewInject(id=R.id.register_checkbox_zhuce,click="btnClick") CheckBox register_checkbox_zhuce;
	@ViewInject(id=R.id.register_lkxz,click="btnClick") TextView register_lkxz;
	@ViewInject(id=R.id.regist_to_regist,click="btnClick") TextView tv_ok;
	@ViewInject(id=R.id.regist_send,click="btnClick") TextView tv_send;
	/**
	 * Created once in initView and restarted by each send; while it runs it owns the send button's
	 * text and clickability.
	 */
	private TimeCount time; 
  	private String yzm;
  	private String shouji;
  	private String pwd;//密码
  	private String pwd1;//再次确认密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.setContentView(R.layout.activity_regist);
		initView();
	} 
	private void initView() {
		        title.setText("用户注册");
		        tv_send.setOnClickListener(this);
		        tv_ok.setOnClickListener(this);
		        back.setOnClickListener(this);
		        register_lkxz.setOnClickListener(this);
		        // 60000 ms in total with a 1000 ms tick, so the send button counts down from about
		        // 59 seconds before it is enabled again.
		        time = new TimeCount(60000, 1000);  
		        
	}
	/**
	 * All four views registered in initView land here. The back and notice buttons need no input,
	 * while send and register read the fields through getValues first.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.head_back://返回键
			finish();
			break;
		case R.id.regist_send://发送验证码按钮
			getValues();
			// The empty check below is made in addition to StringUtil.isPhone; the code is
			// requested only when both pass.
			boolean result = StringUtil.isPhone(shouji);
			if (!TextUtils.isEmpty(shouji) && result) {
				faSong();
			}else{
				ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码!");
			} 
			
			break;
		case R.id.register_lkxz://服务声明
			Intent intent = new Intent(RegistActivity.this, AllXzActivity.class);
			intent.putExtra("icon", 1);
			startActivity(intent);
			break; 
		case R.id.regist_to_regist://注册
			getValues();
			// Checks run in this order: phone, password and code all present, then password
			// length, then the two passwords equal, then the notice checkbox. The first check that
			// fails shows its own toast and stops. The confirmation field needs no empty check,
			// because an empty one never equals a non-empty password.
			if (TextUtils.isEmpty(shouji)||(TextUtils.isEmpty(pwd))||TextUtils.isEmpty(yzm)) {
				ToastUtil.show(getApplicationContext(), "注册信息不完整");
			}else{
				// Length is that of the trimmed password, so 8 to 20 characters inclusive pass;
				// for example, 7 or 21 fail.
				if (pwd.length()>20||pwd.length()<8) {
					ToastUtil.show(getApplicationContext(), "密码长度不符合");
				}else{
					if (pwd.equals(pwd1)) {
					if (register_checkbox_zhuce.isChecked()){
						submit();
					}else{
						ToastUtil.show(getApplicationContext(), "请阅读并同意旅客注册须知");
					}	
					}else{
						ToastUtil.show(getApplicationContext(), "两次输入的密码不一致");
					}
				}
			}
			break;
		}
	}
	/**
	 * Requests a verification code for shouji, which the caller has already read and validated.
	 */
	private void faSong() {
		if (!Helper.checkConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络链接失败!",
					2000).show();
		} else {
			// The countdown starts before the request is sent, so the button stays locked for the
			// full minute even if the request fails.
			time.start();
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("telephone", shouji);
			FinalHttp fh = new FinalHttp();
			Log.i("www", StringUrl.verifyCode+"?"+params.toString());
			fh.get(StringUrl.verifyCode+"?"+params.toString(), new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					// A code of "0000" takes the success branch; any other code shows the reply's
					// Msg field instead.
					if (AnalyJson.getCode(t.toString()).equals("0000")) {
							ToastUtil.show(RegistActivity.this, "发送成功");
					}else{
                    String msg = AnalyJson.getStringResult(t.toString(), "Msg");
                    ToastUtil.show(RegistActivity.this, msg);
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.i("www", errorNo+""+strMsg);
					Toast.makeText(getApplicationContext(), "加载失败", 2000).show();
				}
			});
		}
	}
	/**
	 * Sends the registration with the values gathered by getValues; the device id from
	 * TelephonyManager goes along as membermac.
	 */
	private void submit() {
		if (!Helper.checkConnection(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), "网络链接失败!",
					2000).show();
		} else {
			TelephonyManager TelephonyMgr = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
			String szImei = TelephonyMgr.getDeviceId(); 
			AjaxParams params = new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", "123");
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("username", shouji);
			params.put("password", pwd);
			params.put("origin", "T");
			params.put("marketingid", "T");
			params.put("telephone", shouji);
			params.put("membermac", szImei);
			// Read from the field again here rather than from yzm; both are the trimmed text of
			// the same input.
			params.put("verifycode", et_yzm.getText().toString().trim());
			FinalHttp fh = new FinalHttp();
			fh.get(StringUrl.UserInsertController+"?"+params.toString(), new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					String code = AnalyJson.getCode(t.toString());
					if (code.equals("0000")) {
						ToastUtil.show(getApplicationContext(), "注册成功");
						// Only the first userinfo entry is used, and only if the list is not
						// empty.
						List<JSONObject> list = AnalyJson.getJsonList(t.toString(), "userinfo");
						String token = AnalyJson.getStringResult(t.toString(), "token");
						Myshared share = new Myshared(RegistActivity.this);
						share.saveData("token", token);
						if(!list.isEmpty()){
							try {
								// getString throws when telephone is missing, which skips all the
								// saves after it. The optString calls return an empty string for
								// missing keys instead of throwing.
								share.saveData("userid", list.get(0).getString("telephone"));
								share.saveData("truename", list.get(0).optString("truename"));
								share.saveData("sex", list.get(0).optString("sex"));
								share.saveData("email", list.get(0).optString("email"));
								share.saveData("IDcard", list.get(0).optString("IDcard"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// The login state is saved even when userinfo came back empty.
						// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
						// MainActivity, and finish closes this screen so back does not return to
						// it.
						share.saveData(Myshared.ISLOGINSTATE, "1");
						Intent intent = new Intent();
						intent.setClass(RegistActivity.this, MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
						startActivity(intent);
						RegistActivity.this.finish();
					}else if(code.equals("2001")){
						ToastUtil.show(RegistActivity.this, "用户名已存在");
					}else if (code.equals("2000")) {
						ToastUtil.show(getApplicationContext(), "验证码验证失败");
					}else if(code.equals("3000")){
						ToastUtil.show(getApplicationContext(), "验证码错误");
					}else if(code.equals("1000")){
						ToastUtil.show(getApplicationContext(), "请求参数非法");
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					Log.i("www", errorNo+""+strMsg);
					ToastUtil.show(getApplicationContext(), "请求参数非法");
				}	
			});
		}
	}
	/**
	 * Snapshots the four inputs, trimmed, into the fields; callers must run it before reading
	 * shouji, pwd, pwd1 or yzm.
	 */
	private void getValues(){
		shouji = et_phone.getText().toString().trim();
		pwd = et_pwd.getText().toString().trim();
		yzm = et_yzm.getText().toString().trim();
		pwd1 = et_pwd1.getText().toString().trim();
	}
	/*定义一个倒计时的内部类  */  
	private class TimeCount extends CountDownTimer {          
	    public TimeCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔  
	    }  
	    @Override  
	    public void onFinish() {//计时完毕时触发  
	        tv_send.setText("发送验证码");  
	        tv_send.setClickable(true);  
	    }  
	    @Override  
	    public void onTick(long millisUntilFinished){//计时过程显示  
	    	// The button is disabled on every tick and re-enabled only in onFinish. The label uses
	    	// integer division, so 59400 ms left shows 59秒.
	    	tv_send.setClickable(false);  
	    	tv_send.setText(millisUntilFinished /1000 +"秒");  
	    }  
	}  
}
