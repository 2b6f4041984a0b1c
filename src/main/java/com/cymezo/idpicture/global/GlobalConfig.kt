package com.cymezo.idpicture.global

import com.cymezo.idpicture.util.AppUtil

/**
 * The web pages the app opens; they sit on the server the app talks to (the "host" setting).
 */
object GlobalConfig {

    @JvmStatic
    val instance: GlobalConfig
        get() = this

    @JvmStatic
    fun baseUrl(): String = AppUtil.host

    /** The help page opened from the feedback screen. */
    @JvmStatic
    fun getWebUrl(): String = baseUrl() + "web/help"

    @JvmStatic
    val privacyUrl: String
        get() = baseUrl() + "web/privacy"

    fun photoStudioUrl(): String = baseUrl() + "web/studio"
}
