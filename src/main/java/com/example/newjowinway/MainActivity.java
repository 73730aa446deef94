/*
 * Embeds one activity per bottom tab inside a FrameLayout through the ActivityGroup's local
 * manager. Checking a radio button swaps the view shown. Results of activities started from this
 * group are forwarded to the tab currently shown when that tab implements
 * OnTabActivityResultListener. The current city is stored here before any tab starts.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.example.utils.Myshared;

/**
 * 主界面：城市与底部四个标签（汽车票、定制公交、城际约租、我的），各标签页内嵌在本页中
 */
public class MainActivity extends ActivityGroup implements OnCheckedChangeListener {
	private FrameLayout content;
	private TextView main_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);
		content = (FrameLayout) findViewById(R.id.venue_detail_framelayout);
		main_location = (TextView) findViewById(R.id.main_location);
		// 当前城市，各标签页从 Myshared 的 "city" 读取
		Myshared share = new Myshared(this);
		// Writing the value back ensures that readers using an empty default, such as the place
		// search, see the fallback city on first launch.
		String city = share.getString("city", "青岛");
		share.saveData("city", city);
		main_location.setText(city);
		RadioGroup group = (RadioGroup) findViewById(R.id.main_tab_group);
		// The listener must be set before check(), because check() is what loads the first tab
		// through onCheckedChanged.
		group.setOnCheckedChangeListener(this);
		group.check(R.id.main_tab_botton0);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The first button and any unknown id both show TicketActivity.
		Class<?> tab = TicketActivity.class;
		switch (checkedId) {
		case R.id.main_tab_button1:
			tab = DzActivity.class;
			break;
		case R.id.main_tab_button2:
			tab = CjkcActivity.class;
			break;
		case R.id.main_tab_button3:
			tab = MineActivity.class;
			break;
		}
		content.removeAllViews();
		// Tabs are keyed by their simple class name in the local activity manager, and only the
		// decor view of the tab is put into the frame.
		content.addView(getLocalActivityManager().startActivity(tab.getSimpleName(),
				new Intent(this, tab)).getDecorView());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the current tab; if it does not implement the listener interface the
		// result is dropped.
		Activity tab = getLocalActivityManager().getCurrentActivity();
		if (tab instanceof OnTabActivityResultListener)
			((OnTabActivityResultListener) tab).onTabActivityResult(requestCode, resultCode, data);
	}
}
