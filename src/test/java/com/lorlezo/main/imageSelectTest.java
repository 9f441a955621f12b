/*
 * Drives the imageSelect module as the engine does under Robolectric. Each round makes a JS call,
 * clicks a view on the choice sheet, feeds back the other app's activity result and checks the
 * single (ret, err) pair the callback got. Success means status true, err code 0 and a saved file
 * under a timestamped name, which is then deleted. Failure means status false, an empty image and
 * an error code that tells the cases apart.
 */
package com.lorlezo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenrator.izhanye0011.R;
import com.uzmap.pkg.uzcore.EngineActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The image module as the engine joins it: a JS call, taps on the sheet, the other app's result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = imageSelectTest.DeviceMedia.class)
public class imageSelectTest {
	/** Robolectric's getBitmap makes up a bitmap for any uri; the device's reads the file behind it. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMedia {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// For a uri whose file is missing, openInputStream throws FileNotFoundException, which
			// is the case the gallery test's second round feeds in.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	private EngineActivity engine;
	private imageSelect module;
	/**
	 * Every (ret, err) pair in arrival order; tests clear it between rounds because savedImage and
	 * failed expect exactly one.
	 */
	private final List<JSONObject[]> callbacks = new ArrayList<>();

	@Before
	public void setUp() {
		engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		module = new imageSelect(engine.getWebView());
	}

	private void call(String method, JSONObject params) throws Exception {
		engine.getWebView().callJs(module, method, params, (ret, err) -> callbacks.add(new JSONObject[] {ret, err}));
	}

	/**
	 * Opens the sheet with a fresh select call, clicks one view and asserts the sheet is gone. It
	 * returns the started intent without taking it off the queue, or null when the click started
	 * nothing, as with cancel.
	 */
	private Intent tap(int id) throws Exception {
		call("select", new JSONObject());
		engine.findViewById(id).performClick();
		assertNull("the sheet is removed", engine.findViewById(R.id.tv_cancel));
		return shadowOf(engine).peekNextStartedActivity();
	}

	/** The other app answers the request that the module made last. */
	private void answer(int resultCode, Intent data) {
		ShadowActivity shadow = shadowOf(engine);
		// Takes the pending request off the shadow's queue and delivers resultCode and data for
		// its intent, so each request can be answered once.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
	}

	private static Bitmap bitmap() {
		return Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
	}

	/** The only callback: its ret.status, the saved file (which must exist), and err. */
	private String savedImage(String pattern) throws Exception {
		assertEquals(1, callbacks.size());
		JSONObject ret = callbacks.get(0)[0];
		JSONObject err = callbacks.get(0)[1];
		assertTrue(ret.getBoolean("status"));
		assertEquals(0, err.getInt("code"));
		assertEquals("", err.getString("msg"));
		String image = ret.getString("image");
		assertTrue(image, image.matches(pattern));
		File file = new File(image);
		// A length above zero shows the file was written; deleting it keeps runs from piling files
		// under /sdcard.
		assertTrue(file.length() > 0);
		file.delete();
		return image;
	}

	/**
	 * Both failure kinds share status false and an empty image string. Only err.code differs: 3
	 * when a select result yields no bitmap, 2 when a crop returns none.
	 */
	private void failed(int code) throws Exception {
		assertEquals(1, callbacks.size());
		assertFalse(callbacks.get(0)[0].getBoolean("status"));
		assertEquals("", callbacks.get(0)[0].getString("image"));
		assertEquals(code, callbacks.get(0)[1].getInt("code"));
	}

	@Test
	public void galleryPickIsSavedOrFailsWhenUnreadable() throws Exception {
		File picked = File.createTempFile("picked", ".png");
		picked.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(picked)) {
			bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent request = tap(R.id.tv_from_local);
		assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
		assertEquals("image/*", request.getType());
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The copy lands directly under /sdcard as IS plus fourteen digits and .png, whatever the
		// picked file was called.
		savedImage("/sdcard/IS\\d{14}\\.png");

		callbacks.clear();
		tap(R.id.tv_from_local);
		// A uri to a file that never existed makes DeviceMedia's getBitmap throw, yet a callback
		// with code 3 must still arrive.
		answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked + ".gone"))));
		failed(3);
	}

	@Test
	public void cameraPhotoIsSavedOrFailsWithoutExtras() throws Exception {
		Intent request = tap(R.id.tv_photograph);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		answer(Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
		savedImage("/sdcard/IS\\d{14}\\.png");

		callbacks.clear();
		tap(R.id.tv_photograph);
		// A camera result without the data extra carries no bitmap and also ends in code 3.
		answer(Activity.RESULT_OK, new Intent());
		failed(3);
	}

	@Test
	public void cancelAndCancelledResultsSendNothing() throws Exception {
		assertNull(tap(R.id.tv_cancel));
		tap(R.id.tv_from_local);
		// Cancelled results for gallery, camera and crop must all pass without any callback.
		answer(Activity.RESULT_CANCELED, null);
		tap(R.id.tv_photograph);
		answer(Activity.RESULT_CANCELED, null);
		call("crop", new JSONObject().put("imgPath", "/sdcard/x.png"));
		answer(Activity.RESULT_CANCELED, null);
		assertTrue(callbacks.isEmpty());
	}

	@Test
	public void cropOfGivenOrLastSelectedFileIsSaved() throws Exception {
		tap(R.id.tv_photograph);
		answer(Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
		String selected = savedImage("/sdcard/IS\\d{14}\\.png");
		callbacks.clear();

		// Without imgPath, crop targets the file the last select saved, even though savedImage has
		// already deleted it.
		call("crop", new JSONObject());
		// The peek leaves the crop request queued; the getNextStartedActivityForResult below
		// discards it, so the next answer reaches the second crop.
		Intent crop = shadowOf(engine).peekNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(new File(selected)), crop.getData());
		assertEquals(100, crop.getIntExtra("outputX", 0));
		assertTrue(crop.getBooleanExtra("return-data", false));
		shadowOf(engine).getNextStartedActivityForResult();

		call("crop", new JSONObject().put("imgPath", "/sdcard/given.png"));
		assertEquals("/sdcard/given.png", shadowOf(engine).peekNextStartedActivity().getData().getPath());
		answer(Activity.RESULT_OK, new Intent().putExtra("data", bitmap()));
		// Crop results are saved as min_ plus fourteen digits, unlike the IS prefix used for
		// select.
		savedImage("/sdcard/min_\\d{14}\\.png");
	}

	@Test
	public void cropWithoutDataOrBitmapFails() throws Exception {
		call("crop", new JSONObject().put("imgPath", "/sdcard/given.png"));
		// Three results without a bitmap: no intent, no extras, and a null data extra; each gives
		// code 2.
		answer(Activity.RESULT_OK, null);
		failed(2);

		callbacks.clear();
		call("crop", new JSONObject().put("imgPath", "/sdcard/given.png"));
		answer(Activity.RESULT_OK, new Intent());
		failed(2);

		callbacks.clear();
		call("crop", new JSONObject().put("imgPath", "/sdcard/given.png"));
		answer(Activity.RESULT_OK, new Intent().putExtra("data", (Bitmap) null));
		failed(2);
	}
}
