/*
 * A bottom panel that previews a photo spec and lets the user pick paid extras before saving or
 * printing. initView must run first, because it sets the lateinit spec and adapter. initPrice, if
 * it is called before showStorage, supplies the prices shown on the switches and in the action
 * text. showStorage and showPrinting then slide the panel in and wire the switch and action
 * listeners for their mode. The preview switches between a single ImageView (showImage) and a
 * horizontal RecyclerView of backdrops (initImageViews). The host receives results through the
 * onNoSuit, onHide and onPrint callbacks.
 */
package com.elvera.mugshot.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.mugshot.R
import com.elvera.mugshot.base.MvpView
import com.elvera.mugshot.bean.StoragePrice
import com.elvera.mugshot.bean.order.StorageOrder
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.bean.photo.UploadPhotoSpec
import com.elvera.mugshot.common.Analytics
import com.elvera.mugshot.common.AppSettings
import com.elvera.mugshot.common.ColorUtils
import com.elvera.mugshot.common.PriceFormatter
import com.elvera.mugshot.ui.activity.preview.ImageAdapter

class PreviewPopup @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by initView; reading it or adapter earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var spec: PhotoSpec
    private lateinit var adapter: ImageAdapter
    /**
     * Index into spec.backdrops for the single-image preview, so it must be in range when
     * showStorage or showPrinting runs.
     */
    private var position: Int = 0
    /**
     * Called when the cloth switch is tapped while AppSettings.hasSuit() is false; the switch
     * state is then left unchanged.
     */
    var onNoSuit: (() -> Unit)? = null
    var onCommit: ((StorageOrder) -> Unit)? = null
    /**
     * Invoked by hide straight after ColorUtils.slide is called.
     */
    var onHide: (() -> Unit)? = null
    /**
     * Stays null until initPrice; while null, the switches get null prices and updateActionText
     * shows its fixed label.
     */
    private var price: StoragePrice? = null
    /**
     * Receives whether the cloth switch is checked when the print action is tapped.
     */
    var onPrint: ((Boolean) -> Unit)? = null

    init {
        // Inflates into this view, so every later findViewById looks in the inflated children.
        View.inflate(context, R.layout.preview_popup, this)
        findViewById<ImageView>(R.id.hide).setOnClickListener {
            hide(300)
            Analytics.logEvent("096")
        }
    }

    /**
     * Enters list mode by hiding the single image and giving the RecyclerView a horizontal layout
     * manager; showImage clears the manager again, so these two toggle the preview.
     */
    private fun initImageViews() {
        findViewById<ImageView>(R.id.image).visibility = GONE
        findViewById<RecyclerView>(R.id.images).run {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
    }

    private fun updateActionText() {
        // Without a price nothing can be summed, so the label is set and the method returns.
        if (price == null) {
            findViewById<TextView>(R.id.actionText).run { text = "保存电子照"; return }
        }
        if (findViewById<PreviewSwitchView>(R.id.cloth).checked &&
                findViewById<PreviewSwitchView>(R.id.backgrounds).checked) {
            Analytics.logEvent("099")
        }
        // A missing cloth or background price counts as 0. For example, base 10 with cloth checked
        // at 5 and backgrounds unchecked at 3 gives 10 + 5 + 0 = 15.
        val sum = price!!.getBasePrice() +
                (if (findViewById<PreviewSwitchView>(R.id.cloth).checked) price!!.getClothPrice() ?: 0
                else 0) +
                (if (findViewById<PreviewSwitchView>(R.id.backgrounds).checked) price!!.getBackgroundPrice() ?: 0
                else 0)
        val text = "支付" + PriceFormatter.format(sum) + "元保存电子照"
        findViewById<TextView>(R.id.actionText).run { this.text = text }
    }

    /**
     * Leaves multi-background mode on: backgrounds is checked, the single-choice marker is hidden
     * and the list is shown.
     */
    private fun resetSwitches() {
        findViewById<PreviewSwitchView>(R.id.backgrounds).check()
        findViewById<ImageView>(R.id.choice).visibility = GONE
        initImageViews()
    }

    private fun slideIn() {
        ColorUtils.slide(this, 0, 300)
    }

    fun hide(duration: Int) {
        // Slides the panel down by its own height, moving it out of view.
        ColorUtils.slide(this, height, duration)
        onHide?.invoke()
    }

    /**
     * Storage mode. It builds the single and background switches, restores the cloth switch and
     * then prices the action.
     */
    fun showStorage(showStorage: Boolean, token: String?) {
        findViewById<LinearLayout>(R.id.mustChooseRegion).visibility = VISIBLE
        findViewById<TextView>(R.id.printingSize).visibility = GONE
        slideIn()
        findViewById<PreviewSwitchView>(R.id.single).initView(
                price?.getBasePrice(),
                if (spec.hasLayout()) "包含「单张电子照」和「排版照」"
                else "包含「单张电子照」"
        )
        findViewById<PreviewSwitchView>(R.id.single).check()
        // Multi-background is offered only with more than one backdrop and a non-null
        // multiBackground; otherwise it shows the backdrop at position.
        if (spec.backdrops.size > 1 && spec.multiBackground != null) {
            findViewById<PreviewSwitchView>(R.id.backgrounds).initView(
                    price?.getBackgroundPrice(),
                    "多背景保存")
            findViewById<PreviewSwitchView>(R.id.backgrounds).visibility = VISIBLE
            findViewById<PreviewSwitchView>(R.id.backgrounds).setOnClickListener {
                // The tap toggles the mode. If backgrounds is checked, showSingle unchecks it; if
                // not, the adapter selects for token and resetSwitches checks it.
                if (findViewById<PreviewSwitchView>(R.id.backgrounds).checked) {
                    showSingle(token)
                } else {
                    Analytics.logEvent("097")
                    adapter.selectBackground(token)
                    resetSwitches()
                }
                updateActionText()
            }
            // Storage mode always starts in single-image mode with backgrounds unchecked.
            showSingle(token)
        } else {
            findViewById<PreviewSwitchView>(R.id.backgrounds).visibility = INVISIBLE
            findViewById<ImageView>(R.id.choice).visibility = GONE
            val backdrop = spec.backdrops[position]
            showImage(AppSettings.buildImage(backdrop, spec, token))
        }
        findViewById<PreviewSwitchView>(R.id.cloth).initView(price?.getClothPrice(), "个性换正装")
        // The cloth toggle saves its state to AppSettings, reprices the action and rebuilds the
        // preview for the current mode.
        findViewById<PreviewSwitchView>(R.id.cloth).setOnClickListener {
            // without a suit the host decides what to do
            if (!AppSettings.hasSuit()) {
                onNoSuit?.invoke()
                return@setOnClickListener
            }

            if (findViewById<PreviewSwitchView>(R.id.cloth).checked) {
                findViewById<PreviewSwitchView>(R.id.cloth).uncheck()
            } else {
                Analytics.logEvent("098")
                findViewById<PreviewSwitchView>(R.id.cloth).check()
            }
            AppSettings.setClothSelected(findViewById<PreviewSwitchView>(R.id.cloth).checked)
            updateActionText()

            // The list is refreshed through the adapter, and the single image by rebuilding its
            // bitmap.
            if (findViewById<PreviewSwitchView>(R.id.backgrounds).checked) {
                adapter.selectBackground(token)
                initImageViews()
            } else {
                showImage(AppSettings.buildImage(spec.backdrops[position], spec, token))
            }
        }
        // checkCloth below then sets the final checked state from showStorage.
        if (AppSettings.isClothSelected()) {
            findViewById<PreviewSwitchView>(R.id.cloth).check()
        } else {
            findViewById<PreviewSwitchView>(R.id.cloth).uncheck()
        }
        checkCloth(showStorage)
        updateActionText()
        // Logs one of four events, one for each combination of the cloth and backgrounds switches.
        findViewById<TextView>(R.id.actionText).setOnClickListener {
            if (findViewById<PreviewSwitchView>(R.id.cloth).checked &&
                    findViewById<PreviewSwitchView>(R.id.backgrounds).checked) {
                Analytics.logEvent("110")
            } else if (findViewById<PreviewSwitchView>(R.id.cloth).checked) {
                Analytics.logEvent("111")
            } else if (findViewById<PreviewSwitchView>(R.id.backgrounds).checked) {
                Analytics.logEvent("112")
            } else {
                Analytics.logEvent("113")
            }
            if (spec.multiBackground == null) {
                UploadPhotoSpec(
                        spec.width, spec.height,
                        spec.maxWidth, spec.maxHeight,
                        spec.minSize)
            }
        }
    }

    /**
     * Print mode. The storage choices and the backgrounds switch are hidden, the print size is
     * shown and the action calls onPrint.
     */
    fun showPrinting(showStorage: Boolean, token: String?) {
        findViewById<LinearLayout>(R.id.mustChooseRegion).visibility = GONE
        findViewById<PreviewSwitchView>(R.id.backgrounds).visibility = INVISIBLE
        findViewById<ImageView>(R.id.choice).visibility = GONE
        findViewById<TextView>(R.id.printingSize).visibility = VISIBLE
        findViewById<TextView>(R.id.printingSize).text = "冲印规格：" + spec.printSize
        slideIn()
        findViewById<TextView>(R.id.actionText).text = "提交冲印"
        findViewById<PreviewSwitchView>(R.id.cloth).initView(price?.getClothPrice(), "个性换正装")
        findViewById<PreviewSwitchView>(R.id.cloth).setOnClickListener {
            Analytics.logEvent("100")
            // without a suit the host decides what to do
            if (!AppSettings.hasSuit()) {
                onNoSuit?.invoke()
                return@setOnClickListener
            }
            if (findViewById<PreviewSwitchView>(R.id.cloth).checked) {
                findViewById<PreviewSwitchView>(R.id.cloth).uncheck()
            } else {
                findViewById<PreviewSwitchView>(R.id.cloth).check()
            }
            AppSettings.setClothSelected(findViewById<PreviewSwitchView>(R.id.cloth).checked)
            val backdrop = spec.backdrops[position]
            AppSettings.buildImage(backdrop, spec, token)
            // The shown preview is built from spec alone, without token or backdrop.
            val str = AppSettings.buildImage(spec)
            showImage(str)
        }
        // Passes the current cloth state to the host.
        findViewById<TextView>(R.id.actionText).setOnClickListener {
            Analytics.logEvent("101")
            onPrint?.invoke(findViewById<PreviewSwitchView>(R.id.cloth).checked)
        }
        checkCloth(showStorage)
        val str = AppSettings.buildImage(spec)
        showImage(str)
    }

    /**
     * Sets the cloth switch from the flag; true checks it, false unchecks it.
     */
    private fun checkCloth(showStorage: Boolean) {
        if (showStorage) {
            findViewById<PreviewSwitchView>(R.id.cloth).check()
        } else {
            findViewById<PreviewSwitchView>(R.id.cloth).uncheck()
        }
    }

    /**
     * Shows the single image and removes the RecyclerView's layout manager so the list no longer
     * lays out items.
     */
    private fun showImage(str: Bitmap) {
        findViewById<ImageView>(R.id.image).visibility = VISIBLE
        findViewById<ImageView>(R.id.image).setImageBitmap(str)
        findViewById<RecyclerView>(R.id.images).run { layoutManager = null }
    }

    /**
     * Must run before showStorage or showPrinting. The adapter gets all backdrops of spec and is
     * attached to the list.
     */
    fun initView(spec: PhotoSpec, position: Int, view: MvpView) {
        this.spec = spec
        this.position = position
        findViewById<TextView>(R.id.title).text = spec.title
        adapter = ImageAdapter(context, spec.backdrops, spec, view)
        findViewById<RecyclerView>(R.id.images).adapter = adapter
    }

    /**
     * Moves to single-image mode by unchecking backgrounds, showing the choice marker and
     * rendering the backdrop at position.
     */
    private fun showSingle(token: String?) {
        findViewById<PreviewSwitchView>(R.id.backgrounds).uncheck()
        findViewById<ImageView>(R.id.choice).visibility = VISIBLE
        val backdrop = spec.backdrops[position]
        showImage(AppSettings.buildImage(backdrop, spec, token))
    }

    /**
     * Only stores the price and does not refresh the view, so it must be called before showStorage
     * for the prices to appear.
     */
    fun initPrice(price: StoragePrice) {
        this.price = price
    }
}
