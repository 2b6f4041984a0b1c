/*
 * Loads a user-picked photo into the shared NewImages bitmap and then processes that bitmap
 * against a chosen photo spec. loadFromUri resolves the URI to a file path. loadImage then
 * decodes, scales and EXIF-rotates the file, stores the result as NewImages.currentBitmap and asks
 * the view to refresh. applySpec reads that stored bitmap, so it depends on a prior successful
 * load, and hands it to ImageProcess with result callbacks already registered. fetchReviewSpecs
 * separately fetches a list of spec ids, and load failures are routed through handleError.
 */
package com.cymezo.idpicture.ui.activity.spec

import android.content.ContentResolver
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.ReviewResultItem
import com.cymezo.idpicture.http.ErrorResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpObserver
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BasePresenter2
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick
import io.reactivex.Observable
import java.io.IOException
import java.util.concurrent.TimeUnit

class SpecPhotoPresenter : BasePresenter2<EditView>() {
    /**
     * Reset to empty by showLoading, then set to the real path by decodeBitmap; EXIF rotation
     * reads it.
     */
    private var currentPath: String? = null
    private var loadState: Int = 0

    // region 错误统一处理
    private fun handleError(error: Throwable) {
        // Failures from URI resolution and image loading end here: hide loading, log, then show a
        // dialog.
        view?.hideLoading()
        LogUtil.e(error)
        view?.showErrorDialog(error)
    }

    // endregion

    // region URI 解析
    private fun resolvePath(uri: Uri): String? {
        // For MediaStore content URIs, the DATA column holds the file path.
        val projection = arrayOf(MediaStore.Images.ImageColumns.DATA)
        var result: String? = null

        // If the query throws or returns no cursor, resolution falls through to the file-scheme
        // check below.
        val cursor = try {
            view?.context2?.contentResolver
                ?.query(uri, projection, null, null, null)
        } catch (ex: Exception) {
            handleError(ex)
            null
        }

        when {
            cursor != null -> {
                try {
                    // An empty cursor leaves the result null, and the cursor is closed on both the
                    // success and the failure path.
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndexOrThrow(projection[0])
                        result = cursor.getString(index)
                    }
                    cursor.close()
                } catch (ex: Exception) {
                    cursor.close()
                    handleError(ex)
                }
            }

            uri.scheme != null && uri.scheme == ContentResolver.SCHEME_FILE -> {
                result = uri.path!!
            }
        }
        return result
    }

    // endregion

    // region Loading 状态
    private fun showLoading() {
        view?.showToastRes(R.string.loading_img)
        // This runs from doOnSubscribe, before the decode callable sets the real path.
        currentPath = ""
        loadState = 1
    }

    // endregion

    // region 图片解码
    @Throws(IOException::class)
    private fun decodeBitmap(path: String): Bitmap {
        currentPath = path
        // A null bitmap becomes a thrown error, which fromCallable delivers to the observer's
        // onError.
        val rawBitmap = BitmapUtil.loadBitmapFromUrl(currentPath!!)
            ?: throw Throwable("图片加载失败")

        // The test uses >=, so an image exactly 2000 wide is also passed to scaleToFit with a
        // 2000x2000 box; a 1999x1500 image is kept unchanged.
        val scaledBitmap = if (rawBitmap.width >= SizeConstants.REQUIRED_SIZE || rawBitmap.height >= SizeConstants.REQUIRED_SIZE) {
            BitmapUtil.scaleToFit(SizeConstants.REQUIRED_SIZE, SizeConstants.REQUIRED_SIZE, rawBitmap)
        } else {
            rawBitmap
        }

        // Rotation is applied after scaling, using EXIF data from the file at currentPath.
        return BitmapUtil.rotateByExif(currentPath, scaledBitmap!!)
    }

    // endregion

    // region 对外接口 - 加载图片
    fun loadFromUri(uri: Uri) {
        val path = resolvePath(uri)
        loadImage(path, reversal = false)
    }

    // endregion

    fun fetchReviewSpecs(specId: Int?, action: (List<Int>) -> Unit) {
        view?.let {
            disposables.add(
                it.networkService.reviewSpecs()
                    .map(ResponseBodyMapper<ReviewResultItem>())
                    .timeout(5, TimeUnit.SECONDS)
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ item ->
                        item.specs?.apply {
                            // A null or empty spec list never calls action on success, whereas any
                            // error, including the 5-second timeout, calls it with an empty list.
                            if (isNotEmpty()) {
                                action(this)
                            }
                        }
                    }, {
                        action(listOf())
                    })
            )
        }
    }


    fun loadImage(path: String?, reversal: Boolean? = false) {
        val observer = object : HttpObserver<Bitmap>(disposables) {
            override fun onError(e: Throwable) {
                view?.hideLoading()
                handleError(e)
            }

            override fun onNext(t: Bitmap) {
                LogUtil.i(reversal.toString())
                if (reversal == true) {
                    NewImages.currentBitmap = t
                } else {
                    NewImages.currentBitmap = t
                }
                // The refresh comes after the bitmap is stored so the view reads the new image.
                view?.refreshView()
            }
        }
        // Decoding inside fromCallable routes its exceptions, including a null path, to onError;
        // doOnSubscribe fires showLoading before decoding starts.
        Observable.fromCallable { decodeBitmap(path!!) }
            .compose(HttpErrorHandler.createErrorMapper())
            .doOnSubscribe { showLoading() }
            .subscribe(observer)
    }

    fun applySpec(spec: PhotoSpec) {
        recordClick("048")

        ImageProcess.reset()
        // Callbacks are registered before cut runs so its results reach this spec's handler.
        ImageProcess.setAction { result ->
            when {
                // Type 1 stores image, mask and back in NewImages before showing and composing; a
                // missing image reports an error and stops.
                spec.type == 1 -> {
                    val image = result.image ?: run {
                        view?.showError(ErrorResult(Throwable()))
                        return@setAction
                    }
                    NewImages.setOriginBack(image)
                    NewImages.setWeddingMask(result.mask)
                    result.back?.let(NewImages::setWeddingSourceBack)
                    LogUtil.i("noclouthnoturnkey:" + NewImages.noclouthnoturnkey)
                    view?.showImage(image)
                    NewImages.composeResult(result)
                }

                // Other spec types only display the returned image.
                result.image != null -> view?.showImage(result.image)
                else -> view?.showError(ErrorResult(Throwable()))
            }
        }
        ImageProcess.setError { e -> view?.showError(e) }
        // Without a view, the method returns after installing callbacks but before any processing.
        view ?: return

        val currentBitmap = NewImages.currentBitmap
        // Requires loadImage to have stored a bitmap first; a null bitmap throws here.
        ImageProcess.cut(currentBitmap!!, spec, addBg = false, needCut = true)

        // Backdrops are loaded only when the spec lists at least one.
        if (spec.backdrops.isNullOrEmpty()) return
        ImageProcess.loadBackdrops(spec, object : ImageProcess.actionBack {
            override fun onSuccess() {

            }

            override fun onFailure() {

            }
        })
    }
}
