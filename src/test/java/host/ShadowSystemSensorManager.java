/*
 * Host part: the legacy sensor API (getSensors) reads the full sensor list, which Robolectric's
 * sensor manager leaves empty; this answers it with the sensors the run added.
 */
package host;

import android.hardware.Sensor;

import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensorManager;

@Implements(className = "android.hardware.SystemSensorManager", isInAndroidSdk = false)
public class ShadowSystemSensorManager extends ShadowSensorManager {

	@Implementation
	protected List<Sensor> getFullSensorList() {
		return getSensorList(Sensor.TYPE_ALL);
	}
}
