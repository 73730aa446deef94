/*
 * Shows the shared-ride and whole-car choices for one route and date, then hands the user on to
 * booking. init copies the route values from the launching Intent, and initCarType queries the
 * server with them. The response callback fills listPinCar, listZhengCar and listNote and then
 * posts message 1 to myHandler, which shows the first car type of each section, hides empty
 * sections and fills the note texts. Tapping a car type opens a picker dialog over the same list,
 * and the choice is stored in the fields that onClick later puts into the next activity's Intent.
 */
package com.example.newjowinway;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CjkcCarTypeAdapter;
import com.example.model.CjkcCarType;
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

import org.json.JSONObject;

//拼车 包车主界面
public class CjkcCheckBaoPinActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id=R.id.cjkc_pinbao_tx_start)
	private TextView cjkc_pinbao_tx_start;
	@ViewInject(id=R.id.cjkc_pinbao_tx_end)
	private TextView cjkc_pinbao_tx_end;
	@ViewInject(id=R.id.cjkc_pinbao_tx_date)
	private TextView cjkc_pinbao_tx_date;
	@ViewInject(id=R.id.head_text)
	private TextView head_text;
	@ViewInject(id=R.id.cjkc_bao_site)
	private TextView cjkc_bao_site;
	@ViewInject(id=R.id.cjkc_bao_price)
	private TextView cjkc_bao_price;
	@ViewInject(id=R.id.cjkc_bao_car_type)
	private TextView cjkc_bao_car_type;
	@ViewInject(id=R.id.cjkc_bao_submit)
	private TextView cjkc_bao_submit;
	@ViewInject(id=R.id.cjkc_pin_site)
	private TextView cjkc_pin_site;
	@ViewInject(id=R.id.cjkc_pin_price)
	private TextView cjkc_pin_price;
	@ViewInject(id=R.id.cjkc_pin_car_type)
	private TextView cjkc_pin_car_type;
	@ViewInject(id=R.id.cjkc_pin_submit)
	private TextView cjkc_pin_submit;
	@ViewInject(id=R.id.cjkc_pin_note_checkbox)
	private CheckBox cjkc_pin_note_checkbox;
	@ViewInject(id=R.id.cjkc_pinbao_bao_layout)
	private LinearLayout cjkc_pinbao_bao_layout;
	@ViewInject(id=R.id.cjkc_pinbao_pin_layout)
	private LinearLayout cjkc_pinbao_pin_layout;
	@ViewInject(id=R.id.head_back)
	private TextView head_back;
	@ViewInject(id=R.id.cjkc_bao_pin_pin_note)
	private TextView cjkc_bao_pin_pin_note;
	@ViewInject(id=R.id.cjkc_bao_pin_bao_note)
	private TextView cjkc_bao_pin_bao_note;
	@ViewInject(id=R.id.cjkc_bao_note_checkbox)
	private CheckBox cjkc_bao_note_checkbox;
	/**
	 * Route values come from the Intent in init. cxbmPin and the *Zheng fields hold the current
	 * choice for each section. onSuccess sets them to the first parsed type, a picker dialog
	 * overwrites them, and they stay null when that section has no data.
	 */
	private String start,end,date,xlbh,city,qdzbm,zdzbm,cxbmPin,cxbmZheng,carTypeNameZheng,priceZheng,siteZheng,lcZheng;
	private Handler myHandler;
	/**
	 * Filled only by onSuccess and also used as the adapter's data in initCarTypePin, so a list
	 * position in the dialog is an index into this list.
	 */
	final List<CjkcCarType> listPinCar=new ArrayList<CjkcCarType>();
	final List<CjkcCarType> listZhengCar=new ArrayList<CjkcCarType>();
	/**
	 * Not final because onSuccess replaces the whole list with the rows of Table3 rather than
	 * adding to it.
	 */
	List<JSONObject> listNote=new ArrayList<JSONObject>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.setContentView(R.layout.cjkc_bao_pin_layout);
		// init must run first: initCarType reads date, xlbh and city, which init copies from the
		// Intent.
		init();
		initCarType();
		myHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Only message 1 is handled, and onSuccess sends it once after all three tables
				// are parsed; onFailure sends it with none.
				switch (msg.what) {
				case 1:
					// Showing entry 0 matches the default cxbmPin and cxbmZheng chosen in
					// onSuccess, so the text shown and the code submitted agree until the user
					// picks another type.
					if(listPinCar.isEmpty()){//拼车Layout没有数据，隐藏
						cjkc_pinbao_pin_layout.setVisibility(View.GONE);
					}else {//设置拼车Layout中第一个车型的信息
						cjkc_pin_car_type.setText(listPinCar.get(0).getCarType());
						cjkc_pin_price.setText(listPinCar.get(0).getCarTypePrice());
						cjkc_pin_site.setText(listPinCar.get(0).getSite());
					}
					if(listZhengCar.isEmpty()){//包车Layout 没有数据，隐藏
						cjkc_pinbao_bao_layout.setVisibility(View.GONE);
					}else {//设置包车layout中第一种车型的信息
						cjkc_bao_car_type.setText(listZhengCar.get(0).getCarType());
						cjkc_bao_price.setText(listZhengCar.get(0).getCarTypePrice());
						cjkc_bao_site.setText(listZhengCar.get(0).getSite());
					}
					if(!listNote.isEmpty()){//如果存在说明 数据
						// Each row's 类型 routes its 说明 to the 拼 note or the 整 note. A later row of
						// the same type overwrites an earlier one, other types are ignored, and a
						// row missing a key throws a JSONException that is caught here, so the
						// loop goes on to the next row.
						for(int i=0;i<listNote.size();i++){
							try {
								String noteType=listNote.get(i).getString("类型");
								if(noteType.equals("拼")){//为拼车说明
									String noteDetial=listNote.get(i).getString("说明");
									String s=initNote(noteDetial);
									cjkc_bao_pin_pin_note.setText(s);
								}else if(noteType.equals("整")){//包车说明
									String noteDetial=listNote.get(i).getString("说明");
									String s=initNote(noteDetial);
									cjkc_bao_pin_bao_note.setText(s);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;

				default:
					break;
				}
			}
			
		};
		setListener();
	}
	/**
	 * The checkboxes only show or hide the note views. init also registers them with onClick, but
	 * onClick has no case for their ids, so clicks there fall to default and do nothing.
	 */
	private void setListener() {
		cjkc_pin_note_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//展开拼车说明
					cjkc_bao_pin_pin_note.setVisibility(View.VISIBLE);
				}else {//收起拼车说明
					cjkc_bao_pin_pin_note.setVisibility(View.GONE);
				}
			}
		});
		cjkc_bao_note_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){//展开包车说明
					cjkc_bao_pin_bao_note.setVisibility(View.VISIBLE);
				}else {//收起包车说明
					cjkc_bao_pin_bao_note.setVisibility(View.GONE);
				}
			}
		});
	}
	//调整拼车包车说明
	private String initNote(String noteDetial){
		// String.split drops trailing empty pieces, so "a;b;" and "a;b" both become "a\nb\n".
		// Every piece, including the last, ends with a newline.
		String[] noteArry=noteDetial.split(";");
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<noteArry.length;i++){
			String s=noteArry[i]+"\n";
			sb.append(s);
		}
		return sb.toString();
	}

	private void init() {
		//获取传递过来的信息
		start=super.getIntent().getStringExtra("start");
		end=super.getIntent().getStringExtra("end");
		date=super.getIntent().getStringExtra("date");
		xlbh=super.getIntent().getStringExtra("xlbh");
		city=super.getIntent().getStringExtra("city");
		qdzbm=super.getIntent().getStringExtra("qdzbm");
		zdzbm=super.getIntent().getStringExtra("zdzbm");
		//设置顶部起点、终点、日期
		cjkc_pinbao_tx_start.setText(start);
		cjkc_pinbao_tx_end.setText(end);
		cjkc_pinbao_tx_date.setText(date);
		//设置拼车、整车可替换车型布局
		cjkc_bao_car_type.setOnClickListener(this);
		cjkc_pin_car_type.setOnClickListener(this);
		//设置拼车、整车点击跳转
		cjkc_pin_submit.setOnClickListener(this);
		cjkc_bao_submit.setOnClickListener(this);
		cjkc_pin_note_checkbox.setOnClickListener(this);
		cjkc_bao_note_checkbox.setOnClickListener(this);
		//设置返回
		head_back.setOnClickListener(this);
		//设置标题
		head_text.setText("城际约租");
	}
	//初始数据,查询车次从网络上。指定日期的指定车次的拼车、包车车型、说明等如果没有指定车次的车型数据，则拼、包车不显示。
	private void initCarType() {
		// The characters at positions 0 to 3 give the year, 5 to 6 the month and 8 to the end the
		// day. These are joined without dashes into the yyyyMMdd value for rq. A shorter string
		// makes substring throw StringIndexOutOfBoundsException.
		final String year=date.substring(0, 4);
		final String month=date.substring(5, 7);
		final String day=date.substring(8, date.length());//截取日期，格式为yyyy-MM-dd
		FinalHttp fh=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("xlbh", xlbh);//车次编号
		params.put("cityshortname", city);//城市简称
		params.put("rq", year+month+day);//日期为 yyyyMMdd 类型的字符串
		Log.i("www", StringUrl.CjyzBaoPinCarType+"?"+params.toString());
		// The parameters are appended as a query string and sent as a GET request. The same URL is
		// logged on the line above.
		fh.get(StringUrl.CjyzBaoPinCarType+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// With no car types loaded, message 1 hides both sections, as for an empty answer.
				Log.i("www", errorNo+strMsg);
				ToastUtil.show(CjkcCheckBaoPinActivity.this, "网络连接异常");
				myHandler.sendEmptyMessage(1);
			}
			@Override
			public void onSuccess(Object t) {
				// The raw response text is parsed once for each table. Table1 holds shared-ride
				// types, Table2 holds whole-car types and Table3 holds the notes.
				List<JSONObject> listPin=AnalyJson.getJsonList(t.toString(), "Table1");
				List<JSONObject> listZhen=AnalyJson.getJsonList(t.toString(), "Table2");
				listNote=AnalyJson.getJsonList(t.toString(), "Table3");
				if(!listPin.isEmpty()){//解析拼车信息
					for(int i=0;i<listPin.size();i++){
						try {
							// The per-person suffix is added to the price here, so the adapter and
							// the views show it as ready-made text. Any row missing a key is
							// skipped by the catch, so listPinCar can end up shorter than listPin.
							String price=listPin.get(i).getString("单价")+" 元/人";
							String carType=listPin.get(i).getString("车型").trim();
							String cxbh=listPin.get(i).getString("车型编号");
							String site=listPin.get(i).getString("座位数");
							// Shared-ride rows carry no 编号, so an empty string fills that
							// constructor slot.
							CjkcCarType c=new CjkcCarType(carType, price, cxbh, site, "");
							listPinCar.add(c);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The first parsed type becomes the default code that is submitted, matching
					// what the handler shows.
					cxbmPin=listPinCar.get(0).getCxbh();
				}if(!listZhen.isEmpty()){
					for(int i=0;i<listZhen.size();i++){
						try {
							// Whole-car rows are priced per car, and they also read 编号 and 里程,
							// which shared rows lack.
							String price=listZhen.get(i).getString("整车价")+" 元/车";
							String carType=listZhen.get(i).getString("车型").trim();
							String cxbh=listZhen.get(i).getString("车型编号");
							String site=listZhen.get(i).getString("座位数");
							String bh=listZhen.get(i).getString("编号");
							String lc=listZhen.get(i).getString("里程");//整车的里程
							CjkcCarType c=new CjkcCarType(carType, price, cxbh, site, bh);
							// Mileage is not a constructor argument, so it is set afterwards for
							// whole-car types only.
							c.setLc(lc);
							listZhengCar.add(c);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// These copies of the first whole-car type are what onClick sends to
					// CjkcZhenCheActivity. initCarTypeBao keeps them in step with any later
					// choice.
					cxbmZheng=listZhengCar.get(0).getCxbh();
					carTypeNameZheng=listZhengCar.get(0).getCarType();
					priceZheng=listZhengCar.get(0).getCarTypePrice();
					siteZheng=listZhengCar.get(0).getSite();
					lcZheng=listZhengCar.get(0).getLc();
				}
				// The message is sent only after both lists and listNote are filled, so the
				// handler never sees a half-parsed response.
				myHandler.sendEmptyMessage(1);
			}
		});
	}
	//选择拼车车型
	private void initCarTypePin(){
		// The dialog body is built in code: a LinearLayout holding a ListView whose adapter reads
		// listPinCar directly.
		LinearLayout linearLayoutMain = new LinearLayout(CjkcCheckBaoPinActivity.this);
		linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView listView = new ListView(CjkcCheckBaoPinActivity.this);
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.mainbottomline));
		CjkcCarTypeAdapter adapter=new CjkcCarTypeAdapter(CjkcCheckBaoPinActivity.this, listPinCar);
		listView.setAdapter(adapter);
		linearLayoutMain.addView(listView);
		final AlertDialog dialog=new AlertDialog.Builder(CjkcCheckBaoPinActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("选择车型")
			.setView(linearLayoutMain).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.cancel();
				}
			}).create();
		dialog.show();
		// The item listener is attached after show, which works because taps can only arrive
		// later. The position indexes listPinCar, since the adapter is backed by that same list.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				cjkc_pin_price.setText(listPinCar.get(position).getCarTypePrice());
				cjkc_pin_car_type.setText(listPinCar.get(position).getCarType());
				cjkc_pin_site.setText(listPinCar.get(position).getSite());
				// Only the car-type code is kept for submission. The other three values update the
				// visible section only.
				cxbmPin=listPinCar.get(position).getCxbh();
				dialog.cancel();
			}
		});
	}
	//选择包车车型
	private void initCarTypeBao(){
		// Same picker as initCarTypePin, but over listZhengCar.
		LinearLayout linearLayoutMain = new LinearLayout(CjkcCheckBaoPinActivity.this);
		linearLayoutMain.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		ListView listView = new ListView(CjkcCheckBaoPinActivity.this);
		listView.setFadingEdgeLength(0);
		listView.setDivider(getResources().getDrawable(R.drawable.mainbottomline));
		CjkcCarTypeAdapter adapter=new CjkcCarTypeAdapter(CjkcCheckBaoPinActivity.this, listZhengCar);
		listView.setAdapter(adapter);
		linearLayoutMain.addView(listView);
		final AlertDialog dialog=new AlertDialog.Builder(CjkcCheckBaoPinActivity.this,AlertDialog.THEME_HOLO_LIGHT).setTitle("选择车型")
			.setView(linearLayoutMain).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.cancel();
				}
			}).create();
		dialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				cjkc_bao_price.setText(listZhengCar.get(position).getCarTypePrice());
				cjkc_bao_car_type.setText(listZhengCar.get(position).getCarType());
				cjkc_bao_site.setText(listZhengCar.get(position).getSite());
				// Unlike the shared-ride picker, this one also updates name, price, seats and
				// mileage, because onClick sends all of them for a whole-car booking.
				cxbmZheng=listZhengCar.get(position).getCxbh();
				carTypeNameZheng=listZhengCar.get(position).getCarType();
				priceZheng=listZhengCar.get(position).getCarTypePrice();
				siteZheng=listZhengCar.get(position).getSite();
				lcZheng=listZhengCar.get(position).getLc();
				dialog.cancel();
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the view id. The two car-type views open pickers, the two submit views
		// start the next activity and head_back closes this screen.
		switch (v.getId()) {
		case R.id.cjkc_pin_car_type:
			initCarTypePin();//拼车车型
			break;
		case R.id.cjkc_pin_submit:
			// The shared-ride booking receives the route values and only the chosen car-type code,
			// cxbmPin.
			Intent intent=new Intent(CjkcCheckBaoPinActivity.this,CjkcBookActivity.class);
			intent.putExtra("cjkc_start", start);
			intent.putExtra("cjkc_end", end);
			intent.putExtra("cjkc_date", date);
			intent.putExtra("xlbh", xlbh);
			intent.putExtra("city", city);
			intent.putExtra("qdzbm",qdzbm);
			intent.putExtra("zdzbm", zdzbm);
			intent.putExtra("cxbm", cxbmPin);//车型编号
			startActivity(intent);
			break;
		case R.id.cjkc_bao_car_type:
			initCarTypeBao();//包车车型
			break;
		case R.id.cjkc_bao_submit:
			// The whole-car screen gets the same route values plus every stored *Zheng field. Each
			// one reflects the last pick made in initCarTypeBao, or the first type if no pick was
			// made.
			Intent zhengIntent=new Intent(CjkcCheckBaoPinActivity.this,CjkcZhenCheActivity.class);
			zhengIntent.putExtra("cjkc_start", start);
			zhengIntent.putExtra("cjkc_end", end);
			zhengIntent.putExtra("cjkc_date", date);
			zhengIntent.putExtra("xlbh", xlbh);
			zhengIntent.putExtra("city", city);
			zhengIntent.putExtra("qdzbm",qdzbm);
			zhengIntent.putExtra("zdzbm", zdzbm);
			zhengIntent.putExtra("cxbm", cxbmZheng);//车型编号
			zhengIntent.putExtra("carName", carTypeNameZheng);
			zhengIntent.putExtra("price", priceZheng);
			zhengIntent.putExtra("site", siteZheng);
			zhengIntent.putExtra("lc", lcZheng);
			startActivity(zhengIntent);
			break;
		case R.id.head_back:
			// finish closes this activity and goes back to the previous screen.
			finish();
			break;
		default:
			break;
		}
	}
}
