/*
 * Sends text, images, video, web pages and mini-program cards to WeChat through the OpenSDK IWXAPI
 * that init registers, and downloads or saves images before sharing or keeping them. Most share
 * methods first check that WeChat is installed and reject scene 0 when the reported API level is
 * too low. They then wrap a media object in a WXMediaMessage and a SendMessageToWX.Req with a
 * timestamped transaction id, and pass it to sendReq. Image flows ask for storage permission
 * through PermissionX, get a file from Glide or a resource, copy it into the app's external files,
 * trigger a media scan, and then share it. The api field is the only shared state, and getInstance
 * swaps the singleton whenever a different Context object is passed.
 */
package ai.cymezo.lib_share_center.manager

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import ai.cymezo.lib_share_center.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import file.util.FileUtils
import bridge.ShareFileHelper
import ai.cymezo.lib_share_center.manager.WeChatConfig

import java.io.File
import java.io.FileOutputStream

import com.permissionx.guolindev.PermissionX

/**
 * Holds the given Context for toasts, resources, broadcasts, Glide and PermissionX; the permission
 * flows cast it to FragmentActivity, so those methods need an activity of that kind.
 */
class ShareManager(private val context: Context) {
    /**
     * Assigned in init before any method can run; every share path dereferences it with !!.
     */
    private var api: IWXAPI? = null
    
    init {
        registerWxApi(context)
    }

    fun shareText(text: String?, description: String?, scene: Int) {
        if (api!!.isWXAppInstalled) {
            // The API-level gate applies only to scene 0; for example, a request for any other
            // scene value passes straight through even on an old WeChat, while scene 0 on a level
            // below 0x21020001 shows a toast and sends nothing.
            if (scene == 0 && api!!.wxAppSupportAPI < 0x21020001) {
                Toast.makeText(context, R.string.wechat_share_not_support, Toast.LENGTH_SHORT).show()
                return
            }
            val textObject = WXTextObject()
            textObject.text = text
            
            val msg = WXMediaMessage()
            msg.mediaObject = textObject
            msg.description = description
            
            val req = SendMessageToWX.Req()
            // The transaction id is the prefix followed by the current milliseconds, for example
            // "text" plus 1234567890123 gives "text1234567890123".
            req.transaction = createTransactionId("text")
            req.message = msg
            req.scene = scene
            
            api!!.sendReq(req)
        } else {
            Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareImage(imagePath: String?, scene: Int) {
        if (api!!.isWXAppInstalled) {
            if (scene == 0 && api!!.wxAppSupportAPI < 0x21020001) {
                Toast.makeText(context, R.string.wechat_share_not_support, Toast.LENGTH_SHORT).show()
                return
            }
            val imgObj = WXImageObject()
            // The caller's path goes to WeChat unchanged, so it must point at a file WeChat can
            // read; shareCachedImage below picks the path form for that case.
            imgObj.imagePath = imagePath
            
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            
            val req = SendMessageToWX.Req()
            req.transaction = createTransactionId("img")
            req.message = msg
            req.scene = scene
            
            api!!.sendReq(req)
        } else {
            Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareBitmap(imgBitmap: Bitmap?, scene: Int) {
        if (api!!.isWXAppInstalled) {
            if (scene == 0 && api!!.wxAppSupportAPI < 0x21020001) {
                Toast.makeText(context, R.string.wechat_share_not_support, Toast.LENGTH_SHORT).show()
                return
            }
            // Passes the Bitmap to the WXImageObject constructor instead of a file path, so no
            // file is written for this kind of share.
            val imgObj = WXImageObject(imgBitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            
            val req = SendMessageToWX.Req()
            req.transaction = createTransactionId("img")
            req.message = msg
            req.scene = scene
            
            api!!.sendReq(req)
        } else {
            Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareVideo(videoUrl: String, scene: Int) {
        if (api!!.isWXAppInstalled) {
            if (scene == 0 && api!!.wxAppSupportAPI < 0x21020001) {
                Toast.makeText(context, R.string.wechat_share_not_support, Toast.LENGTH_SHORT).show()
                return
            }
            val video = WXVideoObject()
            video.videoUrl = videoUrl
            val msg = WXMediaMessage(video)
            // The title and description are fixed strings, whatever the caller passes.
            msg.title = "视频标题"
            msg.description = "视频描述"
            
            val req = SendMessageToWX.Req()
            req.transaction = createTransactionId("video")
            req.message = msg
            req.scene = scene
            api!!.sendReq(req)
        } else {
            Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareWebpage(tagetUrl: String, title: String?, desc: String?, scene: Int, byteArray: ByteArray) {
        if (api!!.isWXAppInstalled) {
            if (scene == 0 && api!!.wxAppSupportAPI < 0x21020001) {
                Toast.makeText(context, R.string.wechat_share_not_support, Toast.LENGTH_SHORT).show()
                return
            }
            val webpage = WXWebpageObject()
            webpage.webpageUrl = tagetUrl
            
            val msg = WXMediaMessage()
            msg.mediaObject = webpage
            msg.title = title
            msg.description = desc
            // The thumbnail bytes come from the caller as they are and are not resized here.
            msg.thumbData = byteArray
            
            val req = SendMessageToWX.Req()
            req.transaction = createTransactionId("webpage")
            req.message = msg
            req.scene = scene
            api!!.sendReq(req)
        } else {
            Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
        }
    }

    fun shareMiniProgram(
        tagetUrl: String,
        title: String?,
        desc: String?,
        byteArray: ByteArray,
        shareTimelineCode: String? = null
    ) {
        // Unlike the other share methods, this one makes no install or API-level check and always
        // targets WXSceneSession, ignoring any scene.
        val miniProgramObj = WXMiniProgramObject()
        miniProgramObj.webpageUrl = tagetUrl
        miniProgramObj.miniprogramType = 0
        miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"
        // Kotlin string templates turn a null shareTimelineCode into the text "null" inside the
        // path.
        miniProgramObj.path = "/pages/index/index?ShareTimelineCode=$shareTimelineCode"

        val msg = WXMediaMessage(miniProgramObj)
        msg.title = title
        msg.description = desc
        msg.thumbData = byteArray

        val req = SendMessageToWX.Req()
        req.transaction = createTransactionId("miniProgram")
        req.message = msg
        req.scene = SendMessageToWX.Req.WXSceneSession
        api!!.sendReq(req)
    }

    /**
     * A property whose getter sends a SendAuth request each time it is read; loginWithWeChat reads
     * it, and the result arrives through WeChat's callback, not as a value here.
     */
    val wechatCode: Unit
        get() {
            if (api!!.isWXAppInstalled) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "share_center_sdk_android"
                api!!.sendReq(req)
            } else {
                Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
            }
        }

    companion object {
        @Volatile
        private var instance: ShareManager? = null
        
        @JvmStatic
        fun getInstance(context: Context): ShareManager? {
            // Compares by reference and checks twice under the class lock; for example, calls with
            // activity A, then B, then A again build three separate instances, each registering
            // the API anew.
            if (instance?.context !== context) {
                synchronized(ShareManager::class.java) {
                    if (instance?.context !== context) {
                        instance = ShareManager(context)
                    }
                }
            }
            // Declared nullable, but after the block above it holds an instance built for this
            // context.
            return instance
        }
    }

    private fun registerWxApi(context: Context) {
        // Both calls use the app id from WeChatConfig; registerApp must follow createWXAPI before
        // any sendReq.
        api = WXAPIFactory.createWXAPI(context, WeChatConfig.getAppId(), true)
        api?.registerApp(WeChatConfig.getAppId())
    }

    /**
     * An empty prefix leaves only the millisecond count as the id.
     */
    private fun createTransactionId(str: String): String = 
        if (TextUtils.isEmpty(str)) {
            System.currentTimeMillis().toString()
        } else {
            "$str${System.currentTimeMillis()}"
        }

    /**
     * Returns the target path built from the directory and file name, whether or not
     * writeBitmapToFile managed to write it.
     */
    fun saveBitmap(bitmap: Bitmap, directory: File, filename: String): String {
        val saveFile = File(directory, filename)
        writeBitmapToFile(bitmap, saveFile)
        return saveFile.absolutePath
    }
    
    fun writeBitmapToFile(bitmap: Bitmap, file: File) {
        try {
            // use closes the stream on every exit; the bitmap is always compressed as JPEG at
            // quality 100, whatever extension the file name has.
            FileOutputStream(file).use { fos ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.flush()
            }
        } catch (e: Exception) {
        }
    }

    fun saveResourceImage(resId: Int, scene: Int, directory: File, filename: String) {
        // The lambda runs after the permission request ends; allGranted must be true for both
        // storage permissions.
        PermissionX.init(context as FragmentActivity).permissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                val bitmap = BitmapFactory.decodeResource(context.resources, resId)
                // The saved file is then copied a second time, into the app's shareData folder, by
                // shareCachedImage.
                val newFilePath = saveBitmap(bitmap, directory, filename)
                shareCachedImage(newFilePath, scene)
            } else {
                Toast.makeText(context, "分享失败，请打开存储权限", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun shareCachedImage(filePath: String, scene: Int) {
        // Each share writes a new file named by the current milliseconds under the app's external
        // files directory in shareData.
        val cacheFileName = context.getExternalFilesDir(null).toString() + "/shareData/content_${System.currentTimeMillis()}.png"
        val cacheFile = File(cacheFileName)
        // FileUtils.copyFile returns whether the copy worked; on false only a toast is shown and
        // nothing is sent to WeChat.
        val isSuccess = FileUtils.copyFile(filePath, cacheFile.absolutePath)
        if (isSuccess) {
            context.sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + cacheFile.absolutePath)
                )
            )
            // ShareFileHelper.getSharePath is used only when WeChat reports at least 0x27000D00
            // and the device runs Android 7.0 or later; otherwise WeChat gets the plain absolute
            // path.
            val shareFilePath = if (supportsFileShare() && isNougatOrLater()) {
                ShareFileHelper.getSharePath(context, cacheFile)
            } else {
                cacheFile.absolutePath
            }

            // These checks run after the copy and scan, so the cached file exists even when WeChat
            // is missing or the scene is rejected.
            if (api!!.isWXAppInstalled) {
                // WeChat below API level 0x21020001 cannot share to scene 0
                if (scene == 0 && api!!.wxAppSupportAPI < 0x21020001) {
                    Toast.makeText(context, R.string.wechat_share_not_support, Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val imgObj = WXImageObject()
                imgObj.imagePath = shareFilePath

                val msg = WXMediaMessage()
                msg.mediaObject = imgObj

                val req = SendMessageToWX.Req()
                req.transaction = createTransactionId("img")
                req.message = msg
                req.scene = scene

                api!!.sendReq(req)
            } else {
                Toast.makeText(context, R.string.wechat_not_installed, Toast.LENGTH_SHORT).show()
            }

        } else {
            Toast.makeText(context, "分享失败，请打开存储权限", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Thin aliases that forward to shareCachedImageWithPermission, saveImage and the wechatCode
     * getter.
     */
    fun shareCachedImageOf(url: String?, scene: Int) = shareCachedImageWithPermission(url, scene)

    fun shareDownloadedImage(url: String?) = saveImage(url)

    fun loginWithWeChat() = wechatCode

    fun shareCachedImageWithPermission(url: String?, scene: Int) {
        PermissionX.init(context as FragmentActivity).permissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ).request { allGranted, grantedList, deniedList ->
            if (allGranted) {
                // downloadOnly makes Glide deliver a File from its disk cache instead of a decoded
                // image, and submit starts the request without a view target.
                Glide.with(context).downloadOnly().load(url).listener(object : RequestListener<File> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any,
                        target: Target<File>,
                        isFirstResource: Boolean
                    ): Boolean {
                        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
                        // Returning false lets Glide go on notifying the target as usual.
                        return false
                    }

                    override fun onResourceReady(
                        resource: File,
                        model: Any,
                        target: Target<File>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        val path = resource.absolutePath
                        // Glide's cached file is the copy source, so the shared image is a copy
                        // and does not depend on that cache entry.
                        shareCachedImage(path, scene)
                        return false
                    }
                }).submit()
            } else {
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The optional action runs on each outcome: load failure, load success after the copy attempt,
     * denied permission, or an exception in the try block.
     */
    fun saveImage(url: String?, action: Action? = null) {
        try {
            // The try block covers the FragmentActivity cast and the permission request setup.
            PermissionX.init(context as FragmentActivity).permissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ).request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    Glide.with(context).downloadOnly().load(url).listener(object : RequestListener<File> {
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any,
                            target: Target<File>,
                            isFirstResource: Boolean
                        ): Boolean {
                            action?.invoke()
                            Toast.makeText(context, "保存失败，请稍后再试", Toast.LENGTH_SHORT).show()

                            return false
                        }

                        override fun onResourceReady(
                            resource: File,
                            model: Any,
                            target: Target<File>,
                            dataSource: DataSource,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The image goes to the shared Pictures directory, not the app's own
                            // files, under a content_ name with the current milliseconds.
                            val absolutePath = Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                                .absolutePath
                            val path = resource.absolutePath
                            val folderName = absolutePath + File.separator
                            val fileName = "content_${System.currentTimeMillis()}.png"
                            val savePath = File(folderName, fileName)
                            // Copies from Glide's cache file to the Pictures path; a media scan
                            // follows only when the copy succeeds.
                            val isSuccess = FileUtils.copyFile(path, savePath.absolutePath)
                            if (isSuccess) {
                                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath.absolutePath)))
                                Toast.makeText(context, "图片保存到相册成功", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "图片保存到相册失败", Toast.LENGTH_SHORT).show()
                            }
                            // Called after the success or failure toast so that callers run it
                            // once the save has been attempted.
                            action?.invoke()
                            return false
                        }
                    }).submit()
                } else {
                    action?.invoke()
                    Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: Exception) {
            action?.invoke()
            Toast.makeText(context, "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 判断是不是Android 7.0或更新的版本
     */
    private fun isNougatOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Whether the installed WeChat reports an API level of at least 0x27000D00.
     */
    private fun supportsFileShare(): Boolean =
        api!!.wxAppSupportAPI >= 0x27000D00
}
