/*
 * Gets the sensor service through GameLet.instance, registers GameLet.instance for the default
 * accelerometer at the game rate when the device has one, and publishes the new object in
 * instance; disable() unregisters that same listener.
 */
package com.nordanix.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/** Registers GameLet for the accelerometer while the game runs. */
public class SensorInput
{
    public static SensorInput instance = null;

    private final SensorManager manager;

    public SensorInput()
    {
        manager = (SensorManager) GameLet.instance.getSystemService(Context.SENSOR_SERVICE);
        Sensor accel = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        if (accel != null)
            manager.registerListener(GameLet.instance, accel, SensorManager.SENSOR_DELAY_GAME);

        instance = this;
    }

    public void disable()
    {
        manager.unregisterListener(GameLet.instance);
    }
}
