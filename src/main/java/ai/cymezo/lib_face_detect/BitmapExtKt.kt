/*
 * Converts a bitmap's raw pixel bytes into a packed array of three bytes per pixel, in blue,
 * green, red order.
 */
package ai.cymezo.lib_face_detect

import android.graphics.Bitmap
import java.nio.ByteBuffer

fun Bitmap.pixels2BGR(): ByteArray {
    val buffer = ByteBuffer.allocate(this.byteCount)
    this.copyPixelsToBuffer(buffer)
    val pixels = buffer.array()
    val bgrData = ByteArray(pixels.size / 4 * 3)

    // Each 4-byte group is read as R, G, B and a dropped fourth byte, so 16 input bytes yield 12.
    for (i in 0 until pixels.size / 4) {
        bgrData[i * 3] = pixels[i * 4 + 2] // Blue
        bgrData[i * 3 + 1] = pixels[i * 4 + 1] // Green
        bgrData[i * 3 + 2] = pixels[i * 4] // Red
    }
    return bgrData
}
