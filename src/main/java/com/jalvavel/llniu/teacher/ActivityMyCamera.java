/*
 * Shows a camera preview and saves each shot as a JPEG file at a path from Utils.getImgPath. The
 * surface callback owns the camera: it opens the camera and starts the preview on creation, sets
 * the JPEG format and quality on change, and releases the camera on destruction. It also sets
 * mCamera to null there, so the capture button does nothing while no camera is open.
 */
package com.jalvavel.llniu.teacher;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;

import com.jalvavel.llniu.base.BaseActivity;
import com.jalvavel.llniu.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityMyCamera extends BaseActivity {
	private ImageButton mCameraBtn;
	private SurfaceView mCameraWindow;
	private SurfaceHolder mCameraHolder;
	private String mCameraPath;
	private Camera mCamera;
	private Camera.Parameters mCameraParameters;
	
	@Override
	protected void setContentLayout(){
		setContentView(R.layout.activity_camera);
	}

	@Override
	protected void doLogicBeforeInitView(){
		
	}

	@Override
	protected void initView() {
		mCameraBtn = (ImageButton) findViewById(R.id.camera_btn);
		mCameraWindow = (SurfaceView) findViewById(R.id.camera_photo);
		mCameraHolder = mCameraWindow.getHolder();
		mCameraHolder.setKeepScreenOn(true);
		mCameraHolder.setFixedSize(748, 1280);
		// SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored on newer Android releases; older
		// releases need it for a camera preview.
		mCameraHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mCameraHolder.addCallback(new MySurfaceCallback());
		
		mCameraBtn.setOnClickListener(this);
	}

	@Override
	protected void doLogicAfterInitView() {
		
	}

	@Override
	protected void onEventClick(View v) {
		switch(v.getId()){
			case R.id.camera_btn:
				// Only a JPEG callback is passed; the shutter and raw callbacks are null.
				if(mCamera!=null)
					mCamera.takePicture(null, null, new MyPictureCallback());
				break;
		}
	}
	
	private class MySurfaceCallback implements SurfaceHolder.Callback{

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try{
				// Camera.open() with no argument opens the first back-facing camera; failures are
				// only printed, so mCamera may stay null and surfaceChanged's catch then absorbs
				// the resulting exception.
				mCamera = Camera.open();
				mCamera.setPreviewDisplay(holder);
				mCamera.setDisplayOrientation(getPreviewDegree(ActivityMyCamera.this));
				mCamera.startPreview();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			try{
				mCameraParameters = mCamera.getParameters();
				mCameraParameters.setPictureFormat(ImageFormat.JPEG);
				mCameraParameters.setJpegQuality(100);
				mCamera.setParameters(mCameraParameters);
				mCamera.startPreview();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(mCamera!=null){
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				mCamera.release();
				mCamera = null;
			}
		}
	}
	
	private class MyPictureCallback implements Camera.PictureCallback{

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				saveToSDCard(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Taking a picture stops the preview; it starts again for the next one.
			camera.startPreview();
		}
	}
	
	private void saveToSDCard(byte[] data) throws IOException {
		// Each save takes a fresh path and keeps it in mCameraPath; finally closes the stream even
		// if the write fails, and the IOException reaches onPictureTaken.
		mCameraPath = Utils.getImgPath();
		FileOutputStream os = new FileOutputStream(mCameraPath);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}
	
	/**
	 * 获取预览时Degree角度.
	 * @param activity 
	 * @return int
	 */
	public static int getPreviewDegree(Activity activity) {
		int degree = 0;
		int rotation = activity.getWindowManager().getDefaultDisplay()
				.getRotation();
		// For example, an upright phone reports ROTATION_0 and the preview turns 90 degrees, while
		// ROTATION_90 needs none; other values leave 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degree = 90;
			break;
		case Surface.ROTATION_90:
			degree = 0;
			break;
		case Surface.ROTATION_180:
			degree = 270;
			break;
		case Surface.ROTATION_270:
			degree = 180;
			break;
		}
		return degree;
	}
}
