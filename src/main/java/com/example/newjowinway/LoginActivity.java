/*
 * Lets the user log in with a phone number and password, or leave for the registration or
 * password-recovery screens. A tap on the login button checks that both fields are filled, then
 * sends them as a GET query to the login endpoint. When the login succeeds, the token and profile
 * fields go into Myshared, the logged-in flag is set and the activity finishes. The progress
 * dialog field is shared by the request callbacks: onStart creates it and the success and failure
 * paths dismiss it.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FinalActivity implements View.OnClickListener
{
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.login_to_regist)
	private TextView register;
	@ViewInject(id = R.id.login_login)
	private TextView loginBtn;
	@ViewInject(id = R.id.login_lost_pwd)
	private TextView lostPwd;
	@ViewInject(id = R.id.login_phone)
	private EditText phone;
	@ViewInject(id = R.id.login_pwd)
	private EditText pwd;
	private CustomProgressDialog progress;
	

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		 // Android requires requestWindowFeature to be called before setContentView, so these two
		 // lines can't swap.
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.setContentView(R.layout.activity_login);
		 // initView uses the annotated view fields, so it must run after the layout has been set.
		 initView();
	}
	
	private void initView()
	{
		this.title.setText("用户登录");
		back.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		register.setOnClickListener(this);
		this.lostPwd.setOnClickListener(this);
	}
	
	
	/**
	 * The request runs asynchronously; this method returns at once and all results are handled in
	 * the callback.
	 */
	private void submit(String username,String pwd)
	{
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The same phone number is sent both as username and as telephone.
		params.put("username", username);
		params.put("password", pwd);
		params.put("lastloginip", "ceshi");
		params.put("telephone", username);
		
		// the query carries the password, so only the endpoint is logged
		Log.i("www", StringUrl.UserLoginController);
		
		fh.get(StringUrl.UserLoginController+"?"+params.toString(), new AjaxCallBack<Object>(){
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg)
			{
				// This dismisses without a null check, relying on onStart having already created
				// the dialog.
				progress.dismiss();
				ToastUtil.show(getApplicationContext(), "网络连接异常");
			}
			@Override
			public void onStart()
			{
				progress = new CustomProgressDialog(LoginActivity.this,"正在加载中",R.anim.frame);
				progress.show();
			}
			
			@Override
			public void onSuccess(Object res)
			{
				
				
				if(progress.isShowing())
					progress.dismiss();
				
				// The envelope code must be "0000" before the insert result is looked at; any
				// other code ends in the generic failure toast.
				if(AnalyJson.getCode(res.toString()).equals("0000"))
				{
					String result = AnalyJson.getInsertResult(res.toString());
					// The result is read as "0" for success, "1" for an unknown user, "2" for a
					// wrong password, and anything else as a failure.
					if(result.equals("0"))
					{
						List<JSONObject> userinfo = AnalyJson.getJsonList(res.toString(), "userinfo");
						String token = AnalyJson.getStringResult(res.toString(), "token");
						Myshared share=  new Myshared(LoginActivity.this);
						share.saveData("token", token);
						if(!userinfo.isEmpty())
						{
							try
							{
								// getString throws if the user has no telephone, which skips the
								// later optString saves, while the token is already stored and the
								// login flag below is still set.
								share.saveData("userid", 	userinfo.get(0).getString("telephone"));
								share.saveData("truename", userinfo.get(0).optString("truename"));
								share.saveData("sex", 		userinfo.get(0).optString("sex"));
								share.saveData("email", 	userinfo.get(0).optString("email"));
								share.saveData("IDcard", 	userinfo.get(0).optString("IDcard"));
							} catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
						// This flag is set on every "0" result, even when userinfo came back
						// empty.
						share.saveData(Myshared.ISLOGINSTATE, "1");
						
						Intent i = new Intent();
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						LoginActivity.this.finish();
					}else if(result.equals("1"))
					{
						ToastUtil.show(getApplicationContext(), "用户名不存在");
					}else if(result.equals("2"))
					{
						ToastUtil.show(getApplicationContext(), "密码错误");
					}else
					{
						ToastUtil.show(getApplicationContext(), "登陆失败!");
					}
					
				
				}else
					ToastUtil.show(getApplicationContext(), "登陆失败");
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		Intent i= new Intent();
		switch (v.getId())
		{

		case R.id.head_back:
			this.finish();
			break;
		case R.id.login_login:
			String username = phone.getText().toString();
			String psw = pwd.getText().toString();
			// isEmpty rejects only empty text, so a value made only of spaces is still submitted.
			if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(psw))
			{
				submit(username,psw);
			}else
			{
				Toast.makeText(getApplicationContext(), "登陆信息不完整", 1000).show();
			}
			
			break;
		case R.id.login_to_regist:
			i.setClass(this, RegistActivity.class);
			startActivity(i);
			break;
		case R.id.login_lost_pwd:
			i.setClass(this, ZhmmActivity1.class);
			startActivity(i);
			break;
			default:
				break;
		}
		
	}

}
