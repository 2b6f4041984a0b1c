package com.cymezo.idpicture.global

import android.os.Environment
import com.cymezo.idpicture.App
import java.io.File

/**
 * Where the app keeps its files, and the date formats of the server's times.
 */
object AppPaths {

    /** Times as the server sends them, e.g. 2024-12-30T06:57:00. */
    const val TIME_UTC = "yyyy-MM-dd'T'HH:mm:ss"

    const val TIME_LOCAL = "yyyy-MM-dd HH:mm:ss"

    const val TIME_LOCAL_TO_MINUTE = "yyyy-MM-dd HH:mm"

    /**
     * The app's folder in the album (Pictures/证件照): saved photos, order photos by order number,
     * invoices. BitmapUtil's savers need the "Pictures/" part of this path.
     */
    val ROOT_DIR: String
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "证件照").path

    /** Images written only to be handed to another app; FileProvider serves the cache folder. */
    val shareDir: String
        get() = File(App.instance.cacheDir, "share").path
}
