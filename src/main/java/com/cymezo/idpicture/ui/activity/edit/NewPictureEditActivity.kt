/*
 * Loads the mode templates into two lists kept in the same order: templateResults holds the
 * templates, and modeItems holds the image, a 0 and the name shown by TemplateModeAdapter. Picking
 * an item opens a confirm dialog whose load action gets the index. The public members expose the
 * loading dialog, the photo-window layout and the backdrop preview to code outside the class.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TemplateResultItem
import com.cymezo.idpicture.bean.photo.ModeTemplate
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.dialog.HintDialog
import com.cymezo.idpicture.util.EditImages
import com.cymezo.idpicture.util.Toasts
import io.reactivex.disposables.CompositeDisposable

/**
 * 模板证件照编辑页：选一个模板，模板图、文字和照片窗口铺在预览上，照片显示在模板的照片窗口里。
 */
class NewPictureEditActivity : ActionBarActivity() {

    /**
     * The base class's disposable under a public name, so code outside can add its subscriptions.
     */
    val disposables: CompositeDisposable get() = disposable
    /**
     * An index from the mode list points at the same template here.
     */
    val templateResults = mutableListOf<ModeTemplate>()
    private val modeItems = mutableListOf<TemplateResultItem>()
    lateinit var modelistAdapter: TemplateModeAdapter
    var photoSpec: PhotoSpec? = null
    /** The mode bitmap is made at this many times the preview's size. */
    val previewScale = 1f
    /**
     * Set even when selectMode finds no backdrop at that index.
     */
    var modeIndex = 0

    override fun getLayoutId() = R.layout.activity_new_picture_edit

    override fun initData() {
        // Always set here; later uses rely on that through !!.
        photoSpec = App.instance.currentSpec ?: PhotoSpec.defaultSpec()
        setTitleText(photoSpec!!.name)
        findViewById<RecyclerView>(R.id.modeList).run {
            layoutManager = LinearLayoutManager(this@NewPictureEditActivity, LinearLayoutManager.HORIZONTAL, false)
            modelistAdapter = TemplateModeAdapter(this@NewPictureEditActivity, modeItems, disposable).apply {
                onModeSelected = { index -> confirmTemplate(index) }
            }
            adapter = modelistAdapter
        }
        disposable.add(networkService.getModeTemplates()
            .map(ResponseBodyMapper())
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ result ->
                templateResults.clear()
                // Cleared just before, like modeItems, so a second response replaces the list
                // rather than appending to it.
                templateResults.addAll(result.templates)
                modeItems.clear()
                modeItems.addAll(result.templates.map { TemplateResultItem(it.imagePath, 0, it.name) })
                modelistAdapter.notifyDataSetChanged()
            }, { Toasts.showError(it) }))
    }

    /** Switching the template drops the texts laid over the earlier one, so it is asked first. */
    private fun confirmTemplate(index: Int) {
        val dialog = HintDialog(this)
        dialog.cancelAction = RefreshAndDismissAction(this, dialog)
        // Only the load action receives the chosen index.
        dialog.deleteAction = TemplateLoadAction(this, dialog, index)
        dialog.show()
        dialog.setTitle("切换模板")
        dialog.setMessage("切换模板后，已编辑的文字将被清除")
        dialog.setDeleteText("切换")
    }

    fun showLoadingDialog(imageRes: Int, text: String) = showImageDialog(imageRes, text)

    fun hideLoading() = dismissLoading()

    /** Lays the photo window over the template at [left], [top] with the given size, corner radius and border. */
    fun applyFrameLayout(left: Float, top: Float, width: Float, height: Float, radius: Float, border: Float) {
        findViewById<ImageView>(R.id.logoFrame).run {
            // The cast assumes the window sits in a FrameLayout. Values are truncated, e.g. 12.8
            // becomes 12 px.
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                this.width = width.toInt()
                this.height = height.toInt()
                leftMargin = left.toInt()
                topMargin = top.toInt()
            }
            background = GradientDrawable().apply {
                cornerRadius = radius
                // toInt turns the long colour literal into the signed ARGB int that setStroke
                // takes.
                setStroke(border.toInt(), 0xFF233CFF.toInt())
            }
        }
    }

    /** Shows the chosen template over the spec's backdrop [index], with the photo in its window. */
    fun selectMode(index: Int) {
        modeIndex = index
        // An index past the spec's backdrops leaves the preview as it was.
        val backdrop = photoSpec!!.backdrops.getOrNull(index) ?: return
        findViewById<ImageView>(R.id.img).setImageBitmap(EditImages.buildBackdropPreview(backdrop, photoSpec!!))
    }
}
