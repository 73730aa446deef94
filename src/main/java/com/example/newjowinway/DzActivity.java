/*
 * Shows a tab page where the user chooses a custom-service type, a start point and an end point,
 * then opens the result screen with those choices. The radio group sets `dz` to "dzgj" or "dzxc".
 * `dz` decides whether tapping the end field opens the map picker or the school picker. Both
 * pickers are started through the parent activity, and their results come back through
 * onTabActivityResult. That method fills the name, address and coordinate fields. The query button
 * packs those fields into an Intent for DzResultActivity.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.model.SchoolModel;
import com.example.utils.Myshared;
import com.example.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @desc   :定制
 */
public class DzActivity extends FinalActivity implements View.OnClickListener,  OnTabActivityResultListener {

	@ViewInject(id = R.id.dz_tab_group)
	private RadioGroup dzRadioGroup;
	
	@ViewInject(id = R.id.dz_start)
	private TextView dz_start;
	@ViewInject(id = R.id.dz_end)
	private TextView dz_end;
	@ViewInject(click = "btnClick", id = R.id.main_dzfw_checkLine)
	Button main_dz_query;
	@ViewInject(id = R.id.main_dz_end_delet)
	private ImageView main_dz_end_delet;
	@ViewInject(id = R.id.main_dz_start_delet)
	private ImageView main_dz_start_delet;
	private String city = "青岛";//当前城市
	/**
	 * Read by onClick on the end field to choose request code 2 (map) or 3 (school), and sent to
	 * the result screen as "dzType".
	 */
	private String dz = "dzgj";//选中的定制的类型：dzgj、dzxc
	
	//起点、终点
	private String dz_name_start = "";//名称
	private String dz_address_start = "";//地址
	private String dz_name_end = "";//名称
	private String dz_address_end = "";//地址
	
	/**
	 * Coordinates are kept as strings; onTabActivityResult appends "" to each extra, so a missing
	 * extra is stored as the text "null" rather than null.
	 */
	private String lat_s = "";
	private String lng_s = "";
	private String lat_e = "";
	private String lng_e = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.setContentView(R.layout.main_body_dz);
		init();
		setlistener();
	}

	/**
	 * Built when the activity instance is created, before onCreate; onClick reads the stored
	 * "city" value from it.
	 */
	Myshared share = new Myshared(this);
			
	
	/**
	 * 初始化控件
	 */
	private void init() {
		dz_start.setOnClickListener(this);
		dz_end.setOnClickListener(this);
		main_dz_query.setOnClickListener(this);
		main_dz_end_delet.setOnClickListener(this);
		main_dz_start_delet.setOnClickListener(this);
	}
	
	private void setlistener(){
		main_dz_query.setOnClickListener(this);
		dzRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.dz_tab_dzgj:
					DzActivity.this.dz = "dzgj";
					break;
				case R.id.dz_tab_dzxc:
					DzActivity.this.dz = "dzxc";
					break;
				default:
					break;
				}
			}
			
		});
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(); 
		switch(v.getId()){
			case R.id.dz_start:
				intent.setClass(this, GetMapActivity.class);
				// The request goes through the parent activity because this page runs inside a tab
				// host; the parent hands the result back to onTabActivityResult with the same
				// request code.
				super.getParent().startActivityForResult(intent, 1);
				break;
			case R.id.main_dz_start_delet:
				// Only the label and name are reset here; lat_s and lng_s keep the last picked
				// values.
				dz_start.setText("");
				dz_name_start = "";
				break;
			case R.id.dz_end:{
					if(dz.equals("dzgj")){
						intent.setClass(this, GetMapActivity.class);
						super.getParent().startActivityForResult(intent, 2);
					}else if(dz.equals("dzxc")){
						intent.setClass(this, GetSchoolActivity.class);
						super.getParent().startActivityForResult(intent, 3);
					}
				break;
			}
			case R.id.main_dz_end_delet:
				dz_end.setText("");
				dz_name_end = "";
				break;
			case R.id.main_dzfw_checkLine:
				// A toast appears only when exactly one of the two labels is empty; when both are
				// empty or both are filled, the else branch opens the result screen.
				if("".equals(dz_start.getText().toString()) && !"".equals(dz_end.getText().toString())){
					ToastUtil.show(this, "请选择起点");
				}else if(!"".equals(dz_start.getText().toString()) && "".equals(dz_end.getText().toString())){
					ToastUtil.show(this, "请选择终点");
				}else{
					city = share.getString("city", "");
					// The city suffix 市 is cut off, e.g. 青岛市 becomes 青岛 and 石家庄市 becomes 石家庄.
					if(city.contains("市")){
						city = city.substring(0,city.lastIndexOf("市"));
					}
					intent.setClass(this, DzResultActivity.class);
					intent.putExtra("dzType", dz);
					intent.putExtra("start_name", dz_name_start);
					intent.putExtra("start_lat", lat_s);
					intent.putExtra("start_lng", lng_s);
					intent.putExtra("end_name", dz_name_end);
					intent.putExtra("end_lat", lat_e);
					intent.putExtra("end_lng", lng_e);
					startActivity(intent);
				}
				break;
		
		}	
			
	}
	
	/**
	 * @param requestCode   ： 请求码
	 * @param resultCode  ： 结果码
	 */
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// The map picker answers with result code 3: request 1 fills the start fields and request
		// 2 fills the end fields. The school picker answers request 3 with result code 30.
		if(requestCode==1 && resultCode == 3){
			dz_name_start = data.getStringExtra("name");
			dz_address_start = data.getStringExtra("address");
			lat_s = data.getStringExtra("lat")+"";
			lng_s = data.getStringExtra("lng")+"";
			dz_start.setText(dz_name_start);
		}else if(requestCode==2 && resultCode==3){
			dz_name_end = data.getStringExtra("name");
			dz_address_end = data.getStringExtra("address");
			lat_e = data.getStringExtra("lat")+"";
			lng_e = data.getStringExtra("lng")+"";
			dz_end.setText(dz_name_end);
		}else if(requestCode == 3 && resultCode == 30){
			// The school is applied only when "icon" is 2; a missing extra yields the default 0
			// and nothing changes.
			int icon = data.getIntExtra("icon", 0);
			if(icon == 2 ){
				SchoolModel s = (SchoolModel)data.getSerializableExtra("school");
				dz_end.setText(s.getSchool_name());
				dz_name_end = s.getSchool_name();
				lat_e = s.getLatitude();
				lng_e = s.getLongitude();
			}
		}
	
	}

	public void onResume(){
		super.onResume();
		// Starts the analytics page session; onPause closes it, so the two must stay paired.
		MobclickAgent.onResume(this);
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
