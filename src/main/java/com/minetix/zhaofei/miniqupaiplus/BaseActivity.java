package com.minetix.zhaofei.miniqupaiplus;

import android.app.Activity;

import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

/**
 * The recorder's screens. They answer the JS call that opened the recorder, through
 * moduleContext.error with a status flag, as imageSelect does.
 */
public class BaseActivity extends Activity {
	/** The JS call that opened the recorder, kept by VideoRecorder.jsmethod_open. */
	static UZModuleContext moduleContext;

	/** ret {status:true, videoPath, thumbnailPath}, err {msg:""}. */
	protected void sendDataSuccess(String videoPath, String thumbnailPath) {
		JSONObject ret = new JSONObject();
		try {
			ret.put("videoPath", videoPath);
			ret.put("thumbnailPath", thumbnailPath);
		} catch (Exception e) {

		}
		callback(true, ret, "");
	}

	/** The recorder was left without a video: ret {status:false}, err {msg}, "cancel" for null. */
	protected void sendDataError(String msg) {
		callback(false, new JSONObject(), msg == null ? "cancel" : msg);
	}

	private void callback(boolean status, JSONObject ret, String msg) {
		JSONObject err = new JSONObject();
		try {
			ret.put("status", status);
			err.put("msg", msg);
			moduleContext.error(ret, err, false);
		} catch (Exception e) {

		}
	}
}
