/*
 * Turns a picked image into a cartoon. A picked URI is resolved to a file path, then decoded,
 * scaled, rotated and cached in CartoonImage. Choosing a style uploads that bitmap if
 * CartoonImage.imagePath is still null, requests a cartoon task, and polls the task every 3
 * seconds until it reports success or failure. On success the result image is loaded, stored in
 * CartoonImage and handed to the view. CartoonImage is the state these steps share, and most view
 * calls go through the nullable view, so they are skipped when no view is attached.
 */
package com.cymezo.idpicture.ui.activity.cartoon

import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CartoonPersonBean
import com.cymezo.idpicture.bean.CartoonPersonBeanItem
import com.cymezo.idpicture.bean.CartoonRequest
import com.cymezo.idpicture.bean.photo.CropBitmap
import com.cymezo.idpicture.bean.photo.CutResult
import com.cymezo.idpicture.bean.photo.Ossupload
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpObserver
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.CartoonImage
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.Toasts
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class CartoonPresenter:BasePresenter2<CartoonView>(){


    /**
     * Runs only while a view is attached, because the network service is taken from the view.
     */
    fun loadCartoonPersons(){
        view?.let {
            disposables.add(it.networkService.getCartoonPerson()
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({showPersons(it)},{showPersonsError(it)}))
        }
    }

    /**
     * Only "SUCCESS" and "FAILURE" end the polling. Any other status queries again, so the loop
     * goes on for as long as the server reports a pending state. A success with no cutResult only
     * hides the loading state.
     */
    private fun pollCropResult(taskid:String,bitmap: CropBitmap){
        if (bitmap.status == "SUCCESS"){
            val cutResult=bitmap.cutResult
            if (cutResult!=null){
                generateCartoon(cutResult)
            }else {
                view?.dismissLoading()
            }
        }else if(bitmap.status == "FAILURE"){
            view?.dismissLoading()
            view?.onLoadError(Throwable(bitmap.status))
        }else{
            // still processing, poll again later
            Handler().postDelayed(Runnable { retryQuery(taskid) }, 3000)
        }
    }

    fun requestCartoonTask(style: CartoonPersonBeanItem) {
        view?.let {
            // The !! throws if no image URL has been stored yet. uploadImageAndStart is the caller
            // that guarantees it.
            disposables.add(it.networkService.CartoonTask((  CartoonRequest(CartoonImage.imagePath!!,style.styleCode)))
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { showMakingMessage(it) }
                    .subscribe({
                        // The style is recorded only after the server accepts the task. The
                        // returned url is then used as the task id for polling.
                        CartoonImage.style = style
                        queryCropResult(it.url)
                    }, { showTaskError(it) }))
        }
    }

    /**
     * An existing CartoonImage.imagePath is reused, so the upload happens at most once until
     * something clears it.
     */
    fun uploadImageAndStart(style: CartoonPersonBeanItem) {
        view?.let {
            if (CartoonImage.imagePath == null){

                // ossuploadMap runs inside this chain and performs the actual upload before the
                // task request starts.
                disposables.add(it.networkService.ossUpload()
                        .map(ResponseBodyMapper())
                        .map({ossuploadMap(it)})
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe{ showMakingMessageStart(it)}
                        .subscribe({
                            //从服务端获取上传ossKey和最终访问的URL
                            CartoonImage.imagePath = it
                            requestCartoonTask(style = style)
                        },{showFetchError(it)}))
            }else{
                requestCartoonTask(style)
            }
        }
    }



    /**
     * Uses the app-wide network service rather than the view's, so retries still query while no
     * view is attached.
     */
    fun queryCropResult(taskid:String){
        disposables.add(App.instance.appComponent.networkService
                .getCropBitmap(taskid)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({pollCropResult(taskid,it)},{showUploadError(it)}))
    }

    private fun retryQuery(taskid:String){
        queryCropResult(taskid)
    }




    private fun handleError(throwable: Throwable){
        view?.dismissLoading()
        view?.showErrorMessage(throwable)
    }

    /**
     * fromCallable turns loader exceptions into onError, which hideLoadingOnError reports.
     */
    private fun generateCartoon(cutResult: CutResult) {
        disposables.add(Observable.fromCallable {
            decodeCutImage(cutResult)
        }
                .compose(HttpErrorHandler.createErrorMapper())
                .subscribe({cacheAndShow(cutResult,it)},{hideLoadingOnError(it)}))

    }

    private fun decodeCutImage(cutResult: CutResult): Bitmap {
        return ImageLoader.loadBitmap(cutResult.path)
    }


    /**
     * The bitmap and cutImage are stored before the view is notified, so the view can read them
     * from CartoonImage.
     */
    private fun cacheAndShow(cutResult: CutResult,bitmap: Bitmap){

        CartoonImage.apply {
            this.bitmap = bitmap
            cutImage = cutResult.cutImage
        }
        view?.onBitmapReady(bitmap)
    }

    private fun hideLoadingOnError(throwable: Throwable) {
        view?.dismissLoading()
        view?.onLoadError(throwable)
    }



    //一些显示方法
    private fun showFetchError(throwable: Throwable) {
        view?.onLoadError(throwable)
    }
    private fun showTaskError(throwable: Throwable) {
        view?.onLoadError(throwable)
    }
    private fun showPersonsError(throwable: Throwable) {
        view?.showCartoonError(throwable)
    }
    private fun showPersons(cartoonPersons: CartoonPersonBean){
        view?.showCartoonList(cartoonPersons)
    }
    private fun showUploadError(throwable: Throwable) {
        // Wrapping the error in a new Throwable keeps only the message, not the original type.
        Toasts.showError(Throwable(throwable.message))
        view?.dismissLoading()
    }
    private fun showMakingMessage(it:Disposable){
        view?.showMessage("制作中")
    }

    private fun showMakingMessageStart(it: Disposable?) {
        view?.showMessage("制作中")
    }




    /**
     * A null path is passed through. makeCartoon's !! then fails inside fromCallable and reaches
     * handleError.
     */
    fun onImageUriPicked(uri: Uri) {
        val imagePath = getImagePathFromUri(uri);
        makeCartoon(imagePath)
    }


    /**
     * 创建依证件照片
     * */
    fun makeCartoon(imagePath: String?, reversal: Boolean? = false) {
        // resetState runs in doOnSubscribe before the callable. loadScaledBitmap then overwrites
        // the cleared imagePath.
        Observable.fromCallable {
            loadScaledBitmap(imagePath!!)
        }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe {
                    resetState()
                }
                .subscribe(object : HttpObserver<Bitmap>(disposables) {
                    override fun onNext(t: Bitmap) {
                        CartoonImage.cacheBitmap(t)
                        view?.showCartoonResult()

                    }

                    override fun onError(throwable: Throwable) {
                        handleError(throwable)
                    }

                })
    }


    private var scale = 0
    /**
     * Holds the path of the source image currently being loaded. It is set to "" at the start of
     * each makeCartoon.
     */
    private var imagePath: String? = null

    private fun getImagePathFromUri(uri: Uri): String? {
        val scheme = uri.scheme
        var imagePath: String? = null
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = null
        try {
            cursor = view?.context2?.contentResolver?.query(uri, filePathColumn, null, null, null)
        } catch (e: Exception) {
            LogUtil.d(e.toString())
        }

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor
                            .getColumnIndexOrThrow(filePathColumn[0])
                    imagePath = cursor.getString(columnIndex)
                }
            } catch (ignored: Exception) {
            } finally {
                cursor.close()
            }
        } else if (scheme != null && scheme == "file") {
            imagePath = uri.path!!
        }
        return imagePath
    }


    private fun loadScaledBitmap(imagePath: String): Bitmap {
        this.imagePath = imagePath
        val bitmap = BitmapUtil.loadBitmapFromUrl(imagePath)
        // Scaling uses bounds of 2000 by 2000. Rotation then reads EXIF from the source file path,
        // because the scaled bitmap carries no metadata.
        var scaledBitmap = BitmapUtil.scaleToFit(2000, 2000, bitmap)
        LogUtil.d(scaledBitmap.width.toString() + ":" + scaledBitmap.height)
        scaledBitmap = BitmapUtil.rotateByExif(this.imagePath!!, scaledBitmap)
        return scaledBitmap
    }

    private fun resetState() {
        view?.showToastRes(R.string.loading_img)
        scale = 1
        imagePath = ""
    }

    /**
     * Blocks the calling thread while the PNG bytes of CartoonImage.bitmap go to uploadUrl under
     * objectKey, and it requires that bitmap to be non-null. The returned url becomes
     * CartoonImage.imagePath.
     */
    private fun ossuploadMap(ossUpload: Ossupload):String{
        OssUploader.upload(ossUpload.origin.uploadUrl!!, FileUtil.bitmapToPngBytes(CartoonImage.bitmap!!),mapOf(),ossUpload.origin.objectKey).close()
        return ossUpload.origin.url!!

    }
}
