/*
 * Turns a stock SeekBar on its side: sizes are swapped when measured and when passed on, the
 * canvas is rotated before drawing, and its own touch handling maps the finger's height to
 * progress. Progress changes reach this class's listener interface through an adapter around
 * SeekBar's listener, while start and stop tracking come straight from onTouchEvent.
 */
package com.gardedor.soundFlashlight;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged upright, its top the maximum.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	private OnSeekBarChangeListener listener;
	private boolean dragging;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(final OnSeekBarChangeListener l) {
		listener = l;
		// SeekBar reports each progress change, from setProgress too; a drag marks it as the user's.
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// dragging is true only inside trackTouch, so progress set by a drag counts as the
				// user's even though SeekBar sees a setProgress call.
				l.onProgressChanged(VerticalSeekBar.this, progress, fromUser || dragging);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The parent gets the sizes swapped, so it lays the track out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures with the specs swapped, then swaps the result back, so a bar asked to be tall
		// and narrow reports itself tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After a quarter turn counter-clockwise the content lies above the origin; shifting by
		// -height along the turned x axis brings it back into view, with progress growing upward.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Places the thumb again for the turned bar.
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			// A disabled bar consumes no touches and sends no callbacks.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			trackTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			trackTouch(event);
			break;
		case MotionEvent.ACTION_UP:
			trackTouch(event);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		// Every action is consumed, so the bar keeps getting the rest of the gesture.
		return true;
	}

	private void trackTouch(MotionEvent event) {
		dragging = true;
		// The top of the bar is max: with max 255 and height 400, y 100 gives 255 minus 63 (63.75
		// cut by the cast), 192. Touches above or below the view give values that SeekBar's
		// setProgress clamps to 0..max.
		setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		dragging = false;
	}
}
