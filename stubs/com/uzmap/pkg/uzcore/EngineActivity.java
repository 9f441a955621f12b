/*
 * Stand-in for the hybrid app engine (stubs/, see README): the engine's own screen. Its window
 * holds the web view's page and the views that modules insert, and the results of the activities
 * that modules start come back through it.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class EngineActivity extends Activity {
	private UZWebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new UZWebView(this);
	}

	public UZWebView getWebView() {
		return mWebView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mWebView.onActivityResult(requestCode, resultCode, data);
	}
}
