/*
 * Collects stateless helpers for an Android app. They launch share intents aimed at fixed
 * messaging-app components or the system chooser, convert between px, dp and sp with display
 * metrics, and find local and public IP addresses. They also read version and channel data from
 * the installed package and capture a view as a bitmap. The object keeps no fields; the shared
 * state it touches is App.instance (its resources and firstRun flag) and the
 * SharedPreferenceHelper keys "host", "Privacy" and "channel". Each share helper catches
 * exceptions from building and starting the intent and shows a long toast instead, so callers get
 * no result back; getChannel and checkAppVersion can both set the first-run flag.
 */
package com.cymezo.idpicture.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.cymezo.idpicture.App
import com.cymezo.idpicture.AppConfig
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseActivity
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.MalformedURLException
import java.net.NetworkInterface
import java.net.SocketException
import java.net.URL
import java.util.Collections
import java.util.regex.Pattern
import java.util.zip.ZipFile

object AppUtil {

    /*  wechat */
    fun isWeChatInstalled(context: Context): Boolean {
        // Scans the installed packages in order and returns true on the first exact package-name
        // match; an empty list gives false.
        val pInfo = context.packageManager.getInstalledPackages(0)
        for (i in pInfo.indices) {
            if (pInfo[i].packageName == "com.tencent.mm") return true
        }
        return false
    }

    fun shareImageToWeChat(uri: Uri?, context: BaseActivity) {
        // A null uri stops before any intent is built, so nothing is launched.
        if (uri == null) {
            Toasts.showLong("获取文件失败")
            return
        }
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "*/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            // Assigning flags, rather than adding them, replaces whatever flags the intent already
            // had.
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            // The explicit component sends the intent straight to one activity of the hard-coded
            // package with no chooser. If that package or activity is absent, startActivity
            // throws, and the catch below turns that into a toast.
            shareIntent.component = ComponentName(
                "com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI"
            )
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            Toasts.showLong("发送失败")
        }
    }

    /**
     * Unlike the single-image version, there is no null or empty check: an empty list is still
     * sent as the stream extra.
     */
    fun shareImagesToWeChat(imageUris: ArrayList<Uri>, context: BaseActivity) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.type = "*/*"
            shareIntent.component =
                ComponentName(
                    "com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI",
                )
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            // ACTION_SEND_MULTIPLE expects its Uris as a parcelable ArrayList under EXTRA_STREAM.
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            context.startActivity(shareIntent)
        } catch (e: Exception) {
            Toasts.showLong("发送失败")
        }
    }

    /*  qq */
    fun isQqInstalled(context: Context): Boolean {
        // Same linear scan as isWeChatInstalled, matching a different package name.
        val pInfo = context.packageManager.getInstalledPackages(0)
        for (i in pInfo.indices) {
            if (pInfo[i].packageName == "com.tencent.mobileqq") return true
        }
        return false
    }

    fun shareFileToQq(uri: Uri?, context: BaseActivity) {
        if (uri == null) {
            Toasts.showLong("获取文件失败")
            return
        }
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "*/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            shareIntent.component = ComponentName(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"
            )
            context.startActivity(shareIntent)
        } catch (e: java.lang.Exception) {
            Toasts.showLong("发送失败")
        }
    }

    fun shareImagesToQq(imageUris: ArrayList<Uri>, context: BaseActivity) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.type = "*/*"
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            shareIntent.component = ComponentName(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"
            )
            // Unlike shareFileToQq, the explicit intent is wrapped in createChooser before it is
            // launched.
            context.startActivity(Intent.createChooser(shareIntent, "分享"))
        } catch (e: java.lang.Exception) {
            Toasts.showLong("发送失败")
        }
    }

    fun shareImagesToQqChooser(imageUris: ArrayList<Uri>, context: BaseActivity) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND_MULTIPLE)
            shareIntent.type = "image/*"
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            shareIntent.component = ComponentName(
                "com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity"
            )
            context.startActivity(Intent.createChooser(shareIntent, "分享"))
        } catch (e: java.lang.Exception) {
            Toasts.showLong("发送失败")
        }
    }

    /* 海报 */
    fun shareImageChooser(imageUris: Uri, context: BaseActivity) {
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "image/*"
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUris)
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(Intent.createChooser(shareIntent,"海报分享"))
        } catch (e: java.lang.Exception) {
            Toasts.showLong("发送失败")
        }
    }

    fun shareText(txt: String, context: BaseActivity) {
        // Only an empty string is rejected; a whitespace-only string is still shared.
        if (txt.isEmpty()) {
            Toasts.showLong("分享的文本不存在")
            return
        }
        try {
            // No component and no chooser are set, so the system resolves this text/plain
            // ACTION_SEND itself.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, txt)
            shareIntent.addCategory(Intent.CATEGORY_DEFAULT)
            context.startActivity(shareIntent)
        } catch (e: java.lang.Exception) {
            Toasts.showLong("发送失败")
        }
    }

    fun pxToSp(context: Context, pxValue: Float): Int {
        // scaledDensity includes the user's font scale, so the result changes with the system font
        // size. Adding 0.5 before toInt rounds positive values to the nearest integer: 31px at 3.0
        // gives 10.33 + 0.5, which is 10.
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (pxValue / fontScale + 0.5f).toInt()
    }

    fun spToPx(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        // Example: 14sp at a scaledDensity of 2.0 gives 28.0 + 0.5, which truncates to 28px.
        return (spValue * fontScale + 0.5f).toInt()
    }

    fun pxToDp(context: Context, pxValue: Float): Int {
        // Uses density, not scaledDensity, so the font scale has no effect. Example: 100px at
        // density 3.0 gives 33.33 + 0.5, which is 33.
        val scale = context.resources.displayMetrics.density
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * Uses App.instance rather than a caller context. Example: density 2.75 and 10dp give 27.5 +
     * 0.5, which is 28px.
     */
    fun dpToPx(dpValue: Float): Int {
        val scale = App.instance.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    @Suppress("DEPRECATION")
    fun logLocalIpAddress(context: Context) {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Looking up network info by type is deprecated, which the annotation above covers.
        val netInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
        val wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        // Mobile is checked before Wi-Fi, and a missing network info counts as not connected.
        // Neither connected means nothing is logged.
        if (netInfo?.isConnected == true) {
            // For mobile data, the address comes from walking the network interfaces, not from a
            // connectivity API.
            LogUtil.i("本地ip-----" + getIpv4Address())
        } else if (wifiNetInfo?.isConnected == true) {
            //wifi 正在连接中，既此时wifi显示连接成功
            val wifimanager =
                context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            //获得wifiinfo
            val info = wifimanager.connectionInfo
            //系统获取的ip地址不能直接使用，需要转换
            val ipAddress = info.ipAddress
            //获取到wifi格式的ip地址
            val wifiip = intToIp(ipAddress)
            LogUtil.i("wifi_ip地址为------" + wifiip)
        }
    }

    fun getDeviceModel(): String {
        // Build.MODEL is trimmed and all whitespace is removed, so " AB 12 " becomes "AB12"; a
        // null model gives the empty string.
        val model = Build.MODEL
        return model?.trim()?.replace("\\s*".toRegex(), "") ?: ""
    }

    fun intToIp(ipInt: Int): String? {
        // Treats the lowest byte as the first octet, so 0x0101A8C0 gives 192.168.1.1. Masking each
        // shifted value with 0xFF keeps every octet in 0..255 even when the int is negative.
        return (ipInt and 0xFF).toString() + "." + (0xFF and (ipInt shr 8)) + "." + (0xFF and (ipInt shr 16)) + "." + (0xFF and (ipInt shr 24))
    }

   fun getPublicIp(): String? {

        // Does blocking network I/O on the calling thread. On the main thread Android throws
        // NetworkOnMainThreadException, which this method does not catch.
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var ip = ""
        try {
            // The request uses plain HTTP to a fixed endpoint, and the response body is searched
            // for an IPv4 pattern rather than parsed.
            val url = URL("http://pv.sohu.com/cityjson")
            // Only a 200 response is read; any other status code leaves ip empty.
            conn = url.openConnection() as HttpURLConnection?
            if (conn!!.responseCode == 200) {
                // 从 conn.getInputStream() 获取输入数据
                inputStream = conn.inputStream
                val reader = BufferedReader(
                    InputStreamReader(inputStream, "utf-8")
                )
                var line: String? = ""
                val builder = StringBuilder()

                // Each line is trimmed, and the lines are concatenated with no separator, so the
                // regex runs over one joined string.
                while (reader.readLine().also { line = it } != null) {
                    builder.append(line!!.trim())
                }
                LogUtil.i(line.toString())
                // Matches four dot-separated octets, each limited to 0-255. find takes the first
                // match only, and without a match ip stays empty.
                val pattern = Pattern.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))")
                val matcher = pattern.matcher(builder.toString())
                if (matcher.find()) {
                    ip = matcher.group()
                }
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                inputStream?.close()
                conn?.disconnect()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Failures give the empty string, not null, despite the nullable return type.
        return ip
    }

    // 获取本地 IPv4 字符串
    fun getIpv4Address(): String? {
        try {
            // Interfaces and their addresses are visited in the order the platform returns them.
            // The first non-loopback IPv4 address wins, so with several active interfaces that
            // order decides the result.
            val networkInterfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            for (intf in networkInterfaces) {
                val addrs = Collections.list(intf.inetAddresses)
                for (addr in addrs) {
                    if (!addr.isLoopbackAddress && addr is Inet4Address) {
                        return addr.hostAddress
                    }
                }
            }
        } catch (ex: SocketException) {
            // Only SocketException is caught here; it is logged and the method falls through to
            // return null.
            android.util.Log.e("localip", ex.toString())
        }
        return null
    }

    @Suppress("DEPRECATION")
    fun getLocalIpAddress(): String? {
        try {
            // Unlike getIpv4Address, this accepts IPv6 as well, skipping only loopback and
            // link-local addresses, so the result may be an IPv6 string.
            val en1 = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator()
            while (en1.hasNext()) {
                val ni = en1.next() as NetworkInterface
                val en2 = Collections.list(ni.inetAddresses).iterator()
                while (en2.hasNext()) {
                    val inetAddress = en2.next() as InetAddress
                    // 返回第一个非回环、非链路本地的地址
                    if (!inetAddress.isLoopbackAddress && !inetAddress.isLinkLocalAddress) {
                        val ip: String = inetAddress.getHostAddress()
                        println("ip==========$ip")
                        return inetAddress.getHostAddress()
                    }
                }
            }
        } catch (ex: SocketException) {
        }
        // Reached when no address qualifies or when a SocketException was silently swallowed.
        return null
    }

    fun getVersionName(context: Context): String {
        return try {
            // Flags 0 ask for the basic PackageInfo of this app's own package.
            val packageInfo =
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
            Log.i("123", packageInfo.versionName)
            packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            // If the app's own package cannot be found, a string resource is returned instead of
            // the exception.
            context.getString(R.string.cannot_get_version)
        }
    }

    fun getScreenSize(context: Context): IntArray {
        val outMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).apply {
            // getMetrics on the default display reports the app's usable area, which may exclude
            // system bars. Index 0 holds the width and index 1 the height, in pixels.
            defaultDisplay.getMetrics(outMetrics)
        }
        return intArrayOf(outMetrics.widthPixels, outMetrics.heightPixels)
    }

    /**
     * True only for the build flavor named local.
     */
    val isTest: Boolean
        get() = AppConfig.FLAVOR ==  "local"

    val host: String
        get() {
            // A stored non-empty host overrides the configured base URL; an empty stored value
            // falls back to it.
            val host =SharedPreferenceHelper.getString("host")
            return if (host.isEmpty()) AppConfig.API_BASE_URL else host
        }

    fun enableFirstRunFlag() {
        // Only ever sets the flag to true; nothing in this object clears it.
        App.instance.firstRun = true
    }

    @Suppress("DEPRECATION")
    fun isPackageInstalled(context: Context, packageName: String): Boolean {
        return try {
            // Returns true only when the Privacy preference is non-blank and the package lookup
            // succeeds. A blank preference returns false without querying the package manager.
            val privacy = SharedPreferenceHelper.getString("Privacy")
            if (privacy != null && privacy.isNotBlank()) {
                context.packageManager.getApplicationInfo(
                    packageName,
                    PackageManager.GET_META_DATA
                )
                true
            } else {
                false
            }
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    fun checkAppVersion() {
        // Any version name other than this literal sets the first-run flag, including the fallback
        // string from getVersionName.
        if (getVersionName(App.instance) != "1.0.14") {
            enableFirstRunFlag()
        }
    }

    fun showRetryError() {
        Toasts.showStringRes(R.string.error_please_retry)
    }

    fun getChannel(context: Context): String {
        val applicationInfo = context.applicationInfo
        val sourceDir = applicationInfo.sourceDir
        var channelName = ""
        var zipFile: ZipFile? = null
        try {
            // Opens the installed package file at sourceDir as a zip and takes the first entry
            // whose path contains META-INF/channel; if none matches, channelName stays empty.
            zipFile = ZipFile(sourceDir)
            val entries = zipFile.entries()

            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val entryName = entry.name
                if (entryName.contains("META-INF/channel")) {
                    channelName = entryName
                    break
                }
            }
        } catch (e: IOException) {
            LogUtil.e(e)
        } finally {
            try {
                zipFile?.close()
            } catch (e: IOException) {
                LogUtil.e(e)
            }
        }
        // The entry name is split on '-', and trailing empty pieces are dropped. With at least two
        // pieces left, the last one is the channel; otherwise the whole name is used. Example:
        // META-INF/channel-abc gives abc, and an empty name splits to [""], which trims to nothing
        // and returns "".
        val names = channelName.split("-".toRegex())
        val c = if (names.isNotEmpty()) {
            // Walks backwards from the end of the list. After previous() returns index i,
            // nextIndex() is i, so take(i + 1) keeps everything through the last non-empty piece.
            val it = names.listIterator(names.size)
            var res: List<String> = listOf()
            while (it.hasPrevious()) {
                if (it.previous().isNotEmpty()) {
                    res = names.take(it.nextIndex() + 1)
                    break
                }
            }
            res
        } else {
            listOf()
        }.toTypedArray()
        val result = if (c.size >= 2) {
            c[c.lastIndex]
        } else channelName
        Log.i("123", "${result}AA")
        // The result is stored under "channel" on every call, even when it is empty, and an empty
        // result also sets the first-run flag.
        SharedPreferenceHelper.putString("channel", result)
        if (result.isEmpty()) {
            enableFirstRunFlag()
        }
        return result
    }

    fun keepScreenOn(activity: BaseActivity) {
        // Affects only this activity's window; allowScreenOff clears the same flag.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun allowScreenOff(activity: BaseActivity) {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun captureView(view: View): Bitmap? {
        // For an ImageView holding a BitmapDrawable, the drawable's own bitmap is returned, so the
        // caller and the view use the same Bitmap object.
        if (view is ImageView) {
            val drawable: Drawable? = view.drawable
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
        }
        view.clearFocus()
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        val bitmap = Bitmap.createBitmap(
            view.width, view.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        canvas.setBitmap(null)
        return bitmap
    }


    fun parsePpi(ppiString: String): Int {
        return try {
            // Non-numeric, empty or out-of-range text yields Int.MAX_VALUE instead of an
            // exception.
            ppiString.toInt()
        } catch (e: NumberFormatException) {
            Int.MAX_VALUE
        }
    }

    fun setAutoSizeTextRange(textView: TextView, min: Int, max: Int) {
        // Sets uniform auto-sizing between min and max sp in 2sp steps; for example, 10 to 16
        // allows 10, 12, 14 and 16.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            textView,
            min, max, 2, TypedValue.COMPLEX_UNIT_SP
        )
    }

}
