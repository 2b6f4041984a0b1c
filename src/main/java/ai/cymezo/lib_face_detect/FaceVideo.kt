/*
 * Wraps a native face SDK from the FaceVideoSDK library and keeps one handle and one state pointer
 * in this singleton. create or createCheck must run first to obtain them. The process calls then
 * pass them to the native side together with a frame counter that each call advances, and they
 * return null while no handle exists. delete releases both pointers. getMainFacePosition runs
 * detection on a bitmap, fetches each detected face and keeps the one with the widest eye spacing;
 * when no face or several comparable faces are found, it returns a message-only FacePosition
 * instead.
 */
package ai.cymezo.lib_face_detect

import android.graphics.Bitmap
import face.FacePosition
import java.util.Arrays
import kotlin.math.sqrt

object FaceVideo {

    init {
        System.loadLibrary("FaceVideoSDK")
    }

    /**
     * The second-largest eye distance must stay at or below this fraction of the largest one, or
     * the picture counts as having several faces.
     */
    private const val PRECLIP_MAINFACE_THRESH: Float = 0.65f
    /**
     * While this flag is set, create and createCheck do nothing, so changing to the other handle
     * kind needs delete first.
     */
    private var isSdk:Boolean = false
    private var idpHandle = 0L
    private var idpState = 0L
    /**
     * Each process call pre-increments this counter, so the first frame after create is numbered
     * 1.
     */
    var frame = 0
    const val TAG:String = "FaceSDK"

    fun create(){
        if(!isSdk){
            isSdk = true
            frame = 0
            idpHandle = createHandle()
            idpState = createState()
        }
    }

    fun createCheck() {
        if (!isSdk) {
            isSdk = true
            frame = 0
            idpHandle = createCheckHandle()
            idpState = createState()
        }
    }

    fun delete(){
        if(isSdk){
            isSdk = false
            DeleteHandle(idpHandle, idpState)
        }
    }

    fun process(byteArray: Bitmap, width:Int, height:Int): Any? {
        return if(isSdk) {
            processHandle(idpHandle, idpState, ++frame, byteArray, width, height)
        }else {
            null
        }
    }
    fun processCheck(byteArray: Bitmap, width: Int, height: Int): Any? {
        return if (isSdk) {
            processCheckHandle(
                idpHandle,
                idpState,
                ++frame,
                byteArray,
                width,
                height
            )
        } else {
            null
        }
    }
    fun Byteprocess(byteArray: Bitmap, width:Int, height:Int): Any? {
        return if(isSdk) {
            ByteprocessHandle(idpHandle, idpState, ++frame, byteArray, width, height)
        }else {
            null
        }
    }

    /**
     * Compares faces by the distance between the first left-eye point and the first right-eye
     * point, truncated to Int; for example, 100.7 against 100.2 gives 0, which counts as equal.
     */
    fun cmpFace(fa: FacePosition, fb: FacePosition): Int {
        val x = fa.eye_left[0].x
        val x2 = fa.eye_right[0].x
        val y = fa.eye_left[0].y
        val y2 = fa.eye_right[0].y
        val distanceA = sqrt(((x - x2) * (x - x2) + (y - y2) * (y - y2)).toDouble())
        val xb = fb.eye_left[0].x
        val xb2 = fb.eye_right[0].x
        val yb = fb.eye_left[0].y
        val yb2 = fb.eye_right[0].y
        val distanceB = sqrt(((xb - xb2) * (xb - xb2) + (yb - yb2) * (yb - yb2)).toDouble())
        return (distanceA - distanceB).toInt()
    }

    /**
     * Needs at least two entries, and getMainFacePosition only calls it when detection found more
     * than one face; it sorts the caller's array in place.
     */
    private fun findMainFace(facePositions: Array<FacePosition>): FacePosition {
        var x: Int
        var y: Int
        var x2: Int
        var y2: Int
        // Sort by eye distance, largest face first
        Arrays.sort(facePositions) { o1, o2 -> cmpFace(o2, o1) }

        x = facePositions[0].eye_left[0].x
        x2 = facePositions[0].eye_right[0].x
        y = facePositions[0].eye_left[0].y
        y2 = facePositions[0].eye_right[0].y
        val distanceA = sqrt(((x - x2) * (x - x2) + (y - y2) * (y - y2)).toDouble())

        x = facePositions[1].eye_left[0].x
        x2 = facePositions[1].eye_right[0].x
        y = facePositions[1].eye_left[0].y
        y2 = facePositions[1].eye_right[0].y
        val distanceB = sqrt(((x - x2) * (x - x2) + (y - y2) * (y - y2)).toDouble())

        // Example: a largest spacing of 100 and a next of 70 gives 70 > 65, so a message
        // FacePosition about multiple faces is returned instead of a face.
        if (distanceB > distanceA * PRECLIP_MAINFACE_THRESH) {
            return FacePosition("检测到多张人脸，请重新拍摄")
        }
        return facePositions[0]
    }

    fun getMainFacePosition(bitmap: Bitmap): FacePosition {
        var num = 0
        frame++

        var i = 1
        // Retries detection up to 50 times on the same bitmap and frame number, stopping at the
        // first non-zero face count.
        while (i < 51) {
            num = this.faceDetection(this.idpHandle, this.idpState, frame, bitmap, bitmap.width, bitmap.height)
            if (num != 0) {
                break
            } else {
                i++
            }
        }
        val facePositionList = ArrayList<FacePosition>()
        if (num != 0) {
            if (num == 1) {
                // With a single face, the main-face comparison is skipped.
                return this.getFaceOnneDT(this.idpHandle, this.idpState, 0) as FacePosition
            }
            for (i in 0 until num) {
                facePositionList.add(this.getFaceOnneDT(this.idpHandle, this.idpState, i) as FacePosition)
            }
        } else {
            return FacePosition("未检测到人脸，请重新拍摄")
        }

        val facePositions = facePositionList.toTypedArray()
        val facePosition: FacePosition = findMainFace(facePositions)
        return facePosition
    }

    private external fun DeleteHandle(idpHandle: Long, idpState: Long)
    private external fun createHandle(): Long
    private external fun createCheckHandle(): Long
    private external fun createState(): Long
    private external fun processHandle(idpHandle: Long, idpState: Long, frame: Int, bytes: Bitmap, width:Int, height:Int):Any?
    private external fun processCheckHandle(idpHandle: Long, idpState: Long, frame: Int, bytes: Bitmap, width: Int, height: Int): Any?
    private external fun ByteprocessHandle(idpHandle: Long, idpState: Long, frame: Int, bytes: Bitmap, width: Int, height: Int): Any?
    private external fun faceDetection(idpHandle: Long, idpState: Long, frame: Int, bytes: Bitmap, width:Int, height:Int):Int
    private external fun getFaceOnneDT(idpHandle: Long, idpState: Long, i:Int):Any



}
