/*
 * Edits the teacher's name. The current name is read from shared preferences, and Save is disabled
 * while the field is empty. A changed name is posted to the server, and on an "ok" reply it is
 * written back to preferences before the screen closes. The Save button is disabled while a
 * request is in flight, and re-enabled after a reply or an error.
 */
package com.jalvavel.llniu.teacher;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.ReturnResult;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.utils.Utils;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 
 * @explain  修改老师姓名
 */
public class Myself_NameActivity extends BaseActivity {
	private EditText myself_edi_name;
	private ImageView title_left;
	private TextView title_right,title_name;
	/**
	 * name is the stored value and is used to skip saving when nothing changed; newName is the
	 * field's text at the moment Save is pressed.
	 */
	private String name,newName,token;
	private ReturnResult returnResult;

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.myself_name);
	}

	@Override
	protected void doLogicBeforeInitView() {
		name = (String) SharedPreferencesUtils.getParam(this,
				"teacher_name", "");
	}

	@Override
	protected void initView() {
		myself_edi_name = (EditText) findViewById(R.id.myself_edi_name);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (TextView) findViewById(R.id.title_right);
		title_name = (TextView) findViewById(R.id.title_name);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
	}

	@Override
	protected void doLogicAfterInitView() {
		title_name.setText("姓名");
		title_right.setText("保存");
		myself_edi_name.setText(name);
		title_right.setTextColor(Color.GRAY);
		//设置姓名最长多少
		myself_edi_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
		// The cursor is placed after the loaded name; name is never null here because preferences
		// default to an empty string.
		myself_edi_name.setSelection(name.length());//设置光标到尾部
		//设置监听，当姓名为空时，不能保存
		myself_edi_name.addTextChangedListener(watcher_ver);
	}
	/**
	 * 复写监听非空时的操作
	 */
	private TextWatcher watcher_ver = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs on every edit: an empty field greys out and disables Save, any text re-enables
			// it.
			if(s==null || s.length()==0){
				title_right.setTextColor(Color.GRAY);
				title_right.setEnabled(false);
			}else{
				title_right.setTextColor(Color.WHITE);
				title_right.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
			
		}
	};

	
	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		  case R.id.title_left:
			finish();
			break;
		  case R.id.title_right:
			  newName = myself_edi_name.getText().toString();
			  // An unchanged name sends no request and leaves the screen open.
			  if(newName.length()==0||TextUtils.isEmpty(newName)){
				  Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
			  }else{
			     if(!newName.equals(name)){
				    // Disabling Save before posting keeps repeated taps from sending duplicate
				    // requests until a reply or an error arrives.
				    title_right.setEnabled(false);
				    modifNameRequst();
			     }
			  }
			break;

		default:
			break;
		}
	}
	/**
	 * 修改姓名请求
	 */
	private void modifNameRequst(){
		// The token is read fresh from preferences on every save.
		token = (String) SharedPreferencesUtils.getParam(this,"app_session_key", "");
		RequestParams params = new RequestParams("https://app.teacher-api.example/TeacherAPP25/TeacherInfo/editName");
		params.setConnectTimeout(10000);
		params.addParameter("token", token);
		params.addParameter("name", newName);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// An error only re-enables Save; the field keeps its text so the user can retry.
				title_right.setEnabled(true);
				Log.i("error", "error");
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					returnResult = new Gson().fromJson(result, ReturnResult.class);
					// Only the exact result "ok" stores the new name and closes the screen; any
					// other result shows the server's msg in a dialog.
					if(returnResult.getResult().equals("ok")){
						SharedPreferencesUtils.setParam(Myself_NameActivity.this,"teacher_name",newName);
						finish();
					}else{
						Utils.sureDialog(Myself_NameActivity.this,returnResult.getMsg(),"提示");
					}
				}
				// Reached on every success reply, including an empty body, so Save is usable again
				// unless the screen has already closed.
				title_right.setEnabled(true);
			}
			
		});
	}
	
}
