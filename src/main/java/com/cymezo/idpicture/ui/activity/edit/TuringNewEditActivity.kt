/*
 * Retouches the photo on the backend with the first template of the loaded person type. The user
 * can then put on a cloth, set beauty levels that start a new backend retouch, or flip to the
 * original. Two bitmaps hold the results, both composed on the first backdrop. image is the
 * template-only one, and image1 also carries the cloth and beauty levels and is what the view
 * shows unless the original is on. maskSaved decides whether clothSelection counts, and
 * NewImages.useLocal whether beautifyMap is sent in place of the default keys. Every request goes
 * through the private retouch, which files the result in NewImages before the caller sees it.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Cloth
import com.cymezo.idpicture.bean.Clothes
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.TemplateResultItem
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.BaseView2
import com.cymezo.idpicture.ui.activity.preview.TuringNewPreviewActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.ShowView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.ClothView
import com.cymezo.idpicture.view.SeekLayout
import com.cymezo.idpicture.view.maskEdit.CutCallback

/**
 * 新版精修编辑页：按人像类别的首个精修模板由后台精修，可调美颜（由后台按美颜值精修）、换装、看原图，下一步进入精修预览。
 */
class TuringNewEditActivity : ActionBarActivity() {

    private lateinit var spec: PhotoSpec
    private val presenter = PhotoEditPresenter()
    val showView = ShowView()
    var detailRegionState: View? = null
    /**
     * Updated in place by the seek bars, and sent with retouches and to the next screen only while
     * NewImages.useLocal is true.
     */
    private val beautifyMap = BeautifyItems.getBeautifyKeys()
    var adapter: BeautifyAdapter? = null
    val categoryGroupMap = LinkedHashMap<String, List<Cloth>>()
    private val clothList = mutableListOf<Cloth>()
    /**
     * Its clouthkey marks the worn cloth in the strip.
     */
    lateinit var pages: ClothAdapter
    /**
     * Set only when putOnCloth succeeds; it counts for retouches and the next screen only while
     * maskSaved is true.
     */
    var clothSelection: Cloth? = null
    /**
     * Changed only through setMaskSaved, and cleared when the cloth is taken off.
     */
    private var maskSaved = false
    /**
     * While true, retouch results are still stored but the photo view keeps the original.
     */
    var isOriginal = false
    /** The retouch with the template only, and the photo shown with the beauty levels on. */
    var image: Bitmap? = null
    var image1: Bitmap? = null
    /**
     * Cache path of the template-only result, overwritten on each template load.
     */
    var manImage: String? = null
    var resultCallback: TuringEditActivity.ResultCallback? = null

    private val editView = object : PhotoEditView, BaseView2 by this@TuringNewEditActivity {

        override fun showClothes(clothes: Clothes) {
            categoryGroupMap.clear()
            categoryGroupMap.putAll(clothes.clothes ?: mapOf())
            val keys = categoryGroupMap.keys.toList()
            findViewById<RecyclerView>(R.id.clothCategoryList).adapter = CategoryAdapter(this@TuringNewEditActivity, keys).apply {
                action = CategorySelectAction(keys, this@TuringNewEditActivity, clothList)
            }
            clothList.clear()
            keys.firstOrNull()?.let { clothList.addAll(categoryGroupMap[it]!!) }
            pages.notifyDataSetChanged()
        }

        override fun showError(e: Throwable) = Toasts.showError(e)

        override fun showStoragePrice(price: StoragePrice) {}

        override fun showFailure() {}

        override fun showBanner(bitmap: Bitmap) {}

        /** The first template of the person type is the one retouched with. */
        override fun showTuringTemplates(templates: List<TemplateResultItem>?) {
            // A null or empty list leaves beauty_template null.
            NewImages.beauty_template = templates?.firstOrNull()?.show_key
            // Keeps the first template ever set, so reloading for another person type does not
            // replace it.
            NewImages.firstbeauty_template = NewImages.firstbeauty_template ?: NewImages.beauty_template
            // The template-only pass, with no cloth and the default beauty keys.
            retouch(null, null, object : CutCallback {
                override fun onImageResult(imageResult: ImageResult) {
                    image = compose(imageResult.image!!)
                    image1 = image
                    manImage = BitmapUtil.saveBitmap(imageResult.image, FileUtil.getCacheFile(this@TuringNewEditActivity, "turing_new.png"), Bitmap.CompressFormat.PNG)
                    // A cloth put on earlier counts only once its mask was saved.
                    val cloth = clothSelection?.takeIf { maskSaved }
                    // Example: with no saved cloth, or with levels on, control goes to
                    // bindActions; otherwise the saved cloth is put back on over the new template.
                    if (cloth == null || NewImages.useLocal) bindActions()
                    else retouch(cloth, null, object : CutCallback {
                        override fun onImageResult(imageResult: ImageResult) {
                            image1 = compose(imageResult.image!!)
                            // The view is left alone while the original is shown.
                            if (!isOriginal) findViewById<ImageView>(R.id.photoView).setImageBitmap(image1)
                        }
                    })
                }
            })
        }

        override fun showLoadError(e: Throwable) = Toasts.showError(e)
    }

    override fun getLayoutId() = R.layout.activity_turing_new_edit

    override fun initData() {
        spec = intent.getParcelableExtra("SPEC") ?: App.instance.currentSpec ?: PhotoSpec.defaultSpec()
        App.instance.currentSpec = spec
        setTitleText(getString(R.string.turing))
        // Beauty levels start off, so retouches send the default keys until useLocal is turned on.
        NewImages.useLocal = false
        showView.addView(findViewById<RecyclerView>(R.id.beautifyList))
        showView.addView(findViewById<ConstraintLayout>(R.id.beautifyDetailRegion))
        detailRegionState = showView.showOnlyGone(findViewById<RecyclerView>(R.id.beautifyList))

        findViewById<RecyclerView>(R.id.beautifyList).run {
            layoutManager = LinearLayoutManager(this@TuringNewEditActivity, LinearLayoutManager.HORIZONTAL, false)
            // Qualified because inside run a bare adapter means the RecyclerView's property.
            this@TuringNewEditActivity.adapter = BeautifyAdapter(this@TuringNewEditActivity).apply {
                onClick = { item -> openBeautifyItem(item) }
            }
            adapter = this@TuringNewEditActivity.adapter
        }
        findViewById<RecyclerView>(R.id.clothCategoryList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.clothListView).run {
            layoutManager = LinearLayoutManager(this@TuringNewEditActivity, LinearLayoutManager.HORIZONTAL, false)
            pages = ClothAdapter(this@TuringNewEditActivity, clothList, disposable).apply {
                onClothSelected = { cloth -> putOnCloth(cloth) }
            }
            adapter = pages
        }

        presenter.attachView(editView)
        // No person type yet; setNumber reloads with one, and each answer starts a new template
        // retouch.
        presenter.loadTuringTemplates(null)
        presenter.loadClothes(spec.id)
    }

    override fun initListeners() {
        findViewById<TextView>(R.id.original).setOnThrottledClickListener { OriginalToggleAction(this).invoke() }
        findViewById<TextView>(R.id.beautifyReset).setOnThrottledClickListener { ResetImagesAction(this).invoke() }
        findViewById<TextView>(R.id.beautifyDone).setOnThrottledClickListener {
            // Puts the panels back the way initData left them.
            detailRegionState = showView.showOnlyGone(findViewById<RecyclerView>(R.id.beautifyList))
        }
        // Resets the selection and the mask flag before bindActions, so any beauty retouch it
        // starts carries no cloth.
        findViewById<ClothView>(R.id.clothSwitch).setOnThrottledClickListener {
            pages.cancelPreselect()
            clothSelection = null
            setMaskSaved(false)
            adjustAdapter(null)
            bindActions()
        }
        findViewById<TextView>(R.id.next).setOnThrottledClickListener {
            // image is set only by the template retouch, so the next step waits for it.
            if (image == null) {
                Toasts.showShort("精修中，请稍候")
            } else {
                // Backdrop and base colour are fixed at 0, and the cloth key and beauty map go
                // along only when they counted in the retouch.
                startIntent(Intent(this, TuringNewPreviewActivity::class.java)
                    .putExtra("backdrop id", 0)
                    .putExtra("basecolor", 0)
                    .putExtra("cloth key", if (maskSaved) clothSelection?.key else null)
                    .putExtra("beauty map", if (NewImages.useLocal) beautifyMap else null))
            }
        }
    }

    /** With beauty levels on, asks before they are dropped for another item. */
    private fun openBeautifyItem(item: BeautifyItem) {
        // With levels on, the dialog's yes button runs DiscardConfirmAction; with levels off it
        // runs at once.
        if (NewImages.useLocal) {
            TwoButtonAlertDialog.Builder(this)
                .setTitle(getString(R.string.beautify_discard_title))
                .setMessage(getString(R.string.beautify_discard_message))
                .setNegativeButton(getString(R.string.edit_no), null)
                .setPositiveButton(getString(R.string.edit_yes), DiscardConfirmAction(this, item))
                .create().show()
        } else {
            DiscardConfirmAction(this, item).invoke()
        }
    }

    fun initialeSeekLayout(seekLayout: SeekLayout, item: BeautifyItem) {
        // Each seek change writes the level to both the item and beautifyMap, marks the adapter
        // selected, then reapplies the images.
        seekLayout.initStatus(item.title, item.value, item.min, item.max) { value ->
            item.value = value
            beautifyMap[item.key] = value
            adapter?.isSelected = true
            ApplyNewImagesAction(true, this).invoke()
        }
    }

    /**
     * Shows the original cut-out, the template retouch, or (with beauty levels on) has the backend
     * retouch again with them and shows that.
     */
    fun bindActions() {
        val photo = findViewById<ImageView>(R.id.photoView)
        // The order matters: the original wins, then the template-only result when levels are off,
        // and otherwise a fresh retouch.
        when {
            // Nothing changes if there is no current cut-out.
            isOriginal -> NewImages.getCurrentBack()?.let { photo.setImageBitmap(compose(it)) }
            !NewImages.useLocal -> {
                image1 = image
                photo.setImageBitmap(image)
            }
            else -> retouch(clothSelection?.takeIf { maskSaved }, beautifyMap, object : CutCallback {
                override fun onImageResult(imageResult: ImageResult) {
                    image1 = compose(imageResult.image!!)
                    if (!isOriginal) photo.setImageBitmap(image1)
                }
            })
        }
    }

    private fun putOnCloth(cloth: Cloth) {
        // Created up front so the success and failure paths share it.
        val listener = MaskEditListener(this)
        // The levels go along when useLocal is on, so putting on a cloth keeps them.
        retouch(cloth, if (NewImages.useLocal) beautifyMap else null, object : CutCallback {
            override fun onImageResult(imageResult: ImageResult) {
                // Set only here on success, so a failed put-on leaves the previous cloth.
                clothSelection = cloth
                image1 = compose(imageResult.image!!)
                listener.onImageResult(imageResult)
                adjustAdapter(cloth)
                findViewById<ImageView>(R.id.photoView).setImageBitmap(image1)
            }

            override fun onFailure() = listener.onDone()
        })
    }

    /** The backend retouch; results with a cloth go to the cloth slot, the others to the plain one. */
    private fun retouch(cloth: Cloth?, beauty: Map<String, Int>?, callback: CutCallback) {
        // A null beauty map falls back to BeautifyItems.beautifyKeys.
        presenter.retouch(spec, cloth?.key, beauty ?: BeautifyItems.beautifyKeys, NewImages.beauty_template, object : CutCallback {
            override fun onImageResult(imageResult: ImageResult) {
                // The result is filed in the slot that matches whether a cloth was sent, before
                // the caller's callback runs.
                NewImages.keepRetouch(imageResult, cloth != null)
                callback.onImageResult(imageResult)
            }

            override fun onFailure() = callback.onFailure()
        })
    }

    /**
     * Uses the first backdrop, which is null when the spec has none.
     */
    private fun compose(cut: Bitmap): Bitmap =
        NewImages.composeFinalPhoto(null, cut, spec.backdrops.firstOrNull(), true, spec, null, this)

    /** The person type (1 man, 2 woman, else a child) picks the template retouched with. */
    fun setNumber(sex: Int) {
        // Each reload ends in a new template-only retouch through showTuringTemplates.
        presenter.loadTuringTemplates(if (sex == 1) "man" else if (sex == 2) "woman" else "child")
    }

    fun adjustAdapter(cloth: Cloth?) {
        // A null cloth clears the mark.
        pages.clouthkey = cloth?.key
        pages.notifyDataSetChanged()
    }

    fun setMaskSaved(saved: Boolean) {
        maskSaved = saved
    }

    override fun onDestroy() {
        // Detaches the view before the activity is torn down.
        presenter.detachView()
        super.onDestroy()
    }
}
