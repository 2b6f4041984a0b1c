/*
 * Turns rotation-vector sensor readings into one of three screen angles, 0, 90 or 270, and tells a
 * listener only when that angle changes. The constructor looks up the sensor,
 * setOrientationListener installs the callback, and startListening and stopListening register and
 * unregister this object with the SensorManager. Each reading is remapped and converted to
 * azimuth, pitch and roll in degrees, and the roll alone picks the angle.
 */
package com.cymezo.idpicture.ui.activity.takephoto;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationSensorListener implements SensorEventListener {

    private OrientationListener listener; //监听屏幕方向

    /**
     * Starts at 0, equal to normalAngle, so a first reading in the upright range fires no
     * callback.
     */
    private int lastOrientation; //上一次屏幕方向
    private int leftAngle = 270; //左横屏角度
    private int rightAngle = 90; //右横屏角度
    private int normalAngle = 0; //垂直角度

    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;

    public OrientationSensorListener(Context context) {
        this.context = context;
        initSensor();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        updateOrientation(event);
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * 更新方向
     */
    private void updateOrientation(SensorEvent event) {
        float[] values = new float[3];
        float[] R = new float[16];
        float[] remapR = new float[16];

        SensorManager.getRotationMatrixFromVector(R, event.values);
        // Device X stays X and device Z becomes the new Y before the angles are read.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapR);
        SensorManager.getOrientation(remapR, values);

        for (int i = 0; i < values.length; i++) {
            values[i] = (float) Math.toDegrees(values[i]);
        }
        // Without a listener nothing is tracked, so lastOrientation is not updated either.
        if (null != listener) {
            // Roll strictly between 46 and 135 degrees gives 90, strictly between -135 and -46
            // gives 270, anything else gives 0; for example 80 gives 90, -100 gives 270, and 46,
            // 135 or 150 give 0.
            if (values[2] < 135 && values[2] > 46) {
                if (lastOrientation != rightAngle) {
                    lastOrientation = rightAngle;
                    listener.onOrientationChanged(lastOrientation);
                }
            } else if (values[2] < -46 && values[2] > -135) {
                if (lastOrientation != leftAngle) {
                    lastOrientation = leftAngle;
                    listener.onOrientationChanged(lastOrientation);
                }
            } else {

                if (lastOrientation != normalAngle) {
                    lastOrientation = normalAngle;
                    listener.onOrientationChanged(lastOrientation);
                }
            }
        }
    }

    /**
     * 获取旋转矢量传感器
     */
    private void initSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    /**
     * 注册传感器监听
     */
    public void startListening() {
        // On a device without a rotation-vector sensor getDefaultSensor returns null and nothing
        // is registered, so no callbacks ever arrive.
        if (sensorManager != null && sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    // 注销传感器监听
    public void stopListening() {
        sensorManager.unregisterListener(this);
    }


    /**
     * 设置方向监听器
     */
    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }


    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }
}
