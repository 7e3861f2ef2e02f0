/*
 * Draws the bars in fixed 60 by 240 pixel coordinates, with mIndex as its only state. freshIndex
 * clamps the index and redraws. A touch converts its height to an index, stores it through
 * freshIndex, then tells the listener.
 */
package tcl.smart.share.browse.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The volume popup: a column of 15 bars, lit up to the volume index (0 to 15). A touch sets the
 * index from its height and tells the listener.
 */
public class SoundView extends View {
	public static final int MY_WIDTH = 60;
	public static final int MY_HEIGHT = 240;
	public static final int MAX_INDEX = 15;

	public interface OnVolumeChangedListener {
		void setYourVolume(int index);
	}

	private int mIndex;
	private OnVolumeChangedListener mListener = null;
	private Paint mPaint = new Paint();

	public SoundView(Context context, int index) {
		super(context);
		mIndex = index;
	}

	public void setOnVolumeChangeListener(OnVolumeChangedListener listener) {
		mListener = listener;
	}

	public void freshIndex(int index) {
		mIndex = Math.max(0, Math.min(MAX_INDEX, index));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 240 / 15 gives 16 px per bar. Each bar is drawn 13 px tall, leaving a 3 px gap above it.
		int barHeight = MY_HEIGHT / MAX_INDEX;
		canvas.drawColor(Color.DKGRAY);
		for (int i = 0; i < MAX_INDEX; i++) {
			mPaint.setColor(i < mIndex ? Color.GREEN : Color.GRAY);
			// Bar 0 sits at the bottom, so the lit bars grow upwards.
			int bottom = MY_HEIGHT - i * barHeight;
			canvas.drawRect(8, bottom - barHeight + 3, MY_WIDTH - 8, bottom, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a touch at y 120 gives (240 - 120) * 15 / 240 = 7.5, which rounds to 8. Touches
		// above the top or below the bottom are clamped to 15 or 0.
		freshIndex(Math.round((MY_HEIGHT - event.getY()) * MAX_INDEX / MY_HEIGHT));
		if (mListener != null)
			mListener.setYourVolume(mIndex);
		return true;
	}
}
