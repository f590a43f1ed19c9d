/*
 * Reads the device's default accelerometer, smooths each reading into a gravity estimate with a
 * low-pass filter, and passes that estimate to native code. initInt fetches the sensor once, on
 * the first call to hasSensor or start. start clears the filter and registers for game-rate
 * updates, and stop unregisters. Each reading is queued onto the view, filtered there, and sent to
 * native code while CORE_LOCK_NEW is held.
 */
package com.bririmex.core;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ASSensor implements SensorEventListener {
	/**
	 * Filtered x, y, z estimate, read and written only inside the queued tasks.
	 */
	private final float[] gravity = new float[3];
	/**
	 * Set to true on the thread that calls start and read in the queued task, so the first reading
	 * after start seeds the filter.
	 */
	private volatile boolean resetValues = true;
	private SensorManager m_sensorManager;
	private Sensor m_accelerometer;
	
	boolean m_firstInit = true;

	/**
	 * Runs at most once, so a missing sensor service is never looked up again.
	 */
	private void initInt() {
		if(!m_firstInit) {
			return;
		}
		m_firstInit = false;

		m_sensorManager = (SensorManager)ASCore.core.context().getSystemService(Context.SENSOR_SERVICE);
		if (m_sensorManager != null) {
			m_accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
	}

	public boolean hasSensor() {
		initInt();
		if (m_sensorManager == null)
			return false;
		if (m_accelerometer != null)
			return true;
		return false;
	}	


	public void onSensorChanged(SensorEvent event) {
		// Readings from any other sensor are ignored.
		if (event.sensor == m_accelerometer) {
			try {
				if(ASCore.core == null || ASCore.core.view() == null) {
					return;
				}
				// Android reuses the event for the next reading, so its values are taken here.
				final float x = event.values[0];
				final float y = event.values[1];
				final float z = event.values[2];
				ASCore.core.view().queueEventAfterInit(() -> {
					try {
						// Alpha is the time smoothing constant.
						// Each sample moves the estimate 20% toward the new reading. For example,
						// 0.8 * 9.0 + 0.2 * 10.0 = 9.2.
						final float alpha = 0.8f;
						if(resetValues == false) {
							gravity[0] = alpha * gravity[0] + (1 - alpha) * x;
							gravity[1] = alpha * gravity[1] + (1 - alpha) * y;
							gravity[2] = alpha * gravity[2] + (1 - alpha) * z;
						}
						else {
							// very first time
							resetValues = false;
							gravity[0] = x;
							gravity[1] = y;
							gravity[2] = z;
						}
						float gx = gravity[0];
						float gy = gravity[1];
						float gz = gravity[2];
						
						ASCore.CORE_LOCK_NEW.lock();
						try {
							ASNativeCore.sensorChanged(gx, gy, gz);
						}
						catch(Exception ex) {
							ASCore.sendBug(ex);
						}
						finally {
							ASCore.CORE_LOCK_NEW.unlock();
						}
					}
					catch(Exception e) {
						
					}
					
				});
			}
			catch(Exception e) {
				
			}
		}
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}	

	public void start() {
		initInt();
		if(!hasSensor()) {
			return;
		}
		// Without this reset, the first reading after a restart would be blended with the estimate
		// left from the last session.
		resetValues = true;
		m_sensorManager.registerListener( this, m_accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		// Does nothing if initInt found no sensor service or never ran.
		if(m_sensorManager != null) {
			m_sensorManager.unregisterListener(this);
		}
	}

}
