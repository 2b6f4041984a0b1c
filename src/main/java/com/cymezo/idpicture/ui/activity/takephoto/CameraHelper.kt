/*
 * Static helpers over the android.hardware.Camera API and PackageManager camera feature flags,
 * exposed to Java through @JvmStatic. findCameraIdByFacing scans camera ids for a facing constant,
 * and getBackCameraId uses it for the back camera. openCamera returns null on failure instead of
 * throwing.
 */
package com.cymezo.idpicture.ui.activity.takephoto

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import com.cymezo.idpicture.util.LogUtil

object CameraHelper {

    @JvmStatic
    fun findCameraIdByFacing(position: Int): Int {
        val numberOfCameras = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()
        // One CameraInfo is reused and overwritten for each id. The first match wins, so with back
        // cameras at ids 0 and 2 the result is 0.
        for (cameraId in 0 until numberOfCameras) {
            Camera.getCameraInfo(cameraId, cameraInfo)
            if (cameraInfo.facing == position) {
                return cameraId
            }
        }
        // Reached when no id matches, including when the device reports zero cameras.
        return -1
    }

    @JvmStatic
    fun openCamera(cameraId: Int): Camera? {
        var camera: Camera? = null
        // Camera.open throws when the camera is unavailable. The catch logs the error and the
        // method returns null, so callers must check for null.
        try {
            camera = Camera.open(cameraId)
        } catch (e: Exception) {
            LogUtil.e(e)
        }

        return camera
    }

    @JvmStatic
    fun getBackCameraId(): Int {
        return findCameraIdByFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
    }

    @JvmStatic
    fun hasCamera(context: Context): Boolean {
        val pm = context.packageManager

        val feature = PackageManager.FEATURE_CAMERA
        val result = pm.hasSystemFeature(feature)

        return result
    }

    @JvmStatic
    fun hasFrontCamera(context: Context): Boolean {
        val pm = context.packageManager

        //设备没有前置摄像头时返回 true
        val feature = PackageManager.FEATURE_CAMERA_FRONT
        val result = !pm.hasSystemFeature(feature)

        return result
    }


    @JvmStatic
    fun hasFlash(context: Context): Boolean {
        val pm = context.packageManager

        //设备没有闪光灯时返回 true
        val feature = PackageManager.FEATURE_CAMERA_FLASH
        val result = !pm.hasSystemFeature(feature)

        return result
    }

}
