/*
 * Drives photo processing for a view. checkParams asks the network service for a pre-check and
 * passes the mapped result or error to the view. processPhoto registers result and error callbacks
 * on ImageProcess, then cuts the current bitmap from NewImages and, if the spec lists backdrops,
 * loads them too. Network subscriptions go into the presenter's disposables. A spec of process
 * type 1 also stores its result in NewImages, in either the turn slot or the origin slot depending
 * on turing.
 */
package com.cymezo.idpicture.ui.dialog

import com.cymezo.idpicture.App
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ErrorResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick

internal class PhotoProcessPresenter(): BaseMvpPresenter<ProcessView>() {

    /**
     * Does nothing when no view is attached. Errors pass through HttpErrorHandler before they
     * reach showCheckError.
     */
    fun checkParams(){
        if (getView() != null) {
            getDisposables().add(
                App.instance.appComponent.networkService.preCheckParams()
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ getView()?.showCheckResult(it) }, { getView()?.showCheckError(it) })
            )
        }
    }

    fun processPhoto(spec: PhotoSpec, turing: Boolean = false, name: String? = null, need_gender: Boolean = false) {
        recordClick("048")
        ImageProcess.reset()
        ImageProcess.setAction { result ->
            // Only a spec of process type 1 also stores the result in NewImages
            val isSuccess = when (spec.processType) {
                1 -> true
                else -> false
            }
            if (isSuccess){
                // In both branches, a result without an image is reported as an error that wraps
                // an empty Throwable.
                if (result.image != null){
                    NewImages.key = result.key
                    NewImages.url = result.url
                    NewImages.sign = result.sign
                    // turing selects the NewImages slot for the image and preview: true fills the
                    // turn slot and false fills the origin slot. key, url, sign and preImageResult
                    // are set in either case.
                    if (turing) {
                        NewImages.setTurnBack(result.image)
                        NewImages.turnPreview = result.preview
                    }else {
                        NewImages.setOriginBack(result.image)
                        NewImages.originPreview = result.preview
                    }
                    NewImages.preImageResult = result
                    getView()?.showResult(result.image)
                }else{
                    getView()?.showError(ErrorResult(Throwable()))
                }
            }else{
                if (result.image != null){
                    getView()?.showResult(result.image)
                }else{
                    getView()?.showError(ErrorResult(Throwable()))
                }
            }
        }
        ImageProcess.setError { e ->
            getView()?.showError(e)
        }
        if (getView() != null) {
            var bitmap = NewImages.currentBitmap
            // This needs a current bitmap in NewImages and runs a full cut, not a preview; the cut
            // stays clear behind the person, so the edit screen can put any backdrop there.
            ImageProcess.cut(bitmap!!, spec, addBg = false, needCut = true)
            // Backdrops load only for a spec with a non-null, non-empty list, and the load starts
            // after cut has been called.
            if (spec.backdrops != null){
                val backdrops = spec.backdrops
                if (backdrops!!.size > 0){
                    ImageProcess.loadBackdrops(spec, object : ImageProcess.actionBack {
                        override fun onSuccess() {
                        }

                        override fun onFailure() {
                        }

                    })
                }
            }
        }
    }


}
