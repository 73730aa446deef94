/*
 * Routes app launch by a first-launch flag in Myshared: the first run opens WelcomeActivity and
 * records the flag, and later runs open FontActivity. The choice is posted as a message to
 * mHandler, which starts the target and finishes this screen.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.utils.Myshared;

public class SplashActivity extends Activity 
{
	private Myshared share;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		share=new Myshared(this);
				
		// 首次启动进入引导页，否则进入主界面
		if(share.getString(Myshared.ISFIRSTLOGIN, "0").equals("0"))
			mHandler.sendEmptyMessage(11);
		   else
			mHandler.sendEmptyMessage(22);
	}

	
	/**
	 * Messages 11 and 22 are the two branches chosen in onCreate; they are handled on the main
	 * thread after onCreate returns. Saving ISFIRSTLOGIN as "1" in case 11 makes every later
	 * launch take case 22.
	 */
	Handler mHandler = new Handler() 
	{
		public void handleMessage(Message msg) { 
			
			switch (msg.what) 
			{
				case 11: // 到引导页
					Intent mIntent = new Intent();
					mIntent.setClass(SplashActivity.this, WelcomeActivity.class);

					share.saveData(Myshared.ISFIRSTLOGIN, "1");
					startActivity(mIntent);
					finish();
					break;
					
				case 22:
					Intent mIntent1 = new Intent();
					mIntent1.setClass(SplashActivity.this, FontActivity .class);
					startActivity(mIntent1);
					finish();
					break;
			}
			super.handleMessage(msg); 
		} 
	};
	
}
