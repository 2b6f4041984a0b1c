/*
 * Saves, deletes and lists images through Android's MediaStore, and before Android Q through file
 * paths on public external storage. saveImage and saveImageBytes add the fixed Pictures directory
 * and JPEG MIME type, then hand off to private writers that pick a storage route by SDK level. The
 * bitmap route can search for a JPEG quality under a size cap, stamp a dpi value into the JFIF
 * header and pad the output up to a minimum size. deleteImage and loadImages take an Activity
 * because they may start a consent prompt or a permission request, whose result comes back to that
 * Activity.
 */
package com.cymezo.idpicture.util

import android.Manifest
import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset
import kotlin.math.ceil

/**
 * Holds no state; every method works only on its arguments, so calls may come in any order.
 */
object MediaStoreUtils {
    /**
     * On Q and later the delete goes through the resolver. If the platform throws
     * RecoverableSecurityException, the user's consent dialog is launched instead, so the image
     * has not been deleted when this returns. Before Q the file path is read from the DATA column
     * and the file is deleted directly.
     */
    fun deleteImage(activity: Activity, imageUri: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                activity.contentResolver.delete(imageUri, null, null)
            } catch (e: RecoverableSecurityException) {
                try {
                    // The outcome arrives in the activity's result callback. Nothing here repeats
                    // the delete after consent.
                    ActivityCompat.startIntentSenderForResult(
                        activity,
                        e.userAction.actionIntent.intentSender, 10086, null, 0, 0, 0, null
                    )
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        } else {
            val projection = arrayOf(MediaStore.Images.ImageColumns.DATA)
            val cursor = activity.contentResolver.query(imageUri, projection, null, null, null)
            cursor?.let {
                val columnIndex = it.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                // columnIndex is -1 when the provider has no DATA column, and moveToFirst is false
                // when the URI matches no row; either case deletes nothing.
                if (columnIndex > -1 && it.moveToFirst()) {
                    val storePath = cursor.getString(columnIndex)
                    val file = File(storePath)
                    file.delete()
                }
            }
            // Closed outside let so that a null cursor from query is simply skipped.
            cursor?.close()
        }
    }

    /**
     * Before Q, reading needs READ_EXTERNAL_STORAGE. Without it the request is sent and the method
     * returns at once, so the caller must call again once the grant arrives. The list built by
     * listImageUris is not returned from here.
     */
    fun loadImages(activity: Activity) {
        // 检查权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                activity, Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 10086
            )
            return
        }
        // 加载照片
        listImageUris(activity)
    }

    /**
     * relativeDir and filename are forced with !!, so a null throws NullPointerException, which
     * the IOException catch does not handle. minSize and needSize are in KB, and they and dpi take
     * effect only on Q and later.
     */
    fun saveImage(
        activity: Context,
        bitmap: Bitmap,
        relativeDir: String?,
        filename: String?,
        minSize: Int? = null,
        needSize: Int? = null,
        dpi: Int = 300
    ) {
        try {
            saveBitmapToStorage(
                activity,
                bitmap,
                Environment.DIRECTORY_PICTURES,
                relativeDir!!,
                filename!!,
                "image/JPEG",
                "",
                minSize,
                needSize, dpi
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Writes already encoded bytes unchanged, with no compression or dpi change; a null argument
     * throws as in saveImage.
     */
    fun saveImageBytes(activity: Context, bitmap: ByteArray, relativeDir: String?, filename: String?) {
        try {
            saveBytesToMediaStore(activity, bitmap, Environment.DIRECTORY_PICTURES, relativeDir!!, filename!!, "image/JPEG", "")
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun copyStream(inputStream: InputStream, output: OutputStream) {
        try {
            // use closes both streams, even when reading fails. Errors are printed and then
            // rethrown.
            inputStream.use { input ->
                output.use {
                    var data = input.read()
                    while (data != -1) {
                        output.write(data)
                        data = input.read()
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Before Q, writes a JPEG at fixed quality 80 to a file under the public Pictures directory
     * and asks the media scanner to index it; mimeType, description, the sizes and dpi play no
     * part there. From Q, inserts a MediaStore row, chooses a quality, writes the JPEG with its
     * dpi set, optionally pads it, and deletes the row if anything throws.
     */
    private fun saveBitmapToStorage(
        context: Context,
        bitmap: Bitmap,
        dirType: String,
        relativeDir: String,
        filename: String,
        mimeType: String,
        description: String,
        minSize: Int?,
        needSize: Int?,
        dpi: Int
    ) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            val externalStorage = Environment.getExternalStoragePublicDirectory(dirType)
            val file = File(externalStorage, relativeDir)
            // A failed mkdirs is only logged. The FileOutputStream below then fails with
            // FileNotFoundException, which is rethrown and caught by saveImage as an IOException.
            if (!file.exists() && !file.mkdirs()) {
                try {
                    throw Exception("create directory fail!")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // 文件路径
            val imageFile = File(file, filename)
            // 写图片
            var fos: OutputStream? = null
            try {
                fos = FileOutputStream(imageFile)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                throw e
            }
            val bos = BufferedOutputStream(fos)
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos)
            // bos wraps fos, so closing bos also closes the file.
            bos.flush()
            bos.close()
            // 通知媒体库扫描新文件
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(
                        imageFile
                    )
                )
            )
        } else {
            // For relativeDir "abc" the path becomes "Pictures/abc"; an empty relativeDir leaves
            // just the Pictures directory.
            var relativePath: String? = Environment.DIRECTORY_PICTURES
            // 这里需要注意superman.png前面不能有/ 使用高版本接口relativePath 赋值方式为  Environment.DIRECTORY_PICTURES + "/" + relDir;
            // Environment.DIRECTORY_PICTURES这个不用变
            relativePath = if (!TextUtils.isEmpty(relativeDir)) {
                "$relativePath${File.separator}$relativeDir"
            } else {
                relativePath
            }
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
            values.put(MediaStore.Images.Media.DESCRIPTION, description)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            val externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            // insert returns null when the provider refuses the row; nothing is written then, and
            // no error reaches the caller.
            val insertUri = context.contentResolver.insert(externalContentUri, values)
            val byteArrayOutputStream = ByteArrayOutputStream()
            insertUri?.let {
                var os: OutputStream? = null
                try {
                    os = context.contentResolver.openOutputStream(insertUri)
                    os?.let {
                        // Without needSize the image is written at quality 100.
                        var quality = 100
                        if (needSize != null) {
                            // searchQuality gives a starting guess. The loop then steps down one
                            // quality at a time until the measured size is under needSize KB or
                            // quality reaches 0. For example, needSize 100 with a guess of 62
                            // measuring 101.3 KB goes on to try 61, 60 and so on.
                            quality = searchQuality(bitmap, needSize, byteArrayOutputStream)
                            var size = compressedSizeKb(bitmap, byteArrayOutputStream, quality)
                            while (size >= needSize && quality > 0) {
                                quality--
                                byteArrayOutputStream.reset()
                                size = compressedSizeKb(bitmap, byteArrayOutputStream, quality)
                                LogUtil.d("in while quality: $quality size: $size")
                            }
                        }
                        // The buffer still holds the last trial encoding, so it is cleared before
                        // the final encode; the logged size here is 0.
                        byteArrayOutputStream.reset()
                        LogUtil.d("path: ${byteArrayOutputStream.size()}")
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream)
                        LogUtil.d("in while quality: $quality size: ${byteArrayOutputStream.size()}")
                        // NOTE: dpi
                        val arrays = byteArrayOutputStream.toByteArray().withJfifDpi(dpi)
                        // The stream gets the dpi-stamped bytes, which are 18 bytes longer than
                        // the buffer when withJfifDpi has to insert a header.
                        os?.apply {
                            write(arrays)
                            if (minSize != null) {
                                // Pads the file up to minSize KB by appending 'X' bytes after the
                                // JPEG data. size1 is measured without the JFIF change. For
                                // example, minSize 50 with size1 30.4 gives diff 19.6, which
                                // pads 19.6 * 1024 bytes, rounded up.
                                byteArrayOutputStream.reset()
                                val size1 = compressedSizeKb(bitmap, byteArrayOutputStream, quality)
                                val diff = minSize - size1
                                LogUtil.d("diff: $diff")
                                if (diff > 0) {
                                    os?.write("X".repeat(ceil(diff * 1024).toInt()).toByteArray())
                                }
                            }
                            flush()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Removes the half-written row so that a broken entry does not stay in the
                    // collection.
                    context.contentResolver.delete(insertUri, null, null)
                } finally {
                    // Both streams are closed on every path, including after the row has been
                    // deleted.
                    byteArrayOutputStream.close()
                    os?.close()
                }
            }
        }
    }

    /**
     * Uses the same row setup as the Q branch of saveBitmapToStorage, but writes the given bytes
     * as they are.
     */
    private fun saveBytesToMediaStore(
        context: Context,
        bytes: ByteArray,
        dirType: String,
        relativeDir: String,
        filename: String,
        mimeType: String,
        description: String,
    ) {
        // Runs only on Q and later, so before Q no bytes are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            var relativePath: String? = Environment.DIRECTORY_PICTURES
            // 这里需要注意superman.png前面不能有/ 使用高版本接口relativePath 赋值方式为  Environment.DIRECTORY_PICTURES + "/" + relDir;
            // Environment.DIRECTORY_PICTURES这个不用变
            relativePath = if (!TextUtils.isEmpty(relativeDir)) {
                "$relativePath${File.separator}$relativeDir"
            } else {
                relativePath
            }
            val values = ContentValues()
            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename)
            values.put(MediaStore.Images.Media.DESCRIPTION, description)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            val externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val insertUri = context.contentResolver.insert(externalContentUri, values)
            insertUri?.let { uri ->
                try {
                    // use closes the stream. If openOutputStream returns null, the write is
                    // skipped and the inserted row stays in place.
                    context.contentResolver.openOutputStream(uri)?.use {
                        it.write(bytes)
                        it.flush()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Deleting the row on failure keeps a partial image out of the collection.
                    context.contentResolver.delete(uri, null, null)
                }
            }
        }
    }

    /**
     * Returns the DATA path stored for uri. The result is null when the query throws, returns no
     * cursor, or finds no row.
     */
    private fun getImagePath(uri: Uri, context: Context): String? {
        var result: String? = null
        val projection = arrayOf(MediaStore.Images.Media.DATA)

        //查询是系统图库的Uri
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver?.query(uri, projection, null, null, null)
        } catch (e: Exception) {
            //not system's gallery
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if DATA is missing; the catch then leaves
                    // result null.
                    result = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))
                }
            } catch (e: Exception) {
                cursor.close()
            }
        } else if (uri.scheme != null) {
            uri.scheme == "file"
        }
        return result
    }

    // 二分查找使图片大小接近 max(KB) 的压缩质量
    private fun searchQuality(bitmap: Bitmap, max: Int, bos: ByteArrayOutputStream): Int {
        // Binary search over qualities 1 to 100. A size under max moves low up, otherwise high
        // moves down, so low closes in on the highest quality still under max. For example, with
        // max 100, quality 50 at 80 KB sets low to 51, and then 75 at 120 KB sets high to 74. Each
        // probe encodes the whole bitmap again.
        var high = 100
        var low = 1
        while (high > low) {
            val quality = (high + low) / 2
            bos.reset()
            val size2 = compressedSizeKb(bitmap, bos, quality)
            if (size2 < max) {
                low = quality + 1
            } else {
                high = quality - 1
            }
            LogUtil.d("quality: $quality size: $size2")
        }
        // When the loop ends high is at most low, so the result is low or low - 1. It can still be
        // over max, which is why the caller keeps stepping down.
        return (high + low) / 2
    }

    /**
     * Appends the encoding to whatever the stream already holds and returns the whole buffer
     * length in KB (51200 bytes gives 50.0). The result is the image size alone only after a
     * reset.
     */
    private fun compressedSizeKb(bitmap: Bitmap, stream: ByteArrayOutputStream, quality: Int): Double {
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        return stream.size().toDouble() / 1024
    }

    /**
     * Builds one content URI per row by appending the row's _ID, read from column 0, to the
     * collection URI. The list is empty when the query returns null or no rows.
     */
    private fun listImageUris(context: Context): ArrayList<*> {
        val externalContentUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val projections = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.RELATIVE_PATH
        ) else arrayOf(
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA
        )
        val cursor = context.contentResolver.query(externalContentUri, projections, null, null, null)
        val imageUris: ArrayList<Uri> = ArrayList()
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    val uri1 =
                        ContentUris.appendId(externalContentUri.buildUpon(), cursor.getLong(0)).build()
                    imageUris.add(uri1)
                } while (cursor.moveToNext())
            }
            cursor.close()
        }
        return imageUris
    }

    /**
     * Sets the JPEG's pixel density in an APP0 segment. If bytes 2-3 are an APP0 marker, the
     * segment is treated as JFIF and the receiver itself is patched and returned: byte 13 is the
     * unit, bytes 14-15 the X density and bytes 16-17 the Y density, both big-endian. Otherwise a
     * new 18-byte JFIF segment is inserted right after the SOI marker.
     */
    private fun ByteArray.withJfifDpi(dpi: Int): ByteArray {
        // 说明存在APP Header
        if (this[2] == 0xff.toByte() && this[3] == 0xe0.toByte()) {
            // 密度单位设为 dpi
            this[13] = 1.toByte()
            // NOTE: write dpi to jfif
            this[14] = (dpi shr 8).toByte()
            // dpi 300 is 0x012C, so byte 14 gets 0x01 and byte 15 gets 0x2C.
            this[15] = dpi.toByte()
            // The Y density copies the X density, so both axes get the same dpi.
            this[16] = this[14]
            this[17] = this[15]
            return this
        }
        val identifier = "JFIF\u0000".toByteArray(Charset.forName("US-ASCII"))
        // toShort keeps the low 16 bits, which putShort writes big-endian.
        val dpi1 = dpi.toShort()
        val buffer: ByteBuffer =
            ByteBuffer.allocate(18) // APP0 flag(2) + size(2) + identifier(5) + version(2) + unit(1) + dpi(Xdpi(2) + Ydpi(2)) + thumbnail(2)
        buffer.put(byteArrayOf(0xff.toByte(), 0xe0.toByte()))
        // The length counts itself and the 14 bytes that follow it, but not the marker: 2 + 5 + 2
        // + 1 + 4 + 2 = 16.
        buffer.putShort(16) // 背后的所有数据的大小
        buffer.put(identifier) // JFIF
        buffer.put(1) // 主版本
        buffer.put(1) // 副版本
        buffer.put(1) // 单位
        buffer.putShort(dpi1)
        buffer.putShort(dpi1)
        buffer.put(0) // 0 for thumbnail
        buffer.put(0) // 0 for thumbnail
        // dst keeps SOI at indexes 0-1, puts the new segment at 2-19, and shifts the rest of the
        // input from index 2 along by 18; a 1000-byte input yields 1018 bytes.
        val dst = ByteArray(this.size + 18)
        dst[0] = this[0]
        dst[1] = this[1]
        // The buffer is filled to exactly 18 bytes, so its backing array holds the whole segment.
        for (i in 2 until 20) dst[i] = buffer.array()[i - 2]
        System.arraycopy(this, 2, dst, 20, this.size - 2)
        return dst
    }
}
