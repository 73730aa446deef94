/*
 * Lists the user's customized bus or school-bus routes. The "icon" Intent extra picks the mode:
 * "xc" or "bus" sets the title and starts the request, and the same value later chooses the
 * endpoint and the JSON fields read for each row. initAdapterBus sends a GET with fixed fields and
 * the stored user id, parses the reply into JSONObjects through AnalyJson.analyJsonMineWddd, turns
 * each into a CustomizedModel appended to lists, then attaches a CustomizedAdapter to the
 * ListView. An empty reply shows a toast instead.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CustomizedAdapter;
import com.example.model.CustomizedModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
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
 * 我的订制页面
 */
public class MineWddzActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id=R.id.mine_wddz_listView)
	private ListView listview;
	
	private CustomizedAdapter adapter;
	/**
	 * Rows are appended here during parsing, and the adapter is built from this list only after
	 * every row is handled.
	 */
	private ArrayList<CustomizedModel> lists=new ArrayList<CustomizedModel>();
	
	@ViewInject(id=R.id.head_back)
	private TextView back;
	
	@ViewInject(id=R.id.head_text)
	private TextView title;
	
	/**
	 * Any value other than "xc" or "bus" sets no title and sends no request, leaving only the back
	 * button active.
	 */
	private String icon="";  //标记从哪个模块而来（公交）（校车）
	private Myshared myshared=null;
	private String username="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yao_mine_wddz);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		icon=super.getIntent().getStringExtra("icon");
		myshared=new Myshared(this);
		// The value stored under "userid" is what gets sent as the "username" parameter.
		username=myshared.getString("userid", "");
		if(icon.equals("xc")){
			title.setText("我的预约校车");
			initAdapterBus();
		}else 
			if( icon.equals("bus")){
				title.setText("我的预约公交");
				initAdapterBus();
			}
		back.setOnClickListener(this);
		
	}
	

	/**
	 * 从网络获取页面数据
	 */
	private void initAdapterBus() {
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount","123");
		params.put("method","123");
		params.put("v", "123");
		params.put("refid","123");
		params.put("secretkey","123");
		params.put("timestamp","585624");
		params.put("username",username);
		String url;
		// Every icon other than "bus" uses the school-bus URL.
		if(icon.equals("bus")){
			url=StringUrl.mine_dz_bus_wddd;
		}
		else{
			url=StringUrl.mine_dz_xc_wddd;
		}
		fh.get(url+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
					// Each element is one order; an empty list means the user has none.
					List<JSONObject> list=AnalyJson.analyJsonMineWddd(t.toString());
					if(!list.isEmpty()){
						for(int i=0;i<list.size();i++){
							// The try sits inside the loop, so a row missing a key throws
							// JSONException, is skipped and printed, and the remaining rows are
							// still added.
							try {
									if(icon.equals("bus")){
										String type;
										// An r_type of "我的发起" maps to type "1"; any other r_type
										// maps to "2".
										if(list.get(i).get("r_type").toString().equals("我的发起")){
											type="1";
										}else{
											type="2";
										}
										String start=list.get(i).get("qdzmc").toString();    //起点站
										String end=list.get(i).get("zdzmc").toString();
										String time=list.get(i).get("deptime").toString();   //发车时间
										String price=list.get(i).get("price").toString(); //企业价格
										String lineid=list.get(i).get("lineid").toString(); //线路id
										String linestate=list.get(i).get("linestate").toString(); //线路状态
										// The first constructor argument is left empty; the bus
										// branch takes its end stop from "zdzmc" and its price
										// from "price".
										CustomizedModel c=new CustomizedModel("", time, type, start, end, price);
										c.setLineid(lineid);
										c.setLinestate(linestate);
										c.setDz_style("dzgj");
										lists.add(c);
									}
									else{  //校车
										String type;
										if(list.get(i).get("r_type").toString().equals("我的发起")){
											type="1";
										}else{
											type="2";
										}
										String start=list.get(i).get("qdzmc").toString(); //起点站
										// The school-bus branch uses the school name as the end
										// point and "perprice" as the price, and also keeps
										// school_id.
										String end=list.get(i).get("school_name").toString();  //学校名称
										String time=list.get(i).get("deptime").toString();   //发车时间
										String price=list.get(i).get("perprice").toString(); //企业价格
										String lineid=list.get(i).get("lineid").toString(); //线路id
										String linestate=list.get(i).get("linestate").toString(); //线路状态
										String school_id=list.get(i).getString("school_id");
										CustomizedModel c=new CustomizedModel("", time, type, start, end, price);
										c.setLineid(lineid);
										c.setLinestate(linestate);
										c.setSchool_id(school_id);
										// dz_style tells the adapter's rows apart: "dzgj" for bus,
										// "dzxc" for school bus.
										c.setDz_style("dzxc");
										lists.add(c);
									}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
					// If every row failed to parse, the list is shown empty and no toast appears.
					adapter=new CustomizedAdapter(MineWddzActivity.this, lists);
					listview.setAdapter(adapter);
				}else{
					ToastUtil.show(MineWddzActivity.this, "暂无您的定制信息");
				}
			}
		});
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
