/*
 * Stand-in for Tencent's UGC recorder SDK (stubs/, see README), whose native camera and encoder
 * libraries are not to be had here: a camera device that records no picture. It checks the app's
 * camera and microphone permissions, times each recorded part on Android's clock, reports the
 * progress while recording and, on stop, writes a video file that describes the clip and a blank
 * cover picture at the paths it was given.
 */
package com.tencent.ugc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TXUGCRecord {
	private static final int EVENT_CLIP_COMPLETE = 1;
	private static final int EVENT_CAMERA_DENIED = 3;
	private static final int EVENT_MIC_DENIED = 4;
	private static final long PROGRESS_INTERVAL_MS = 100;

	private static TXUGCRecord sInstance;

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final PartsManager mPartsManager = new PartsManager();
	private TXRecordCommon.ITXVideoRecordListener mListener;
	private int mHomeOrientation;
	private boolean mFront;
	private boolean mPreviewing;
	private String mVideoPath;
	private String mCoverPath;
	private long mPartStart = -1;

	private final Runnable mProgressTick = new Runnable() {
		@Override
		public void run() {
			if (mListener != null) {
				mListener.onRecordProgress(mPartsManager.getDuration());
			}
			mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
		}
	};

	private TXUGCRecord(Context context) {
		mContext = context;
	}

	public static synchronized TXUGCRecord getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TXUGCRecord(context.getApplicationContext());
		}
		return sInstance;
	}

	public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
		mListener = listener;
	}

	public void setHomeOrientation(int orientation) {
		mHomeOrientation = orientation;
	}

	// This device records no picture, so the process listener, rotation, speed and aspect ratio
	// change nothing that it writes.
	public void setVideoProcessListener(Object listener) {
	}

	public void setRenderRotation(int rotation) {
	}

	public void setRecordSpeed(int speed) {
	}

	public void setAspectRatio(int aspectRatio) {
	}

	public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
		if (!granted(Manifest.permission.CAMERA)) {
			report(EVENT_CAMERA_DENIED);
			return -1;
		}
		mFront = config.isFront;
		mPreviewing = true;
		return 0;
	}

	public void switchCamera(boolean front) {
		mFront = front;
	}

	public void stopCameraPreview() {
		mPreviewing = false;
	}

	public int startRecord(String videoPath, String coverPath) {
		if (mPartStart >= 0) {
			return -1;
		}
		if (!granted(Manifest.permission.RECORD_AUDIO)) {
			report(EVENT_MIC_DENIED);
			return -1;
		}
		mVideoPath = videoPath;
		mCoverPath = coverPath;
		mPartStart = SystemClock.elapsedRealtime();
		mHandler.postDelayed(mProgressTick, PROGRESS_INTERVAL_MS);
		return 0;
	}

	public int stopRecord() {
		if (mPartStart < 0) {
			return -1;
		}
		mPartsManager.mParts.add(SystemClock.elapsedRealtime() - mPartStart);
		mPartStart = -1;
		mHandler.removeCallbacks(mProgressTick);
		TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
		try {
			writeVideo();
			writeCover();
			result.videoPath = mVideoPath;
			result.coverPath = mCoverPath;
		} catch (IOException e) {
			result.retCode = -1;
			result.descMsg = e.getMessage();
		}
		if (mListener != null) {
			mListener.onRecordProgress(mPartsManager.getDuration());
			mListener.onRecordEvent(EVENT_CLIP_COMPLETE, null);
			mListener.onRecordComplete(result);
		}
		return 0;
	}

	public PartsManager getPartsManager() {
		return mPartsManager;
	}

	public void stopBGM() {
		// This recorder plays no background music.
	}

	public void release() {
		mHandler.removeCallbacks(mProgressTick);
		mPartStart = -1;
		mListener = null;
		mPreviewing = false;
		synchronized (TXUGCRecord.class) {
			sInstance = null;
		}
	}

	private boolean granted(String permission) {
		return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private void report(int event) {
		if (mListener != null) {
			mListener.onRecordEvent(event, null);
		}
	}

	private void writeVideo() throws IOException {
		String clip = "clip: " + mPartsManager.getDuration() + " ms in " + mPartsManager.mParts.size()
				+ " parts, " + (mFront ? "front" : "back") + " camera\n";
		try (OutputStream out = new FileOutputStream(mVideoPath)) {
			out.write(clip.getBytes(StandardCharsets.UTF_8));
		}
	}

	private void writeCover() throws IOException {
		Bitmap cover = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
		cover.eraseColor(Color.DKGRAY);
		try (OutputStream out = new FileOutputStream(mCoverPath)) {
			cover.compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	/** The parts recorded since the last deleteAllParts. */
	public class PartsManager {
		private final List<Long> mParts = new ArrayList<>();

		/** The recorded ms, the part under way included. */
		public int getDuration() {
			long total = mPartStart < 0 ? 0 : SystemClock.elapsedRealtime() - mPartStart;
			for (long part : mParts) {
				total += part;
			}
			return (int) total;
		}

		public void deleteAllParts() {
			mParts.clear();
		}
	}
}
