package com.minetix.zhaofei.miniqupaiplus;

import android.app.Dialog;

/** The progress dialog over the recorder: whether it is up, and closing it. */
public class CustomProgressDialog {
	private static Dialog sDialog;

	public static boolean showing() {
		return sDialog != null && sDialog.isShowing();
	}

	public static void stop() {
		if (sDialog != null) {
			sDialog.dismiss();
			sDialog = null;
		}
	}
}
