/*
 * Stand-in for the hybrid app engine (stubs/, see README): the web view that runs the JS page.
 * A JS call reaches the module's jsmethod_<name> with the call's JSON params; the results of the
 * activities a module starts go back to that module.
 */
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.function.BiConsumer;

public class UZWebView {
	private final Activity mActivity;
	private final RelativeLayout mWindow;
	private final SparseArray<UZModule> mWaiting = new SparseArray<>();

	public UZWebView(Activity activity) {
		mActivity = activity;
		mWindow = new RelativeLayout(activity);
		activity.setContentView(mWindow);
		UZResourcesIDFinder.init(activity);
	}

	public Activity getActivity() {
		return mActivity;
	}

	/** The engine's window, into which modules insert their views. */
	public RelativeLayout getWindow() {
		return mWindow;
	}

	/** What a JS page does: module.name(params, function(ret, err) {...}). */
	public void callJs(UZModule module, String name, JSONObject params,
			BiConsumer<JSONObject, JSONObject> callback) throws ReflectiveOperationException {
		Method method = module.getClass().getMethod("jsmethod_" + name, UZModuleContext.class);
		if (!method.isAnnotationPresent(UzJavascriptMethod.class)) {
			throw new NoSuchMethodException(name + " is not open to JS");
		}
		method.invoke(module, new UZModuleContext(params, callback));
	}

	public void startActivityForResult(UZModule module, Intent intent, int requestCode) {
		mWaiting.put(requestCode, module);
		mActivity.startActivityForResult(intent, requestCode);
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		UZModule module = mWaiting.get(requestCode);
		mWaiting.remove(requestCode);
		if (module != null) {
			module.onActivityResult(requestCode, resultCode, data);
		}
	}
}
