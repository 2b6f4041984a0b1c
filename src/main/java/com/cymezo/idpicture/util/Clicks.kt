package com.cymezo.idpicture.util

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

/**
 * Click statistics: each tracked control has a number ("048") or a name.
 */
object Clicks {

    fun record(id: String?) {
        // On JSONException the event is not sent.
        try {
            val properties = JSONObject()
            properties.put("click_id", id.toString())
            SensorsDataAPI.sharedInstance().track("CLICK", properties)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
