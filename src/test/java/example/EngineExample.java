/*
 * Plays one scripted session against the engine and prints each callback in order. First a photo
 * via imageSelect.select, then a crop of it via imageSelect.crop, then a three-second recording
 * via VideoRecorder.open, confirmed on the player. Robolectric activity results take the place of
 * the camera and crop apps, and touch events plus the looper clock take the place of the user. The
 * steps depend on their order, because each answer goes to the request the step before it left
 * pending.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenrator.izhanye0011.R;
import com.lorlezo.main.imageSelect;
import com.minetix.zhaofei.miniqupaiplus.MediaRecorderActivity;
import com.minetix.zhaofei.miniqupaiplus.PlayerVideoActivity;
import com.minetix.zhaofei.miniqupaiplus.VideoRecorder;
import com.uzmap.pkg.uzcore.EngineActivity;
import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BiConsumer;

/**
 * The start (not a test: run it by name, see README). It does the engine's part: opens the
 * engine's window, calls both modules as a JS page would, answers as the camera and crop apps
 * would, taps as a user would, and prints each (ret, err) that the JS callback gets.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
	/**
	 * A single printer serves as the JS callback for all three calls, so the output is the
	 * sequence of (ret, err) pairs.
	 */
	private static final BiConsumer<JSONObject, JSONObject> JS_CALLBACK =
			(ret, err) -> System.out.println("JS callback: ret=" + ret + " err=" + err);

	@Test
	public void run() throws Exception {
		// Granting up front lets the recorder start its preview without a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		EngineActivity engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		UZWebView webView = engine.getWebView();

		System.out.println("imageSelect.select(), tap 拍照, the camera app returns a photo");
		imageSelect images = new imageSelect(webView);
		webView.callJs(images, "select", new JSONObject(), JS_CALLBACK);
		engine.findViewById(R.id.tv_photograph).performClick();
		answer(engine, new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));

		System.out.println("imageSelect.crop({}) of that photo, the crop app returns the crop");
		// With empty params, crop works on the photo that select just saved.
		webView.callJs(images, "crop", new JSONObject(), JS_CALLBACK);
		answer(engine, new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));

		System.out.println("VideoRecorder.open(), hold the record button 3 s, tap ok on the player");
		webView.callJs(new VideoRecorder(webView), "open", new JSONObject(), JS_CALLBACK);
		Activity recorder = Robolectric.buildActivity(MediaRecorderActivity.class,
				shadowOf(engine).getNextStartedActivity()).setup().get();
		View button = recorder.findViewById(R.id.record_controller);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Advancing the looper also moves SystemClock, so the recorder SDK times this part at
		// about 3000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The release keeps the press's downTime, as events of one gesture do.
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		Activity player = Robolectric.buildActivity(PlayerVideoActivity.class,
				shadowOf(recorder).getNextStartedActivity()).setup().get();
		// Ok sends the third callback, carrying the video and cover paths.
		player.findViewById(R.id.record_player_ok).performClick();
	}

	private static void answer(Activity engine, Intent result) {
		ShadowActivity shadow = shadowOf(engine);
		// Delivers RESULT_OK to the request taken off the queue, so each call to answer consumes
		// one pending request.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
	}
}
