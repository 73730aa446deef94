/*
 * Shows one announcement passed in as a serialized NewsModel under the "newcontent" extra, filling
 * its title, time and content into the layout. The back header closes the screen.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.model.NewsModel;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 公告详情：显示服务公告列表中点中的一条
 */
public class NewsDetialActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.head_back)
	private TextView back;
	@ViewInject(id = R.id.head_text)
	private TextView title;
	@ViewInject(id = R.id.news_detail_title)
	private TextView newsTitle;
	@ViewInject(id = R.id.news_detail_date)
	private TextView newsDate;
	@ViewInject(id = R.id.tv_home_news_data)
	private TextView newsContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newsdetail);
		title.setText("公告详情");
		back.setOnClickListener(this);
		// The extra must be present; there is no fallback for a missing news item.
		NewsModel news = (NewsModel) getIntent().getSerializableExtra("newcontent");
		newsTitle.setText(news.getNewtitle());
		newsDate.setText(news.getNewtime());
		newsContent.setText(news.getNewscontent());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		}
	}
}
