/*
 * Records a video with TXUGCRecord and hands the finished file to PlayerVideoActivity. onStart
 * checks camera, microphone and storage permissions and starts the preview, or requests them and
 * starts it from onRequestPermissionsResult. Pressing the controller button starts recording to
 * customVideoPath, releasing it stops recording, and onRecordProgress and onRecordEvent drive the
 * progress bar meanwhile. onRecordComplete either shows the error code or opens the player with
 * the video and cover paths and finishes. mStartPreview keeps startCameraPreview from running
 * twice, and onStop, onConfigurationChanged and onDestroy clear it so the preview can restart.
 */
package com.minetix.zhaofei.miniqupaiplus;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public class MediaRecorderActivity extends BaseActivity implements View.OnClickListener, TXRecordCommon.ITXVideoRecordListener{
	private TXCloudVideoView mVideoView;
	private TXUGCRecord mTXCameraRecord;
	private ImageView mRecordController;
	private RecordProgressView mRecordProgressView;
	private CheckBox  mCameraSwitch;
	private ImageView mTitleBack;//返回按钮
	// Set once in onCreate; the cover is saved next to it with .mp4 replaced by .jpg.
	String customVideoPath;//文件路径
	// Becomes true on the first press and picks which ACTION_UP branch runs.
	private boolean isStartiong=false;
	private View.OnTouchListener mOnVideoControllerTouchListener=new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// The recorder exists only once the preview has started, so touches before that are
			// ignored.
			if (null == mTXCameraRecord) {
				return true;
			}
			switch (motionEvent.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Shrinks the button and hides back and camera switch for as long as recording
					// runs.
					mRecordController.animate().scaleX(0.8f).scaleY(0.8f).setDuration(500).start();
					mTitleBack.setVisibility(View.GONE);
					mCameraSwitch.setVisibility(View.GONE);
					String customCoverPath=customVideoPath.replace(".mp4", ".jpg");
					mTXCameraRecord.startRecord(customVideoPath,customCoverPath);
					isStartiong=true;
					break;
				case MotionEvent.ACTION_UP:
					if(isStartiong){
						// Integer division drops the fraction, so 1999 ms gives 1 and any
						// recording under 2 s is stopped 500 ms later rather than at once.
						int timeSecond=mTXCameraRecord.getPartsManager().getDuration()/1000;
						if(timeSecond<=1){
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Nothing is stopped or restored while CustomProgressDialog is
									// showing.
									if (!CustomProgressDialog.showing()) {
										mRecordController.animate().scaleX(1.f).scaleY(1.f).setDuration(500).start();
										mTitleBack.setVisibility(View.VISIBLE);
										mCameraSwitch.setVisibility(View.VISIBLE);
										mTXCameraRecord.stopRecord();
									}
								}
							},500);
						}else{
							if (!CustomProgressDialog.showing()) {
								mRecordController.animate().scaleX(1.f).scaleY(1.f).setDuration(500).start();
								mTitleBack.setVisibility(View.VISIBLE);
								mCameraSwitch.setVisibility(View.VISIBLE);
								mTXCameraRecord.stopRecord();
							}
						}
					}else{
						// An ACTION_UP without an earlier press start begins recording here and
						// stops it 500 ms later.
						mTitleBack.setVisibility(View.GONE);
						mCameraSwitch.setVisibility(View.GONE);
						String coverPath=customVideoPath.replace(".mp4", ".jpg");
						mTXCameraRecord.startRecord(customVideoPath,coverPath);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!CustomProgressDialog.showing()) {
									mRecordController.animate().scaleX(1.f).scaleY(1.f).setDuration(500).start();
									mTitleBack.setVisibility(View.VISIBLE);
									mCameraSwitch.setVisibility(View.VISIBLE);
									mTXCameraRecord.stopRecord();
								}
							}
						},500);
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					break;
			}
			return true;
		}
	};

	private int mCurrentAspectRatio = 0;
	// 1 for ROTATION_0 and ROTATION_180, 0 for ROTATION_90, 2 for ROTATION_270, as set by
	// onActivityRotation.
	private int mHomeOrientation = 1;
	private int mRenderRotation = 0;
	private boolean mStartPreview = false;
	private int mRecommendQuality = 1;// 视频质量选项
	// The duration limits come from CameraUtils and go into the preview config.
	private int mMinDuration = CameraUtils.mMinDuration;// 最小录制时长
	private int mMaxDuration = CameraUtils.mMaxDuration;// 最大录制时长
	// Toggled by the camera switch even before the preview exists, so the next preview opens the
	// chosen camera.
	private boolean mFront = !CameraUtils.isBackCamera;// 是否前置摄像头
	private int mRecordSpeed = 2;// 默认视频录制速度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
		loadViews();
		customVideoPath = getCustomVideoOutputPath();
	}

	private void loadViews(){
		setContentView(UZResourcesIDFinder.getResLayoutID("activity_media_recorder"));//载入布局
		mVideoView = findViewById(UZResourcesIDFinder.getResIdID("record_preview"));//获取视面对象
		mVideoView.enableHardwareDecode(true);
		mCameraSwitch = findViewById(UZResourcesIDFinder.getResIdID("record_camera_switcher"));//获取摄像头切换按钮
		mCameraSwitch.setOnClickListener(this);//设置切换按钮触发函数
		mRecordProgressView = findViewById(UZResourcesIDFinder.getResIdID("record_progress"));//获取录制界面对象
		mRecordController = findViewById(UZResourcesIDFinder.getResIdID("record_controller"));//拍摄控制按钮
		mTitleBack = findViewById(UZResourcesIDFinder.getResIdID("title_back"));
		mTitleBack.setOnClickListener(this);//设置点击触发函数
		mRecordController.setOnTouchListener(mOnVideoControllerTouchListener);
		// The bar is scaled to CameraUtils.mMaxDuration and starts at 0.
		mRecordProgressView.setMaxDuration(CameraUtils.mMaxDuration);//最大时长
		mRecordProgressView.setMinDuration(0);//最小时长
	}

	/*点击函数*/
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if( id == UZResourcesIDFinder.getResIdID("title_back")){
			// Back is pressed before sendDataError(null) is called.
			onBackPressed();
			sendDataError(null);
		}else if( id == UZResourcesIDFinder.getResIdID("record_camera_switcher")){
			mFront = !mFront;
			if (null != mTXCameraRecord) {
				mTXCameraRecord.switchCamera(mFront);//切换摄像头
			}
		}
	}

	/*程序打开时*/
	@Override
	protected void onStart() {
		super.onStart();
		onActivityRotation();
		// Preview starts only when camera, microphone and storage are all granted. Otherwise a
		// request with code 100 is made, and onRequestPermissionsResult starts it once granted.
		if (hasPermission() ) {
			startCameraPreview();//照相机打开
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Detaches the listener, stops the preview and clears mStartPreview so onStart can restart
		// it; the recorder object is kept.
		if (null != mTXCameraRecord) {
			mTXCameraRecord.setVideoProcessListener(null);
			mTXCameraRecord.stopCameraPreview();
			mStartPreview = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mRecordProgressView) {
			mRecordProgressView.release();
		}
		if (null != mTXCameraRecord) {
			// Teardown order: stop BGM and preview, detach the listener, delete recorded parts,
			// release, then drop the reference.
			mTXCameraRecord.stopBGM();//停止BGM的播放
			mTXCameraRecord.stopCameraPreview();
			mTXCameraRecord.setVideoRecordListener(null);

			mTXCameraRecord.getPartsManager().deleteAllParts();//清空所有已经录制的视频片段

			mTXCameraRecord.release();
			mTXCameraRecord = null;
			mStartPreview = false;
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Orientation is read again before the preview is stopped and restarted with the new
		// values.
		onActivityRotation();
		if (mTXCameraRecord != null)
			mTXCameraRecord.stopCameraPreview();
		mStartPreview = false;
		startCameraPreview();
	}

	/*录制结束时的回调函数*/
	@Override
	public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
		CustomProgressDialog.stop();
		// A negative retCode means failure and is shown with its message; otherwise the player
		// opens and this activity finishes.
		if(result.retCode < 0) {
			Toast.makeText(getApplicationContext(), "录制失败，原因：" + result.retCode+ " "+result.descMsg, Toast.LENGTH_SHORT).show();
		}else{
			Intent data = new Intent(this, PlayerVideoActivity.class);
			data.putExtra("videoPath", result.videoPath);
			data.putExtra("thumbnailPath", result.coverPath);
			startActivity(data);
			finish();
		}
	}

	/*录制过程中的回调函数*/
	@Override
	public void onRecordEvent(int event, Bundle param) {
		if(event == 1){
			mRecordProgressView.clipComplete();//最后一段视频录制完成
		} else if (event == 3) {//摄像头不可用
			Toast.makeText(this, "摄像头打开失败，请检查权限", Toast.LENGTH_SHORT).show();
		} else if (event == 4) {  //麦克风不可用
			Toast.makeText(this, "麦克风打开失败，请检查权限", Toast.LENGTH_SHORT).show();
		}
	}

	/*录制时间回调函数*/
	@Override
	public void onRecordProgress(long milliSecond) {
		// Progress is passed in milliseconds, narrowed to int.
		mRecordProgressView.setProgress((int) milliSecond);
	}

	protected void onActivityRotation() {
		int mobileRotation = getWindowManager().getDefaultDisplay().getRotation();
		// mRenderRotation always resets to 0, and mHomeOrientation defaults to 1, which
		// ROTATION_180 keeps.
		mRenderRotation = 0;
		mHomeOrientation = 1;
		switch (mobileRotation) {
			case Surface.ROTATION_0:
				mHomeOrientation = 1;
				break;
			case Surface.ROTATION_90:
				mHomeOrientation = 0;
				break;
			case Surface.ROTATION_180:
				break;
			case Surface.ROTATION_270:
				mHomeOrientation = 2;
				break;
		}
	}

	/*相机权限函数*/
	private boolean hasPermission() {
		// Below Android M permissions are granted at install time, so this returns true without
		// checking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> mPermission = new ArrayList<>();
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				mPermission.add(Manifest.permission.CAMERA);
			}
			if (ActivityCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO)!= PackageManager.PERMISSION_GRANTED) {
				mPermission.add(Manifest.permission.RECORD_AUDIO);
			}
			if (ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
				mPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (mPermission.size() != 0) {
				// Only the missing permissions are requested, under code 100.
				ActivityCompat.requestPermissions(this, mPermission.toArray(new String[0]), 100);
				return false;
			}
		}
		return true;
	}

	/*权限请求结果*/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The preview starts once everything asked for with code 100 is granted. A cancelled
		// request comes back with no results.
		boolean granted = requestCode == 100 && grantResults.length > 0;
		// A single denial clears granted, so the preview starts only when every request was
		// granted.
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			startCameraPreview();
		}
	}

	/*照相机打开*/
	private void startCameraPreview() {
		// Guarded by mStartPreview, so repeated calls from onStart and the permission callback
		// start the preview once.
		if (!mStartPreview) {
			mStartPreview = true;
			mTXCameraRecord = TXUGCRecord.getInstance(this.getApplicationContext());//拍摄
			mTXCameraRecord.setVideoRecordListener(this);

			mTXCameraRecord.setHomeOrientation(mHomeOrientation);
			mTXCameraRecord.setRenderRotation(mRenderRotation);

			final TXRecordCommon.TXUGCSimpleConfig simpleConfig = new TXRecordCommon.TXUGCSimpleConfig();//简单配置
			simpleConfig.videoQuality = mRecommendQuality;//视频质量选项
			simpleConfig.minDuration = mMinDuration;//最小录制时长
			simpleConfig.maxDuration = mMaxDuration;//最大录制时长
			simpleConfig.isFront = mFront;//是否前置摄像头
			simpleConfig.needEdit = false;//是否开启编辑功能

			mTXCameraRecord.setRecordSpeed(mRecordSpeed);
			// The aspect ratio is set only after the preview has started.
			mTXCameraRecord.startCameraSimplePreview(simpleConfig, mVideoView);
			mTXCameraRecord.setAspectRatio(mCurrentAspectRatio);
		}

	}//照相机打开结束

	@SuppressLint("SimpleDateFormat")
	private String getCustomVideoOutputPath() {
		File fileDir = new File(CameraUtils.cachePath);
		if (!fileDir.exists()) {
			// mkdir creates only the last directory level, and its result is not checked.
			fileDir.mkdir();//创建此抽象路径名
		}
		SimpleDateFormat sdf;
		long currentTime = System.currentTimeMillis();//获取当前时间
		// The file name is 8 date digits, an underscore and 9 time digits down to milliseconds,
		// then ".mp4".
		sdf = new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
		String time = sdf.format(new Date(currentTime));
		return CameraUtils.cachePath+time+".mp4";//customVideoPath文件名
	}
}
