package com.cymezo.idpicture.util

import android.graphics.Bitmap
import com.cymezo.idpicture.App
import com.cymezo.idpicture.http.AuthInterceptor
import java.io.ByteArrayOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

object OssUploader {
    private var okHttpClient: OkHttpClient? = null

    // Creates the shared client on first use and keeps it for later calls
    fun client2(): OkHttpClient {
        // The User-Agent and channel are read once, when the client is built, as for the API client.
        val client = okHttpClient ?: OkHttpClient.Builder().addInterceptor(
            AuthInterceptor(
                System.getProperty("http.agent") ?: "", App.instance.appComponent.channel.name
            )
        ).build()
        okHttpClient = client
        return client
    }

    fun upload(
        url: String,
        byteArray: ByteArray,
        headers: Map<String, String>? = mapOf(),
        orinkey: String?
    ): Response {
        val request = Request.Builder().url(url).put(RequestBody.create(null, byteArray)).apply {
            headers?.forEach { (key, value) ->
                addHeader(key, value)
            }
        }.build()

        LogUtil.d("request start @${request.method()} $url")
        // Blocks the calling thread; the caller must close the returned response.
        val response = client2().newCall(request).execute()
        LogUtil.d("request end @${request.method()} $url")
        // Tracked after execute returns, whatever the status code; an exception or a null key skips
        // tracking.
        orinkey?.let(::trackUploadPictures)

        return response
    }

    fun compressToBytes(bitmap: Bitmap, format: Bitmap.CompressFormat): ByteArray {
        val stream = ByteArrayOutputStream()
        bitmap.compress(format, 100, stream)
        return stream.toByteArray()
    }
}
