/*
 * Shows one message's title, time and content, taken from the launching Intent's extras, on a
 * screen whose left title button closes it. The extras are read into fields first and copied into
 * the views once they are looked up.
 */
package com.jalvavel.llniu.teacher;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.jalvavel.llniu.base.BaseActivity;

public class ActivityMessageDetail extends BaseActivity{
	private String titleStr, timeStr, contentStr;
	private TextView title, time, content;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_message_detail);
	}

	@Override
	protected void doLogicBeforeInitView() {
		Bundle bundle = getIntent().getExtras();
		// With no extras all three strings stay null, so the title and time show empty and
		// initContent sets no content.
		if(bundle!=null){
			titleStr = bundle.getString("title");
			timeStr = bundle.getString("time");
			contentStr = bundle.getString("content");
		}
		initTitles("消息详情", 0, 0);
		title_left.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		title = (TextView)findViewById(R.id.message_detail_title);
		time = (TextView)findViewById(R.id.message_detail_time);
		content = (TextView)findViewById(R.id.message_detail_text);
	}

	@Override
	protected void doLogicAfterInitView() {
		title.setText(titleStr);
		time.setText(timeStr);
		initContent();
	}
	
	private void initContent() {
		if(!TextUtils.isEmpty(contentStr)){
			// Content ending with this prompt also gets LinkMovementMethod so links in it can be
			// tapped; other non-empty content is set as plain text.
			if(contentStr.endsWith("前去审核")){
				content.setText(contentStr);
				content.setMovementMethod(LinkMovementMethod.getInstance());
				return;
			}
			content.setText(contentStr);
		}
	}

	@Override
	protected void onEventClick(View v) {
		switch(v.getId()){
			case R.id.title_left:
				finish();
				break;
		}
	}
}
