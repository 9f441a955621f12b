/*
 * Runs the video recorder end to end under Robolectric. open() makes the JS call through
 * VideoRecorder, then builds MediaRecorderActivity from the intent that call started. Tests press
 * the record button with touch events and advance the main looper's clock, then read the SDK
 * object's preview, camera and parts fields by reflection and delete the files it wrote.
 * Permissions are granted before each test and the SDK singleton is cleared after, so no recorder
 * state crosses tests.
 */
package com.minetix.zhaofei.miniqupaiplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.VideoView;

import com.fenrator.izhanye0011.R;
import com.tencent.ugc.TXUGCRecord;
import com.uzmap.pkg.uzcore.EngineActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recorder opened from JS through VideoRecorder, as the engine joins it. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	private final List<JSONObject[]> callbacks = new ArrayList<>();
	private ActivityController<MediaRecorderActivity> controller;
	private MediaRecorderActivity recorder;

	@Before
	public void grant() {
		// With all three granted the preview starts inside open(); the first test revokes two of
		// them to reach the request path.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void forgetDevice() {
		// The recorder is one per process; each test is a new process to it.
		ReflectionHelpers.setStaticField(TXUGCRecord.class, "sInstance", null);
	}

	private void open() throws Exception {
		// A new engine for each call lets one test open the recorder twice; the static
		// moduleContext then holds the latest call.
		EngineActivity engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
		engine.getWebView().callJs(new VideoRecorder(engine.getWebView()), "open", new JSONObject(),
				(ret, err) -> callbacks.add(new JSONObject[] {ret, err}));
		Intent started = shadowOf(engine).getNextStartedActivity();
		assertEquals(MediaRecorderActivity.class.getName(), started.getComponent().getClassName());
		controller = Robolectric.buildActivity(MediaRecorderActivity.class, started).setup();
		recorder = controller.get();
	}

	private static <T> T field(Object object, String name) {
		return ReflectionHelpers.getField(object, name);
	}

	private TXUGCRecord device() {
		// This field stays null while permissions are missing, which the first test relies on.
		return field(recorder, "mTXCameraRecord");
	}

	private static void idle(long ms) {
		// idleFor advances the paused main looper and SystemClock together and runs whatever comes
		// due, so the SDK's 100 ms progress ticks and any delayed stop fire on this clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(int action) {
		long now = SystemClock.uptimeMillis();
		// The event goes through dispatchTouchEvent, so the button receives it as a real press at
		// 0,0.
		recorder.findViewById(R.id.record_controller).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
	}

	/** Holds the record button for ms, then lets go. */
	private void record(long ms) {
		touch(MotionEvent.ACTION_DOWN);
		idle(ms);
		touch(MotionEvent.ACTION_UP);
	}

	@Test
	public void openFromJsStartsPreviewOnceGranted() throws Exception {
		open();
		assertTrue(field(device(), "mPreviewing"));

		// Revoking camera and microphone before the second open sends it down the request path:
		// code 100, both permissions, and no SDK object yet.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO);
		open();
		ShadowActivity.PermissionsRequest request = shadowOf(recorder).getLastRequestedPermission();
		assertEquals(100, request.requestCode);
		assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
				Arrays.asList(request.requestedPermissions));
		assertNull(device());
		record(100);
		assertNull(device());

		int denied = PackageManager.PERMISSION_DENIED;
		// A denied result keeps the device null; replaying code 100 as granted starts the preview
		// without reopening.
		recorder.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {denied, denied});
		assertNull(device());
		grant();
		int granted = PackageManager.PERMISSION_GRANTED;
		recorder.onRequestPermissionsResult(100, request.requestedPermissions, new int[] {granted, granted});
		assertTrue(field(device(), "mPreviewing"));
	}

	@Test
	public void recordingOverASecondStopsAtOnceAndOpensThePlayer() throws Exception {
		open();
		String video = recorder.customVideoPath;
		record(2500);
		RecordProgressView progress = recorder.findViewById(R.id.record_progress);
		// The bar reached at least the 2500 ms held and marked exactly one clip end.
		assertTrue((int) field(progress, "mProgress") >= 2500);
		assertEquals(1, ((List<?>) field(progress, "mClipEnds")).size());

		Intent player = shadowOf(recorder).getNextStartedActivity();
		assertEquals(PlayerVideoActivity.class.getName(), player.getComponent().getClassName());
		assertEquals(video, player.getStringExtra("videoPath"));
		// The cover path is the video path with .mp4 replaced by .jpg, and both files must exist
		// for these deletes to succeed.
		assertEquals(video.replace(".mp4", ".jpg"), player.getStringExtra("thumbnailPath"));
		assertTrue(new File(video).delete());
		assertTrue(new File(video.replace(".mp4", ".jpg")).delete());
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void shortRecordingStopsHalfASecondLater() throws Exception {
		open();
		// A 300 ms press opens no player at once; another 500 ms of looper time does.
		record(300);
		assertNull(shadowOf(recorder).getNextStartedActivity());
		idle(500);
		Intent player = shadowOf(recorder).getNextStartedActivity();
		assertEquals(recorder.customVideoPath, player.getStringExtra("videoPath"));
		new File(recorder.customVideoPath).delete();
		new File(player.getStringExtra("thumbnailPath")).delete();
	}

	@Test
	public void failedRecordingToastsAndStays() throws Exception {
		open();
		File blocked = new File(recorder.customVideoPath);
		// A directory at the video path makes the SDK's FileOutputStream throw, so the result
		// carries retCode -1 and the recorder shows a toast instead of the player.
		assertTrue(blocked.mkdir());
		record(2500);
		blocked.delete();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("录制失败"));
		assertNull(shadowOf(recorder).getNextStartedActivity());
		assertFalse(recorder.isFinishing());
	}

	@Test
	public void switchFlipsTheCamera() throws Exception {
		open();
		// The starting side is read first, since the test checks only that each click toggles it.
		boolean front = field(device(), "mFront");
		recorder.findViewById(R.id.record_camera_switcher).performClick();
		assertEquals(!front, field(device(), "mFront"));
		recorder.findViewById(R.id.record_camera_switcher).performClick();
		assertEquals(front, field(device(), "mFront"));
	}

	@Test
	public void backClosesAndTellsJs() throws Exception {
		open();
		// The answer matches what sendDataError gives for a null message.
		recorder.findViewById(R.id.title_back).performClick();
		assertTrue(recorder.isFinishing());
		assertEquals(1, callbacks.size());
		assertFalse(callbacks.get(0)[0].getBoolean("status"));
		assertEquals("cancel", callbacks.get(0)[1].getString("msg"));
	}

	@Test
	public void playerPlaysAndConfirmsOrRecordsAgain() throws Exception {
		open();
		record(2500);
		Intent played = shadowOf(recorder).getNextStartedActivity();
		String video = played.getStringExtra("videoPath");
		String cover = played.getStringExtra("thumbnailPath");
		PlayerVideoActivity player = Robolectric.buildActivity(PlayerVideoActivity.class, played).setup().get();
		ShadowVideoView view = shadowOf((VideoView) player.findViewById(R.id.playersf));
		assertEquals(video, view.getVideoPath());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

		player.findViewById(R.id.record_player_ok).performClick();
		assertTrue(player.isFinishing());
		assertEquals(1, callbacks.size());
		JSONObject ret = callbacks.get(0)[0];
		assertTrue(ret.getBoolean("status"));
		assertEquals(video, ret.getString("videoPath"));
		assertEquals(cover, ret.getString("thumbnailPath"));

		// A second player built from the same intent: back restarts the recorder and adds no
		// callback, so the count stays at one.
		player = Robolectric.buildActivity(PlayerVideoActivity.class, played).setup().get();
		player.findViewById(R.id.record_player_back).performClick();
		assertEquals(MediaRecorderActivity.class.getName(),
				shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		assertTrue(player.isFinishing());
		assertEquals(1, callbacks.size());
		new File(video).delete();
		new File(cover).delete();
	}

	@Test
	public void rotationRestartsPreviewAndLifecycleReleases() throws Exception {
		open();
		TXUGCRecord device = device();
		// A portrait start gives home orientation 1; after a 90-degree display rotation and a
		// landscape change it is 0, with the preview running again.
		assertEquals(1, (int) field(device, "mHomeOrientation"));
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Configuration landscape = new Configuration(recorder.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		assertEquals(0, (int) field(device, "mHomeOrientation"));
		assertTrue(field(device, "mPreviewing"));

		// The blocked write leaves no files behind, but the part is still counted, since
		// stopRecord adds it before writing.
		File blocked = new File(recorder.customVideoPath);
		blocked.mkdir();
		record(2500);
		blocked.delete();
		assertTrue(device.getPartsManager().getDuration() >= 2500);
		// Pause and stop end the preview; destroy empties the parts and clears the SDK singleton.
		controller.pause().stop();
		assertFalse(field(device, "mPreviewing"));
		controller.destroy();
		assertEquals(0, device.getPartsManager().getDuration());
		assertNull(ReflectionHelpers.getStaticField(TXUGCRecord.class, "sInstance"));
	}
}
