/*
 * Holds an optional purse, top-up events read from the Gson key topup_sales, and a new-user flag.
 */
package com.cymezo.idpicture.bean

import com.google.gson.annotations.SerializedName

data class ConnectionResult(
        val purse: Purse?,
        @SerializedName("topup_sales")
        val event: List<TopUpEvent>?,
        val is_new : Boolean? = false)
