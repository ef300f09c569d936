/*
 * Teacher-side editor for teaching-feature tags. It fetches every tag with a has flag from the
 * server, shows the tags in a grid and lets the teacher toggle them by tapping. The names of the
 * selected tags are kept in feats and their number in count. On submit, feats is joined into one
 * comma-separated tags value and posted. A successful edit stores the number of selected tags
 * under the preference key k and closes the screen. The initial fetch also writes k and enables
 * the submit button when it finishes.
 */
package com.jalvavel.llniu.teacher;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvavel.llniu.adapter.TeachingCharacteristicsAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.beans.TeachingCharacteristicsBean;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 老师端 编辑教学特点
 */
public class TeachingCharacteristicsActivity extends BaseActivity {
	private TextView title_right;
	private ImageView title_left;
	private GridView teach_charac_gv;
	private TextView title_name;

	private TeachingCharacteristicsAdapter mAdapter;
	// 用来接收服务器传回来的教学特点的详情数据列表
	private List<TeachingCharacteristicsBean> teachingCharacteristicsBeans = null;
	// 用来接受最终请求提交的数据
	private List<String> feats;
	private String token;
	private ReturnResult returnResult;
	private TextView teach_charac_tx_hinted;
	private TextView teach_charac_tx_num;
	// 默认选中的标签的个数为0
	private int count = 0;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_teaching_characteristics);
	}

	@Override
	protected void doLogicBeforeInitView() {
	}

	@Override
	protected void initView() {
		teach_charac_tx_hinted = (TextView) findViewById(R.id.teach_charac_tx_hinted);
		teach_charac_tx_num = (TextView) findViewById(R.id.teach_charac_tx_num);
		title_name = (TextView) findViewById(R.id.title_name);
		title_right = (TextView) findViewById(R.id.title_right);
		title_left = (ImageView) findViewById(R.id.title_left);
		teach_charac_gv = (GridView) findViewById(R.id.teach_charac_gv);
		mAdapter = new TeachingCharacteristicsAdapter(this);
		feats = new ArrayList<String>();
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		// The fetch is asynchronous. The adapter set on the next line stays empty until onSuccess
		// hands it the parsed beans.
		postRequst();
		teach_charac_gv.setAdapter(mAdapter);
		teach_charac_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tap flips the tapped bean's has flag between 0 and 1, then rebuilds feats
				// and count from the whole list, so after a tap both match the flags. For example,
				// flags 1,0,1 plus a tap on the second item give feats with all three names and a
				// count of 3.
				count = 0;
				if(teachingCharacteristicsBeans.get(position).getHas() == 0){
					teachingCharacteristicsBeans.get(position).setHas(1);
				}else{
					teachingCharacteristicsBeans.get(position).setHas(0);
				}
				//每次待发送的数据集合数据清空，重新添加已选择的旗标内容的名字
				feats.clear(); 
				for (int i = 0; i < teachingCharacteristicsBeans.size(); i++) {
					if(teachingCharacteristicsBeans.get(i).getHas() == 1){
						feats.add(teachingCharacteristicsBeans.get(i).getFeature_name());
						count++;
					}
				}
				teach_charac_tx_hinted.setText(count+"");
				// The adapter is given the same list again and notified, so the grid redraws the
				// changed flag.
				mAdapter.setDatas(teachingCharacteristicsBeans);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void doLogicAfterInitView() {
		title_name.setText("教学特点");
		title_right.setText("提交");
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// With a count of 0, submit only shows a one-button prompt. Otherwise the button is
			// disabled until the edit request's onFinished enables it again, which keeps repeated
			// taps from sending more edits while one is in flight.
			if(count == 0) {
				
				sureDialog("你未做任何选择", "提示");
				
			}else{
				title_right.setEnabled(false);
				editFeatureRequst();
			}
			
			break;

		default:
			break;
		}
	}

	// 获取教学特点
	private void postRequst() {
		token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
		RequestParams params = new RequestParams("https://app.tutor.example/TeacherAPP25/TeacherInfo/feature");
		params.setConnectTimeout(10 * 1000);
		params.addParameter("token", token);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.i("error", "error");
			}

			@Override
			public void onFinished() {
				// The submit button is enabled again after the tag fetch ends, whether it
				// succeeded or failed.
				title_right.setEnabled(true);
			}

			@Override
			public void onSuccess(String result) {
				Log.i("教学特点的数据",result.toString());
				if (!TextUtils.isEmpty(result)) {
					try {
						// The reply is a JSON array of tag beans. k counts the beans with has
						// equal to 1, is shown in the hint text and is stored as a string under
						// the preference key k.
						teachingCharacteristicsBeans = new Gson().fromJson(result,
								new TypeToken<ArrayList<TeachingCharacteristicsBean>>() {
								}.getType());
						int k = 0;
						for (int i = 0; i < teachingCharacteristicsBeans.size(); i++) {
							if (teachingCharacteristicsBeans.get(i).getHas() == 1) {
								k++;
							}
						}
						SharedPreferencesUtils.setParam(TeachingCharacteristicsActivity.this, "k",k+"");
						teach_charac_tx_hinted.setText(k+"");
						mAdapter.setDatas(teachingCharacteristicsBeans);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 教学特点标签修改
	private void editFeatureRequst() {
		// The names in feats are joined with commas and the trailing comma is dropped, so names A
		// and B become A,B, which is sent as tags.
		StringBuffer buffer = new StringBuffer();
		for (String str : feats) {
			buffer.append(str + ",");
		}
		Log.i("fdaff", buffer.toString().substring(0, buffer.length() - 1));
		if (feats.size() > 0) {
			token = (String) SharedPreferencesUtils.getParam(this, "app_session_key", "");
			RequestParams params = new RequestParams("https://app.tutor.example/TeacherAPP25/TeacherInfo/editFeature");
			params.setConnectTimeout(10 * 1000);
			params.addParameter("token", token);
			params.addParameter("tags", buffer.toString().substring(0, buffer.length() - 1));
			x.http().post(params, new CommonCallback<String>() {

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Log.i("error", "error");
				}

				@Override
				public void onFinished() {
					title_right.setEnabled(true);
				}

				@Override
				public void onSuccess(String result) {
					Log.i("修改教学特点的返回值", result.toString());
					if (!TextUtils.isEmpty(result)) {
						returnResult = new Gson().fromJson(result, ReturnResult.class);
						// Only a result of ok shows the message, stores the new selected count
						// under k and closes the screen. Any other result shows the message and
						// keeps the screen open.
						if (returnResult.getResult().equals("ok")) {
							Toast.makeText(TeachingCharacteristicsActivity.this, returnResult.getMsg(),
									Toast.LENGTH_SHORT).show();
							int k = 0;
							// The count comes from the local beans, whose flags hold the selection
							// that was just submitted.
							for (int i = 0; i < teachingCharacteristicsBeans.size(); i++) {
								if (teachingCharacteristicsBeans.get(i).getHas() == 1) {
									k++;
								}
							}
							SharedPreferencesUtils.setParam(TeachingCharacteristicsActivity.this, "k",k+"");
							finish();
						} else {
							Toast.makeText(TeachingCharacteristicsActivity.this, returnResult.getMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}

			});
		}
	}

	/**
	 * Information-only dialog: it has one 确定 button, and its OK listener does nothing.
	 */
	public void sureDialog(String type, String str) {
		DialogWhiteManager dialog = new DialogWhiteManager(this);
		dialog.setOneButton("确定");
		dialog.setNullTypeButton("确定");
		dialog.showLoadingDialog(str, type);
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
			@Override
			public void isOk() {
				
			}
		});
}
	
}
