package com.cymezo.idpicture.bean.photo

/** A release of the app: its version code, compared with the app's own, and its name. */
class Version(val versionCode: Int = 0, val versionName: String? = null)
