package com.mobile.bizo.videolibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two handles choosing a range between min and max; a touch drags the nearest handle.
 */
public class RangeSeekBar extends View {
	private final int min, max;
	private final float radius;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Handle positions as fractions 0..1 of the track; drags keep normalizedMin at least
	 * normalizedMinDifference below normalizedMax.
	 */
	private double normalizedMin = 0, normalizedMax = 1, normalizedMinDifference;
	private boolean notifyWhileDragging, draggingMin;
	private OnRangeSeekBarChangeListener listener;

	public interface OnRangeSeekBarChangeListener {
		void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue);
	}

	public RangeSeekBar(int min, int max, Context context) {
		super(context);
		this.min = min;
		this.max = max;
		// A 12dp handle radius in pixels, which is also the track's inset at each end.
		radius = 12 * getResources().getDisplayMetrics().density;
	}

	public final void setNotifyWhileDragging(boolean notifyWhileDragging) {
		this.notifyWhileDragging = notifyWhileDragging;
	}

	public final void setNormalizedMinDifference(double difference) {
		normalizedMinDifference = difference;
	}

	public final void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch x as a fraction of the track between its inset ends, clamped to 0..1. E.g. width
		// 224px, radius 12: x = 112 gives 100 / 200 = 0.5.
		double x = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Takes the nearer handle; on a tie, the min handle.
			draggingMin = Math.abs(x - normalizedMin) <= Math.abs(x - normalizedMax);
			// Keeps a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		// No break above: a down also moves the chosen handle to the touch point.
		case MotionEvent.ACTION_MOVE:
			if (draggingMin) {
				// The min handle stops normalizedMinDifference short of the max handle, and the
				// max handle likewise.
				normalizedMin = Math.max(0, Math.min(x, normalizedMax - normalizedMinDifference));
			} else {
				normalizedMax = Math.min(1, Math.max(x, normalizedMin + normalizedMinDifference));
			}
			invalidate();
			if (notifyWhileDragging) {
				notifyListener();
			}
			break;
		// The listener always gets the final values on release, even when not notified while
		// dragging.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			notifyListener();
			break;
		}
		// Claims every touch so the later moves and the up come here.
		return true;
	}

	/**
	 * E.g. min 0, max 10000, fractions 0.12345 and 0.5 give 1234 and 5000.
	 */
	private void notifyListener() {
		if (listener != null) {
			// floor and ceil keep the values at least the minimum difference apart after rounding
			listener.onRangeSeekBarValuesChanged(this, min + (int) Math.floor(normalizedMin * (max - min)),
					min + (int) Math.ceil(normalizedMax * (max - min)));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float left = (float) (radius + normalizedMin * (getWidth() - 2 * radius));
		float right = (float) (radius + normalizedMax * (getWidth() - 2 * radius));
		paint.setStrokeWidth(radius / 3);
		paint.setColor(Color.GRAY);
		canvas.drawLine(radius, y, getWidth() - radius, y, paint);
		paint.setColor(Color.CYAN);
		canvas.drawLine(left, y, right, y, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(left, y, radius, paint);
		canvas.drawCircle(right, y, radius, paint);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle state = new Bundle();
		state.putParcelable("super", super.onSaveInstanceState());
		state.putDouble("min", normalizedMin);
		state.putDouble("max", normalizedMax);
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle = (Bundle) state;
		super.onRestoreInstanceState(bundle.getParcelable("super"));
		// Restored as saved; the minimum difference is not checked again.
		normalizedMin = bundle.getDouble("min");
		normalizedMax = bundle.getDouble("max");
	}
}
