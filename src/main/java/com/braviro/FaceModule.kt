/*
 * Loads the native Id_photo library when the companion object is initialized, and declares native
 * calls sharing a Long handle that LQ_Init returns.
 */
package com.braviro

import android.content.Context
import android.graphics.Bitmap

class FaceModule{
    companion object {
        init {
            System.loadLibrary("Id_photo")
        }
    }
    external fun LQ_Init(context: Context): Long //返回Handle句柄
    external fun LQ_Uninit(hd : Long)
    external fun LQ_GetFaceNumber(hd: Long, bitmap : Bitmap): Int//返回人脸数量
    external fun LQ_GetEnvironment(hd: Long): IntArray
}
