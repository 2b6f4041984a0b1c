/*
 * Shows the cut-out held in NewImages on one of the spec's backdrops. The user can change the
 * backdrop, put on a cloth, move beauty sliders or open the touch-up screen, and each of these
 * redraws through refreshPreview. initData picks the spec from the Intent, then
 * App.instance.currentSpec, then the default, and closes the screen when NewImages has no cut-out.
 * PhotoEditPresenter reports clothes and the storage price to the inner editView. submit hands the
 * preview to ImageSaveListener and PictureEditSaveCallback. finishCut opens
 * TuringComparePreviewActivity once setCutFinished(true) has been called. The companion's instance
 * field points at the live screen while it exists.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Cloth
import com.cymezo.idpicture.bean.Clothes
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.TemplateResultItem
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.BaseView2
import com.cymezo.idpicture.ui.activity.background.BackgroundActivity
import com.cymezo.idpicture.ui.activity.preview.TuringComparePreviewActivity
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.ShowView
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.SeekLayout
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_picture_edit.*
import java.io.File

/**
 * 证件照编辑页：显示抠好的人像，按规格的背景色合成，可换装、美颜，下一步进入预览。
 * 人像取自 NewImages 的当前底图（由拍照/相册处理流程放入）。
 */
open class PictureEditActivity : ActionBarActivity() {

    /**
     * Set at the start of initData; an accessor that reads it earlier throws.
     */
    private lateinit var spec: PhotoSpec
    private val presenter = PhotoEditPresenter()
    /**
     * The four bottom regions are registered with it in initData. Each region switch goes through
     * its showOnlyGone, whose result becomes detailRegion.
     */
    private val showView = ShowView()
    private var detailRegion: View? = null

    /**
     * Index into spec.backdrops, starting at the first; passed to the preview as "backdrop id".
     */
    private var selectedBackdrop = 0
    // 0 编辑正面，1 编辑背面
    private var editMode = 0
    /**
     * True until the first submit; read through isFirstSubmit.
     */
    private var firstSubmit = true
    /**
     * Set by a backdrop change, a beauty slider or a touch-up result. It goes to
     * PictureEditSaveCallback and decides whether saveCutFile writes a new file.
     */
    private var edited = false
    /**
     * True once a beauty slider moves; the original button then asks before discarding.
     */
    private var beautifyActive = false
    /**
     * finishCut does nothing until setCutFinished(true) is called.
     */
    private var cutFinished = false
    /**
     * Read from "REORDER" and passed on unchanged.
     */
    private var reorder = 0

    private var previewBitmap: Bitmap? = null
    private var cutFilePath: String? = null
    /**
     * Level per beauty key, filled as sliders move. It is given to NewImages and to the preview
     * screen only while useLocal is on.
     */
    private val beautifyMap = BeautifyItems.getBeautifyKeys()
    private var beautifyAdapter: BeautifyAdapter? = null

    /**
     * putAll keeps the order of the received map, so its first key is the category shown first.
     */
    private val clothMap = LinkedHashMap<String, List<Cloth>>()
    /**
     * The same list object is given to ClothAdapter and ClothCategorySelectAction, so it is
     * refilled in place rather than replaced.
     */
    private val clothList = mutableListOf<Cloth>()
    // 最近一次成功穿上的服装，null 为原装
    private var clothResult: Cloth? = null
    private lateinit var clothAdapter: ClothAdapter

    // 人数不止一人的规格不提供换装和美颜
    protected open val singlePerson = true

    /**
     * The presenter gets this object, which delegates the BaseView2 members to the activity.
     */
    private val editView = object : PhotoEditView, BaseView2 by this@PictureEditActivity {

        override fun showClothes(clothes: Clothes) {
            clothMap.clear()
            clothMap.putAll(clothes.clothes ?: mapOf())
            val keys = clothMap.keys.toList()
            clothCategoryList.adapter = CategoryAdapter(this@PictureEditActivity, keys).apply {
                action = ClothCategorySelectAction(keys, this@PictureEditActivity, clothList)
            }
            clothList.clear()
            // The key comes from the map itself, so the lookup finds a list.
            keys.firstOrNull()?.let { clothList.addAll(clothMap[it]!!) }
            clothAdapter.notifyDataSetChanged()
            reMoreClouth.visibility = if (singlePerson && clothList.isNotEmpty()) View.VISIBLE else View.GONE
        }

        override fun showError(e: Throwable) {
            Toasts.showError(e)
        }

        override fun showStoragePrice(price: StoragePrice) {
            // basePrice is divided by 100f, e.g. 1990 gives 19.9; a null price counts as 0.
            this@PictureEditActivity.price.text = getString(R.string.edit_price, (price.basePrice ?: 0) / 100f)
        }

        override fun showFailure() {
            this@PictureEditActivity.price.text = ""
        }

        // This screen loads no banner and no refined-beauty templates.
        override fun showBanner(bitmap: Bitmap) {}

        override fun showTuringTemplates(templates: List<TemplateResultItem>?) {}

        override fun showLoadError(e: Throwable) {
            Toasts.showError(e)
        }
    }

    override fun getLayoutId() = R.layout.activity_picture_edit

    override fun initData() {
        keepInstance(true)
        // The spec chosen here is stored back as current, so later screens read the same one.
        spec = intent.getParcelableExtra("SPEC") ?: App.instance.currentSpec ?: PhotoSpec.defaultSpec()
        App.instance.currentSpec = spec
        reorder = intent.getIntExtra("REORDER", 0)
        setTitleText(spec.name)

        // Without a processed photo there is nothing to edit.
        if (NewImages.getCurrentBack() == null) {
            Toasts.showStringRes(R.string.edit_no_photo)
            finish()
            return
        }

        // Registration order; backgroundRegion is the region shown first.
        showView.addView(backgroundRegion)
        showView.addView(clothRegion)
        showView.addView(beautifyRegion)
        showView.addView(beautifyDetailRegion)
        detailRegion = showView.showOnlyGone(backgroundRegion)

        colorList.setBackdrops(spec.backdrops, false) { position -> selectBackdrop(position) }
        colorList.updateSelection(selectedBackdrop)

        clothCategoryList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        clothListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        clothAdapter = ClothAdapter(this, clothList, disposable).apply {
            onClothSelected = { cloth -> putOnCloth(cloth) }
        }
        clothListView.adapter = clothAdapter

        beautifyList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        beautifyAdapter = BeautifyAdapter(this).apply {
            onClick = { item -> openBeautifyItem(item) }
        }
        beautifyList.adapter = beautifyAdapter

        tabCloth.visibility = if (singlePerson) View.VISIBLE else View.GONE
        tabBeautify.visibility = if (singlePerson) View.VISIBLE else View.GONE
        // Stays hidden until showClothes finds clothes for a single-person spec.
        reMoreClouth.visibility = View.GONE

        // The edit starts with beauty off, so the first preview is the cut-out on the first
        // backdrop.
        NewImages.useLocal = false
        NewImages.updateBeautifyMap(null)
        refreshPreview()
        boundsImageView.setSpecBounds(spec.width, spec.height, spec.dpi, spec.bgColor)

        // Attached before the loads so their answers reach editView. Clothes load only for
        // single-person specs; the price always loads.
        presenter.attachView(editView)
        if (singlePerson) presenter.loadClothes(spec.id)
        presenter.loadStoragePrice(spec.id)
        // A "select cloth" extra opens the cloth region at once, for single-person specs only.
        if (intent.getBooleanExtra("select cloth", false) && singlePerson) showRegion(clothRegion)
    }

    override fun initListeners() {
        tabBackground.setOnThrottledClickListener { showRegion(backgroundRegion) }
        editMask.setOnThrottledClickListener { startActivityForResult(Intent(this, BackgroundActivity::class.java), REQUEST_MASK) }
        tabCloth.setOnThrottledClickListener { showRegion(clothRegion) }
        reMoreClouth.setOnThrottledClickListener { showRegion(clothRegion) }
        tabBeautify.setOnThrottledClickListener { showRegion(beautifyRegion) }
        beautifyDone.setOnThrottledClickListener { showRegion(beautifyRegion) }
        beautifyReset.setOnThrottledClickListener { ResetAndRefreshAction(this).invoke() }
        // With beauty applied, the user is asked before restoring; otherwise the original is
        // restored at once.
        original.setOnThrottledClickListener {
            if (beautifyActive) {
                TwoButtonAlertDialog.Builder(this)
                    .setTitle(getString(R.string.beautify_discard_title))
                    .setMessage(getString(R.string.beautify_discard_message))
                    .setNegativeButton(getString(R.string.edit_no), OriginalCancelAction.instance)
                    .setPositiveButton(getString(R.string.edit_yes), RestoreOriginalAction(this))
                    .create().show()
            } else {
                RestoreOriginalAction(this).invoke()
            }
        }
        clothSwitch.setOnThrottledClickListener {
            // Takes the cloth off: the adapter's preselection is cancelled and refreshCloth gets
            // null.
            clothAdapter.cancelPreselect()
            refreshCloth(this, null)
        }
        next.setOnThrottledClickListener { submit() }
    }

    private fun showRegion(region: View) {
        detailRegion = showView.showOnlyGone(region)
    }

    private fun selectBackdrop(position: Int) {
        selectedBackdrop = position
        colorList.updateSelection(position)
        // An index past the backdrops logs a null name.
        trackEventWithDetail("证件照编辑页", spec.backdrops.getOrNull(position)?.name)
        edited = true
        refreshPreview()
    }

    private fun openBeautifyItem(item: BeautifyItem) {
        // Picking another item while the photo shows the original asks first, as the original
        // button does.
        if (!beautifyActive && NewImages.useLocal) {
            TwoButtonAlertDialog.Builder(this)
                .setTitle(getString(R.string.beautify_discard_title))
                .setMessage(getString(R.string.beautify_discard_message))
                .setNegativeButton(getString(R.string.edit_no), LogCancelAction)
                .setPositiveButton(getString(R.string.edit_yes), DiscardRefreshAction(this, item))
                .create().show()
            return
        }
        DiscardRefreshAction(this, item).invoke()
    }

    private fun initSeekLayout(seekLayout: SeekLayout, item: BeautifyItem) {
        // Runs on each slider change. The level is stored on the item and in beautifyMap under its
        // key, beauty and edit are flagged, and the map goes to NewImages before ApplyFlagAction
        // runs.
        seekLayout.initStatus(item.title, item.value, item.min, item.max) { value ->
            item.value = value
            beautifyMap[item.key] = value
            beautifyActive = true
            edited = true
            beautifyAdapter?.isSelected = true
            NewImages.updateBeautifyMap(beautifyMap)
            ApplyFlagAction(true, this).invoke()
        }
    }

    /**
     * Composes the cut-out (with the current cloth) on the selected backdrop; beauty is applied
     * only while useLocal is set.
     */
    private fun refreshPreview() {
        NewImages.updateBeautifyMap(if (NewImages.useLocal) beautifyMap else null)
        // No backdrop at that index leaves previewBitmap and the view as they were.
        val backdrop = spec.backdrops.getOrNull(selectedBackdrop) ?: return
        previewBitmap = NewImages.renderSinglePhoto(null, backdrop, spec, null)
        photoView.setImageBitmap(previewBitmap)
    }

    /**
     * Downloads the cloth and lays it over the lower part of the cut-out; ClothEditListener
     * stores the result, or puts the earlier cloth back when it fails.
     */
    private fun putOnCloth(cloth: Cloth) {
        // Made before the work: onImageResult is called on success and onDone on failure.
        val listener = ClothEditListener(this)
        // The cloth goes on the bare cut-out, not on the one wearing the earlier cloth.
        NewImages.showSuitedBack(false)
        // Without a cut-out this returns with nothing loaded, though the suited back is already
        // hidden.
        val person = NewImages.getCurrentBack() ?: return
        // The loading dialog opens on subscribe and closes on success or error.
        disposable.add(
            Observable.fromCallable { dressUp(person, FileUtil.downloadBitmap(cloth.image!!)) }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showLoading(getString(R.string.edit_cloth_loading), false) }
                .doOnTerminate { dismissLoading() }
                .subscribe({ suited ->
                    listener.onImageResult(ImageResult(suited, cloth.key ?: "", NewImages.oringinkey))
                    // The dressed bitmap becomes the suited back. refreshCloth then records the
                    // cloth, marks it in the adapter and redraws.
                    NewImages.setSuitedBack(suited)
                    refreshCloth(this, cloth)
                }, { e ->
                    Toasts.showError(e)
                    listener.onDone()
                })
        )
    }

    private fun dressUp(person: Bitmap, cloth: Bitmap): Bitmap {
        // Drawing goes on a mutable copy, so the cut-out passed in stays unchanged.
        val result = person.copy(Bitmap.Config.ARGB_8888, true)
        // The cloth spans the photo's width and sits on its bottom edge.
        val height = cloth.height * result.width / cloth.width
        // height scales the cloth to the photo's width with its ratio kept. A 600x400 cloth on a
        // 300-wide photo gives 400*300/600 = 200, so it covers the bottom 200 px.
        Canvas(result).drawBitmap(cloth, null, Rect(0, result.height - height, result.width, result.height), null)
        return result
    }

    private fun submit() {
        // Nothing is submitted before a preview exists.
        val photo = previewBitmap ?: return
        val result = ImageResult(photo, clothResult?.key ?: "", NewImages.oringinkey)
        ImageSaveListener(this).onImageResult(result)
        PictureEditSaveCallback(this, edited).onResultConfirmed(result)
        // Cleared after the first submit, whatever the callbacks did.
        firstSubmit = false
    }

    fun getClothAdapter(): ClothAdapter = clothAdapter

    fun saveCutResult(edited: Boolean) {
        NewImages.preViewBitmap = previewBitmap
        // isSuccess carries the edited flag passed in.
        NewImages.preImageResult = ImageResult(previewBitmap, clothResult?.key ?: "", NewImages.oringinkey, isSuccess = edited)
    }

    fun saveCutFile(edited: Boolean) {
        // An unchanged photo keeps the file written before.
        if (!edited && cutFilePath != null && File(cutFilePath!!).exists()) return
        // The same cache file is overwritten each time, and its path is kept for the next call.
        cutFilePath = BitmapUtil.saveBitmap(previewBitmap!!, FileUtil.getCacheFile(this, "edit_result.png"), Bitmap.CompressFormat.PNG)
    }

    fun setCutFinished(finished: Boolean) {
        cutFinished = finished
    }

    fun finishCut() {
        if (!cutFinished) return
        // "basecolor" is always 0, and the beauty map is sent only while useLocal is on.
        // "create_group" and "teamid" are passed through from the launching Intent.
        val intent = Intent(this, TuringComparePreviewActivity::class.java)
            .putExtra("custom", this.intent.getIntExtra("custom", 0))
            .putExtra("backdrop id", selectedBackdrop)
            .putExtra("basecolor", 0)
            .putExtra("beauty map", if (NewImages.useLocal) beautifyMap else null)
            .putExtra("cloth key", clothResult?.key)
            .putExtra("REORDER", reorder)
            .putExtra("create_group", this.intent.getParcelableExtra<Parcelable>("create_group"))
            .putExtra("teamid", this.intent.getIntExtra("teamid", 0))
        startIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The touch-up screen keeps the new cut-out in NewImages.
        if (requestCode != REQUEST_MASK || resultCode != RESULT_OK) return
        edited = true
        refreshPreview()
    }

    protected open fun keepInstance(alive: Boolean) {
        // One instance is tracked: a newer screen replaces it, and onDestroy of any screen clears
        // it.
        instance = if (alive) this else null
    }

    override fun onDestroy() {
        presenter.detachView()
        keepInstance(false)
        super.onDestroy()
    }

    /**
     * The helpers of this screen reach its state through these accessors.
     */
    companion object {
        private const val REQUEST_MASK = 1003

        var instance: PictureEditActivity? = null
            private set

        fun getSpec(activity: PictureEditActivity) = activity.spec

        fun beautifyAdapter(activity: PictureEditActivity) = activity.beautifyAdapter

        fun refreshPreview(activity: PictureEditActivity) = activity.refreshPreview()

        fun setupSeekLayout(activity: PictureEditActivity, seekLayout: SeekLayout, item: BeautifyItem) =
            activity.initSeekLayout(seekLayout, item)

        fun getClothList(activity: PictureEditActivity): List<Cloth> = activity.clothList

        fun getEditMode(activity: PictureEditActivity) = activity.editMode

        fun wasBeautifyApplied(activity: PictureEditActivity) = activity.beautifyActive

        fun setBeautifyActive(activity: PictureEditActivity, active: Boolean) {
            activity.beautifyActive = active
        }

        fun getClothMap(activity: PictureEditActivity): Map<String, List<Cloth>> = activity.clothMap

        fun getClothResult(activity: PictureEditActivity) = activity.clothResult

        /** The photo as it now stands (colour, cloth, brush) without beauty, drawn afresh. */
        fun getOriginalBitmap(activity: PictureEditActivity) = activity.run { NewImages.useLocal = false; refreshPreview(); previewBitmap }

        fun getShowView(activity: PictureEditActivity) = activity.showView

        fun isFirstSubmit(activity: PictureEditActivity) = activity.firstSubmit

        /**
         * Shows the photo with the given cloth on, or without clothes for null.
         */
        fun refreshCloth(activity: PictureEditActivity, cloth: Cloth?) {
            activity.clothResult = cloth
            activity.clothAdapter.clouthkey = cloth?.key
            activity.clothAdapter.notifyDataSetChanged()
            NewImages.setSuited(cloth != null)
            // The suited back is shown only when a cloth is chosen and a suited bitmap is stored,
            // so null falls back to the bare cut-out.
            NewImages.showSuitedBack(cloth != null && NewImages.hasSuitedBack())
            activity.refreshPreview()
        }

        fun setDetailRegion(activity: PictureEditActivity, region: View?) {
            activity.detailRegion = region
        }

        fun setEdited(activity: PictureEditActivity, edited: Boolean) {
            activity.edited = edited
        }

        fun setPreviewBitmap(activity: PictureEditActivity, bitmap: Bitmap?) {
            // Bypasses refreshPreview, so the next redraw replaces this bitmap; until then, submit
            // and the saves use it.
            activity.previewBitmap = bitmap
            activity.photoView.setImageBitmap(bitmap)
        }
    }
}
