/*
 * Scans the device's media store for JPEG and PNG images on a background thread and groups them by
 * parent folder into FolderBean entries, remembering the folder with the most images. It then
 * hands the result to the UI thread through a Handler, which fills the grid with every image from
 * every folder and builds the folder-picker popup. Choosing a folder in the popup narrows the grid
 * to that folder. Selected paths live in the static ImageAdapter.mImgSelect set; confirming
 * returns them under the "imgs" extra, and onDestroy resets that set and Constants.imageNums.
 */
package com.jalvavel.llniu.teacher;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavel.llniu.adapter.ImageAdapter;
import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.beans.FolderBean;
import com.jalvavel.llniu.video.Constants;
import com.jalvavel.llniu.view.ListImgDirPopupWindow;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 图片选择器
 */
public class ImgChoiseActivity extends BaseActivity {
	/**
	 * Message code the scan thread posts exactly once when it finishes, including when the cursor
	 * is null.
	 */
	private static final int DATA_LOADED = 0x110;
	private ProgressDialog mProgressDialog;
	private List<String> mImgs;
	private GridView grid;
	private ImageAdapter adapter;
	private File mCurrentDir;
	/**
	 * Largest per-folder image count seen so far; it starts at 0, so a folder with no matching
	 * files never becomes mCurrentDir, which then stays null.
	 */
	private int mMaxCount;
	/**
	 * Filled by the scan thread and read on the UI thread only after DATA_LOADED has been handled.
	 */
	private List<FolderBean> mFolderBeans = new LinkedList<FolderBean>();
	private RelativeLayout bottom_rl;
	private TextView name;
	private TextView num;
	private ListImgDirPopupWindow mDirPopupWindow;
	/**
	 * 设置数据到ui上
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == DATA_LOADED) {
				mProgressDialog.dismiss();

				// The grid is bound first; the popup is then built from the finished folder list.
				data2View();
				initPopupWindow();
			}
		}
	};

	@Override
	protected void setContentLayout() {
		setContentView(R.layout.activity_choise);
		// initView must run before initDatas, because the scan's result handler writes to grid,
		// name and num.
		initView();
		initDatas();
		initEvent();
	}

	@Override
	protected void doLogicBeforeInitView() {
		initTitles("选择图片", 0, 0);
		title_left.setOnClickListener(ImgChoiseActivity.this);
		title_right.setVisibility(View.VISIBLE);
		title_right.setText("确定");
		title_right.setTextColor(Color.parseColor("#ffffff"));
		title_right.setOnClickListener(ImgChoiseActivity.this);

	}
	protected void initPopupWindow() {
		mDirPopupWindow = new ListImgDirPopupWindow(this, mFolderBeans);
		mDirPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		mDirPopupWindow.setOnDirSelectedListener(new ListImgDirPopupWindow.OnDirSelectedListener() {

			@Override
			public void onSelected(FolderBean folderBean) {
				// Unlike data2View, the adapter here gets bare file names plus the folder path,
				// and only for the chosen folder.
				mCurrentDir = new File(folderBean.getDir());
				mImgs = Arrays.asList(mCurrentDir.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (
						// 文件开头不是.（系统隐藏文件夹.开头）
								(filename.endsWith(".jpg")|| filename.endsWith(".jpeg") || filename.endsWith(".png")) && !".".equals(filename.substring(0, 1))) {
							return true;
						}
						return false;
					}
				}));
				adapter = new ImageAdapter(ImgChoiseActivity.this, mImgs, mCurrentDir.getAbsolutePath());
				grid.setAdapter(adapter);
				// 设置选择后的路径和数量
				adapter.setToastInterface(new ImageAdapter.ToastInterface() {
					public void showToast() {
						Toast.makeText(
								ImgChoiseActivity.this,
								"只能选择" + Constants.imageNums
										+ "张图片", Toast.LENGTH_SHORT).show();
					}
				});
				name.setText(mCurrentDir.getName());
				num.setText(mImgs.size() + "张");
				mDirPopupWindow.dismiss();
			}
		});
	}
	/**
	 * 为View绑定数据
	 */
	protected void data2View() {
		// mCurrentDir is null when the cursor was null or no folder held a matching file.
		if (mCurrentDir == null) {
			Toast.makeText(this, "未扫描到任何图片", Toast.LENGTH_SHORT).show();
			name.setText("未扫描到任何图片");
			num.setText("");
		} else {
			List<String> imgs=new ArrayList<>();
			// Builds one flat list of full paths across all folders; folder /a holding x.jpg
			// yields "/a/x.jpg", while mImgs ends up holding only the last folder's bare names.
			for (FolderBean bean : mFolderBeans) {
				File p=new File(bean.getDir());

				mImgs = Arrays.asList(p.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {
						if (
								// 文件开头不是.（系统隐藏文件夹.开头）
								(filename.endsWith(".jpg")|| filename.endsWith(".jpeg") ||filename.endsWith(".png")) && !".".equals(filename.substring(0, 1))) {
							return true;
						}
						return false;
					}
				}));
				List<String >img=new ArrayList<>();
				for (int i=0;i<mImgs.size();i++){
					String p2= p+ File.separator+mImgs.get(i);
					img.add(p2);
				}
				imgs.addAll(img);
			}
			adapter = new ImageAdapter(this, imgs, mCurrentDir.getAbsolutePath());
			grid.setAdapter(adapter);
			adapter.setToastInterface(new ImageAdapter.ToastInterface() {
				public void showToast() {
					Toast.makeText(
							ImgChoiseActivity.this,
							"只能选择"
									+ Constants.imageNums
									+ "张图片", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void initEvent() {
		bottom_rl.setVisibility(View.GONE);
		bottom_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDirPopupWindow.setAnimationStyle(R.style.popup_anim);
				// Toggles the popup, shown with a y offset of minus the bar's height so it starts
				// level with the bar's top edge.
				if (mDirPopupWindow != null && mDirPopupWindow.isShowing()) {
					mDirPopupWindow.dismiss();
				} else {
					mDirPopupWindow.showAsDropDown(bottom_rl, 0, -bottom_rl.getHeight());
				}
			}
		});
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法在运行在子线程中 完成图片的扫描，最终获得jpg最多的那个文件夹
	 */
	private void initDatas() {
		// Returns before any dialog or scan starts, so no DATA_LOADED message is ever posted in
		// this case.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "当前存储卡不可用", Toast.LENGTH_SHORT).show();
			return;
		}

		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread() {
			@Override
			public void run() {
				Uri mImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver cr = ImgChoiseActivity.this.getContentResolver();
				// Sorted by DATE_MODIFIED ascending, so the first path seen for a folder, which
				// becomes its first image path, is its earliest-modified image.
				Cursor cursor = cr.query(mImgUri, null, MediaStore.Images.Media.MIME_TYPE + " = ? or " + MediaStore.Images.Media.MIME_TYPE + " = ?",
						new String[] { "image/jpeg", "image/png" }, MediaStore.Images.Media.DATE_MODIFIED);
				// A null cursor still posts DATA_LOADED so the progress dialog is dismissed and
				// data2View reports no images.
				if (cursor==null){
					mHandler.sendEmptyMessage(DATA_LOADED);
					return;
				}
				Set<String> mDirPaths = new HashSet<String>();

				while (cursor.moveToNext()) {
					// 获取到路径
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					if (path == null) {
						continue;
					}

					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}

					String dirPath = parentFile.getAbsolutePath();
					FolderBean folderBean = null;

					// Each folder is handled once, on its first image; later rows from the same
					// folder are skipped.
					if (mDirPaths.contains(dirPath)) {
						continue;
					} else {
						mDirPaths.add(dirPath);
						// 初始化imageFloder
						folderBean = new FolderBean();
						folderBean.setDir(dirPath);
						folderBean.setFirstImgPath(path);
					}

					// list() returns null for an unreadable directory; that folder is already in
					// mDirPaths but is never added to mFolderBeans.
					if (parentFile.list() == null) {
						continue;
					}

					int picSize = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							if (
									// 文件开头不是.（系统隐藏文件夹.开头）
									(filename.endsWith(".jpg")|| filename.endsWith(".jpeg") || filename.endsWith(".png")) && !".".equals(filename.substring(0, 1))) {
								return true;
							}
							return false;
						}
					}).length;
					folderBean.setCount(picSize);

					mFolderBeans.add(folderBean);

					// Strict comparison, so on a tie the folder found earlier stays current.
					if (picSize > mMaxCount) {
						mMaxCount = picSize;
						mCurrentDir = parentFile;
					}
				}
				cursor.close();
				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(DATA_LOADED);
			}
		}.start();

	}

	@Override
	protected void initView() {
		grid = (GridView) findViewById(R.id.id_grid);
		bottom_rl = (RelativeLayout) findViewById(R.id.id_rl);
		name = (TextView) findViewById(R.id.name);
		num = (TextView) findViewById(R.id.num);

	}

	@Override
	protected void doLogicAfterInitView() {
	}

	@Override
	protected void onEventClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// With an empty selection the activity finishes without setting a result; otherwise
			// the paths are copied out before the shared set is cleared.
			if (ImageAdapter.mImgSelect.size()>0){
				returnDatas();
				ImageAdapter.mImgSelect.clear();
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void returnDatas() {
		// Copies the set into a list in the set's own iteration order.
		Set<String> keys = ImageAdapter.mImgSelect;
		ArrayList<String> imgs = new ArrayList<>();
		Iterator<String> iterator=keys.iterator();
		while (iterator.hasNext()){
			imgs.add(iterator.next());
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("imgs",imgs);
		setResult(RESULT_OK, intent);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Static state shared with ImageAdapter is reset so the next picker starts with a limit of
		// 1 and no selection.
		Constants.imageNums = 1;
		ImageAdapter.mImgSelect.clear();

	}

}
