/*
 * Collects a free-text report reason of up to 100 characters and hands it back to the caller in
 * the "report" extra. A TextWatcher updates the remaining-count hint and the colour of the submit
 * text. The submit button checks that the text is non-empty and at most 100 characters, then
 * returns RESULT_OK. The back arrow and the back key both return 0x110 carrying the current text.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.base.BaseActivity;

/**
 * @ClassName: ReportElseActivity
 * @Description:其他原因
 * 
 */
public class ReportElseActivity extends BaseActivity {

	private EditText mEditText;
	private TextView mTvHint;
	private int textNum;
	private String reportContext;

	@Override
	protected void setContentLayout() {
		// 设置布局文件
		setContentView(R.layout.activity_detail_report_else);
	}

	@Override
	protected void doLogicBeforeInitView() {
		// 初始化之前的逻辑
		initTitles("其他原因", 0, 0);
		title_left.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("提交");
		title_right.setTextColor(Color.parseColor("#bfbfbf"));
		title_right.setOnClickListener(this);

	}

	@Override
	protected void initView() {
		// 初始化界面
		mEditText = (EditText) findViewById(R.id.activity_detail_report_else_edit);

		mTvHint = (TextView) findViewById(R.id.activity_detail_report_else_tv_num);
	}

	@Override
	protected void doLogicAfterInitView() {
		// 初始化之后的逻辑
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Example: 30 characters give textNum 70; 105 characters give -5, shown as
				// exceeding by 5. At exactly 100, textNum is 0 and the else branch runs.
				textNum = 100 - s.length();
				if (textNum > 0) {
					mTvHint.setText("还可以输入" + textNum + "个字");
					// Submit text turns white once there is input and back to gray when empty;
					// over 100 characters it keeps its last colour.
					title_right.setTextColor(Color.parseColor("#FFFFFFFF"));
					if (s.length() == 0) {
						title_right.setTextColor(Color.parseColor("#bfbfbf"));
					}
				} else {
					mTvHint.setText("已经超出了" + -textNum + "个字");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onEventClick(View v) {
		// 点击事件的执行
		switch (v.getId()) {
		case R.id.title_left:
			returnDatas(0x110);
			break;
		case R.id.title_right:
			// Both limits are checked on the raw text, while returnDatas trims before returning
			// it.
			if (mEditText.getText().toString().length() == 0) {
				Toast.makeText(ReportElseActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			} else if (mEditText.getText().toString().length() > 100) {
				Toast.makeText(ReportElseActivity.this, "举报内容最多可输入100个字", Toast.LENGTH_SHORT)
						.show();
			} else {
				returnDatas(RESULT_OK);
			}

			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default back handling never runs and the caller
		// always gets 0x110 with the text.
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnDatas(0x110);
			isHandled = true;
		} else {
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}

	/**
	 * setResult must come before finish so the caller's onActivityResult receives the code and the
	 * "report" extra.
	 */
	private void returnDatas(int resultCode) {
		// 返回数据给上一个界面
		reportContext = mEditText.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("report", reportContext);
		// 注意回传数据的时候返回的是数据以及Activity成功或失败的状态
		setResult(resultCode, intent);
		// 销毁当前Activity，让数据回传到上一个调用了startActivityForResult的回调方法中
		finish();
	}
}
