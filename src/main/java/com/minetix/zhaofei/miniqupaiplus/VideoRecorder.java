package com.minetix.zhaofei.miniqupaiplus;

import android.content.Intent;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * Opens the recorder for JS. The recorder's screens answer this call: {videoPath, thumbnailPath}
 * when the video is confirmed, status false when the recorder is left.
 */
public class VideoRecorder extends UZModule {

	public VideoRecorder(UZWebView webView) {
		super(webView);
	}

	@UzJavascriptMethod
	public void jsmethod_open(UZModuleContext moduleContext) {
		BaseActivity.moduleContext = moduleContext;
		mContext.startActivity(new Intent(mContext, MediaRecorderActivity.class));
	}
}
