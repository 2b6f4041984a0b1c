/*
 * Turns a picked image into a processed photo through decoding, uploading and polling. loadImage
 * decodes a path off the calling flow and stores the bitmap in EditNewImage.result. startUpload
 * chains an upload target request, a PNG upload of EditNewImage.original, a spec lookup and a cut
 * request, then queryCutBitmap polls the task until SUCCESS hands off to downloadProfile. Results
 * pass between steps through the shared EditNewImage fields, and every subscription is added to
 * disposables.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.annotation.SuppressLint
import android.database.Cursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.photo.ImgKey
import com.cymezo.idpicture.bean.photo.Origin
import com.cymezo.idpicture.bean.photo.SingleSpecResult
import com.cymezo.idpicture.bean.photo.profileURL
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpObserver
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.activity.spec.EditView
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.EditNewImage
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.OssUploader
import com.cymezo.idpicture.util.Toasts

import io.reactivex.Observable

import kotlin.jvm.internal.Ref

class EditImagePresenter : BasePresenter2<EditView>() {

    /**
     * Filled by startUpload with the result of the spec lookup, before the cut request is sent.
     */
    var spec: SingleSpecResult? = null

    private var imagePath: String? = null

    private var scale: Int = 0


    private fun getPathFromUri(uri: Uri): String? {
        val proj = arrayOf<String>(MediaStore.Images.Media.DATA)
        var cursor: Cursor? = try {
            view?.context2?.contentResolver?.query(uri, proj, null, null, null)
        } catch (e: Exception) {
            null
        }
        var imgPath: String? = null
        if (cursor != null) {
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow(proj[0])
                    imgPath = cursor.getString(columnIndex)
                }
            } catch (e: Exception) {
            } finally {
                // Runs even when reading fails, so the cursor is always closed. A read error
                // leaves imgPath null.
                cursor!!.close()
            }
        } else {
            if (uri.scheme != null && uri.scheme == "file") {
                imgPath = uri.path!!
            }
        }
        return imgPath

    }


    /**
     * Runs on subscribe, before decodeFromPath stores the new path.
     */
    private fun resetState() {
        imagePath = ""
        scale = 1
    }


    @SuppressLint("CheckResult")
    fun loadImage(path: String?) {
        val observable: Observable<Bitmap> = Observable.fromCallable {
            // A null path throws inside fromCallable, so it reaches onError and handleError
            // instead of the caller.
            decodeFromPath(path!!)
        }

        observable.compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { resetState() }
                .subscribe(object : HttpObserver<Bitmap>(disposables) {
                    override fun onError(e: Throwable) {
                        view?.hideLoading()
                        handleError(e)
                    }

                    override fun onNext(response: Bitmap) {
                        // The bitmap is kept in shared state, and the view reads it there after
                        // onImageLoaded.
                        EditNewImage.result = (response)
                        view?.onImageLoaded()
                    }


                })

    }


    /**
     * Order matters: the image is loaded, bounded by scaleToFit with 2000 by 2000, and only then
     * rotated by the EXIF data read from the stored path.
     */
    private fun decodeFromPath(imagePath: String): Bitmap {
        this.imagePath = imagePath

        var bitmap = BitmapUtil.loadBitmapFromUrl(imagePath)
        bitmap = BitmapUtil.scaleToFit(2000, 2000, bitmap)
        LogUtil.i("${bitmap.width}:${bitmap.height}")
        return BitmapUtil.rotateByExif(this.imagePath, bitmap)
    }


    @SuppressLint("CheckResult")
    private fun downloadProfile(url: profileURL, origin: Origin) {
        disposables.add(
                Observable.fromCallable {
                    val fileBytes = FileUtil.downloadBytes(url.imageUrl!!)
                    // Fills original, preview, cutSpec and cutId for the editor. The success
                    // branch shows EditNewImage.result, which loadImage set, not anything
                    // downloaded here.
                    EditNewImage.original = (FileUtil.decodeBitmap(fileBytes))
                    EditNewImage.preview = (FileUtil.downloadBitmap(url.previewUrl!!))
                    EditNewImage.cutSpec = (url.cutSpec)
                    EditNewImage.cutId = (url.cutId)
                }
                        .compose(HttpErrorHandler.createErrorMapper())
                        .subscribe(
                                {
                                    view?.showImage(EditNewImage.result!!)
                                },
                                {
                                    // Any download or decode error is replaced by a fixed message.
                                    view?.showError(Throwable("图片下载失败"))
                                }
                        )
        )
    }


    @SuppressLint("CheckResult")
    public fun queryCutBitmap(imageKey: Origin, taskid: String) {

        LogUtil.i(taskid)

        // Each poll makes a fresh request with the same origin and task id and adds its
        // disposable.
        disposables.add(
                App.instance.appComponent.networkService.getCutBitmap(taskid)
                        .map(ResponseBodyMapper())
                        .compose(HttpErrorHandler.createErrorMapper())
                        .subscribe({ result ->
                            if (result.status == "SUCCESS") {
                                if (result.profile != null) {
                                    // SUCCESS without a profile ends polling without telling the
                                    // view.
                                    downloadProfile(result.profile!!, imageKey)
                                }
                            } else {
                                // Any status other than SUCCESS or FAILURE counts as still
                                // running, so polling repeats every 3 s until one of those
                                // arrives. FAILURE stops polling and reports an error to the view.
                                if (result.status != "FAILURE") {
                                    //3s 后再次发起请求
                                    Handler().postDelayed({
                                        queryCutBitmap(imageKey, taskid)
                                    }, 3000)
                                } else {
                                    view?.hideLoading()
                                    view?.showError(Throwable("图片处理失败"))
                                }
                            }
                        }, { error ->
                            view?.showError(error)
                            // A request error stops polling and is reported both to the view and
                            // as a toast.
                            Toasts.showError(error)
                        })
        )
    }


    /**
     * Shared error path for loadImage: hides loading, logs the error, then shows a dialog.
     */
    private fun handleError(e: Throwable) {
        view?.hideLoading()
        LogUtil.e(e)
        view?.showErrorDialog(e)
    }


    @SuppressLint("CheckResult")
    fun startUpload() {

        // Holds the upload origin so the later cut step and the final subscriber can reach it from
        // their lambdas.
        val imgKey = Ref.ObjectRef<Origin>()
        view?.let {
            disposables.add(
                    it.networkService
                            .ossUpload()
                            .map(ResponseBodyMapper())
                            .map { result ->
                                imgKey.element = result.origin
                                // Needs EditNewImage.original to be set already. The upload result
                                // is closed right away, and its value is ignored by the next step.
                                OssUploader.upload(result.origin.url!!, FileUtil.bitmapToPngBytes(EditNewImage.original!!), null, result.origin.key).close()
                            }
                            .concatMap {
                                // Always looks up the spec with id 571, whatever image was
                                // uploaded.
                                view!!.networkService.getSpecWithId(571)
                                        .map(ResponseBodyMapper())
                                        .compose(HttpErrorHandler.createErrorMapper())
                            }

                            .concatMap { result ->
                                spec = result
                                // The cut request uses the key returned by the upload step.
                                view!!.networkService.profileCut(ImgKey(imgKey.element!!.key))
                                        .map(ResponseBodyMapper())
                                        .compose(HttpErrorHandler.createErrorMapper())
                            }

                            .compose(HttpErrorHandler.createErrorMapper())
                            .subscribe(
                                    { result -> queryCutBitmap(imgKey.element!!, result.taskId!!) },
                                    { error ->
                                        view?.showError(error)
                                    }
                            )
            )
        }
    }


    @SuppressLint("CheckResult")
    fun setImageUri(uri: Uri) {
        // A uri that resolves to no path still goes to loadImage, where it fails and is shown
        // through handleError.
        loadImage(getPathFromUri(uri))
    }
}
