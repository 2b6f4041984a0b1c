package com.cymezo.idpicture.global

import com.cymezo.idpicture.util.AppUtil

/**
 * The web pages the app opens; they sit on the server the app talks to (the "host" setting).
 */
object GlobalConfig {

    @JvmStatic
    val instance: GlobalConfig
        get() = this

    /** The article page; the article's id is appended. */
    @JvmStatic
    fun baseUrl(): String = AppUtil.host + "web/article?article_id="

    /** The help page opened from the feedback screen. */
    @JvmStatic
    fun getWebUrl(): String = AppUtil.host + "web/help"

    @JvmStatic
    val privacyUrl: String
        get() = AppUtil.host + "web/privacy"

    fun photoStudioUrl(): String = AppUtil.host + "web/studio"
}
