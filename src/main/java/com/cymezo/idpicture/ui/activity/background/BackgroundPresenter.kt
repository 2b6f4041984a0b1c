/*
 * Runs the background screen's network flows. Each flow first gets an upload slot, pushes a PNG of
 * a bitmap to it, and then asks the server for either a print URL or a cut-out task. Each flow is
 * an Rx chain added to the shared disposables. Its results go to the attached view, which is read
 * again in each callback because it may be null by then. CropImage holds shared state:
 * printWithUpload reads CropImage.bitmap, and uploadBitmap reads and writes CropImage.uploadedKey,
 * so the upload runs only once. Cut-out results arrive through loadCropBitmap, which polls the
 * task every three seconds until it finishes.
 */
package com.cymezo.idpicture.ui.activity.background

import android.graphics.Bitmap
import android.os.Handler
import com.cymezo.idpicture.bean.PrintReSultBean
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.StorageChangeCut
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.OssUploader

class BackgroundPresenter : BasePresenter2<BackgroundView>() {

    /**
     * Uploads CropImage.bitmap to the slot from ossUpload, stores the returned object key in
     * print.photoKey, then requests the print URL. A null bitmap or upload URL throws inside map
     * and goes down the error path to showError.
     */
    fun printWithUpload(print: PrintReSultBean) {
        view?.let {
            disposables.add( it.networkService.ossUpload()
                    .map(ResponseBodyMapper())
                    .map{
                        // The stream returned by upload is closed right away. Only the object key
                        // from the slot response is passed on.
                        OssUploader.upload(it.origin.uploadUrl!!,FileUtil.bitmapToPngBytes(CropImage.bitmap!!),null, it.origin.objectKey).close()
                        it.origin.objectKey

                    }
                    .concatMap {

                        print.photoKey = it
                        // concatMap runs the print request only after the upload has finished.
                        // print is changed before the request, so the new key goes with it.
                        view!!.networkService.getPrintUrl(print)
                                .map(ResponseBodyMapper())
                                .compose(HttpErrorHandler.createErrorMapper())
                    }
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe {
                       view?.apply {
                           showMessage( "制作中")
                       }
                    }
                    .doOnTerminate {
                        // doOnTerminate hides loading on both success and error. printByUrl does
                        // this in each callback instead.
                        view?.dismissLoading()
                    }
                    .subscribe({
                        view?.showPrintResult(it,print.extraInfo)
                    },{
                        view?.showError(it)
                    }))
        }

    }

    /**
     * Requests a print URL without uploading, so print must already carry its photo key. It passes
     * empty extra info to the view.
     */
    fun printByUrl(print: PrintReSultBean) {
        view?.let {
            disposables.add(it.networkService.getPrintUrl(print)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        view?.dismissLoading()

                        view?.showPrintResult(it,"")
                    },{
                        view?.dismissLoading()
                        view?.showError(it)
                    }))
        }
    }




    //模特图生成流程
    fun uploadBitmap(bitmap: Bitmap?=null, spec: PhotoSpec?=null){
        // Starts a cut-out job for spec. It uploads bitmap, or reuses an earlier key, then creates
        // a crop task and hands its id to loadCropBitmap.
        view?.let {
            disposables.add(it.networkService.ossUpload()
                    .map(ResponseBodyMapper())
                    .map{
                        // With a stored key, the new upload slot is ignored and nothing is sent.
                        // bitmap may then be null.
                        if(CropImage.uploadedKey!=null){
                            CropImage.uploadedKey!!
                        }
                        else{
                            OssUploader.upload(it.origin.uploadUrl!!,FileUtil.bitmapToPngBytes(bitmap!!),null, it.origin.objectKey).close()
                            it.origin.objectKey
                        }

                    }
                    .concatMap {
                        // Storing the key makes later calls skip the upload.
                        CropImage.uploadedKey = it
                        view!!.networkService.changeCropcut(StorageChangeCut(key = it, spec = spec))
                                .map(ResponseBodyMapper())
                                .compose(HttpErrorHandler.createErrorMapper())
                    }
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe {
                        view?.showToast("模特图生成中")
                    }
                    .subscribe({

                        // Success here only means the task exists; the image comes from polling.
                        // Loading stays visible on this path.
                        loadCropBitmap(it.taskId!!,spec)
                    },{
                        view?.dismissLoading()
                        view?.showError(it)
                    }))

        }
    }

    /**
     * Polls the task. SUCCESS shows the result if there is one, FAILURE hides loading and shows a
     * fixed error, and any other status repeats this call after 3000 ms. Polling stops only at one
     * of those two statuses or when a request fails.
     */
    fun loadCropBitmap(taskid:String,spec: PhotoSpec?=null) {

        view?.let {
            disposables.add(it.networkService.getCropBitmap(taskid)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({
                        when(it.status){
                            "SUCCESS" ->{

                                // A SUCCESS with a null result shows nothing and ends polling.
                                it.result?.let {
                                    view?.showCutResult(it)
                                }
                            }
                            "FAILURE" ->{
                                view?.apply {
                                    dismissLoading()
                                    showError(Throwable("不能制作该尺寸"))
                                }
                            }
                            else->{
                                // Each retry adds a new subscription to disposables.
                                Handler().postDelayed({loadCropBitmap(taskid,spec)},3000)
                            }
                        }
                    },{
                        view?.apply {
                            dismissLoading()
                            showError(it)
                        }
                    }))
        }

    }


}
