/*
 * Robolectric tests of ASCore's accelerometer path: a ShadowSensorManager sends SensorEvents to
 * the listener ASCore registers, and each reading is read back from the sensorChanged calls
 * ShadowASNativeCore records. startWithAccelerometer must run before event or send, because it
 * sets the manager and sensor they use. The expected values follow a low-pass rule: the first
 * reading after startSensor passes through, and each later reading moves the output 20% of the way
 * toward it.
 */
package com.bririmex.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SensorTest {
	ShadowSensorManager sensors;
	Sensor accelerometer;

	@After
	public void tearDown() {
		AppHost.stop();
	}

	SensorEvent event(float x) {
		// The values are x, -x and 1, so the first two components show the smoothing with opposite
		// signs and the third stays 1.
		return SensorEventBuilder.newBuilder(accelerometer, new float[] {x, -x, 1}).build();
	}

	/** Sends one reading and returns what reached the engine's sensorChanged. */
	float[] send(float x) {
		// Counting first lets the wait notice the new call, and get(before) picks the call this
		// reading produced, if calls are appended in order.
		int before = ShadowASNativeCore.calls("sensorChanged").size();
		sensors.sendSensorEventToListeners(event(x));
		AppHost.waitFor(() -> ShadowASNativeCore.calls("sensorChanged").size() > before);
		Object[] call = ShadowASNativeCore.calls("sensorChanged").get(before);
		return new float[] {(Float) call[0], (Float) call[1], (Float) call[2]};
	}

	// job 21: no accelerometer, no sensor
	@Test
	public void hasNoSensorWithoutAccelerometer() {
		AppHost.start();
		assertFalse(ASCore.hasSensor());
	}

	ASActivity startWithAccelerometer() {
		ASActivity activity = AppHost.start();
		sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(accelerometer);
		return activity;
	}

	// job 21: readings are smoothed (first seeds, then 20% toward each) and reach the engine; restart reseeds
	@Test
	public void smoothsReadingsToEngineAndReseedsOnStart() {
		ASActivity activity = startWithAccelerometer();

		assertTrue(ASCore.hasSensor());
		ASCore.startSensor();
		assertTrue(sensors.hasListener(ASCore.core.m_sensor, accelerometer));
		assertArrayEquals(new float[] {9, -9, 1}, send(9), 1e-5f);
		// 0.8 * 9 + 0.2 * 10 = 9.2, then 0.8 * 9.2 + 0.2 * 9 = 9.16.
		assertArrayEquals(new float[] {9.2f, -9.2f, 1}, send(10), 1e-5f);
		assertArrayEquals(new float[] {9.16f, -9.16f, 1}, send(9), 1e-5f);

		ASCore.stopSensor();
		assertFalse(sensors.hasListener(ASCore.core.m_sensor));
		ASCore.startSensor();
		// 3 passes straight through, so startSensor dropped the 9.16 history instead of smoothing
		// toward 3.
		assertArrayEquals(new float[] {3, -3, 1}, send(3), 1e-5f);

		// before the app is loaded the view drops readings
		activity.view().m_eventsEnabled = false;
		// Sent while the view's events are off; idle lets it be handled before they are turned
		// back on.
		sensors.sendSensorEventToListeners(event(50));
		AppHost.idle();
		activity.view().m_eventsEnabled = true;
		assertArrayEquals(new float[] {4, -4, 1}, send(8), 1e-5f); // 0.8 * 3 + 0.2 * 8: the dropped one did not count
	}

	// job 21: Android reuses one SensorEvent for each reading; readings queued while the GL thread is busy keep their values
	@Test
	public void readingsQueuedBehindABusyGLThreadKeepTheirValues() throws Exception {
		ASActivity activity = startWithAccelerometer();
		ASCore.startSensor();
		CountDownLatch busy = new CountDownLatch(1);
		// Blocks the GL thread's queue until countDown, so both readings below wait in it.
		activity.view().queueEvent(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] {2, -1, 9.5f}).build();
		sensors.sendSensorEventToListeners(event);
		// Overwrites the same event's values in place, as Android does when it reuses one
		// SensorEvent.
		System.arraycopy(new float[] {6, 3, 7.5f}, 0, event.values, 0, 3);
		sensors.sendSensorEventToListeners(event);
		busy.countDown();

		AppHost.waitFor(() -> ShadowASNativeCore.calls("sensorChanged").size() == 2);
		// The second row is 0.8 * (2, -1, 9.5) + 0.2 * (6, 3, 7.5); a first row of 2, -1, 9.5
		// shows the first reading's values were copied before the overwrite.
		float[][] expected = {{2, -1, 9.5f}, {2.8f, -0.2f, 9.1f}};
		for (int i = 0; i < 2; i++) {
			Object[] call = ShadowASNativeCore.calls("sensorChanged").get(i);
			assertArrayEquals(expected[i], new float[] {(Float) call[0], (Float) call[1], (Float) call[2]}, 1e-5f);
		}
	}
}
