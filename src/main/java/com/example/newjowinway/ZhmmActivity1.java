/*
 * Resets a password in two server calls. The first sends a verification code to the phone number;
 * the second submits the phone, the new password and the code. Every click first copies all four
 * inputs into fields, so both calls and all checks use the current text. A 60-second countdown
 * blocks resending, and a successful reset closes the screen.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.StringUtil;
import com.example.utils.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 找回密码：手机号、短信验证码、两次新密码，提交后以新密码重设
 */
public class ZhmmActivity1 extends FinalActivity implements View.OnClickListener{

	@ViewInject(id=R.id.head_text) TextView title;
	@ViewInject(id=R.id.head_back) TextView back;
	@ViewInject(id=R.id.zhmm_et_phone) EditText et_phone;
	@ViewInject(id=R.id.zhmm_et_pwd1) EditText et_pwd1;
	@ViewInject(id=R.id.zhmm_et_pwd2) EditText et_pwd2;
	@ViewInject(id=R.id.zhmm_yzm) EditText et_yzm;
	@ViewInject(id=R.id.zhmm_send_yzm) TextView tv_send;
	@ViewInject(id=R.id.zhmm_submit) TextView tv_ok;
	/**
	 * Created once in initView and restarted on each send, so the countdown always runs the full
	 * 60 seconds.
	 */
	private TimeCount time;
	private String shouji;
	private String yzm;
	private String pwd;//新密码
	private String pwd1;//再次确认密码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.zhmm01);
		initView();
	}
	private void initView() {
		title.setText("找回密码");
		tv_send.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		back.setOnClickListener(this);
		time = new TimeCount(60000, 1000);
	}
	public void onClick(View arg0) {
		// Reads the inputs before dispatching, even for the back button, so the checks never use
		// stale values.
		getValues();
		switch (arg0.getId()) {
		case R.id.head_back://返回键
			finish();
			break;
		case R.id.zhmm_send_yzm://发送验证码按钮
			// A phone number must pass StringUtil.isPhone, meaning 11 digits starting with 1 and
			// then a digit from 3 to 9.
			if (!TextUtils.isEmpty(shouji) && StringUtil.isPhone(shouji)) {
				faSong();
			}else{
				ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码!");
			}
			break;
		case R.id.zhmm_submit://提交
			// The checks run in order: missing phone, password or code comes first, then length,
			// then the match with the confirmation.
			if (TextUtils.isEmpty(shouji)||TextUtils.isEmpty(pwd)||TextUtils.isEmpty(yzm)) {
				ToastUtil.show(getApplicationContext(), "找回密码信息不完整");
			}else if (pwd.length()>20||pwd.length()<8) {
				ToastUtil.show(getApplicationContext(), "密码长度不符合");
			}else if (!pwd.equals(pwd1)) {
				ToastUtil.show(getApplicationContext(), "两次输入的密码不一致");
			}else{
				submit();
			}
			break;
		}
	}
	private void faSong() {
		// The countdown starts before the request, so the button stays blocked for 60 seconds even
		// if sending fails.
		time.start();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("telephone", shouji);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.verifyCode+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Only the code "0000" counts as success; any other code shows the response's
				// "Msg" text.
				if (AnalyJson.getCode(t.toString()).equals("0000")) {
					ToastUtil.show(ZhmmActivity1.this, "发送成功");
				}else{
					ToastUtil.show(ZhmmActivity1.this, AnalyJson.getStringResult(t.toString(), "Msg"));
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("www", errorNo+""+strMsg);
				ToastUtil.show(getApplicationContext(), "加载失败");
			}
		});
	}
	private void submit() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("telephone", shouji);
		params.put("password", pwd);
		params.put("verifycode", yzm);
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.userPwdForgetEdit+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// On success the screen closes; on any other code the server's return value is
				// shown and the inputs stay for another try.
				if (AnalyJson.getCode(t.toString()).equals("0000")) {
					ToastUtil.show(getApplicationContext(), "密码修改成功");
					finish();
				}else{
					ToastUtil.show(getApplicationContext(), AnalyJson.getGjReturnValue(t.toString()));
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Log.i("www", errorNo+""+strMsg);
				ToastUtil.show(getApplicationContext(), "网络连接异常");
			}
		});
	}
	/**
	 * All values are trimmed, so spaces around the password are not part of it.
	 */
	private void getValues(){
		shouji = et_phone.getText().toString().trim();
		pwd = et_pwd1.getText().toString().trim();
		pwd1 = et_pwd2.getText().toString().trim();
		yzm = et_yzm.getText().toString().trim();
	}
	/*倒计时：60秒内不能再次发送 */
	private class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			tv_send.setText("发送验证码");
			tv_send.setClickable(true);
		}
		@Override
		public void onTick(long millisUntilFinished){
			// The text shows whole seconds rounded down, for example 59999 ms left shows "59秒".
			tv_send.setClickable(false);
			tv_send.setText(millisUntilFinished /1000 +"秒");
		}
	}
}
