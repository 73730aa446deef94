/*
 * Loads the service notice list and shows it in a list whose rows open a detail screen.
 * `getNotice` sends one HTTP GET with fixed parameters. Its callback parses each JSON object into
 * a `NewsModel` and appends it to `newsList`, then posts message 1. The handler runs that message
 * on the main thread: it builds the adapter over the same `newsList` and sets the row-click
 * listener. `mHandler` must be assigned before `getNotice` runs, because the callback sends its
 * message through it.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.NewsAdapter;
import com.example.model.NewsModel;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GongGaoActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.fwgg_listView1)
	private ListView newsListView;
	/**
	 * Filled only by the HTTP callback and never cleared. The adapter and the click listener both
	 * read this same list, so row positions match list indexes.
	 */
	private ArrayList<NewsModel> newsList = new ArrayList<NewsModel>();
	private NewsAdapter adapter;
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fwgg);
		init();
		
		// Created before `getNotice()` at the end of `onCreate`, so `mHandler` is already set when
		// the success callback calls `sendEmptyMessage`.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The adapter is built only after parsing has finished. If message 1 never
					// arrives, the list has no adapter and no click listener.
					adapter = new NewsAdapter(GongGaoActivity.this, newsList);
					newsListView.setAdapter(adapter);
					newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							Intent intent = new Intent(GongGaoActivity.this,NewsDetialActivity.class);
							// arg2 is the row position and indexes newsList directly, because the
							// adapter is built over that list.
							intent.putExtra("newcontent", newsList.get(arg2));
							startActivity(intent);
						}
					});
					break;

				default:
					break;
				}
			};
		};
		
		getNotice();
	}

	private void init() {
		title.setText("服务公告");
		back.setOnClickListener(this);

	}
	
	private void getNotice(){
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID","青岛");
		FinalHttp fh = new FinalHttp();
		fh.get(StringUrl.News	+ "?" + params.toString(),
				new AjaxCallBack<Object>() {
		@Override
				public void onSuccess(Object t) {
					// A null or empty response body does nothing: no entries are added and no
					// message is sent.
					if(t != null && !"".equals(t.toString())){
						List<JSONObject> lists = AnalyJson.analyJson(t.toString());
      					for (int i = 0; i < lists.size(); i++) {
      						NewsModel entity = new NewsModel();
      						try {
      							entity.setNewtitle(lists.get(i).getString("newtitle"));
      							entity.setNewscontent(lists.get(i).getString("newscontent"));
      							// `newstime` is split at its first "T" into the part before and
      							// the part after. The two parts are joined with two spaces, so
      							// "aTb" becomes "a  b".
      							String newTime = lists.get(i).getString("newstime");
      							String newDate = newTime.substring(0, newTime.indexOf("T"));
      							String newTimeStr = newTime.substring(newTime.indexOf("T")+1, newTime.length());
      							entity.setNewtime(newDate+"  "+newTimeStr);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs even when a key was missing, so a failed row is still added
							// with only the fields that were set before the `JSONException`.
							newsList.add(entity);
      					}
      					// Message 1 hands the filled list to the handler, which sets up the
      					// `ListView` on the main thread.
      					mHandler.sendEmptyMessage(1);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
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
