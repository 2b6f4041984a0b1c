/*
 * Reports analytics events through the Sensors Data SDK. Order creation, payment and picture
 * upload each build a JSONObject of properties and pass it to track under a fixed event name. The
 * two order events tag their type with a screen-variant suffix picked from the stored "random"
 * preference, and the last two functions only forward to AnalyClicks.
 */
@file:JvmName("AnalyClicksKt")

package com.cymezo.idpicture.util

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

/**
 * 下单了但是没有支付
 */
fun trackGenerateOrder(orderid: Int, type: String?) {
    try {
        val properties = JSONObject()
        // A "random" value of "0" picks the 全屏首页 suffix and any other value picks 半屏首页; a null
        // type is concatenated as the text null.
        properties.put("type", if (SharedPreferenceHelper.getString("random") == "0") type + "全屏首页" else type + "半屏首页")
        properties.put("order_id", orderid)
        SensorsDataAPI.sharedInstance().track("GENERATE_ORDER", properties)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

/**
 * 已支付
 */
fun trackPaid(orderid: Int, type: String?) {
    try {
        val properties = JSONObject()
        properties.put("type", if (SharedPreferenceHelper.getString("random") == "0") type + "全屏首页" else type + "半屏首页")
        properties.put("order_id", orderid)
        SensorsDataAPI.sharedInstance().track("PAID", properties)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun trackUploadPictures(imgkey: String) {
    // UPLOAD_PICTURES
    try {
        val properties = JSONObject()
        properties.put("KEY", imgkey)
        SensorsDataAPI.sharedInstance().track("UPLOAD_PICTURES", properties)
    } catch (e: JSONException) {
        e.printStackTrace()
    }
}

fun trackEvent(event: String?) {
    AnalyClicks.trackHalfScreenClick(event)
}

fun trackEventWithDetail(event: String?, detail: String?) {
    AnalyClicks.trackScreenClick(event, detail)
}
