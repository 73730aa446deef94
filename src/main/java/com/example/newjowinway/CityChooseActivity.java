/*
 * Fetches a city list over HTTP when the screen opens, shows it in a ListView, and hands the
 * tapped city back to the caller. The "type" extra picks the endpoint and title. For "2" the
 * "city" extra is sent as cityID to fetch arrival cities. The cities field backs both the adapter
 * and the click handler, so list positions and indexes always match.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市选择：type 为 "1" 时列出可出发的城市，为 "2" 时列出从 city 出发可到达的城市；选中后以结果码 1 返回 city
 */
public class CityChooseActivity extends FinalActivity implements AdapterView.OnItemClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.list_view)
	private ListView listView;
	/**
	 * Filled only once the request succeeds; a tap before that cannot happen because the adapter
	 * is not set until then.
	 */
	private List<String> cities = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.main);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(this);
		// Fixed common request parameters sent as the query string; the same set appears in the
		// other requests of this app.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		String url = StringUrl.Joinupcity;
		// Expects a "type" extra; any value other than "2" falls through to departure cities on
		// the default URL.
		if (getIntent().getStringExtra("type").equals("2")) {
			title.setText("选择到达城市");
			params.put("cityID", getIntent().getStringExtra("city"));
			url = StringUrl.Endstation;
		} else {
			title.setText("选择出发城市");
		}
		new FinalHttp().get(url + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				// Each JSON object contributes its "cityname"; an object without it is logged and
				// skipped, so the list can be shorter than the response.
				List<JSONObject> list = AnalyJson.analyJson(t.toString());
				for (int i = 0; i < list.size(); i++) {
					try {
						cities.add(list.get(i).getString("cityname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// The adapter wraps the same cities list that onItemClick indexes.
				listView.setAdapter(new ArrayAdapter<String>(CityChooseActivity.this, R.layout.list_item,
						R.id.name, cities));
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure the list stays empty and only a toast is shown.
				Log.i("www", errorNo + strMsg);
				ToastUtil.show(getApplicationContext(), "网络连接异常");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Result code 1 with the city name as text; the caller must check that code to tell a pick
		// from a plain back press.
		Intent intent = new Intent();
		intent.putExtra("city", cities.get(position));
		setResult(1, intent);
		finish();
	}
}
