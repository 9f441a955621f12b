/*
 * Stand-in for the hybrid app engine (stubs/, see README): the base of a module that a JS page
 * calls. It runs in the engine's activity and window.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	protected final Activity mContext;
	private final UZWebView mWebView;

	public UZModule(UZWebView webView) {
		mWebView = webView;
		mContext = webView.getActivity();
	}

	/** Starts the intent from the engine's activity; its result comes to onActivityResult. */
	public void startActivityForResult(Intent intent, int requestCode) {
		mWebView.startActivityForResult(this, intent, requestCode);
	}

	public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params) {
		mWebView.getWindow().addView(view, params);
	}

	public void removeViewFromCurWindow(View view) {
		mWebView.getWindow().removeView(view);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
