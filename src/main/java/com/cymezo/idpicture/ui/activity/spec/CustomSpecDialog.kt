package com.cymezo.idpicture.ui.activity.spec

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlin.math.roundToInt

/**
 * Asks for a custom size in pixels and a resolution; a size within SpecLimits is handed to the
 * listener as a new spec, anything else shows the reason in the dialog and keeps it open.
 */
class CustomSpecDialog(context: Context) : Dialog(context, R.style.normal_dialog) {

    interface CustomSpecListener {
        fun onSpecConfirmed(spec: PhotoSpec)

        fun onCancel()

        fun onPpiHelp()
    }

    private var listener: CustomSpecListener? = null

    /**
     * True when an existing size is being changed; only the title differs.
     */
    private var editMode = false

    fun setListener(listener: CustomSpecListener) {
        this.listener = listener
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
    }

    /**
     * Builds the views now, so reset works before the first show.
     */
    fun init() {
        create()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_spec)
        findViewById<TextView>(R.id.title).setText(
            if (editMode) R.string.custom_spec_edit_title else R.string.custom_spec_dialog_title)
        findViewById<View>(R.id.ppiHelp).setOnThrottledClickListener {
            listener?.onPpiHelp()
        }
        findViewById<TextView>(R.id.cancel).setOnThrottledClickListener {
            listener?.onCancel()
            dismiss()
        }
        findViewById<TextView>(R.id.confirm).setOnThrottledClickListener {
            confirm()
        }
    }

    /**
     * Clears the sizes and the message; the resolution goes back to 300.
     */
    fun reset() {
        findViewById<EditText>(R.id.editWidth)?.setText("")
        findViewById<EditText>(R.id.editHeight)?.setText("")
        findViewById<EditText>(R.id.editDpi)?.setText(DEFAULT_DPI.toString())
        findViewById<TextView>(R.id.errorText)?.visibility = View.GONE
    }

    private fun confirm() {
        val width = findViewById<EditText>(R.id.editWidth).text.toString().trim().toIntOrNull()
        val height = findViewById<EditText>(R.id.editHeight).text.toString().trim().toIntOrNull()
        val dpi = findViewById<EditText>(R.id.editDpi).text.toString().trim().toIntOrNull()
        val error = when {
            width == null || width < SpecLimits.WIDTH_MIN || width > SpecLimits.WIDTH_MAX ->
                context.getString(R.string.custom_spec_width_error, SpecLimits.WIDTH_MIN, SpecLimits.WIDTH_MAX)
            height == null || height < SpecLimits.HEIGHT_MIN || height > SpecLimits.HEIGHT_MAX ->
                context.getString(R.string.custom_spec_height_error, SpecLimits.HEIGHT_MIN, SpecLimits.HEIGHT_MAX)
            dpi == null || dpi <= 0 -> context.getString(R.string.custom_spec_dpi_error)
            else -> null
        }
        if (error != null) {
            findViewById<TextView>(R.id.errorText).apply {
                text = error
                visibility = View.VISIBLE
            }
            return
        }
        dismiss()
        // One person on the default backdrops, processed as the seed specs are; the print size in mm follows from the pixels and dpi.
        listener?.onSpecConfirmed(
            PhotoSpec(name = context.getString(R.string.custom_spec_name), sizeW = width!!, sizeH = height!!, dpi = dpi!!,
                widthPx = width, heightPx = height, peopleCount = 1, processType = 1, backdrops = PhotoSpec.defaultSpec().backdrops,
                sizeText = "${width}×${height}px",
                printText = "${(width * SpecLimits.INCH_2_MM / dpi).roundToInt()}×${(height * SpecLimits.INCH_2_MM / dpi).roundToInt()}mm"))
    }

    companion object {
        private const val DEFAULT_DPI = 300
    }
}
