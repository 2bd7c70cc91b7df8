package net.calleto.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * Listens to the accelerometer from start to stop and reports each shake to Lua
 * ("shake_result"). A shake is an acceleration above SHAKE_THRESHOLD times gravity; start's time
 * is the shortest gap in milliseconds between two reported shakes, so one shake of the phone is
 * reported once.
 */
public class ShakeDetector implements SensorEventListener {
	private static final double SHAKE_THRESHOLD = 2.5;
	private SensorManager m_sensorManager;
	private int m_time = 0;
	private long m_lastShakeTime = 0;

	public ShakeDetector(Context context) {
		m_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void start(int time) {
		m_time = time;
		m_lastShakeTime = 0;
		Sensor accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		m_sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void stop() {
		m_sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		double gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		double gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		double gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);
		long now = System.currentTimeMillis();
		if (gForce > SHAKE_THRESHOLD && now - m_lastShakeTime >= m_time) {
			m_lastShakeTime = now;
			GameHelper.callLuaFunc("shake_result", new ArrayList<Object>());
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
