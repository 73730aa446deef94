/*
 * Runs the "mine" tab: it reads the stored "userid" through Myshared and shows it, or "未登录" when
 * it is empty. It rereads that value on resume and restart so a login made elsewhere shows up on
 * return. Clicks on each row are dispatched in onClick. Most rows require a non-empty username and
 * otherwise show a "请先登录" toast. Personal info and passengers instead open LoginActivity, and
 * "about" needs no login.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.utils.Myshared;
import com.example.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @ClassName: MineActivity
 * @Description: 我的model
 */
public class MineActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.mine_red_encelope_rl)
	private RelativeLayout hongbao;

	@ViewInject(id = R.id.mine_feedback_rl)
	private RelativeLayout yjfk;

	@ViewInject(id = R.id.mine_about_newjoun_rl)
	private RelativeLayout about;

	@ViewInject(id = R.id.mine_custom_bus_rl)
	private RelativeLayout custom_bus;

	@ViewInject(id = R.id.mine_custom_school_bus_rl)
	private RelativeLayout custom_school_bus;

	@ViewInject(id = R.id.mine_order_rl)
	private RelativeLayout order;

	@ViewInject(id = R.id.mine_person_inf)
	private ImageView personInf;

	@ViewInject(id = R.id.mine_common_passenger_rl)
	private RelativeLayout passenger;

	@ViewInject(id = R.id.mine_username)
	private TextView mine_username;

	/**
	 * Created in initView during onCreate; onResume and onRestart depend on it, and Android always
	 * calls onCreate before them.
	 */
	private Myshared myshared = null;

	/**
	 * An empty string means not logged in; every login check in onClick tests this value from the
	 * latest refresh.
	 */
	private String username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_mine);

		initView();
	}

	/**
	 * 初始化页面等资源
	 */
	private void initView() {
		myshared = new Myshared(MineActivity.this);
		username = myshared.getString("userid", "");
		if (username.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(username);
		}

		hongbao.setOnClickListener(this);
		yjfk.setOnClickListener(this);
		custom_bus.setOnClickListener(this);
		custom_school_bus.setOnClickListener(this);
		order.setOnClickListener(this);
		about.setOnClickListener(this);
		personInf.setOnClickListener(this);
		passenger.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Refreshing here makes the name appear after returning from LoginActivity without
		// recreating this activity.
		username = myshared.getString("userid", "");
		if (username.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(username);
		}
		super.onResume();
		// MobclickAgent.onResume is paired with onPause below so the analytics library can measure
		// time spent on this screen.
		MobclickAgent.onResume(MineActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(MineActivity.this);
	}

	@Override
	protected void onRestart() {
		// Repeats the refresh from onResume, which Android calls again right after onRestart.
		username = myshared.getString("userid", "");
		if (username.equals("")) {
			mine_username.setText("未登录");
		} else {
			mine_username.setText(username);
		}

		super.onRestart();
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (arg0.getId()) {
		// Logged-out users go to LoginActivity with no extras; logged-in users get the name passed
		// as the "username" extra.
		case R.id.mine_person_inf:		//个人信息
			if (username.equals("")) {
				intent.setClass(this, LoginActivity.class);
			} else {
				intent.setClass(this, MinePersonalInfActivity.class);
				bundle.putString("username", username);
				intent.putExtras(bundle);
			}
			startActivity(intent);
			break;
		
		case R.id.mine_order_rl:
			//订单
			if (!username.equals("")) {
				intent.setClass(this, MineOrderListActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.show(getApplicationContext(), "请先登录");
			}
			
			break;
		case R.id.mine_custom_bus_rl:
			// 定制巴士
			if (!username.equals("")) {
				intent.setClass(this, MineWddzActivity.class);
				// The custom-bus and school-bus rows open the same MineWddzActivity, told apart
				// only by the "icon" extra: "bus" here and "xc" below.
				intent.putExtra("icon", "bus");
				startActivity(intent);
			} else {
				ToastUtil.show(getApplicationContext(), "请先登录");
			}
			break;
		case R.id.mine_common_passenger_rl:
			if (username.equals("")) {// 判断是否已经登录
				intent.setClass(MineActivity.this, LoginActivity.class);
			} else {
				intent.setClass(MineActivity.this, MinePassenger.class);
			}
			startActivity(intent);
			break;
		case R.id.mine_custom_school_bus_rl:
			// 校车
			if (!username.equals("")) {
				intent.setClass(this, MineWddzActivity.class);
				intent.putExtra("icon", "xc");
				startActivity(intent);
			} else {
				ToastUtil.show(getApplicationContext(), "请先登录");
			}
			break;
		case R.id.mine_red_encelope_rl:
			// 我的红包
			if (!username.equals("")) {
				intent.setClass(this, MineDiscountActivity.class);
				// MineDiscountActivity reads this "username" extra to build its request.
				intent.putExtra("username", username);
				startActivity(intent);
			} else {
				ToastUtil.show(getApplicationContext(), "请先登录");
			}
			break;
		case R.id.mine_feedback_rl:
			// 反馈
			if (!username.equals("")) {
				intent.setClass(this, MineYjfkActivity.class);
				intent.putExtra("username", username);
				startActivity(intent);
			} else {
				ToastUtil.show(getApplicationContext(), "请先登录");
			}
			break;
		// The about screen opens whether or not a user is logged in.
		case R.id.mine_about_newjoun_rl:
			intent.setClass(this, MineAboutJalronorActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
