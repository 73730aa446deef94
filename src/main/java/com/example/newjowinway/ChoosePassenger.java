/*
 * Lets the user pick travellers, ticket collectors or students from lists loaded over HTTP,
 * depending on the mode string passed in the "icon" extra ("ck", "qpr" or "xsxx"). onCreate reads
 * the mode and either the unit price or a school id, and initView starts the matching loader. Each
 * loader fills its own model list and attaches an adapter when the response arrives. The choice is
 * read back through the adapter or freshly built row views, and returned to the caller with result
 * code 20, 21 or 22. onRestart empties and reloads the active list so that rows added in
 * AddPassenger show up.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.ChoosePassAdapter;
import com.example.adapter.QprAdapter;
import com.example.model.PassengerModel;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.example.widgets.CustomProgressDialog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosePassenger extends FinalActivity implements OnClickListener{
	@ViewInject(id=R.id.back)private TextView back;
	@ViewInject(id=R.id.title)private TextView title;
	@ViewInject(id=R.id.textView1)private TextView textView1;//添加按钮
	@ViewInject(id=R.id.add)private TextView add;//确定
	@ViewInject(id=R.id.icon_nodate)private ImageView noDate_img;
	@ViewInject(id=R.id.person_listView)private ListView person_listView;
	@ViewInject(id=R.id.addperson)private RelativeLayout addPerson;	
	@ViewInject(id=R.id.qpr_listView)private ListView qpr_listView;
	private CustomProgressDialog progress;
	/**
	 * Travellers for "ck" mode. Row i of person_listView is element i here, and getCk relies on
	 * that.
	 */
	private List<PassengerModel> passengerList = new ArrayList<PassengerModel>();
	/**
	 * Collectors and students below share qpr_listView, so getQpr and getXs must index into the
	 * list that matches the current mode.
	 */
	private List<PassengerModel> qprList = new ArrayList<PassengerModel>();
	private List<PassengerModel> xcList = new ArrayList<PassengerModel>();
	/**
	 * Scratch list of checked positions. getCk refills it on every call.
	 */
	List<Integer> listItemID = new ArrayList<Integer>();
    private ChoosePassAdapter adapter;
    private QprAdapter qprAdapter,xcAdapter;
    private Intent intent;
    /**
     * Stays 0 when the caller sends no "price" extra. It is also copied into every traveller and
     * collector model.
     */
    private float price;//单价
    private float childPrice;//儿童票价
    private String icon="";//获取意图值
    private String school_id;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);
		intent = super.getIntent();
        icon= intent.getStringExtra("icon");
		// Students need only the school id, which is passed on to AddPassenger. The other modes
		// need the price so the child fare can be worked out.
		if(icon.equals("xsxx")){
			school_id=intent.getStringExtra("school_id");
		}else{
			price=intent.getFloatExtra("price", 0);
			// US symbols make the decimal separator a dot. Under a locale with a comma separator
			// the formatted text would be "12,50", which Float.parseFloat rejects.
			DecimalFormat ddf = new DecimalFormat("#0.00", new DecimalFormatSymbols(Locale.US));
			// Half the adult fare, rounded to two decimals. Price 25 gives 12.5, formatted
			// "12.50", parsed back as 12.5f.
			childPrice=Float.parseFloat(ddf.format(price/2));
		}
		initView(icon);
	}

	/**
	 * Travellers handed in by the caller through the "passList" extra, used only in "ck" mode. It
	 * is kept in a field so onRestart can pass it to initListView again.
	 */
	private List<PassengerModel> list;
	/**
	 * Number of entries in the incoming list whose type is 2. On confirm, that many child tickets
	 * are appended to the chosen adults.
	 */
	private int childCount=0;//儿童人数
	private void initView(String icon){
		myshared = new Myshared(this);
		// The stored user id becomes the "username" query parameter for all three loaders, so it
		// must be read before they run.
		username=myshared.getString("userid","");
		if(icon.equals("ck")){
			title.setText("选择旅客");
			list=(List<PassengerModel>) intent.getSerializableExtra("passList");
			person_listView.setVisibility(View.VISIBLE);
			initListView(list);
		}else if(icon.equals("qpr")){
			title.setText("添加取票人");
			qpr_listView.setVisibility(View.VISIBLE);
			initQprListView();
		}
		else if(icon.equals("xsxx")){
			title.setText("选择学生信息");
			textView1.setText("添加学生信息");
			qpr_listView.setVisibility(View.VISIBLE);
			initXsxxListView();
		}
		back.setOnClickListener(this);
		add.setOnClickListener(this);
		addPerson.setOnClickListener(this);
	}
	private Myshared myshared = null;
	private String username="";
	/**
	 * The request is asynchronous, so the adapter only exists after onSuccess. getCk returns an
	 * empty list until then.
	 */
	private void initListView(final List<PassengerModel> list){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount","123");
		params.put("method","GET");
		params.put ("v","123");
		params.put("refid","123");
		params.put ("secretkey","123");
		params.put("username",username);
		params.put ("PassengerType","04");
		fh.get(StringUrl.Passengers+"?"+params.toString(),
		new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// The dialog is created in onStart, which runs before either outcome, so it exists
				// when it is dismissed here.
				progress.dismiss();
			}
			@Override
			public void onStart() {
				progress = new CustomProgressDialog(ChoosePassenger.this,"正在加载中", R.anim.frame);
				progress.show();
			}
			@Override
			public void onSuccess(Object t) {
				progress.dismiss();
				// Rows are built only when the status code is "0000" and the return value is "0".
				// Any other status shows a network error, and any other return value shows the "no
				// passengers yet" message.
				if(AnalyJson.getCode(t.toString()).equals("0000")){
					String code = AnalyJson.getReturnValue(t.toString());
					if (code.equals("0")) {
						List<JSONObject> o = AnalyJson.analyJson(t.toString());
						if(!o.isEmpty()){
							for(int i=0;i<o.size();i++){
								// JSONObject.get throws JSONException when a key is absent. Such a
								// row is logged and skipped, and the loop goes on with the rest.
								try {
									String PassengerID =o.get(i).get("PassengerID").toString();
									String PassengerName = o.get(i).get("PassengerName").toString();//旅客名称
									String CredentialsNo = o.get(i).get("CredentialsNo").toString();//证件号
									String PassengerPhone = o.get(i).get("PassengerPhone").toString();//电话
									o.get(i).get("isdefaultgetticket").toString();//是否默认取票人
									int TicketType = Integer.parseInt(o.get(i).get("TicketType").toString());//票种
									// Rows are appended, not replaced, which is why onRestart
									// clears passengerList before calling this again.
									passengerList.add(new PassengerModel("",PassengerName, CredentialsNo, PassengerPhone,price,TicketType,0,PassengerID));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						        if(list!=null){
								// Reset before counting so a reload does not add the children of
								// the same list a second time.
								childCount=0;
								for(int i=0;i<list.size();i++){
									int ticket_type = list.get(i).getType();
									if(ticket_type==2){
										childCount++;//儿童人数+1
									}
								}
							    // The incoming list is given to the adapter together with the
							    // loaded rows.
							    adapter = new ChoosePassAdapter(ChoosePassenger.this, passengerList,list);
							}else{
								adapter = new ChoosePassAdapter(ChoosePassenger.this, passengerList);
							}
							person_listView.setAdapter(adapter);
						}else{
							ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
						}
					}else{
						ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
					}
				}else{
					ToastUtil.show(getApplicationContext(), "网络连接异常");
				}
			}
	    });
	}

	/**
	 * 取票人
	 */
	private void initQprListView(){
		// Sends the same request as the traveller loader but fills qprList, and the adapter is
		// marked "ticket".
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount","123");
		params.put("method","GET");
		params.put ("v","123");
		params.put("refid","123");
		params.put ("secretkey","123");
		params.put("username",username);
		params.put ("PassengerType","04");
		fh.get(StringUrl.Passengers+"?"+params.toString(),
		new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				progress.dismiss();
			}
			@Override
			public void onStart() {
				progress = new CustomProgressDialog(ChoosePassenger.this,"正在加载中", R.anim.frame);
				progress.show();
			}
			@Override
			public void onSuccess(Object t) {
				progress.dismiss();
				if(AnalyJson.getCode(t.toString()).equals("0000")){
					String code = AnalyJson.getReturnValue(t.toString());
					if (code.equals("0")) {
						List<JSONObject> o = AnalyJson.analyJson(t.toString());
						if(!o.isEmpty()){
							for(int i=0;i<o.size();i++){
								try {
									String PassengerID =o.get(i).get("PassengerID").toString();
									String PassengerName = o.get(i).get("PassengerName").toString();//旅客名称
									String CredentialsNo = o.get(i).get("CredentialsNo").toString();//证件号
									String PassengerPhone = o.get(i).get("PassengerPhone").toString();//电话
									o.get(i).get("isdefaultgetticket").toString();//是否默认取票人
									int TicketType = Integer.parseInt(o.get(i).get("TicketType").toString());//票种
									qprList.add(new PassengerModel("",PassengerName, CredentialsNo, PassengerPhone,price,TicketType,0,PassengerID));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// QprAdapter is shared with the student list. setIcon tells the two
							// uses apart.
							qprAdapter = new QprAdapter(ChoosePassenger.this, qprList);
							qprAdapter.setIcon("ticket");
							qpr_listView.setAdapter(qprAdapter);
						}else{
							ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
						}
					}else{
						ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
					}
				}else{
					ToastUtil.show(getApplicationContext(), "网络连接异常");
				}
			}
	    });
	}
	/**
	 * 学生列表
	 */
	private void initXsxxListView(){
		// Queries the student endpoint with method "GETPAYING". This loader shows no progress
		// dialog and does not check the status code before parsing.
		FinalHttp f=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount","123");
		params.put("method","GETPAYING");
		params.put ("v","123");
		params.put("refid","123");
		params.put ("secretkey","123");
		params.put("username",username);
		f.get(StringUrl.xc_get_studentdetail+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			@Override
			public void onSuccess(Object t) {
				List<JSONObject> o = AnalyJson.analyJson(t.toString());
				if(!o.isEmpty()){
					for(int i=0;i<o.size();i++){
						try {
							String s_id =o.get(i).get("s_id").toString();
							String s_name = o.get(i).get("s_name").toString();
							String s_sex = o.get(i).get("s_sex").toString();
							String contactname1 = o.get(i).get("contactname1").toString();
							String contacttel1 = o.get(i).get("contacttel1").toString();
							String contactname2 = o.get(i).get("contactname2").toString();
							String contacttel2 = o.get(i).get("contacttel2").toString();
							String s_grade=o.get(i).get("s_grade").toString();
							String s_class=o.get(i).get("s_class").toString();
							float balance = Float.parseFloat(o.get(i).get("balance").toString());
							// Sex code "1" is shown as 男 and every other value as 女.
							if(s_sex.equals("1"))s_sex="男";
							else s_sex="女";
							// Fields go into the same constructor slots the traveller loader uses.
							// The sex text sits in the certificate slot, balance in the price slot
							// and the first contact name in the id slot. The second contact, grade
							// and class are set separately below.
							PassengerModel p = new PassengerModel(s_id,s_name, s_sex, contacttel1,balance,0,0,contactname1);
							p.setContactname2(contactname2);
							p.setContacttel2(contacttel2);
							p.setS_class(s_class);
							p.setS_grade(s_grade);
							xcList.add(p);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					xcAdapter = new QprAdapter(ChoosePassenger.this, xcList);
					xcAdapter.setIcon("xc");
					qpr_listView.setAdapter(xcAdapter);
				}else{
					ToastUtil.show(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.back:
			Intent intent2 = new Intent();
			// Back returns result 22 with index 1 when nothing is checked, and index 2 plus the
			// checked collectors ("qpr" mode) or students otherwise.
			List<PassengerModel> chosen = icon.equals("qpr") ? getQpr() : getXs();
			if(chosen.isEmpty()){
				intent2.putExtra("index", 1);
			}else{
				intent2.putExtra("index", 2);
				intent2.putExtra("qpr", (Serializable)chosen);
			}
			setResult(22, intent2);
			finish();
			break;
		case R.id.add:
			if(icon.equals("ck")){
				if(getCk().isEmpty()){
					ToastUtil.show(this, "请选择乘客");
				}else{
					// The limit counts only the adults selected. Children are added afterwards, so
					// with 3 adults and 2 children the result holds 5 entries.
					if(getCk().size()>3){
						ToastUtil.show(this, "每单最多购买3张成人票");
					}else{
						List<PassengerModel> p = getCk();
						if(childCount!=0){
							// With childCount 2 this adds "儿童票1" and "儿童票2" at childPrice, with
							// type 2 and ids "P1" and "P2".
							for(int i=0;i<childCount;i++){
								p.add(new PassengerModel("","儿童票"+(i+1), "", "",childPrice,2,0,"P"+(i+1)));
							}
						}
						intent.putExtra("passenger", (Serializable)p);
						setResult(20, intent);
						finish();
					}
				}
			}else if(icon.equals("qpr")){
				if(getQpr().isEmpty()){
					ToastUtil.show(this, "请选择取票人");
				}else{
					intent.putExtra("qpr", (Serializable)getQpr());
					setResult(21, intent);
					finish();
				}
			}else if(icon.equals("xsxx")){
				// Unlike the other two modes, students are returned even when none is checked.
				intent.putExtra("qpr", (Serializable)getXs());
				setResult(22, intent);
				finish();
			}
			break;
		case R.id.addperson:
			// Both branches open AddPassenger with the mode. Students also get the school id. The
			// new rows appear through onRestart when this screen comes back.
			if(icon.equals("xsxx")){
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", icon);
				intent.putExtra("school_id", school_id);
				startActivity(intent);
			}else{
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", icon);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(icon.equals("xsxx")){
			// The lists are cleared before reloading because each load appends to them. This picks
			// up rows added in AddPassenger without duplicating the existing ones. The list view is
			// told, or it would still hold rows for the emptied list.
			xcList.clear();
			if(xcAdapter!=null){
				xcAdapter.notifyDataSetChanged();
			}
			initXsxxListView();
		}else if(icon.equals("ck")){
			passengerList.clear();
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			initListView(list);
		}else if(icon.equals("qpr")){
			qprList.clear();
			if(qprAdapter!=null){
				qprAdapter.notifyDataSetChanged();
			}
			initQprListView();
		}

	}
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled. Student mode always reports index 1, as if nothing
        // was chosen. Collector mode returns the checked collectors without an index. Both use
        // code 22, and other modes fall through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	Intent intent  = new Intent();
        	if(icon.equals("xsxx")){
        		intent.putExtra("index", 1);
        		setResult(22, intent);
				finish();
        	}else if(icon.equals("qpr")){
        		intent.putExtra("qpr", (Serializable)getQpr());
        		setResult(22, intent);
				finish();
        	}
        }
        return super.onKeyDown(keyCode, event);
    }
	//获取选中的取票人
	private List<PassengerModel> getQpr(){
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		for(int i=0;i<qpr_listView.getCount();i++){
			// A new row view is built for each position and its radio button is read. This works
			// only if the adapter's getView sets the checked state from its own data. Position i
			// is assumed to be element i of qprList.
			View view = qpr_listView.getAdapter().getView(i, null, qpr_listView);
			RadioButton rdoBtn = (RadioButton)view.findViewById(R.id.radioButton);
			if(rdoBtn.isChecked()){
				list.add(qprList.get(i));
			}
		}
		return list;
	}
	//获取选中的学生
	private List<PassengerModel> getXs(){
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		for(int i=0;i<qpr_listView.getCount();i++){
			// Same read-back as getQpr, but positions map into xcList, so it gives correct results
			// only while the student adapter is attached.
			View view = qpr_listView.getAdapter().getView(i, null, qpr_listView);
			RadioButton rdoBtn = (RadioButton)view.findViewById(R.id.radioButton);
			if(rdoBtn.isChecked()){
				list.add(xcList.get(i));
			}
		}
		return list;
	}
	//获取选中的乘客
	private List<PassengerModel> getCk(){
		listItemID.clear();
		List<PassengerModel> list = new ArrayList<PassengerModel>();
		// 乘客列表尚未加载时没有可选项
		if(adapter==null){
			return list;
		}
		 // mChecked is indexed by position in passengerList. Its checked positions are gathered
		 // first and then mapped to models, so the result keeps list order.
		 for(int i=0;i<adapter.mChecked.size();i++){
			 if(adapter.mChecked.get(i)){
				 listItemID.add(i);
			 }
		 }
		 if(listItemID.size()!=0){
			 for(int i=0;i<listItemID.size();i++){
				 PassengerModel m = passengerList.get(listItemID.get(i));
				 list.add(m);
			 }
		 }
		return list;
	}
}
