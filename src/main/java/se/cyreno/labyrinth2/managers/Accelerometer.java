/*
 * Reads the device accelerometer, turns raw readings into tilt relative to a saved calibration
 * pose, and passes that tilt to native code. initialize must run once before getInstance; the
 * constructor loads calibration from ZRegistry, records the display rotation and calls the native
 * init. After startListening, each sensor event is scaled to units of gravity, remapped for the
 * display rotation by getTiltX and getTiltY, and handed to onEvent. saveCalibration makes the
 * latest reading the new zero point and stores it in ZRegistry.
 */
package se.cyreno.labyrinth2.managers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import se.cyreno.common.ZRegistry;

/**
 * Singleton class that handles retrieving and calibrating accelerometer data.
 */
public class Accelerometer implements SensorEventListener
{
	/**
	 * Singleton instance.
	 */
	private static Accelerometer			instance				= null;
	/**
	 * Sensor manager instance.
	 */
	private SensorManager					sensorManager;
	/**
	 * Accelerometer sensor.
	 */
	private Sensor							accelerometerSensor;
	/**
	 * Current x,y,z values.
	 */
	private float[]							currentValues;
	/**
	 * Calibration values.
	 */
	private float[]							calibration;
	/**
	 * Tilt values.
	 */
	private float[]							tiltValues;
	/**
	 * Gravitational acceleration.
	 */
	private float							gravity					= 0.0f;
	/**
	 * Rotation.
	 */
	private int								rotation;

	/**
	 * Init native side.
	 */
	private native void init();

	/**
	 * Returns Accelerometer instance.
	 */
	public static Accelerometer getInstance()
	{
		// Throws until initialize has created the instance, so initialize must be called first.
		if (instance == null)
			throw new IllegalArgumentException("Must set context first");

		return instance;
	}

	/**
	 * Static constructor.
	 */
	public static void initialize(Context context)
	{
		// Only the first call creates the instance; later calls, even with another context, are
		// ignored.
		if (instance == null)
			instance = new Accelerometer(context);
	}

	/**
	 * Constructor.
	 */
	private Accelerometer(Context context)
	{
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.currentValues = new float[3];
		this.calibration = new float[3];
		this.tiltValues = new float[3];

		// Calibration lasts across runs through ZRegistry; with the 0.0 defaults, tilt equals the
		// normalized reading.
		calibration[0] = ZRegistry.getInstance().getFloatValue("AccCalX", 0.0f);
		calibration[1] = ZRegistry.getInstance().getFloatValue("AccCalY", 0.0f);
		calibration[2] = ZRegistry.getInstance().getFloatValue("AccCalZ", 0.0f);

		this.accelerometerSensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Divisor used in onSensorChanged to scale readings to units of g.
		this.gravity = 9.82f;

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Rotation is read only here, so getTiltX and getTiltY keep this mapping even if the
		// display rotates later.
		rotation = windowManager.getDefaultDisplay().getRotation();

		// The native init runs last, after every field has been set.
		init();
	}

	/**
	 * Event.
	 */
	public native void onEvent(float[] values);

	/**
	 * Start listening.
	 */
	public final void startListening()
	{
		sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	/**
	 * Stop listening.
	 */
	public final void stopListening()
	{
		sensorManager.unregisterListener(this, accelerometerSensor);
	}

	/**
	 * Saves calibration.
	 */
	public final void saveCalibration()
	{
		// Copies the latest normalized reading, so holding the device in this pose afterwards
		// gives tilt 0 on all three axes; the values are also written to ZRegistry for the next
		// construction.
		this.calibration[0] = this.currentValues[0];
		this.calibration[1] = this.currentValues[1];
		this.calibration[2] = this.currentValues[2];

		ZRegistry.getInstance().setFloatValue("AccCalX", calibration[0]);
		ZRegistry.getInstance().setFloatValue("AccCalY", calibration[1]);
		ZRegistry.getInstance().setFloatValue("AccCalZ", calibration[2]);
	}

	/**
	 * Returns the current x-tilt with rotation.
	 */
	public final float getTiltX()
	{
		float xTilt = 0.0f;
		// Swaps and negates axes by display rotation: in ROTATION_90, a reading y of 0.3 with
		// calibration y of 0.1 gives xTilt -0.2. A rotation outside the four cases leaves 0.
		switch (rotation)
		{
		case Surface.ROTATION_0:
			xTilt = (currentValues[0] - calibration[0]);
			break;
		case Surface.ROTATION_90:
			xTilt = -(currentValues[1] - calibration[1]);
			break;
		case Surface.ROTATION_180:
			xTilt = -(currentValues[0] - calibration[0]);
			break;
		case Surface.ROTATION_270:
			xTilt = (currentValues[1] - calibration[1]);
			break;
		}
		return (xTilt);
	}
	
	/**
	 * Returns the current y-tilt with rotation.
	 */
	public final float getTiltY()
	{
		float yTilt = 0.0f;
		switch (rotation)
		{
		case Surface.ROTATION_0:
			yTilt = (currentValues[1] - calibration[1]);
			break;
		case Surface.ROTATION_90:
			yTilt = (currentValues[0] - calibration[0]);
			break;
		case Surface.ROTATION_180:
			yTilt = -(currentValues[1] - calibration[1]);
			break;
		case Surface.ROTATION_270:
			yTilt = -(currentValues[0] - calibration[0]);
			break;
		}
		return (yTilt);
	}

	/*
	 * (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// Events from any other sensor are ignored.
		if (event.sensor == this.accelerometerSensor)
		{
			/* Normalize values */
			this.currentValues[0] = -event.values[0] / this.gravity;
			// x and y are negated and all three values are divided by gravity, so a raw x of -4.91
			// becomes 0.5.
			this.currentValues[1] = -event.values[1] / this.gravity;
			this.currentValues[2] = event.values[2] / this.gravity;

			tiltValues[0] = getTiltX();
			tiltValues[1] = getTiltY();

			/* Z value with calibration subtracted */
			tiltValues[2] = (this.currentValues[2] - this.calibration[2]);

			// The same tiltValues array is passed on every event and overwritten in place.
			onEvent(tiltValues);
		}
	}
}
