/*
 * Draws a bar: a dark track across the full width, an amber fill up to the recorded ms, a white
 * mark at the shortest duration and a black mark at each clip end. Every position scales ms to
 * pixels against mMaxDuration.
 */
package com.minetix.zhaofei.miniqupaiplus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The recorded time against the longest recording, with a mark at the shortest and at each clip's end. */
public class RecordProgressView extends View {
	private static final float MARK_WIDTH = 4f;
	private final Paint mPaint = new Paint();
	private final List<Integer> mClipEnds = new ArrayList<>();
	/**
	 * Starts at 1, not 0, so x() does not divide by zero before setMaxDuration is called.
	 */
	private int mMaxDuration = 1;
	private int mMinDuration;
	private int mProgress;

	public RecordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxDuration(int maxDuration) {
		mMaxDuration = maxDuration;
		invalidate();
	}

	public void setMinDuration(int minDuration) {
		mMinDuration = minDuration;
		invalidate();
	}

	/** The recorded ms. */
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	/** Marks the end of a clip at the current progress. */
	public void clipComplete() {
		mClipEnds.add(mProgress);
		invalidate();
	}

	/**
	 * Unlike the setters, this does not call invalidate, so the old bar stays drawn until the next
	 * redraw.
	 */
	public void release() {
		mClipEnds.clear();
		mProgress = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.rgb(0xFF, 0xB3, 0x00));
		canvas.drawRect(0, 0, x(mProgress), getHeight(), mPaint);
		mPaint.setColor(Color.WHITE);
		if (mMinDuration > 0) {
			drawMark(canvas, mMinDuration);
		}
		mPaint.setColor(Color.BLACK);
		for (int end : mClipEnds) {
			drawMark(canvas, end);
		}
	}

	private float x(int ms) {
		// Progress past the maximum is clamped, so the fill stops at the right edge. For example,
		// with a width of 300 and a maximum of 15000, 5000 ms gives 100 px and 20000 ms gives 300.
		return getWidth() * (float) Math.min(ms, mMaxDuration) / mMaxDuration;
	}

	private void drawMark(Canvas canvas, int ms) {
		float x = x(ms);
		// The mark ends at x and reaches MARK_WIDTH to its left, so a mark at the maximum stays
		// inside the view.
		canvas.drawRect(x - MARK_WIDTH, 0, x, getHeight(), mPaint);
	}
}
