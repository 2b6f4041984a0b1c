package com.cymezo.idpicture.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CheackParamResult
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.util.setOnThrottledClickListener

/**
 * Shown while the chosen photo is processed for the spec (checked, cut out and put on the spec's
 * background); it closes with the result, the error, or the user's wish to take the photo again.
 */
class SpecEditDialog(activity: Context, private val spec: PhotoSpec) : BaseDialog2(activity, spec), ProcessView {

    private val presenter = PhotoProcessPresenter()
    private var onSuccess: (() -> Unit)? = null
    private var onError: ((Throwable) -> Unit)? = null
    private var onRetake: (() -> Unit)? = null

    fun setOnSuccess(action: () -> Unit) {
        onSuccess = action
    }

    fun setOnError(action: (Throwable) -> Unit) {
        onError = action
    }

    fun setOnRetake(action: () -> Unit) {
        onRetake = action
    }

    /** Shows the dialog with the handlers of its result, its error and the user's retake. */
    fun show(onSuccess: () -> Unit, onError: (Throwable) -> Unit, onRetake: () -> Unit) {
        this.onSuccess = onSuccess
        this.onError = onError
        this.onRetake = onRetake
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_spec_edit)
        setCancelable(false)
        findViewById<TextView>(R.id.spec_name).text = spec.name
        findViewById<TextView>(R.id.retake).setOnThrottledClickListener {
            dismiss()
            onRetake?.invoke()
        }
        presenter.attachView(this)
        presenter.processPhoto(spec)
    }

    override fun onStop() {
        presenter.detach()
        super.onStop()
    }

    override fun showResult(bitmap: Bitmap) {
        dismiss()
        onSuccess?.invoke()
    }

    override fun showError(e: Throwable) {
        dismiss()
        onError?.invoke(e)
    }

    override fun showCheckResult(result: CheackParamResult) {}

    override fun showCheckError(e: Throwable) {}
}
