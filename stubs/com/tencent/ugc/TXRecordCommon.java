/*
 * Stand-in for Tencent's UGC recorder SDK (stubs/, see README): the recorder's listener, result
 * and settings.
 */
package com.tencent.ugc;

import android.os.Bundle;

public class TXRecordCommon {
	public interface ITXVideoRecordListener {
		void onRecordEvent(int event, Bundle param);

		void onRecordProgress(long milliSecond);

		void onRecordComplete(TXRecordResult result);
	}

	public static class TXRecordResult {
		public int retCode;
		public String descMsg;
		public String videoPath;
		public String coverPath;
	}

	public static class TXUGCSimpleConfig {
		public int videoQuality;
		public int minDuration;
		public int maxDuration;
		public boolean isFront;
		public boolean needEdit;
	}
}
