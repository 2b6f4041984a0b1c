/*
 * Lets the user pick a retouch template and, if they want, a cloth, and asks the presenter for a
 * backend retouch after each pick. It saves the result for the preview screen. initData resolves
 * the spec, builds both strips, then asks the presenter for templates and clothes. Those answers
 * arrive through editView, which refills the shared lists in place and notifies their adapters. A
 * template tap stores its key in NewImages and retouches with the current cloth, a cloth tap
 * retouches with that cloth, and the switch retouches with none. cloth and clothKey are replaced
 * only inside a successful retouch.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Intent
import android.graphics.Bitmap
import android.widget.ImageView
import android.widget.TextView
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
import com.cymezo.idpicture.ui.activity.preview.TuringPreviewActivity
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.ClothView
import com.cymezo.idpicture.view.maskEdit.CutCallback

/**
 * 精修编辑页：选精修模板（及服装），由后台精修上传的照片，显示精修结果，下一步进入精修预览。
 */
class TuringEditActivity : ActionBarActivity() {

    /** Told the saved path of the retouched photo. */
    interface ResultCallback {
        fun onResult(path: String)
    }

    /**
     * Resolved in initData from the "SPEC" extra, else the app's current spec, else the default,
     * and must be set before any presenter call that passes it.
     */
    private lateinit var spec: PhotoSpec
    /**
     * Attached in initData and detached in onDestroy, and its answers come back through editView.
     */
    private val presenter = PhotoEditPresenter()
    /**
     * Shared by reference with modeAdapter, so it is cleared and refilled rather than replaced;
     * chooseTemplate indexes it by adapter position.
     */
    private val templates = mutableListOf<TemplateResultItem>()
    private lateinit var modeAdapter: TemplateModeAdapter
    /**
     * Keeps the iteration order of the loaded map, so its first key is the category whose clothes
     * are listed first.
     */
    val clothMap = LinkedHashMap<String, List<Cloth>>()
    /**
     * Handed by reference to both ClothAdapter and TuringClothSelectAction, so it is refilled in
     * place.
     */
    private val clothList = mutableListOf<Cloth>()
    lateinit var adapter: ClothAdapter
    /**
     * The cloth of the last successful retouch, reused when another template is chosen.
     */
    private var cloth: Cloth? = null
    /** The key of the cloth the photo wears: the photo editor's ("cloth key") until one is picked or taken off here. */
    private var clothKey: String? = null
    /**
     * Null until applyManCode runs, and passed as the template filter in initData.
     */
    private var manCode: String? = null
    var resultCallback: ResultCallback? = null
    /**
     * Overwritten on each successful retouch, since the cache file name is fixed.
     */
    var savedPath: String? = null

    /**
     * BaseView2 members are delegated to the activity itself, and callbacks this screen has no use
     * for are left empty.
     */
    private val editView = object : PhotoEditView, BaseView2 by this@TuringEditActivity {

        override fun showClothes(clothes: Clothes) {
            clothMap.clear()
            clothMap.putAll(clothes.clothes ?: mapOf())
            // Copied once so the category adapter and its action share one fixed order.
            val keys = clothMap.keys.toList()
            findViewById<RecyclerView>(R.id.clothCategoryList).adapter = CategoryAdapter(this@TuringEditActivity, keys).apply {
                action = TuringClothSelectAction(keys, this@TuringEditActivity, clothList)
            }
            clothList.clear()
            // Shows the first category's clothes, or none when there are no categories; the !!
            // holds because the key came from the map.
            keys.firstOrNull()?.let { clothList.addAll(clothMap[it]!!) }
            adapter.notifyDataSetChanged()
        }

        override fun showError(e: Throwable) = Toasts.showError(e)

        override fun showStoragePrice(price: StoragePrice) {}

        override fun showFailure() {}

        override fun showBanner(bitmap: Bitmap) {}

        override fun showTuringTemplates(templates: List<TemplateResultItem>?) {
            this@TuringEditActivity.templates.clear()
            // A null list empties the template strip.
            this@TuringEditActivity.templates.addAll(templates ?: listOf())
            modeAdapter.notifyDataSetChanged()
        }

        override fun showLoadError(e: Throwable) = Toasts.showError(e)
    }

    override fun getLayoutId() = R.layout.activity_turing_edit

    override fun initData() {
        spec = intent.getParcelableExtra("SPEC") ?: App.instance.currentSpec ?: PhotoSpec.defaultSpec()
        // Stored back so a later fallback to App.instance.currentSpec finds this spec.
        App.instance.currentSpec = spec
        clothKey = intent.getStringExtra("cloth key")
        setTitleText(getString(R.string.turing))
        // The current cut-out stays on screen until a retouch replaces it; if NewImages has none,
        // the layout's image is kept.
        NewImages.getCurrentBack()?.let { findViewById<ImageView>(R.id.photoView).setImageBitmap(it) }

        findViewById<RecyclerView>(R.id.modeList).run {
            layoutManager = LinearLayoutManager(this@TuringEditActivity, LinearLayoutManager.HORIZONTAL, false)
            // The adapter holds the same templates list, so showTuringTemplates only has to notify
            // it.
            modeAdapter = TemplateModeAdapter(this@TuringEditActivity, templates, disposable).apply {
                onModeSelected = { position -> chooseTemplate(position) }
            }
            adapter = modeAdapter
        }
        findViewById<RecyclerView>(R.id.clothCategoryList).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.clothListView).run {
            layoutManager = LinearLayoutManager(this@TuringEditActivity, LinearLayoutManager.HORIZONTAL, false)
            // Qualified because inside run a bare adapter means the RecyclerView's property.
            this@TuringEditActivity.adapter = ClothAdapter(this@TuringEditActivity, clothList, disposable).apply {
                onClothSelected = { cloth -> retouch(cloth, cloth.key) }
                clouthkey = clothKey
            }
            adapter = this@TuringEditActivity.adapter
        }

        // Attached before the loads so their answers have a view to reach.
        presenter.attachView(editView)
        presenter.loadTuringTemplates(manCode)
        presenter.loadClothes(spec.id)
    }

    override fun initListeners() {
        // Taking the cloth off clears the adapter's preselection and retouches with no cloth;
        // clothKey only becomes null if that retouch succeeds.
        findViewById<ClothView>(R.id.clothSwitch).setOnThrottledClickListener {
            adapter.cancelPreselect()
            retouch(null, null)
        }
        findViewById<TextView>(R.id.next).setOnThrottledClickListener {
            // firstbeauty_template is set in chooseTemplate, and while it is null the preview is
            // not opened.
            if (NewImages.firstbeauty_template == null) {
                Toasts.showShort("请先选择精修模板")
            } else {
                // Forwards this screen's extras, with "cloth key" replaced by the key of the last
                // successful retouch.
                startIntent(Intent(this, TuringPreviewActivity::class.java)
                    .putExtras(intent)
                    .putExtra("cloth key", clothKey))
            }
        }
    }

    private fun chooseTemplate(position: Int) {
        // Both fields are global in NewImages, and beauty_template is the one retouch sends.
        NewImages.beauty_template = templates[position].show_key
        NewImages.firstbeauty_template = NewImages.beauty_template
        // Retouches with the cloth of the last success, so changing template keeps the cloth on.
        retouch(cloth, clothKey)
    }

    /**
     * The retouch with the chosen template and the cloth of [key] ([cloth] when picked here); the photo is
     * suited while it wears one, kept as the compare screen keeps it. A failure puts the earlier cloth back.
     */
    private fun retouch(cloth: Cloth?, key: String?) {
        // Created up front so the success and failure paths share one callback object.
        val callback = TuringMaskEditCallback(this)
        // The beauty values are always BeautifyItems.beautifyKeys, because this screen has no
        // beauty controls.
        presenter.retouch(spec, key, BeautifyItems.beautifyKeys, NewImages.beauty_template, object : CutCallback {
            override fun onImageResult(imageResult: ImageResult) {
                this@TuringEditActivity.cloth = cloth
                clothKey = key
                // Example: taking the cloth off gives key null, so the photo is marked unsuited
                // and the result is kept as the plain one.
                NewImages.setSuited(key != null)
                NewImages.keepRetouch(imageResult, key != null)
                savedPath = BitmapUtil.saveBitmap(imageResult.image!!, FileUtil.getCacheFile(this@TuringEditActivity, "turing_result.png"), Bitmap.CompressFormat.PNG)
                callback.onSave()
            }

            override fun onFailure() = callback.onConfirm()
        })
    }

    /** The person type (man, woman, child) picks the templates offered. */
    fun applyManCode(code: String?) {
        // Stores the code and reloads templates; showTuringTemplates then refreshes the strip.
        manCode = code
        presenter.loadTuringTemplates(code)
    }

    /** The retouched cut-out on the backdrop chosen in the photo editor, or null before any retouch. */
    fun buildPreview(): Bitmap? {
        // Picks the cut-out slot that matches whether a cloth is worn, and returns null when that
        // slot is empty.
        val cut = (if (clothKey != null) NewImages.clothBitmap else NewImages.noClothBitmap) ?: return null
        // The backdrop index comes from the "backdrop id" extra, which defaults to 0; an index out
        // of range gives a null backdrop.
        return NewImages.composeFinalPhoto(null, cut, spec.backdrops.getOrNull(intent.getIntExtra("backdrop id", 0)), true, spec, null, this)
    }

    fun updatePreview(preview: Bitmap?) {
        // A null preview leaves the current image on screen.
        preview?.let { findViewById<ImageView>(R.id.photoView).setImageBitmap(it) }
    }

    fun refreshClothView(changed: Boolean) {
        // Re-marks the worn cloth from clothKey; the preview is rebuilt only when changed is true.
        adapter.clouthkey = clothKey
        adapter.notifyDataSetChanged()
        if (changed) updatePreview(buildPreview())
    }

    override fun onDestroy() {
        // Detaches the view before the activity is torn down.
        presenter.detachView()
        super.onDestroy()
    }
}
