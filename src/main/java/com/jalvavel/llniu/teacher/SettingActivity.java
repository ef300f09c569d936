/*
 * Settings screen for the teacher side: it shows the size of the llniu folder on external storage,
 * clears the files in that folder, opens the reset-password, about and user-agreement screens, and
 * logs the user out after a confirm dialog. filePath and size are set in doLogicBeforeInitView,
 * and the size label is filled in doLogicAfterInitView. A cache clear reads size again from the
 * same path. Logging out and the onActivityResult hook both end with result code 272, so that code
 * passes back up through the activities that opened this one.
 */
package com.jalvavel.llniu.teacher;

import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.MyAppliction;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.utils.FileSizeUtil;
import com.jalvavel.llniu.utils.SharedPreferencesUtils;
import com.jalvavel.llniu.view.DialogWhiteManager;

import java.io.File;

public class SettingActivity extends BaseActivity{
	private LinearLayout setting_resetPassword;
	//关于我们
	private LinearLayout setting_aboutOurs;
	//退出按钮
	private Button setting_buttn_exit;
	//标题栏返回按钮
	private ImageView title_left;
	//清除缓存
	private LinearLayout setting_cache;
	private TextView title_name;
	private TextView setting_txt_cache;
	private String size;
	private LinearLayout setting_userprotocol;
	private String filePath;
	
	@Override
	protected void setContentLayout() {
		setContentView(R.layout.setting);
	}

	@Override
	protected void doLogicBeforeInitView() {
		// The folder that is measured and cleared is the external storage root plus /llniu. The
		// path is kept in a field so the clear handler and both dialogs work on the same folder.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "llniu";
		try {
			// If the size lookup throws, the exception is only printed and size stays null until a
			// cache clear sets it again.
			size = FileSizeUtil.getAutoFileOrFilesSize(filePath);
			Log.i("sizes", "doLogicBeforeInitView: " +size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("static-access")
	@Override
	protected void initView() {
		title_name = (TextView) findViewById(R.id.title_name);
		setting_txt_cache = (TextView) findViewById(R.id.setting_txt_cache);
		title_left = (ImageView) findViewById(R.id.title_left);
		setting_buttn_exit = (Button) findViewById(R.id.setting_buttn_exit);
		setting_cache = (LinearLayout) findViewById(R.id.setting_cache);
		setting_resetPassword = (LinearLayout) findViewById(R.id.setting_resetPassword);
		setting_aboutOurs = (LinearLayout) findViewById(R.id.setting_aboutOurs);
		setting_userprotocol = (LinearLayout) findViewById(R.id.setting_userprotocol);
		
		title_left.setOnClickListener(this);
		setting_buttn_exit.setOnClickListener(this);
		setting_cache.setOnClickListener(this);
		setting_resetPassword.setOnClickListener(this);
		setting_aboutOurs.setOnClickListener(this);
		setting_userprotocol.setOnClickListener(this);
		
	}
	@SuppressWarnings("static-access")
	@Override
	protected void doLogicAfterInitView() {
		title_name.setText("设置");
		setting_txt_cache.setText(size);
	}

	@SuppressWarnings({ "unused", "deprecation" })
	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.setting_cache:
			// Files are deleted first so the size read on the next lines reflects the emptied
			// folder. The same tap also resets the newMsg preference and raises the database
			// version on the application's DaoConfig by one.
			DeleteFile(new File(filePath));
			SharedPreferencesUtils.setParam(SettingActivity.this, "newMsg", false);
			MyAppliction.getDaoConfig().setDbVersion(MyAppliction.getDaoConfig().getDbVersion()+1);
			size = FileSizeUtil.getAutoFileOrFilesSize(filePath);
			setting_txt_cache.setText(size);
			Toast.makeText(SettingActivity.this, "清除成功", Toast.LENGTH_SHORT).show();
			break;
		case R.id.setting_resetPassword:
			startActivity(ResetPassword_velActivity.class);
			break;
		case R.id.setting_aboutOurs:
			startActivity(AboutOursActivity.class);
			break;
		case R.id.setting_userprotocol:
			startActivity(UserAgreementActivity.class);
			break;
		case R.id.setting_buttn_exit:
			sureDialog("退出后不会删除任何历史数据，下次登录依旧可以使用本账号");	
			
			break;
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When an activity opened from here finishes with code 272, this screen hands the same
		// code to its own caller and closes too, matching what the logout path sets.
		if(272 == resultCode){
			this.setResult(272);
			finish();
		}
	}
	private void sureDialog(String type) {
		DialogWhiteManager dialog = new DialogWhiteManager(this);
		dialog.showLoadingDialog("确认退出吗？", type);
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
			@Override
			public void isOk() {
				// On confirm, the stored session key and t_id are blanked and logined is set to
				// false. Result 272 is set before finish so that the caller receives it.
				SharedPreferencesUtils.setParam(SettingActivity.this,"app_session_key", "");
				SharedPreferencesUtils.setParam(SettingActivity.this, "t_id", "");
			    startActivity(LoginActivity.class);
			    SharedPreferencesUtils.setParam(SettingActivity.this, "logined", false);
			    SettingActivity.this.setResult(272);
			    SettingActivity.this.finish();
			}
		});
	}
	//弹出框
	private void deleteDialog(String type) {
		DialogWhiteManager dialog = new DialogWhiteManager(this);
		dialog.showLoadingDialog("提示", type);
		dialog.setmListener(new DialogWhiteManager.OnOkClickListener() {
			@Override
			public void isOk() {
				// Unlike the direct cache-clear tap, this handler sets the database version to 0
				// rather than adding one.
				DeleteFile(new File(filePath));
				SharedPreferencesUtils.setParam(SettingActivity.this, "newMsg", false);
				MyAppliction.getDaoConfig().setDbVersion(0);
				size = FileSizeUtil.getAutoFileOrFilesSize(filePath);
				setting_txt_cache.setText(size);
			}
		});
	}
	   // 递归删除文件，目录本身保留
	   public void DeleteFile(File file) {
	        // Only regular files are removed, and every directory, nested ones included, stays in
	        // place. For llniu/a/b.txt, b.txt is deleted while llniu and a remain. A missing path,
	        // or a directory whose listing is null or empty, changes nothing.
	        if (file.exists()) {
	            if (file.isFile()) {
	                file.delete();
	            } else if (file.isDirectory()) {
	                File[] childFile = file.listFiles();
	                if (childFile != null && childFile.length != 0) {
	                    for (File f : childFile) {
	                        DeleteFile(f);
	                    }
	                }
	            }
	        }
	    }

}
