/*
 * Checks, under Robolectric, that the app's network service takes its base URL from the stored
 * "host" preference, and that AppUtil.host falls back to AppConfig.API_BASE_URL when that
 * preference is empty. The first test runs a local JDK HttpServer that records each request's
 * method and path and answers "{}".
 */
package com.cymezo.idpicture

import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun networkServiceCallsTheHostSetting() {
        val requested = mutableListOf<String>()
        // Port 0 lets the OS pick a free port. The host setting below reads that port back from
        // server.address, so the app calls this server.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requested += exchange.requestMethod + " " + exchange.requestURI.path
            val body = "{}".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            assertTrue(RuntimeEnvironment.getApplication() is App)
            SharedPreferenceHelper.putString("host", "http://127.0.0.1:${server.address.port}/v1/")
            App.instance.appComponent.networkService.getConfigs().blockingFirst()
            // The recorded path keeps the "/v1/" of the host setting, with getConfigs adding
            // configs/android after it.
            assertEquals(listOf("GET /v1/configs/android"), requested)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun withoutHostSettingTheBuiltInAddressIsUsed() {
        SharedPreferenceHelper.putString("host", "")
        assertEquals(AppConfig.API_BASE_URL, AppUtil.host)
    }
}
