/*
 * Shows a dialog that describes a photo spec and lets the user pick one background colour before
 * going on. onCreate sets the layout, wires both buttons, fills the spec texts, gives the spec's
 * backdrops to the colour list and preselects a default into backlist. A tap in the list puts that
 * one backdrop in backlist1 and sets isselect. Either button dismisses the dialog and reports to
 * the SpecListener given to setOnSpecListener; while no listener is set, these calls do nothing.
 */
package com.cymezo.idpicture.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.dialog.BaseDialog2
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.colorlist.ColorListView
import kotlin.math.min

class SpecDialog(activity: Context, photoSpec: PhotoSpec, currentphotoSpec: PhotoSpec? = null) : BaseDialog2(activity,photoSpec,currentphotoSpec) {
    private var listener: SpecListener? = null
    /**
     * The default backdrop that onCreate preselects, stored as a one-item list; it stays empty if
     * no default was chosen.
     */
    var backlist:MutableList<Backdrop> = ArrayList()
    /**
     * The backdrop the user last tapped in the colour list, as a one-item list.
     */
    var backlist1:MutableList<Backdrop> = ArrayList()
    /**
     * Becomes true on the first tap in the colour list and is never set back to false here.
     */
    private var isselect:Boolean? = false

    internal fun setOnSpecListener(listener: SpecListener) {
        this.listener = listener
    }

    private fun bindButtons() {
        val txtNext = findViewById<TextView>(R.id.txtNext)
        // Confirms with the user's tapped colour if there was one, otherwise with the preselected
        // default.
        txtNext.setOnThrottledClickListener {
            dismiss()
            listener?.onSpecConfirmed(buildSpec(true)!!)
        }
        val cancel = findViewById<ImageView>(R.id.cancel)
        // After a tap this still confirms, but buildSpec(false) always uses the preselected
        // default, not the tapped colour; with no tap the listener gets onCancel.
        cancel.setOnThrottledClickListener {
            dismiss()
            if(isselect!!) {
                listener?.onSpecConfirmed(buildSpec(false)!!)
            }else{
                listener?.onCancel()
            }
        }
        // Back and outside touches are ignored, so only these two buttons close the dialog.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    private fun showSpecInfo() {
        val txtSize = findViewById<TextView>(R.id.txtSize)
        txtSize.setText(currentPhotoSpec?.sizeText)

        val txtDpi = findViewById<TextView>(R.id.txtDpi)
        txtDpi.setText(currentPhotoSpec?.dpiText)

        val txtFile = findViewById<TextView>(R.id.txtFile)
        txtFile.setText(currentPhotoSpec?.fileSizeText)

        val txtName = findViewById<TextView>(R.id.txtName)
        txtName.setText(currentPhotoSpec?.name)

        // Both branches hide the two print-size views; only this branch also fills in the
        // print-size text.
        if (currentPhotoSpec!!.isNeedUpload == true && App.instance.isPrintEnabled) {
            findViewById<TextView>(R.id.printSize).visibility = View.GONE
            findViewById<TextView>(R.id.txtprintSize).visibility = View.GONE
            findViewById<TextView>(R.id.txtprintSize).setText(currentPhotoSpec?.printSizeText)
        } else {
            findViewById<TextView>(R.id.printSize).visibility = View.GONE
            findViewById<TextView>(R.id.txtprintSize).visibility = View.GONE
        }
    }

    /**
     * Copies every field of currentPhotoSpec into a new PhotoSpec, except that backdrops come from
     * the chosen list and suppliers is cleared. It returns null when currentPhotoSpec is null,
     * which the callers' !! turns into an exception.
     */
    private fun buildSpec(isAllow:Boolean): PhotoSpec? {
        return currentPhotoSpec?.run {
             PhotoSpec(
                id = id,
                specId = specId,
                avatarId = avatarId,
                backdrops = if(isAllow) {if(isselect!!)backlist1 else backlist}else{backlist},
                suppliers = null,
                sizeW = sizeW,
                sizeH = sizeH,
                 copies1 = copies1,
                 copies2 = copies2,
                 alpha = alpha,
                dpi = dpi,
                name = name,
                paper = paper,
                printSizes = printSizes,
                printLayoutMode = printLayoutMode,
                printLayoutPath = printLayoutPath,
                 titleColor = titleColor,
                titleName = titleName,
                 categoryId = categoryId,
                 isNewName = isNewName,
                 isNeedUpload = isNeedUpload,
                 isNewNeedUpload = isNewNeedUpload,
                 fileKbMin = fileKbMin,
                 fileKbMax = fileKbMax,
                 orderIndex = orderIndex,
                 bgsj = bgsj
            )
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_team_spec)
        bindButtons()
        showSpecInfo()
        val backListView = findViewById<ColorListView>(R.id.BackColorList)
        // The callback gets the tapped index into currentPhotoSpec.backdrops.
        backListView.setBackdrops(  currentPhotoSpec!!.backdrops, true) {
          backlist1 = listOf(currentPhotoSpec!!.backdrops[it]).toMutableList()
            isselect=true
        }
        // Any exception in the preselection is swallowed, so backlist keeps its earlier value.
        try {
            if (referenceSpec != null) {
                if (currentPhotoSpec!!.avatarId == referenceSpec!!.avatarId) {
                    // 选中与参考规格第一个背景相同的颜色
                    if (!referenceSpec!!.backdrops.isEmpty()) {
                        // Preselects the current spec's backdrop that equals the reference spec's
                        // first backdrop, looked up by indexOf.
                        backlist = listOf(currentPhotoSpec!!.backdrops[currentPhotoSpec!!.backdrops.indexOf(referenceSpec!!.backdrops[0])]).toMutableList()
                        findViewById<ColorListView>(R.id.BackColorList).updateSelection(currentPhotoSpec!!.backdrops.indexOf(referenceSpec!!.backdrops[0]))
                        findViewById<ColorListView>(R.id.BackColorList).setpre(currentPhotoSpec!!.backdrops.indexOf(referenceSpec!!.backdrops[0]))
                    }
                } else {
                    // 选中前七个颜色中居中的一个
                    if (!referenceSpec!!.backdrops.isEmpty()) {
                        // Picks the middle one of the first seven backdrops. With 10 backdrops
                        // this gives (7+1)/2-1 = 3, the fourth; with 4 it gives (4+1)/2-1 = 1;
                        // with 1 it gives 0.
                        backlist = listOf(currentPhotoSpec!!.backdrops[(min(7, currentPhotoSpec!!.backdrops.size) + 1) / 2 - 1]).toMutableList()
                        findViewById<ColorListView>(R.id.BackColorList).updateSelection((min(7, currentPhotoSpec!!.backdrops.size) + 1) / 2 - 1)
                        findViewById<ColorListView>(R.id.BackColorList).setpre((min(7, currentPhotoSpec!!.backdrops.size) + 1) / 2 - 1)
                    }
                }
            } else {
                if (!currentPhotoSpec!!.backdrops.isEmpty()) {
                    backlist = listOf(currentPhotoSpec!!.backdrops[(min(7, currentPhotoSpec!!.backdrops.size) + 1) / 2 - 1]).toMutableList()
                    findViewById<ColorListView>(R.id.BackColorList).updateSelection((min(7, currentPhotoSpec!!.backdrops.size) + 1) / 2 - 1)
                    findViewById<ColorListView>(R.id.BackColorList).setpre((min(7, currentPhotoSpec!!.backdrops.size) + 1) / 2 - 1)
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The dialog's results: a confirmed spec with the chosen backdrops, or a cancel.
     */
    interface SpecListener {
        fun onSpecConfirmed(spec: PhotoSpec)
        fun onCancel()
    }

}
