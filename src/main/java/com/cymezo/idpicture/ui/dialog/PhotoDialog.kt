/*
 * Cuts the current image through ImageProcess for a photo spec and reports the resulting bitmap,
 * or an error, to the attached view. processPhoto first resets ImageProcess, then registers its
 * result and error handlers, and only then starts the cut, so the outcome arrives through those
 * handlers. NewImages is the shared state: currentBitmap is the input, and for process type 1 the
 * returned keys and bitmap are written back into it.
 */
package com.cymezo.idpicture.ui.dialog

import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ErrorResult
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.recordClick

class PhotoDialog: BasePresenter<BitmapCallback>(){

    fun processPhoto(spec: PhotoSpec, turing: Boolean = false, name: String? = null,needGender: Boolean = false){
        recordClick("048")

        ImageProcess.reset()
        ImageProcess.setAction{
            when{
                // Only this process type keeps the result in NewImages
                spec.processType == 1 ->{
                    // A result without a bitmap is reported as an error wrapping an empty
                    // Throwable, and NewImages is left unchanged.
                    if(it.bitmap != null) {
                        NewImages.originKey = it.originKey
                        NewImages.cropKey = it.cropKey
                        NewImages.maskKey = it.maskKey
                        // The turing flag picks which bitmap and key pair is overwritten, and the
                        // other pair keeps its earlier value.
                        if (turing) {
                            NewImages.turingBitmap = it.bitmap
                            NewImages.turingKey = it.imageKey
                        } else {
                            NewImages.normalBitmap = it.bitmap
                            NewImages.normalKey = it.imageKey
                        }
                        NewImages.imageResult = it
                        view?.onSuccess(it.bitmap)
                    }else{
                        view?.onError(ErrorResult(Throwable()))
                    }
                }
                else -> {
                    if(it.bitmap != null){
                        view?.onSuccess(it.bitmap)
                    }else{
                        view?.onError(ErrorResult(Throwable()))
                    }
                }
            }
        }
        ImageProcess.setError{
            view?.onError(it)
        }
        // With no view attached, nothing is cut and no backdrops load, though the handlers above
        // stay registered.
        view?.let {
            // NewImages.currentBitmap must be set before this call, or the non-null assertion
            // throws.
            val chosenImage = NewImages.currentBitmap!!
            ImageProcess.cut(chosenImage,
                spec,
                isDrawLine = false,
                isCompress = true,
                isTuring = turing,
                groupId = name,
                needGender = needGender
            )

            // Backdrops load only for a non-null, non-empty list, and both callbacks are empty, so
            // this load never reaches the view.
            if(spec.backdrops != null && spec.backdrops!!.size > 0)
                ImageProcess.loadBackdrops(spec, object: ImageProcess.actionBack{
                    override fun onSuccess() {
                    }

                    override fun onFailure() {
                    }
                })
        }
    }
}
