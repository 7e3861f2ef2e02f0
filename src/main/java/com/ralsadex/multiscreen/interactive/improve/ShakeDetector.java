/*
 * Turns accelerometer readings into shake events. start registers with the sensor service,
 * onSensorChanged compares each reading's x value with the threshold, and every registered
 * listener is called in turn. stop unregisters from the sensor but keeps the listeners, so a later
 * start resumes delivery to them.
 */
package com.ralsadex.multiscreen.interactive.improve;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.ArrayList;

/**
 * Watches the accelerometer while started and tells its listeners of each sideways shake
 * stronger than SHAKE_THRESHOLD: direction true for a shake to the left (negative x), false to
 * the right.
 */
public class ShakeDetector implements SensorEventListener
{
	public interface OnShakeListener
	{
		void onShake(boolean direction);
	}

	/**
	 * Accelerometer values are in m/s², so a phone held still on its side reads about 9.8 on x and
	 * stays below this threshold.
	 */
	private static final float SHAKE_THRESHOLD = 15.0f;

	private SensorManager mSensorManager;
	private ArrayList<OnShakeListener> mListeners = new ArrayList<OnShakeListener>();
	private ToneGenerator mTone = null;

	public ShakeDetector(Context context)
	{
		mSensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
	}

	public void start()
	{
		Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null)
			mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop()
	{
		mSensorManager.unregisterListener(this);
	}

	public void registerOnShakeListener(OnShakeListener listener)
	{
		// A listener registered twice is kept only once.
		if (!mListeners.contains(listener))
			mListeners.add(listener);
	}

	public void unregisterOnShakeListener(OnShakeListener listener)
	{
		mListeners.remove(listener);
	}

	/** A short beep that tells the user the shake was taken. */
	public void start_shake_tone()
	{
		if (mTone == null)
			mTone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
		mTone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
	}

	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0];
		if (Math.abs(x) > SHAKE_THRESHOLD)
		{
			// Iterates over a copy, so a listener may unregister itself during the callback
			// without disturbing the loop.
			for (OnShakeListener listener : new ArrayList<OnShakeListener>(mListeners))
				listener.onShake(x < 0);
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
