/*
 * Copies a file to another path through a 1024-byte buffer, creating the target's parent folders
 * first; copyFile returns false for an empty path, a missing or unreadable source, or an exception
 * while streaming. A private helper deletes a file, or a folder after its direct children.
 */
package file.util

import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

object FileUtils {
    private fun deleteRecursively(filePath: String): Boolean {
        if(TextUtils.isEmpty(filePath)) return false
        val file = File(filePath)
        if (!file.exists()) {
            return false
        }
        if (file.isFile) {
            return file.delete()
        }
        if (!file.isDirectory) {
            return false
        }
        val files = file.listFiles()
        if (files != null && files.isNotEmpty()) {
            var res = true
            for (f in file.listFiles()) {
                // Once a delete fails, res stays false and && skips deleting the remaining
                // children, so the folder itself is kept.
                res = res && f.delete()
            }
            return if (!res) {
                false
            } else file.delete()
        }
        return file.delete()
    }

    fun copyFile(fromFilePath: String?, toFilePath: String?): Boolean {
        if(TextUtils.isEmpty(fromFilePath) || TextUtils.isEmpty(toFilePath)) return false
        val fromFile = File(fromFilePath)
        if (!fromFile.exists()) {
            return false
        }
        if (!fromFile.canRead()) {
            return false
        }
        val toFile = File(toFilePath)
        if (!toFile.exists()) {
            deleteRecursively(toFile.path)
        }
        if (!toFile.parentFile.exists()) {
            toFile.parentFile.mkdirs()
        }
        try {
            FileInputStream(fromFile).use { fosfrom ->
            FileOutputStream(toFile).use { fosto ->
            val bt = ByteArray(1024)
            var c: Int
            // read returns -1 at end of stream, ending the loop; a 2500-byte file is written as
            // 1024, 1024, then 452 bytes.
            while (fosfrom.read(bt).also { c = it } > 0) {
                fosto.write(bt, 0, c)
            }
            //关闭输入、输出流
            fosfrom.close()
            fosto.close()
            // Returning inside use still closes both streams.
            return true
            }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
    }
}
