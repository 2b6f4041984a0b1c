/*
 * Reads named parameters from the Umeng online configuration agent, with one accessor per fixed
 * key, passing the caller's Context along.
 */
package com.cymezo.idpicture.util

import android.content.Context
import com.umeng.onlineconfig.OnlineConfigAgent

/**
 * Online Config
 */
object OnlineConfig{

    private fun getAgent():OnlineConfigAgent{
        return OnlineConfigAgent.getInstance()
    }

    /**
     * Whether use cache
     */
    fun isUseCache(context:Context):Boolean{
         // toBoolean() gives true only for the text "true" in any letter case, and any other text
         // gives false, while a null parameter throws because of the !! operator.
         return getAgent().getConfigParams(context, "useCache")!!.toBoolean()
    }

    /**
     * Customer service
     */
    fun getCustomerService(context:Context):String{
        return getAgent().getConfigParams(context, "customer_service")
    }

    /**
     * Get hot search
     */

    fun getHotSearch(context: Context): String {
        return getAgent().getConfigParams(context,"hotSearch")
    }

    /**
     * Version Check
     */
    fun getCheckUpdate(context:Context):String{
        return getAgent().getConfigParams(context, "checkUpdate")
    }

    /**
     * Returns the raw parameter text unparsed, like the other string getters.
     */
    fun getLotteryPhoneNumber(context: Context): String {
        return getAgent().getConfigParams(context, "lotteryPhoneNumber")
    }
}
