/*
 * Shows a preview of a processed photo for one PhotoSpec, lets the user turn on extra options,
 * prices them, and submits the result as an order. onCreate reads the spec and intent extras. It
 * runs init to decide which option rows are visible, renders the preview through showImages, and
 * creates a PreviewPresenter. The presenter later answers through onStoragePriceGet or
 * onStoragePriceGetError and through postOrderSuccess or postOrderFailed. The flags basechecked,
 * highchecked and clouthchecked are shared state: the click and switch handlers set them,
 * showStoragePrice sums prices from them, and the pay handler turns them into a StorageOrder or
 * StorageOrder1. When type is not 1, payment goes to OrderPayer.pay instead. The text from the
 * input dialog is drawn into previews and sent as the order code.
 */
package com.elvera.mugshot.ui.activity.preview

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.textfield.TextInputLayout
import com.elvera.mugshot.R
import com.elvera.mugshot.bean.StoragePrice
import com.elvera.mugshot.bean.TeamRequest
import com.elvera.mugshot.bean.optional_infos
import com.elvera.mugshot.bean.order.Order
import com.elvera.mugshot.bean.order.StorageOrder
import com.elvera.mugshot.bean.order.StorageOrder1
import com.elvera.mugshot.bean.photo.Backdrop
import com.elvera.mugshot.bean.photo.Backdrop1
import com.elvera.mugshot.bean.photo.PhotoSpec
import com.elvera.mugshot.bean.photo.UploadPhotoSpec
import com.elvera.mugshot.config.AppChannel
import com.elvera.mugshot.http.RxSchedulers
import com.elvera.mugshot.ui.BaseActivity
import com.elvera.mugshot.ui.activity.edit.EditDefaults
import com.elvera.mugshot.ui.activity.edit.PictureEditActivity
import com.elvera.mugshot.ui.activity.order.OrderDetailActivity
import com.elvera.mugshot.ui.activity.pay.PayCallbacks
import com.elvera.mugshot.ui.activity.spec.SpecDetailActivity
import com.elvera.mugshot.ui.activity.webinfo.OrderPayer
import com.elvera.mugshot.ui.dialog.InputDialog
import com.elvera.mugshot.ui.dialog.MessageDialog
import com.elvera.mugshot.ui.dialog.MoreColorDialog
import com.elvera.mugshot.utils.Analytics
import com.elvera.mugshot.utils.AppSettings
import com.elvera.mugshot.utils.BitmapCache
import com.elvera.mugshot.utils.BitmapScaler
import com.elvera.mugshot.utils.PriceFormatter
import com.elvera.mugshot.utils.input.IdCardFormatter
import kotlinx.android.synthetic.main.activity_save_photo.*
import java.util.HashMap
import java.util.concurrent.Callable

/**
 * Implements PreviewMvpView so the presenter can report prices and order results here, and
 * InputDialog.InputDialogListener so confirmed input arrives in onConfirmed and bad input in
 * onInputError.
 */
class SavePhotoActivity : BaseActivity(), PreviewMvpView, InputDialog.InputDialogListener {

    /**
     * Index taken from the "backdrop id" extra, used with baseColor to pick one entry. For
     * example, baseColor 0 and position 2 select spec.baseColors[2]; any other non -1 baseColor
     * with position 2 selects spec.gradients[2].
     */
    private var position: Int = 0
    /**
     * Copied from the intent and passed on whenever SpecDetailActivity or PictureEditActivity is
     * launched; the value 1 also makes init hide the base color row.
     */
    private var custom: Int = 0
    /**
     * These three flags are changed only by the check helpers at the bottom of the class and by
     * the setup in onCreate; the price, the preview and the order all read them.
     */
    var basechecked = false
    var clouthchecked = false
    var highchecked = false
    private lateinit var spec: PhotoSpec
    /**
     * Filled from the "create_group" extra; its optionals are only read when a TeamRequest is
     * built for a baseColor 0 order.
     */
    private var optional_infos: optional_infos? = null
    /**
     * Stays null until onStoragePriceGet runs. showStoragePrice returns early while it is null, so
     * the pay button label is not updated before a price arrives.
     */
    private var storagePrice: StoragePrice? = null
    private var inputDialog: InputDialog? = null
    private var presenter: PreviewPresenter? = null
    /**
     * Read from the "teamid" extra with default 0; a value other than 0 makes the baseColor 0
     * order carry a TeamRequest.
     */
    private var teamid: Int? = 0
    /**
     * Read from the "basecolor" extra with default -1. -1 makes showImages show the cached bitmap,
     * 0 selects from spec.baseColors, and any other value selects from spec.gradients.
     */
    private var baseColor: Int = 0
    /**
     * Defaults to 1. Type 1 is the flow priced here and posted through the presenter; type 2 hides
     * the single preview and price rows; every type other than 1 pays through OrderPayer.
     */
    private var type: Int = 0
    /**
     * Last text confirmed in the input dialog, null until the first confirm; it is drawn into
     * rendered backdrops and sent as the order code.
     */
    private var text: String? = null
    private var moreColorDialog: MoreColorDialog? = null
    /**
     * Read once when the activity object is created; it sets the outfit switch's starting state
     * and is written back to AppSettings when an order fails.
     */
    private val isSuitedInEdit = AppSettings.isFromEdit

    override fun getContentViewId(): Int {
        return R.layout.activity_save_photo
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing SpecDetailActivity in the task and
     * drops the activities above it; finish then removes this screen as well. The spec and custom
     * travel back as extras.
     */
    private fun backToSpecDetail() {

        val intent = Intent(this@SavePhotoActivity, SpecDetailActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra("SPEC", spec)
              .putExtra("custom", custom)
        launchActivity(intent)
        finish()
    }

    /**
     * Must run before showImages and any click handler, because spec is lateinit and reading it
     * earlier throws UninitializedPropertyAccessException. Reads the remaining extras and sets row
     * visibility.
     */
    private fun init() {
        spec = obtainSpec()
        if (spec.isAddable) {
            val addText = findViewById<TextView>(R.id.addText)
            addText.visibility = View.VISIBLE
        }
        custom = intent.getIntExtra("custom", 0)
        position = intent.getIntExtra("backdrop id", 0)
        type = intent.getIntExtra("type", 1)
        baseColor = intent.getIntExtra("basecolor", -1)


        val titlename = findViewById<TextView>(R.id.titlename)
        titlename.text = spec.title

        val printingSize = findViewById<TextView>(R.id.printingSize)
        printingSize.text = spec.widthText + " | " + spec.heightText



        // Type 1 shows the backdrop block, single preview and price rows; type 2 hides them; any
        // other type leaves the layout defaults.
        if (type == 1) {
            val conMoreback = findViewById<ConstraintLayout>(R.id.conMoreback)
            conMoreback.visibility = View.VISIBLE
            val singlePreview = findViewById<ImageView>(R.id.singlePreview)
            singlePreview.visibility = View.VISIBLE
            val txt2 = findViewById<TextView>(R.id.txt2)
            txt2.visibility = View.VISIBLE
            val printingPrice = findViewById<TextView>(R.id.printingPrice)
            printingPrice.visibility = View.VISIBLE
            val activityTitle = findViewById<TextView>(R.id.activityTitle)
            activityTitle.text = "保存电子照"
        } else if (type == 2) {
            val conMoreback = findViewById<ConstraintLayout>(R.id.conMoreback)
            conMoreback.visibility = View.GONE
            val singlePreview = findViewById<ImageView>(R.id.singlePreview)
            singlePreview.visibility = View.GONE
            val txt2 = findViewById<TextView>(R.id.txt2)
            txt2.visibility = View.GONE
            val printingPrice = findViewById<TextView>(R.id.printingPrice)
            printingPrice.visibility = View.GONE
            val activityTitle = findViewById<TextView>(R.id.activityTitle)
            activityTitle.text = "冲印证件照"
        }


        // A null onlyOnline is treated like false, so conLin is hidden only when onlyOnline is
        // explicitly true.
        if (spec.onlyOnline != null) {
            if (spec.onlyOnline!!) {
                val conLin = findViewById<ConstraintLayout>(R.id.conLin)
                conLin.visibility = View.GONE
            } else {
                val conLin = findViewById<ConstraintLayout>(R.id.conLin)
                conLin.visibility = View.VISIBLE
            }
        } else {
            val conLin = findViewById<ConstraintLayout>(R.id.conLin)
            conLin.visibility = View.VISIBLE
        }



        // A color row appears only when there is more than one choice. For example, three base
        // colors show the row with the count 3 in its label; one color or a null list hides it.
        if (spec.baseColors != null) {
            if (spec.baseColors.size > 1) {
                val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
                linBaseColor.visibility = View.VISIBLE
                val txtBaseType = findViewById<TextView>(R.id.txtBaseType)
                txtBaseType.text = spec.baseColors.size.toString() + "种基础色"
            } else {
                val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
                linBaseColor.visibility = View.GONE
            }
        } else {
            val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
            linBaseColor.visibility = View.GONE
        }

        if (spec.gradients != null) {
            if (spec.gradients!!.size > 1) {
                val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
                linGredientColor.visibility = View.VISIBLE
                val txtHighType = findViewById<TextView>(R.id.txtHighType)
                txtHighType.text = spec.gradients!!.size.toString() + "种高级色"
            } else {
                val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
                linGredientColor.visibility = View.GONE
            }
        } else {
            val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
            linGredientColor.visibility = View.GONE
        }


        // Runs after the count checks so that custom 1 hides the base row even when there are
        // several base colors.
        if (custom == 1) {
            val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
            linBaseColor.visibility = View.GONE
        }
        // Reads the visibility just set above, so it must stay after both row decisions; with
        // neither row visible, the whole backdrop container is hidden.
        val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
        val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
        if (linGredientColor.visibility != View.VISIBLE && linBaseColor.visibility != View.VISIBLE) {
            val conMoreback = findViewById<ConstraintLayout>(R.id.conMoreback)
            conMoreback.visibility = View.GONE
        }

    }

    /**
     * Everything after super.onCreate runs only when isStateValid passes; otherwise no views are
     * filled and no listeners are attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        initStatusBar()
        super.onCreate(savedInstanceState)

        if (isStateValid()) {

            // Read here but used only later, inside the pay handler.
            optional_infos = intent.getParcelableExtra("create_group")
            teamid = intent.getIntExtra("teamid", 0)

            init()
            // Called after init because it reads spec, baseColor, position and type, which init
            // sets.
            showImages(isSuitedInEdit)

            // Attaches this view, then loads backdrops for spec.customId; the presenter is kept in
            // a field for the later order and input calls and for detach in onDestroy.
            val presenter = PreviewPresenter()
            presenter.attachView(this)
            presenter.loadBackdrops(spec.customId)
            this.presenter = presenter

            // A map stored in AppSettings wins over the "beauty map" extra. If both are absent,
            // beautyMap is null and each postOrder call falls back to EditDefaults.defaultMap().
            // OrderPayer.pay receives the raw extra, not this choice.
            val beautyMapExtra = intent.getSerializableExtra("beauty map") as HashMap<*, *>?

            val beautyMap = if (AppSettings.hasBeautifyMap())
                AppSettings.getBeautifyMap()
            else
                beautyMapExtra


            addText.setOnClickListener { showInputDialog() }
            back.setOnClickListener {
                Analytics.trackEvent("067")
                super.onBackPressed()
            }

            // Type 1 records analytics events, builds an order from the ticked options, and posts
            // it through the presenter; any other type goes straight to OrderPayer.pay.
            pay.setOnClickListener {
                if (type == 1) {

                    // These event calls only report which mix of outfit and color options was
                    // chosen; they do not change the order that follows.
                    if (!clouthchecked) {
                        Analytics.trackEvent("124")


                        if (basechecked) {
                            Analytics.trackEvent("125")
                            Analytics.trackEvent("112")
                        }

                        if (highchecked) {
                            Analytics.trackEvent("126")
                            Analytics.trackEvent("112")
                        }

                        if (spec.onlyOnline != null) {
                            if (spec.onlyOnline!! && highchecked) {
                                Analytics.trackEvent("127")
                            }
                        }

                        if (!basechecked && !highchecked) {
                            Analytics.trackEvent("113")
                        }

                    } else if (clouthchecked) {
                        Analytics.trackEvent("111")
                        if (basechecked || highchecked) {
                            Analytics.trackEvent("110")
                            Analytics.trackEvent("112")
                        }

                        if (basechecked) {
                            Analytics.trackEvent("125")
                        }

                        if (highchecked) {
                            Analytics.trackEvent("126")
                        }

                    }





                    // Specs without a custom id upload their own dimensions
                    val needsUploadSpec = spec.customId == null
                    val uploadPhotoSpec = if (needsUploadSpec) UploadPhotoSpec(spec.width, spec.height, spec.dpi, spec.ratioType, spec.specId) else null

                    // When base colors are ticked, every base color becomes a Backdrop1 built from
                    // its begin and end colors.
                    val list = mutableListOf<Backdrop1>()
                    if (basechecked) {
                        for (item in spec.baseColors) {
                            list.add(Backdrop1(item.beginColor, item.endColor))
                        }
                    }

                    // For onlyOnline specs, base backdrops are always empty, and the selected
                    // gradient is the backdrop. The whole gradient list is sent as beautyApplied
                    // only when high colors are ticked. The return skips the baseColor branches
                    // below.
                    if (spec.onlyOnline != null && spec.onlyOnline!!) {
                        val spectId = spec.customId
                        val backs = emptyList<Backdrop1>()
                        val beautyApplied = if (highchecked) {
                            if (spec.gradients != null) spec.gradients!! else emptyList()
                        } else {
                            listOf(spec.gradients!![position])
                        }
                        val backdroplist = listOf<Backdrop>(spec.gradients!![position])
                        val code = text
                        val channel = AppChannel.getChannel()
                        val isDefault = clouthchecked
                        val order = StorageOrder1(spectId, uploadPhotoSpec, backs, beautyApplied, code, channel, null, null, null, isDefault, backdroplist)
                        // The "cloth key" extra is sent only when AppSettings.isFromEdit is true
                        // at the moment of the click.
                        presenter?.postOrder(spec, if (AppSettings.isFromEdit) intent.getStringExtra("cloth key") else null, beautyMap
                                ?: EditDefaults.defaultMap(), order)
                        return@setOnClickListener
                    }
                    // For a base color preview, backs holds all base colors when ticked, otherwise
                    // only the selected one. For example, three colors, position 1 and nothing
                    // ticked give [baseColors[1]]. beautyApplied is the full gradient list only
                    // when high colors are ticked and the list is not empty.
                    if (baseColor == 0) {
                        val spectId = spec.customId
                        val backs = if (basechecked) list else listOf(Backdrop1(spec.baseColors[position].beginColor, spec.baseColors[position].endColor))

                        val beautyApplied = if (highchecked) {
                            if (spec.gradients != null) {
                                if (spec.gradients!!.size > 0) {
                                    spec.gradients!!
                                } else {
                                    emptyList()
                                }
                            } else {
                                emptyList()
                            }
                        } else {
                            emptyList()
                        }

                        val backdrop = Backdrop1(spec.baseColors[position].beginColor, spec.baseColors[position].endColor)
                        val backdroplist = listOf<Backdrop1>(backdrop)
                        val code = text
                        val channel = AppChannel.getChannel()
                        val isDefault = clouthchecked

                        // Stays null when teamid is 0, so the order then carries no team data.
                        var teamRequest: TeamRequest? = null

                        if ((null == teamid) || (0 != teamid)) {
                            teamRequest = TeamRequest(teamid!!, optional_infos!!.optionals!!)
                        }

                        // Only this StorageOrder path carries a TeamRequest; the StorageOrder1
                        // paths have no team parameter.
                        val order = StorageOrder(spectId, uploadPhotoSpec, backs, beautyApplied, code, channel, null, null, null, isDefault, backdroplist, teamRequest)
                        presenter?.postOrder(spec, if (AppSettings.isFromEdit) intent.getStringExtra("cloth key") else null, beautyMap
                                ?: EditDefaults.defaultMap(), order)
                    } else {
                        // For a gradient preview, backs is the base list if ticked, or else empty.
                        // beautyApplied is every gradient when ticked, or else only the selected
                        // one, and backdroplist is the selected gradient.
                        val spectId = spec.customId
                        val backs = if (basechecked) list else emptyList<Backdrop1>()
                        val beautyApplied = if (highchecked) {
                            if (spec.gradients != null) spec.gradients!! else emptyList()
                        } else {
                            if (spec.gradients != null) listOf(spec.gradients!![position]) else emptyList()
                        }
                        val backdroplist = listOf<Backdrop>(spec.gradients!![position])
                        val code = text
                        val channel = AppChannel.getChannel()
                        val isDefault = clouthchecked


                        val order = StorageOrder1(spectId, uploadPhotoSpec, backs, beautyApplied, code, channel, null, null, null, isDefault, backdroplist)
                        presenter?.postOrder(spec, if (AppSettings.isFromEdit) intent.getStringExtra("cloth key") else null, beautyMap
                                ?: EditDefaults.defaultMap(), order)

                    }
                } else {
                    // Outside type 1, the spec, position, text, baseColor and cloth key are handed
                    // to OrderPayer.pay after one analytics event that depends on the outfit
                    // switch.
                    if (clouthchecked) {
                        Analytics.trackEvent("101")
                    } else {
                        Analytics.trackEvent("129")
                    }
                    OrderPayer.pay(spec, position, text, this@SavePhotoActivity, getPayExtra(), AppSettings.isFromEdit, beautyMapExtra, intent.getStringExtra("cloth key"), baseColor)
                }

            }
            // The starting state is set before the listener is attached, so this assignment does
            // not run the listener, and clouthchecked is synced with it by hand.
            switchClouth.isChecked = isSuitedInEdit
            clouthchecked = isSuitedInEdit
            switchClouth.setOnCheckedChangeListener({ _, isChecked ->
                if (!AppSettings.isOnlyOnline) {
                    switchClouth.isChecked = isSuitedInEdit
                    val tips_dialog = MessageDialog.Builder(getActivityContext())
                    tips_dialog.setTitle("您还未选择正装模板哦")
                            .setMessage("您未选择正装模版，快去为自己换一套精致的正装吧~")
                            .setPositiveButton("去换装") {
                                if (type == 1) {
                                    Analytics.trackEvent("072")
                                } else {
                                    Analytics.trackEvent("128")
                                }
                                val intent1 = Intent(this@SavePhotoActivity, PictureEditActivity::class.java)
                                intent1.putExtra("select cloth", true)
                                        .putExtra("custom", custom)
                                launchActivity(intent1)
                                hideBottomBar()
                            }
                            .setNegativeButton(null) {}
                            .build().show()
                    return@setOnCheckedChangeListener
                }

                // Otherwise the flag follows the switch, is saved to AppSettings, and the price
                // and preview are refreshed with the new outfit state.
                if (isChecked) clouthCheck() else clouthunCheck()
                AppSettings.setBeautified(clouthchecked)
                showStoragePrice()
                showImages(clouthchecked)
            })

            // Starts both color options unticked so that the flags and the icons agree before any
            // click.
            imgBaseunCheck()
            imgHighunCheck()
            // Each tap flips the flag and the icon together, then recomputes the pay label.
            imgBaseCheck.setOnClickListener {
                if (basechecked) {
                    imgBaseunCheck()
                } else {
                    imgBaseCheck()
                }
                showStoragePrice()
            }

            imgHighCheck.setOnClickListener {
                if (highchecked) {
                    imgHighunCheck()
                } else {
                    imgHighCheck()
                }
                showStoragePrice()
            }



            // Both links open the same MoreColorDialog; false shows base colors and true shows
            // gradients.
            txtLookBase.setOnClickListener {
                Analytics.trackEvent("130")
                showMoreBaseColorDialog(false)
            }
            txtLookHigh.setOnClickListener {
                Analytics.trackEvent("131")
                showMoreBaseColorDialog(true)
            }
        }
    }

    /**
     * Detaches the presenter once the activity is destroyed, so it no longer holds this view.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detach()
    }

    /**
     * Returns when no dialog exists, or when it is neither added nor visible; otherwise dismisses
     * it.
     */
    override fun onPause() {
        super.onPause()
        if (moreColorDialog == null || !moreColorDialog!!.isAdded && !moreColorDialog!!.isVisible) {
            return
        }
        moreColorDialog!!.dismiss()
    }

    /**
     * Puts fixed labels in place when pricing fails. The struck-through totals are unit times
     * count: with three base colors the base total is 288 × 3 = 864 before formatting.
     * storagePrice stays null, so the pay label keeps its text.
     */
    override fun onStoragePriceGetError() {
        txtBaseRePrice.paintFlags = txtBaseRePrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        txtHighRePirce.paintFlags = txtHighRePirce.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        txtBasePrice.text = "¥1.90"
        txtHighPrice.text = "¥4.90"
        txtCloythPrice.text = "¥8.90"
        txtBaseRePrice.text = "¥" + PriceFormatter.format(spec.baseColors.size * 288L)

        // The struck-through gradient total uses a unit of 990 for onlyOnline specs and 288
        // otherwise; for example, four gradients give 3960 or 1152.
        if (spec.onlyOnline != null && spec.onlyOnline!!) {
            txtHighRePirce.text = "¥" + PriceFormatter.format(spec.gradients!!.size * 990L)
        } else {
            txtHighRePirce.text = "¥" + PriceFormatter.format(288L * spec.gradients!!.size)
        }


        // The printing price label also depends on onlyOnline, and the early return keeps the
        // second value from overwriting the first.
        if (spec.onlyOnline != null && spec.onlyOnline!!) {
            printingPrice.text = "¥9.90"
            return
        }
        printingPrice.text = "¥2.88"

    }

    /**
     * With baseColor -1, the cached bitmap is shown right away. Otherwise the selected backdrop is
     * rendered inside a Callable and the views are updated in the success callback. issuit is
     * saved as the beautified flag right before that render.
     */
    private fun showImages(issuit: Boolean) {
        if (baseColor == -1) {


            singlePreview.setImageBitmap(AppSettings.getCachedBitmap())
            singlePreview.setBackgroundResource(R.drawable.bg_gray)
            // Paper previews are rendered from the cached bitmap. Only type 1 also shows txtGive
            // and sinimage, and it sets the single preview to wrap its width.
            if (spec.isPaperPreview) {
                paperPreview.setImageBitmap(AppSettings.renderPreview(spec, AppSettings.getCachedBitmap()!!))
                paperPreview.setBackgroundResource(R.drawable.bg_gray)
                if (type == 1) {
                    txtGive.visibility = View.VISIBLE
                    sinimage.visibility = View.VISIBLE
                    val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                    singlePreview.layoutParams = params
                } else {
                    txtGive.visibility = View.GONE
                    sinimage.visibility = View.GONE
                }
                paimage.visibility = View.VISIBLE
                paperPreview.visibility = View.VISIBLE
            } else if (spec.onlyOnline != null && spec.onlyOnline!!) {
                paperPreview.setBackgroundResource(R.drawable.bg_gray)
                paperPreview.setImageBitmap(AppSettings.renderPreview(spec, AppSettings.getCachedBitmap()!!))
                paperPreview.visibility = View.VISIBLE
                paimage.visibility = View.VISIBLE
                txtGive.visibility = View.VISIBLE

            } else {
                paperPreview.visibility = View.GONE
                txtGive.visibility = View.GONE
                paimage.visibility = View.GONE
            }
        } else {
            // The subscription is added to compositeDisposable, so it is tracked together with the
            // activity's other subscriptions.
            compositeDisposable().add(
                    f.a.b0.fromCallable(Callable<Bitmap> {

                        AppSettings.setBeautified(issuit)
                        // The same baseColor rule as the pay handler: 0 picks from baseColors, and
                        // anything else from gradients, at index position.
                        val list = if (baseColor == 0) spec.baseColors else spec.gradients!!
                        AppSettings.renderBackdrop(list[position], spec, text)
                    })
                            .compose(RxSchedulers.applyIoSchedulers())
                            .subscribe({ bitmap ->
                                singlePreview.setImageBitmap(bitmap)
                                singlePreview.setBackgroundResource(R.drawable.bg_gray)
                                if (spec.isPaperPreview) {
                                    paperPreview.setBackgroundResource(R.drawable.bg_gray)
                                    paperPreview.setImageBitmap(AppSettings.renderPaperPreview(spec))
                                    paperPreview.visibility = View.VISIBLE
                                    paimage.visibility = View.VISIBLE
                                    if (type == 1) {
                                        txtGive.visibility = View.VISIBLE
                                        sinimage.visibility = View.VISIBLE
                                        val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                                        singlePreview.layoutParams = params
                                    } else {
                                        txtGive.visibility = View.GONE
                                        sinimage.visibility = View.GONE
                                    }
                                } else if (spec.onlyOnline != null && spec.onlyOnline!!) {
                                    paperPreview.setBackgroundResource(R.drawable.bg_gray)
                                    // Takes the selected backdrop's id, looks up its bitmap in
                                    // BitmapCache, scales it to 500 by 500, and renders it with
                                    // the spec and current text.
                                    paperPreview.setImageBitmap(AppSettings.renderBackdropPreview(
                                            BitmapScaler.scale(500, 500, BitmapCache.getBitmaps()
                                                    [if (baseColor == 0) spec.baseColors[position].id else spec.gradients!![position].id]!!),
                                            if (baseColor == 0) spec.baseColors[position] else spec.gradients!![position], 500,
                                            500, spec, text))
                                    txtGive.visibility = View.VISIBLE
                                    paperPreview.visibility = View.VISIBLE
                                    paimage.visibility = View.VISIBLE

                                } else {
                                    paperPreview.visibility = View.GONE
                                    txtGive.visibility = View.GONE
                                    paimage.visibility = View.GONE
                                }
                            }, {
                                it.printStackTrace()
                                showErrorMessage("预览生成失败", RxSchedulers.errorMessage(it))
                            }))


        }
    }

    /**
     * A null text is passed as an empty string; the dialog is kept in a field so onPause can
     * dismiss it.
     */
    private fun showMoreBaseColorDialog(ishigher: Boolean) {
        moreColorDialog = MoreColorDialog.newInstance(spec, false, ishigher, true, text
                ?: "")
        moreColorDialog!!.show(supportFragmentManager, "moreDialog")
    }

    /**
     * A paid order opens OrderDetailActivity with both dialog flags set; an unpaid one starts
     * payment for its order id.
     */
    override fun postOrderSuccess(result: Order) {

        if (result.isPaid) {
            val intent = Intent(this@SavePhotoActivity, OrderDetailActivity::class.java)
            intent.putExtra("order_id", result.orderId)
                    .putExtra("show dialog", true)
                    .putExtra("show dialog save", true)
            launchActivity(intent)
        } else {
            PayCallbacks.startPay(this, 1, result.orderId)
        }

    }

    /**
     * Input equal to the current text is ignored. New text is stored, sent to the presenter, and
     * redrawn with the current outfit state.
     */
    override fun onConfirmed(inputString: String) {
        if (text != null && text.equals(inputString)) return

        text = inputString
        presenter?.updateInput(inputString)
        showImages(clouthchecked)
    }

    /**
     * A PostOrderException leads to the dialog whose only button goes back to the spec screen. Any
     * other error restores the beautified flag from isSuitedInEdit and shows the error message.
     */
    override fun postOrderFailed(e: Throwable) {
        hideLoading()
        if (e is PostOrderException) {
            showCannotSaveDialog()
        } else {
            AppSettings.setBeautified(isSuitedInEdit)
            showErrorMessage(getString(R.string.post_order_error_title), RxSchedulers.errorMessage(e))
        }
    }

    /**
     * Shows the error string on the field that was passed in.
     */
    override fun onInputError(inputLayout: TextInputLayout) {
        inputLayout.error = getString(R.string.tips_input_error_idCardNum)
    }

    /**
     * The dialog cannot be cancelled, so its positive button, which calls backToSpecDetail, is the
     * way to close it.
     */
    private fun showCannotSaveDialog() {
        hideLoading()
        AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.cannot_save_title)
                .setMessage(R.string.cannot_save_tips)
                .setPositiveButton(R.string.remake) { _, _ -> backToSpecDetail() }
                .create().show()
    }

    /**
     * Reuses one InputDialog across calls. The listener and texts are set again each time, and the
     * dialog is shown before its texts, input type and length limit are applied. The formatter is
     * built for the same spec.maxLength.
     */
    private fun showInputDialog() {
        val dialog = inputDialog ?: InputDialog(this).setCancelOutside(true)
        dialog.setListener(this)
        inputDialog = dialog

        dialog?.let {
            it.show()
            it.setTexts(getString(R.string.tips_input_idCardNum),
                    getString(android.R.string.cancel),
                    getString(android.R.string.ok))
            it.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
            it.setSingleLine(false)
            it.setMaxLength(spec.maxLength)
            val formatter = IdCardFormatter()
            it.setFormatter(formatter.create(spec.maxLength))
        }
    }

    /**
     * Stores the price, then fills the labels; a missing part shows a bare currency sign. The
     * struck-through totals are unit times count: basePrice 288 with three base colors gives 864,
     * and a null or empty list gives 0. showStoragePrice then updates the pay label.
     */
    override fun onStoragePriceGet(price: StoragePrice) {
        storagePrice = price
        printingPrice.text = ("¥" + PriceFormatter.format(price.basePrice.toLong()))
        txtBasePrice.text = if (price.baseColorPrice == null) {
            "¥"
        } else {
            "¥" + PriceFormatter.format(price.baseColorPrice!!.toLong())
        }
        txtHighPrice.text = if (price.highPrice == null) {
            "¥"
        } else {
            "¥" + PriceFormatter.format(price.highPrice!!.toLong())
        }
        txtCloythPrice.text = if (price.clothPrice == null) {
            "¥"
        } else {
            "¥" + PriceFormatter.format(price.clothPrice!!.toLong())
        }
        txtBaseRePrice.paintFlags = txtBaseRePrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        txtHighRePirce.paintFlags = txtHighRePirce.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        txtHighRePirce.text = if (price.highOriginalPrice == null) {
            "¥"
        } else {
            "¥" + PriceFormatter.format((price.highOriginalPrice!!.toLong() * (if (spec.gradients != null && spec.gradients!!.size > 0) spec.gradients!!.size else 0)))
        }
        txtBaseRePrice.text = "¥" + PriceFormatter.format((price.basePrice.toLong() * (if (spec.baseColors != null && spec.baseColors!!.size > 0) spec.baseColors!!.size else 0)))
        showStoragePrice()
    }

    /**
     * Does nothing until a price has arrived. Outside type 1, the label is fixed.
     */
    private fun showStoragePrice() {
        if (storagePrice == null) return
        // Reports one analytics event when the outfit and at least one color option are on
        // together.
        if (clouthchecked && (basechecked || highchecked)) {
            Analytics.trackEvent("099")
        }

        val price: StoragePrice = storagePrice!!
        // Sums basePrice with each enabled part; a null part counts as 0, and color parts count
        // only while their row is visible. For example, basePrice 0 plus clothPrice 500, with base
        // ticked but its row hidden, gives 500.
        if (type == 1) {
            val total = price.basePrice +
                    (if (clouthchecked) (price.clothPrice ?: 0) else 0) +
                    (if (basechecked && linBaseColor.visibility == View.VISIBLE) (price.baseColorPrice ?: 0) else 0) +
                    (if (highchecked && linGredientColor.visibility == View.VISIBLE) (price.highPrice ?: 0) else 0)

            // A total of 0 drops the amount from the label.
            if (total == 0) {
                pay.text = "保存电子照"
            } else {
                pay.text = "支付¥" + PriceFormatter.format(total.toLong()) + "保存电子照"
            }
        } else {
            pay.text = "提交冲印"
        }


    }

    /**
     * Only sets the flag; the switch view and the price are left to the caller, which refreshes
     * both.
     */
    fun clouthCheck() {
        clouthchecked = true
    }

    fun clouthunCheck() {
        clouthchecked = false

    }

    /**
     * Ticking shows the blue background with the white check icon; unticking restores the white
     * background and clears the image.
     */
    fun imgBaseCheck() {
        basechecked = true
        imgBaseCheck.setBackgroundResource(R.drawable.bg_blue_radius_24)
        imgBaseCheck.setImageResource(R.drawable.icon_white_ok)
    }

    fun imgBaseunCheck() {
        basechecked = false
        imgBaseCheck.setBackgroundResource(R.drawable.bg_white_radius_24)
        imgBaseCheck.setImageBitmap(null)
    }

    /**
     * Same pairing of flag and icon as the base color helpers, applied to imgHighCheck.
     */
    fun imgHighCheck() {
        highchecked = true
        imgHighCheck.setBackgroundResource(R.drawable.bg_blue_radius_24)
        imgHighCheck.setImageResource(R.drawable.icon_white_ok)
    }

    fun imgHighunCheck() {
        highchecked = false
        imgHighCheck.setBackgroundResource(R.drawable.bg_white_radius_24)
        imgHighCheck.setImageBitmap(null)
    }
}
