/*
 * Collects file, stream and image helpers built on java.io, OkHttp, BitmapFactory and Android
 * Base64. Most cache helpers share a "CACHE" folder under the app's files directory: getCacheFile
 * creates it before writeStringToCache writes there, deleteCacheFiles removes matching files in
 * it, and clearCacheDir removes the whole folder recursively. Downloads and clearCache both use
 * the OkHttpClient held by App's component. The Base64 helpers pair with the bitmap encoders:
 * bitmapToBase64 can scale to a PhotoSpec size before PNG encoding, while decodeBase64File reads a
 * text file back into raw bytes.
 */
package com.cymezo.idpicture.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64

import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.photo.PhotoSpec

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import okhttp3.Request

object FileUtil {

    @Throws(IOException::class)
    fun copyFile(src: File, dst: File) {
        // The use blocks close both streams even when a read or write throws; data moves in
        // 1024-byte chunks until read returns a non-positive count.
        FileInputStream(src).use { inStream ->
            FileOutputStream(dst).use { outStream ->
                val buffer = ByteArray(1024)
                var read: Int = inStream.read(buffer)
                while (read > 0) {
                    outStream.write(buffer, 0, read)
                    read = inStream.read(buffer)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun downloadBytes(url: String): ByteArray {
        val request = Request.Builder().url(url).build()
        // execute() runs the call synchronously and blocks the calling thread, so this must not be
        // called on Android's main thread.
        val response = App.instance.appComponent.okHttpClient.newCall(request).execute()
        // bytes() loads the whole body into memory; a response without a body becomes a
        // RuntimeException instead of an IOException.
        return response.body()?.bytes() ?: throw RuntimeException("图片获取失败")
    }

    @Throws(IOException::class)
    fun downloadBitmap(url: String): Bitmap =
        downloadBytes(url).let(::decodeBitmap)

    fun decodeBitmap(data: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(data, 0, data.size)
    }

    fun scanMediaFile(file: File, context: Context) =
        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).run {
            data = Uri.fromFile(file)
            context.sendBroadcast(this)
        }

    @Throws(IOException::class)
    fun zipFiles(files: List<String>, zipFileName: String) {
        val fileOutputStream = FileOutputStream(zipFileName)
        val bos = BufferedOutputStream(fileOutputStream)
        val zos = ZipOutputStream(bos)
        val byteArray = ByteArray(1024)
        // Entry names keep only the file name, so two inputs with the same name in different
        // folders give duplicate entries, which ZipOutputStream rejects with a ZipException.
        for ((index) in files.withIndex()) {
            val fis = FileInputStream(files[index])
            val bis = BufferedInputStream(fis, 1024)
            // For example, "/a/b/photo.jpg" gives "photo.jpg"; a path with no '/' gives
            // lastIndexOf -1, plus one is 0, so the whole string is kept.
            val fileName = files[index].substring(files[index].lastIndexOf("/") + 1)
            val zipEntry = ZipEntry(fileName)
            zos.putNextEntry(zipEntry)
            var byteCount: Int = bis.read(byteArray, 0, 1024)
            while (byteCount != -1) {
                zos.write(byteArray, 0, byteCount)
                byteCount = bis.read(byteArray, 0, 1024)
            }
            closeQuietly(bis)
        }
        // Closing the zip stream writes the archive's central directory and closes the buffered
        // and file streams under it.
        closeQuietly(zos)
    }

    fun bitmapToPngBytes(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos)
        return baos.toByteArray()
    }

    fun decodeBase64File(filePath: String): ByteArray {
        // When reading fails, readFileToString2 logs the error and returns an empty string, which
        // is then passed to decode.
        val data = readFileToString2(filePath)
        return Base64.decode(data, Base64.DEFAULT)
    }

    /**
     * With no spec the bitmap is encoded unchanged; with a spec it is first scaled to exactly
     * widthPx by heightPx. DEFAULT flags insert line breaks into the Base64 text.
     */
    fun bitmapToBase64(bitmap: Bitmap, spec: PhotoSpec? = null): String =
        bitmapToPngBytes(spec?.let { BitmapUtil.scaleExact(it.widthPx, it.heightPx, bitmap) } ?: bitmap).let { bs ->
            Base64.encodeToString(bs, Base64.DEFAULT)
        }

    /**
     * Only builds the path; unlike getCacheFile it does not create the CACHE folder.
     */
    fun getCachePath(context: Context, name: String): String =
        File(File(context.filesDir, "CACHE"), name).path

    /**
     * The folder is created first so that opening a FileOutputStream on the returned file can
     * succeed.
     */
    fun getCacheFile(context: Context, name: String): File =
        File(context.filesDir, "CACHE").also { cacheDir ->
            createDirectory(cacheDir)
        }.run {
            File(this, name)
        }

    private fun deleteFile(filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
    }

    @JvmStatic
    fun deleteCacheFiles(context: Context, name: String) {
        File(context.filesDir, "CACHE").run {
            if (!exists()) {
                return
            }
            // Matching is by substring: name "id" deletes both "id.txt" and "photo_id.png".
            // Subfolders are skipped.
            for (file in listFiles()) {
                if (file.isFile && file.name.contains(name))
                    deleteFile(file.absolutePath)
            }
        }
    }

    private fun deleteRecursively(path: String) {
        var directory = path
        if (!directory.endsWith(File.separator)) {
            directory = directory + File.separator
        }
        val dirFile = File(directory)
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return
        }
        val list = dirFile.listFiles()
        for (i in list.indices) {
            val file = list[i]
            // Files are deleted directly and subfolders are emptied by recursion first, because
            // File.delete fails on a directory that still has contents.
            if (file.isFile) {
                deleteFile(file.absolutePath)
            } else {
                deleteRecursively(file.absolutePath)
            }
        }
        // The directory itself is removed last, once its contents are gone.
        dirFile.delete()
    }

    /**
     * Makes sure the directory at [path] exists.
     */
    fun deletePath(path: String) {
        createDirectory(File(path))
    }

    fun createDirectory(directory: File) {
        if (!directory.exists()) {
            // mkdirs also creates any missing parent folders; the log line is written only when
            // creation succeeds.
            if (directory.mkdirs()) {
                LogUtil.d(directory.absolutePath + " is created")
            }
        }
    }

    private fun deleteInFilesDir(context: Context, dir: String) = context.filesDir.let {
        deleteRecursively(File(it, dir).absolutePath)
    }

    //缓存文件路径
    @JvmStatic
    fun createCameraFilePath(path: String) =
        try {
            // Makes sure the target folder exists. The timestamp has one-second resolution, so two
            // calls within the same second return the same path.
            deletePath(path)

            // If anything in this block throws, the name falls back to a random long. Either way
            // the name is joined to path, so "/x" gives "/x/camera_<stamp>.jpg".
            val sTimeStampFormat = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
            val date = Date(System.currentTimeMillis())
            "camera_" + sTimeStampFormat.format(date) + ".jpg"
        } catch (e: Exception) {
            "camera_" + Random().nextLong() + ".jpg"
        }.run {
            "$path${File.separator}$this"
        }

    fun clearCacheDir(context: Context) {
        deleteInFilesDir(context, "CACHE")
    }

    /**
     * 清除图片所有缓存
     */
    fun clearImageCaches() =
        ImagePipelineFactory.getInstance().imagePipeline.clearCaches()

    fun clearCache(context: Context) {
        try {
            // evictAll can throw IOException; it is caught so that the OK_HTTP folder is still
            // deleted afterwards.
            App.instance.appComponent.okHttpClient.cache()?.evictAll()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        deleteInFilesDir(context, "OK_HTTP")
    }

    fun readFileToString2(filePath: String): String {
        var fileInputStream: FileInputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        try {
            fileInputStream = FileInputStream(filePath)
            byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int
            // The also block stores the byte count in len before it is compared with -1 for end of
            // stream.
            while (fileInputStream.read(buffer).also { len = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, len)
            }
            val data = byteArrayOutputStream.toByteArray()
            // String(data) decodes the bytes with the platform default charset, which is UTF-8 on
            // Android.
            return String(data)
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            closeQuietly(byteArrayOutputStream)
            closeQuietly(fileInputStream)
        }
        // Reached only after an IOException has been caught and logged.
        return ""
    }

    fun bitmapToJpegBytes(bitmap: Bitmap): ByteArray {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        return baos.toByteArray()
    }

    fun writeStringToCache(context: Context, string: String, name: String) {
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(getCacheFile(context, name))
            // Kotlin's toByteArray encodes as UTF-8. Without append mode the stream replaces any
            // existing file with the same name.
            fos.write(string.toByteArray())
        } catch (e: Exception) {
            LogUtil.e(e)
        } finally {
            closeQuietly(fos)
        }
    }

}
