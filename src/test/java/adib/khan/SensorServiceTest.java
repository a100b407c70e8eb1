/*
 * Checks which sensor pair SensorService listens to and the rotation matrix it reports. Each test
 * registers fake sensors with Robolectric's sensor manager and starts a service whose callback
 * records which path fired and the matrix it sent. It then pushes events and checks the result. A
 * 90-degree turn about z must give the same transposed matrix through either the gyroscope pair or
 * the compass pair.
 */
package adib.khan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {
	/**
	 * The bare activity serves only as the Context for the service and the sensor manager.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
	/**
	 * The shadow lets tests add sensors, push events and inspect the registered listeners.
	 */
	private final ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
	private float[] matrix;
	private String path;

	/**
	 * Both fields stay null until a callback fires, which lets a test check that no matrix arrives
	 * too early.
	 */
	private final SensorService.SensorServiceCallback callback = new SensorService.SensorServiceCallback() {
		@Override
		public void onGyroscopeValueUpdated(float[] gyroscopeData, float[] rotationMatrix) {
			path = "gyroscope";
			matrix = rotationMatrix;
		}

		@Override
		public void onCompassValueUpdated(float[] rotationMatrix, boolean isFallback) {
			path = "compass";
			matrix = rotationMatrix;
		}
	};

	private Sensor add(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		sensors.addSensor(sensor);
		return sensor;
	}

	private void send(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
	}

	// with both pairs the gyroscope pair wins; its matrix arrives transposed
	@Test
	public void gyroscopePairWinsAndSendsTransposedMatrix() {
		Sensor gyroscope = add(Sensor.TYPE_GYROSCOPE);
		Sensor vector = add(Sensor.TYPE_ROTATION_VECTOR);
		Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
		add(Sensor.TYPE_MAGNETIC_FIELD);
		SensorService service = new SensorService(activity, callback);
		service.startService();
		assertTrue(service.hasGyroscope());
		// The service's first listener must not be registered on the accelerometer, so the compass
		// pair stays unused while the gyroscope pair works.
		assertFalse(sensors.hasListener(sensors.getListeners().get(0), accelerometer));
		// no matrix until both sensors of the pair have reported
		float s = (float) Math.sin(Math.PI / 4);
		// Values x, y, z, w of (0, 0, sin 45°, cos 45°) are a 90-degree turn about z, whose matrix
		// rows are (0,-1,0), (1,0,0), (0,0,1); the transpose is expected below.
		send(vector, 0, 0, s, s);
		assertEquals(null, matrix);
		send(gyroscope, 0, 0, 0);
		assertEquals("gyroscope", path);
		assertArrayEquals(new float[] {0, 1, 0, -1, 0, 0, 0, 0, 1}, matrix, 1e-5f);
	}

	// the compass pair serves without a gyroscope, transposed the same way
	@Test
	public void compassServesWithoutGyroscope() {
		Sensor accelerometer = add(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = add(Sensor.TYPE_MAGNETIC_FIELD);
		SensorService service = new SensorService(activity, callback);
		service.startService();
		assertFalse(service.hasGyroscope());
		// flat on its back, its top pointing west
		send(accelerometer, 0, 0, 9.81f);
		// With A = (0,0,9.81) and E = (30,0,-40), H = E×A normalises to (0,-1,0) and A×H to
		// (1,0,0). getRotationMatrix's rows are then (0,-1,0), (1,0,0), (0,0,1), and the transpose
		// matches the gyroscope case; E's vertical part drops out.
		send(magnetic, 30, 0, -40);
		assertEquals("compass", path);
		assertArrayEquals(new float[] {0, 1, 0, -1, 0, 0, 0, 0, 1}, matrix, 1e-5f);
		service.stopService();
		// Stopping must unregister every listener it added.
		assertTrue(sensors.getListeners().isEmpty());
	}

	// a gyroscope pair that fails to register falls back and is not used again
	@Test
	public void failedGyroscopeRegistrationFallsBack() {
		add(Sensor.TYPE_GYROSCOPE);
		add(Sensor.TYPE_ROTATION_VECTOR);
		// Forced failures make registration return false; with no compass sensors added, no
		// listener may remain.
		sensors.setForceListenersToFail(true);
		SensorService service = new SensorService(activity, callback);
		service.startService();
		assertFalse(service.hasGyroscope());
		assertTrue(sensors.getListeners().isEmpty());
	}
}
