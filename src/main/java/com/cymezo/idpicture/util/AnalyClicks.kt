/*
 * Sends "BURIED_POINT_CLICK" events to Sensors Data analytics. The "type" property is suffixed
 * with a half-screen or full-screen home page label.
 */
package com.cymezo.idpicture.util

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

object AnalyClicks {

    /**
     * Always appends the half-screen home label, whatever the stored "random" value.
     */
    fun trackHalfScreenClick(
            type: String?) {
        try {
            val properties = JSONObject()
            properties.put("type", type.toString() + "半屏首页")
            SensorsDataAPI.sharedInstance().track("BURIED_POINT_CLICK", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun trackScreenClick(
            type: String?, name: String?) {
        try {
            val properties = JSONObject()
            // The name is added only when type is non-empty; otherwise the event carries no name.
            if (type == null || type.isEmpty()) {
            }else{
                properties.put("name", name.toString())
            }

            // A stored "random" value of "0" selects the full-screen home label, and any other
            // value selects the half-screen one.
            if (SharedPreferenceHelper.getString("random") == "0") {
                properties.put("type", type.toString() + "全屏首页")
            } else {
                properties.put("type", type.toString() + "半屏首页")
            }
            SensorsDataAPI.sharedInstance().track("BURIED_POINT_CLICK", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

}
