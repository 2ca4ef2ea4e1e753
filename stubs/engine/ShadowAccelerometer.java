/* Stand-in for the engine's side of Accelerometer (see Engine): it keeps the tilt for the game. */
package engine;

import se.cyreno.labyrinth2.managers.Accelerometer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Accelerometer.class)
public class ShadowAccelerometer {

	@Implementation
	protected void onEvent(float[] values) {
		Engine.tiltX = values[0];
		Engine.tiltY = values[1];
	}
}
