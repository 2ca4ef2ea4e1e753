/*
 * Reads the device accelerometer through the older SensorListener callbacks and keeps the latest x
 * and y readings for GetX and GetY. Both read zero until Init has registered the listener and a
 * first reading has arrived. update does nothing, because the sensor callback pushes each value in
 * as it comes.
 */
package labyrinth.input;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

public class AccReal implements Acc, SensorListener {

	private float x, y;
	private SensorManager sensorManager;

	public AccReal() {
		
		x = 0;
		y = 0;

	}

	@Override
	public float GetX() {return x;}

	@Override
	public float GetY() {return y;}

	@Override
	public void Init(Context theContext) {
		
		sensorManager = (SensorManager) theContext.getSystemService(Context.SENSOR_SERVICE);
		// SENSOR_DELAY_GAME asks for a delivery rate suited to game input.
		sensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);

	}

	/**
	 * Stops the accelerometer updates that Init registered for.
	 */
	@Override
	public void Release() {
		if (sensorManager != null) sensorManager.unregisterListener(this);
	}

	@Override
	public void update(long deltaTime) {
	}

	@Override
	public void onAccuracyChanged(int sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(int sensor, float[] values) {
		// Only the first two axes are kept, and any further values in the array are ignored.
		setX(values[0]);
		setY(values[1]);
	}
	
	private void setX(float x) {
		this.x = x;
	}

	private void setY(float y) {
		this.y = y;
	}
	
	

}
