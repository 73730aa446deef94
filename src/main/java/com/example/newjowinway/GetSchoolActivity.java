/*
 * onTextChanged sends the current text as "schoolname" in a GET. The reply's JSON objects become
 * SchoolModel entries, which travel in a Bundle to handler. handler then copies them into
 * schoolList and sets a fresh adapter and item listener on the list view.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.SchoolAdapter;
import com.example.model.SchoolModel;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * School search. Every text change queries the server and refills the list with the answer to the
 * text shown. Both exits use result code 30: a picked school returns "icon" 2 plus "school", and
 * going back returns "icon" 1.
 */
public class GetSchoolActivity extends FinalActivity implements TextWatcher {

	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView tv_back;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView tv_title;
	@ViewInject(id = R.id.school_list)
	private ListView schoolListView;
	@ViewInject(id = R.id.school_edittext)
	private EditText school_editText;
	/**
	 * Rebuilt on each reply, over schoolList.
	 */
	SchoolAdapter adapter;
	/**
	 * Rows shown in the list; a row's position indexes this list, so tapping row n returns
	 * schoolList.get(n).
	 */
	List<SchoolModel> schoolList = new ArrayList<SchoolModel>();
	/**
	 * Runs on the main thread, which created it, so it can touch the views that the network
	 * callback prepared data for.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			List<SchoolModel> list = (List<SchoolModel>) msg.getData()
					.getSerializable("list");
			// The list's contents are replaced rather than the list object itself; an empty reply
			// leaves the list empty.
			if (!schoolList.isEmpty()) {
				schoolList.clear();
			}
			for (int i = 0; i < list.size(); i++) {
				schoolList.add(list.get(i));
			}
			adapter = new SchoolAdapter(GetSchoolActivity.this, schoolList);
			adapter.notifyDataSetChanged();
			schoolListView.setAdapter(adapter);
			schoolListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							Intent intent = new Intent();
							// The picked SchoolModel itself goes back as the "school" extra.
							intent.putExtra("school", schoolList.get(arg2));
							intent.putExtra("icon", 2);
							setResult(30, intent);
							finish();
						}
					});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.getschool);
		initPager();
	}

	private void initPager() {
		tv_title.setText("学校查询");
		school_editText.addTextChangedListener(this);

		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("icon", 1);
				setResult(30, intent);
				finish();
			}
		});

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on every edit, deleting included, so clearing the box sends schoolname "".
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GETPAYING");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		final String schoolname = s.toString();
		params.put("schoolname", schoolname);
		fh.get(StringUrl.Schoollist + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onSuccess(Object t) {
						// An answer to an older text, arriving late, is dropped.
						if (!schoolname.equals(school_editText.getText().toString()))
							return;
						List<JSONObject> list = AnalyJson.analyJson(t
								.toString());
						try {
							List<JSONObject> list1 = list;
							// Built fresh for each reply; the field of the same name changes only
							// inside handler.
							List<SchoolModel> schoolList = new ArrayList<SchoolModel>();
							for (int i = 0; i < list1.size(); i++) {
								// A missing key throws, and the catch below drops the whole reply,
								// leaving the shown list as it was.
								String id = list1.get(i).getString("school_id");
								String name = list1.get(i).getString(
										"school_name");
								String type = list1.get(i).getString(
										"school_type");
								String lon = list1.get(i)
										.getString("longitude");
								String lat = list1.get(i).getString("latitude");
								SchoolModel sm = new SchoolModel(id, name,
										type, lon, lat);
								schoolList.add(sm);

							}
							Bundle bundel = new Bundle();
							bundel.putSerializable("list",
									(Serializable) schoolList);
							Message msg = new Message();
							msg.setData(bundel);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});

	}

	/**
	 * Only the first press of a held back key sets result 30 with "icon" 1; the event still goes
	 * to the default handling afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("icon", 1);
			setResult(30, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
