/*
 * Lets the user report a question or answer, either by ticking one of four preset reasons or by
 * typing a custom reason in ReportElseActivity, and posts the report to one of three endpoints.
 * doLogicBeforeInitView picks the endpoint from the "reportCode" extra and fills mParams with the
 * target id and a device-derived client_key. reset keeps one check image visible and sets
 * reportContext. Either the title's right button or a RESULT_OK return from ReportElseActivity
 * calls postReport, which adds the reason, posts in the background and closes the screen.
 * mCommonCallback shows the server message.
 */
package com.jalvavel.llniu.teacher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;

import java.util.UUID;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: ReportActivity
 * @Description:问题举报ui
 */
public class ReportActivity extends BaseActivity {

	/**
	 * items and selects are parallel arrays: row i goes with check image i, and initView fills
	 * both from items_id and selects_id.
	 */
	private LinearLayout[] items = new LinearLayout[5];
	private ImageView[] selects = new ImageView[5];

	private ReturnResult mReturnResult;
	private RequestParams mParams;
	private String id, client_key;
	private String reportContext;
	/**
	 * Index of the check image currently shown; it starts at 0, so the first reset hides image 0
	 * even if it was never shown.
	 */
	private int selected;

	private int[] items_id = {R.id.anwser_detail_item1,
			R.id.anwser_detail_item2, R.id.anwser_detail_item3,
			R.id.anwser_detail_item4, R.id.anwser_detail_item5};
	private int[] selects_id = {R.id.anwser_detail_item1_pressed,
			R.id.anwser_detail_item2_pressed, R.id.anwser_detail_item3_pressed,
			R.id.anwser_detail_item4_pressed, R.id.anwser_detail_item5_pressed};

	@Override
	protected void setContentLayout() {
		// 设置布局文件
		setContentView(R.layout.answer_datail_report);
	}

	@Override
	protected void doLogicBeforeInitView() {
		// 初始化之前的逻辑
		initTitles("举报", 0, 0);
		title_left.setOnClickListener(this);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("提交");
		title_right.setTextColor(Color.parseColor("#ffffff"));
		title_right.setOnClickListener(this);
		Bundle mBundle = getIntent().getExtras();
		// The default is -1 when the extra is missing. Values 0, 1 and 2 pick the ask,
		// reportUserAnswer and reportTeacherAnswer endpoints; any other value leaves mParams null.
		int reportCode = mBundle.getInt("reportCode", -1);
		id = getIntent().getExtras().getString("id");
		switch (reportCode) {
		case 0:
			mParams = new RequestParams("https://app.teacher-service.example/TeacherAPP25/Report/ask");
			mParams.addParameter("ask_id", id);
			break;
		case 1:
			mParams = new RequestParams("https://app.teacher-service.example/TeacherAPP25/Report/reportUserAnswer");
			mParams.addParameter("element_id", id);
			break;
		case 2:
			mParams = new RequestParams("https://app.teacher-service.example/TeacherAPP25/Report/reportTeacherAnswer");
			mParams.addParameter("element_id", id);
			break;

		default:
			break;
		}
		// The client_key and timeout are set only when a known reportCode created mParams.
		if (mParams != null) {
			client_key = getMyUUID();
			mParams.setConnectTimeout(10000);
			mParams.addParameter("client_key", client_key);
		}
	}

	@Override
	protected void initView() {
		// 初始化界面
		for (int i = 0; i < items.length; i++) {
			items[i] = (LinearLayout) findViewById(items_id[i]);
			items[i].setOnClickListener(this);
		}

		for (int i = 0; i < items.length; i++) {
			selects[i] = (ImageView) findViewById(selects_id[i]);
		}

	}

	@Override
	protected void doLogicAfterInitView() {
		// 初始化之后的逻辑

	}

	@Override
	protected void onEventClick(View v) {
		// 点击事件的执行
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.anwser_detail_item1:
			reset(0);
			break;
		case R.id.anwser_detail_item2:
			reset(1);
			break;
		case R.id.anwser_detail_item3:
			reset(2);
			break;
		case R.id.anwser_detail_item4:
			reset(3);
			break;
		case R.id.anwser_detail_item5:
			// The fifth row does not go through reset; the custom reason comes back in
			// onActivityResult, which posts it directly.
			startActivityForResult(ReportElseActivity.class, 0);
			break;
		case R.id.title_right:
			// reportContext is still null if no preset was tapped and no custom reason was
			// returned.
			postReport(reportContext);
			break;
		default:
			break;
		}
	}

	private void postReport(String report) {
		Log.i("sss", "id->" + id + ";client_key->" + client_key + ";report->"
				+ report);
		// A null reason sends the request without a report_reson parameter.
		if (report != null) {
			mParams.addParameter("report_reson", report);
		}
		showProgressDialog("正在提交...");
		// post returns at once, and the server reply arrives later through mCommonCallback.
		x.http().post(mParams, mCommonCallback);
		finish();
	}

	private Callback.CommonCallback<String> mCommonCallback = new Callback.CacheCallback<String>() {

		// Returning false refuses any cached response, so the network result is what reaches
		// onSuccess.
		@Override
		public boolean onCache(String result) {
			return false;
		}

		@Override
		public void onSuccess(String result) {
			// An empty body skips both the toast and dismissProgressDialog.
			if (!TextUtils.isEmpty(result)) {
				mReturnResult = new Gson()
						.fromJson(result, ReturnResult.class);
				Toast.makeText(ReportActivity.this, mReturnResult.getMsg(),
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
			}
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {

		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with data posts; ReportElseActivity's 0x110 return from back navigation
		// is ignored here.
		if (resultCode == RESULT_OK && data != null) {
			reportContext = data.getStringExtra("report");
			postReport(reportContext);
		}
	}

	private void reset(int select) {
		// Hiding the previous image before showing the new one keeps at most one check visible.
		// Example: with selected = 2, tapping item1 hides selects[2], shows selects[0] and sets
		// selected to 0.
		selects[selected].setVisibility(View.GONE);
		selects[select].setVisibility(View.VISIBLE);
		switch (select) {
		case 0:
			reportContext = getResources().getString(R.string.eyiguanggao);
			break;
		case 1:
			reportContext = getResources().getString(R.string.seqingdisu);
			break;
		case 2:
			reportContext = getResources()
					.getString(R.string.changshixingcuowu);
			break;
		case 3:
			reportContext = getResources().getString(R.string.zhishidiancuowu);
			break;
		default:
			break;
		}
		selected = select;
	}

	/**
	 * Builds a UUID whose high 64 bits are the hash of ANDROID_ID and whose low 64 bits combine
	 * the device-id hash (upper 32 bits) with the SIM-serial hash.
	 */
	private String getMyUUID() {
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null result into the text "null", so hashCode never hits a
		// null.
		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ Settings.Secure.getString(
						getContentResolver(),
						Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		Log.d("debug", "uuid=" + uniqueId);
		return uniqueId;
		
		
	}

}
