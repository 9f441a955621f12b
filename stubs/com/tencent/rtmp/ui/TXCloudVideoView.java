/*
 * Stand-in for Tencent's UGC recorder SDK (stubs/, see README): the view that the camera preview
 * is shown in. The stand-in camera shows no picture, so it stays a plain view.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
	private boolean mHardwareDecode;

	public TXCloudVideoView(Context context) {
		super(context);
	}

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableHardwareDecode(boolean enable) {
		mHardwareDecode = enable;
	}
}
