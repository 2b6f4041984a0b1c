/*
 * Feeds accelerometer readings through a low-pass filter and calls enableAutoFocus on the camera
 * preview whenever a raw reading strays more than 0.5 from the filtered value on any axis.
 * Building the object gets the sensor manager and registers at once, and stopListening unregisters
 * the same default accelerometer.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.cymezo.idpicture.view.CameraPreview
import kotlin.math.abs

/**
 * Watches the accelerometer and re-triggers focusing on the camera preview when the device moves.
 */
class CameraShakeListener(internal var mCamera: CameraPreview, internal var mContext: Context) :
    SensorEventListener {

    private var mSensorManager: SensorManager? = null

    private val accelerate = FloatArray(3) // 最终的加速度值数组
    /**
     * Smoothing weight: each update keeps 80% of the previous filtered value and takes 20% of the
     * new reading.
     */
    private val alpha = 0.8f

    /**
     * The manager must be set before registering, since startListening dereferences it with !!.
     */
    init {
        initSensorManager()
        startListening()
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            accelerate[0] = alpha * accelerate[0] + (1 - alpha) * sensorEvent.values[0]
            accelerate[1] = alpha * accelerate[1] + (1 - alpha) * sensorEvent.values[1]
            accelerate[2] = alpha * accelerate[2] + (1 - alpha) * sensorEvent.values[2]
            // The filter starts at zero, so early readings trigger: a first z of 9.8 gives a
            // filtered 1.96 and a gap of 7.84. A steady device settles below 0.5.
            if (abs(sensorEvent.values[0] - accelerate[0]) > 0.5
                || abs(sensorEvent.values[1] - accelerate[1]) > 0.5
                || abs(sensorEvent.values[2] - accelerate[2]) > 0.5
            ) {
                mCamera.enableAutoFocus()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, i: Int) {}

    fun startListening() {
        mSensorManager!!.registerListener(
            this, mSensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
            SensorManager.SENSOR_DELAY_UI
        )
    }

    fun stopListening() {
        mSensorManager!!.unregisterListener(
            this, mSensorManager!!.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER
            )
        )
    }

    private fun initSensorManager() {
        mSensorManager = mContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

}
