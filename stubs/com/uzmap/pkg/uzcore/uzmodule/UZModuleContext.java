/*
 * Stand-in for the hybrid app engine (stubs/, see README): one JS call, with its JSON params and
 * its callback.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

import java.util.function.BiConsumer;

public class UZModuleContext {
	private final JSONObject mParams;
	private final BiConsumer<JSONObject, JSONObject> mCallback;

	public UZModuleContext(JSONObject params, BiConsumer<JSONObject, JSONObject> callback) {
		mParams = params;
		mCallback = callback;
	}

	/** The param's text, or "" when the call did not give it. */
	public String optString(String name) {
		return mParams.optString(name);
	}

	/** Hands (ret, err) to the JS callback. */
	public void error(JSONObject ret, JSONObject err, boolean delete) {
		mCallback.accept(ret, err);
	}
}
