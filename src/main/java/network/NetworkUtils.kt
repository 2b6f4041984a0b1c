/*
 * Reports whether the active network is connected. A missing connectivity service or no active
 * network gives false.
 */
package network

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /**
     * Whether the active network is connected.
     */
    @JvmStatic
    fun isOnline(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
