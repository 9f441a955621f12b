/*
 * Reads the video and thumbnail paths from the launching intent once in onCreate, starts playing
 * the video at once, and keeps both paths in fields for the click handler. Only the ok view sends
 * them on through sendDataSuccess; any other registered click opens the recorder again.
 */
package com.minetix.zhaofei.miniqupaiplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

/** Plays the recorded video: ok hands it to JS, back records anew. */
public class PlayerVideoActivity extends BaseActivity implements View.OnClickListener {
	private String mVideoPath;
	private String mThumbnailPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UZResourcesIDFinder.getResLayoutID("activity_media_player"));
		// Either extra may be null if the intent lacks it; nothing here checks.
		mVideoPath = getIntent().getStringExtra("videoPath");
		mThumbnailPath = getIntent().getStringExtra("thumbnailPath");
		VideoView player = findViewById(UZResourcesIDFinder.getResIdID("playersf"));
		player.setVideoPath(mVideoPath);
		player.start();
		findViewById(UZResourcesIDFinder.getResIdID("record_player_back")).setOnClickListener(this);
		findViewById(UZResourcesIDFinder.getResIdID("record_player_ok")).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == UZResourcesIDFinder.getResIdID("record_player_ok")) {
			sendDataSuccess(mVideoPath, mThumbnailPath);
		} else {
			startActivity(new Intent(this, MediaRecorderActivity.class));
		}
		// Finishing after either branch keeps this player off the back stack.
		finish();
	}
}
