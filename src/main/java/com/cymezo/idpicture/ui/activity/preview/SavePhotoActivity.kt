/*
 * Shows a finished ID photo for saving as an electronic photo (type 1) or sending to print (type
 * 2). It prices optional add-ons: a suit, all base colors and all paper colors. onCreate reads the
 * spec, backdrop and options from the intent, draws watermarked previews and attaches a
 * CutOrderPresenter. The presenter's price arrives in onPriceLoaded, and every later toggle
 * reprices through showStoragePrice. To save, agreeAndPay asks for login when no token is stored,
 * payStorage turns the checked flags into a StorageOrder, and postOrder cuts the photo and submits
 * it. Results come back in onOrderCreated or onError; printing instead hands the spec and position
 * to WebPrintFlow.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.Backdrop1
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.UploadPhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.edit.BeautifyItems
import com.cymezo.idpicture.ui.activity.loginphone.OauthActivity
import com.cymezo.idpicture.ui.activity.order.OrderDetailActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.webinfo.WebPrintFlow
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_save_photo.*
import java.util.HashMap
import java.util.concurrent.Callable

class SavePhotoActivity : BaseActivity(), OrderCallback {

    private var position: Int = 0
    /**
     * Value 1 hides the base-color row in init and is forwarded to PictureEditActivity when the
     * user goes to pick clothes.
     */
    private var custom: Int = 0
    /**
     * Whether every base color is bought: it adds baseColorPrice to the total and puts all base
     * backdrops into the order.
     */
    var basechecked = false
    /**
     * The suit option; the switch listener keeps NewImages' suited setting in step with it, and it
     * adds extraPrice to the total.
     */
    var clouthchecked = false
    /**
     * Whether every paper color is bought: it adds highPrice to the total and sends the whole
     * paperBackdrops list.
     */
    var highchecked = false
    /**
     * Set only in init, so code reading it before init, or after ensureLoggedIn fails, would
     * throw.
     */
    private lateinit var spec: PhotoSpec
    private var optional_infos: optional_infos? = null
    /**
     * Null until onPriceLoaded runs; showStoragePrice does nothing while it is null.
     */
    private var storagePrice: StoragePrice? = null
    private var presenter: CutOrderPresenter? = null
    /**
     * onCreate assigns it from getIntExtra with default 0, so it is 0 when the extra is absent.
     */
    private var teamid: Int? = 0
    private var baseColor: Int = 0
    /**
     * 1 for the electronic photo, 2 for printing; showType and showStoragePrice branch on it.
     */
    private var type: Int = 0
    /**
     * Sent as the order's extraText and drawn into the rendered preview.
     */
    private var text: String? = null
    /**
     * Kept so onPause can dismiss it.
     */
    private var moreColorDialog: AlertDialog? = null
    /**
     * Follows the terms checkbox.
     */
    var isTermsAgreed = false
    /**
     * Set when the carrier's one-click login is available in startLogin.
     */
    var loginPageShowing = false
    /**
     * Set when startLogin falls back to OauthActivity.
     */
    var isFromLoginGoto = false
    var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    /**
     * Read once when the activity is created. The pay paths below read NewImages.isSuited()
     * again at click time, so the two can differ if the setting changes while this screen is open.
     */
    private val isSuitedInEdit = NewImages.isSuited()

    override fun getLayoutId(): Int {
        return R.layout.activity_save_photo
    }

    /**
     * Must run before showImages and loadSpec, because both read spec and the indexes read here.
     */
    private fun init() {
        spec = currentSpec
        custom = intent.getIntExtra("custom", 0)
        // Index into spec.backdrops when baseColor is 0, otherwise into spec.paperBackdrops. It
        // must be in range for whichever list is used.
        position = intent.getIntExtra("backdrop id", 0)
        type = intent.getIntExtra("type", 1)
        // -1 means no backdrop was picked, and showImages then uses the current bitmap as it is.
        // 0 selects from spec.backdrops, and any other value selects from spec.paperBackdrops.
        baseColor = intent.getIntExtra("basecolor", -1)
        text = intent.getStringExtra("text")


        val titlename = findViewById<TextView>(R.id.titlename)
        titlename.text = spec.name

        val printingSize = findViewById<TextView>(R.id.printingSize)
        printingSize.text = spec.sizeText + " | " + spec.sizeInfo


        showType()


        // The base-color add-on row appears only when there is a choice, e.g. 3 backdrops shows
        // "3种基础色"; with one backdrop it is hidden.
        if (spec.backdrops.size > 1) {
            val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
            linBaseColor.visibility = View.VISIBLE
            val txtBaseType = findViewById<TextView>(R.id.txtBaseType)
            txtBaseType.text = spec.backdrops.size.toString() + "种基础色"
        } else {
            val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
            linBaseColor.visibility = View.GONE
        }

        // The paper-color row needs a non-null list with more than one entry.
        if (spec.paperBackdrops != null) {
            if (spec.paperBackdrops!!.size > 1) {
                val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
                linGredientColor.visibility = View.VISIBLE
                val txtHighType = findViewById<TextView>(R.id.txtHighType)
                txtHighType.text = spec.paperBackdrops!!.size.toString() + "种高级色"
            } else {
                val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
                linGredientColor.visibility = View.GONE
            }
        } else {
            val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
            linGredientColor.visibility = View.GONE
        }


        // Custom photos never offer the base-color add-on, whatever the backdrop count.
        if (custom == 1) {
            val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
            linBaseColor.visibility = View.GONE
        }
        val linGredientColor = findViewById<LinearLayout>(R.id.linGredientColor)
        val linBaseColor = findViewById<LinearLayout>(R.id.linBaseColor)
        // Runs after showType, so even in type 1 the block is hidden when neither row is visible.
        // Row visibility also decides in showStoragePrice whether a checked add-on is charged.
        if (linGredientColor.visibility != View.VISIBLE && linBaseColor.visibility != View.VISIBLE) {
            val conMoreback = findViewById<ConstraintLayout>(R.id.conMoreback)
            conMoreback.visibility = View.GONE
        }

    }

    /**
     * Any type other than 1 or 2 leaves the views as they are.
     */
    private fun showType() {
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
    }

    /** Tab 0 is the electronic photo (type 1), tab 1 printing (type 2). */
    fun selectTab(index: Int) {
        // For example, index 1 gives type 2, so the preview extras are hidden and the button reads
        // as a print submit.
        type = index + 1
        showType()
        showStoragePrice()
    }

    /**
     * Same as selectTab.
     */
    fun changeTab(index: Int) {
        selectTab(index)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setSecureWindow()
        super.onCreate(savedInstanceState)

        // When this returns false none of the setup runs, and presenter stays null; onDestroy's
        // safe call allows for that.
        if (ensureLoggedIn()) {

            optional_infos = intent.getParcelableExtra("create_group")
            teamid = intent.getIntExtra("teamid", 0)

            init()
            // Uses the suited value read at creation, not the switch, which is wired up further
            // down.
            showImages(isSuitedInEdit)

            // Attached before loading so the price results have a view to report to.
            val presenter = CutOrderPresenter()
            presenter.attach(this)
            presenter.loadSpec(spec.id)
            this.presenter = presenter

            back.setOnClickListener {
                recordClick("067")
                super.onBackPressed()
            }

            checkAgree.setOnCheckedChangeListener { _, isChecked -> isTermsAgreed = isChecked }
            // The terms are checked before anything else; printing goes through agreeAndNext.
            pay.setOnClickListener {
                if (type == 1) AgreeAndPayClick(this)(it) else AgreeAndNextClick(this)(it)
            }
            // The switch and clouthchecked start from the entry value, so a suited photo's first
            // total already includes extraPrice.
            switchClouth.isChecked = isSuitedInEdit
            clouthchecked = isSuitedInEdit
            switchClouth.setOnCheckedChangeListener({ _, isChecked ->
                if (!NewImages.hasSuitedBack()) {
                    switchClouth.isChecked = isSuitedInEdit
                    TwoButtonAlertDialog.Builder(this)
                            .setTitle("您还未选择正装模板哦")
                            .setMessage("您未选择正装模版，快去为自己换一套精致的正装吧~")
                            .setPositiveButton("去换装") {
                                if (type == 1) {
                                    recordClick("072")
                                } else {
                                    recordClick("128")
                                }
                                val intent1 = Intent(this@SavePhotoActivity, PictureEditActivity::class.java)
                                intent1.putExtra("select cloth", true)
                                        .putExtra("custom", custom)
                                startIntent(intent1)
                            }
                            .setNegativeButton(null) {}
                            .create().show()
                    return@setOnCheckedChangeListener
                }

                // The order matters: the flag first, then the shared suited setting, then the
                // price and the preview. showImages only re-renders with the new value when a
                // backdrop was picked.
                if (isChecked) clouthCheck() else clouthunCheck()
                NewImages.setSuited(clouthchecked)
                showStoragePrice()
                showImages(clouthchecked)
            })

            // Both add-ons start unchecked, which also draws their buttons in the unchecked style.
            imgBaseunCheck()
            imgHighunCheck()
            // Toggles the base-color add-on and reprices at once.
            imgBaseCheck.setOnClickListener {
                if (basechecked) {
                    imgBaseunCheck()
                } else {
                    imgBaseCheck()
                }
                showStoragePrice()
            }

            // Toggles the paper-color add-on and reprices at once.
            imgHighCheck.setOnClickListener {
                if (highchecked) {
                    imgHighunCheck()
                } else {
                    imgHighCheck()
                }
                showStoragePrice()
            }



            txtLookBase.setOnClickListener {
                recordClick("130")
                showMoreBaseColorDialog(false)
            }
            txtLookHigh.setOnClickListener {
                recordClick("131")
                showMoreBaseColorDialog(true)
            }
        }
    }

    /** Creating the order needs a signed-in user; otherwise the login opens first. */
    fun agreeAndPay() {
        if (SharedPreferenceHelper.isTokenEmpty()) {
            startLogin()
            return
        }
        payStorage()
    }

    /** A free save creates its order the same way; onOrderCreated then opens the save. */
    fun agreeAndSave() {
        agreeAndPay()
    }

    /** Printing goes on in the print page, which gets the photo on the chosen backdrop. */
    fun agreeAndNext() {
        WebPrintFlow.printing(spec, position, if (NewImages.isSuited()) intent.getStringExtra("cloth key") else null,
                this, iwxapi, changeTypePrint = 0)
    }

    /** The carrier's one-click sheet when its service answers, else the phone login. */
    private fun startLogin() {
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this)
        if (mPhoneNumberAuthHelper?.checkEnvAvailable() == true) {
            loginPageShowing = true
        } else {
            isFromLoginGoto = true
            startIntent(Intent(this, OauthActivity::class.java))
        }
    }

    /**
     * Records analytics for the chosen combination, e.g. suit plus base colors records 111, 110,
     * 112 and 125. It then builds the order from the flags and hands it to postOrder.
     */
    private fun payStorage() {
        if (!clouthchecked) {
            recordClick("124")


            if (basechecked) {
                recordClick("125")
                recordClick("112")
            }

            if (highchecked) {
                recordClick("126")
                recordClick("112")
            }

            if (!basechecked && !highchecked) {
                recordClick("113")
            }

        } else if (clouthchecked) {
            recordClick("111")
            if (basechecked || highchecked) {
                recordClick("110")
                recordClick("112")
            }

            if (basechecked) {
                recordClick("125")
            }

            if (highchecked) {
                recordClick("126")
            }

        }

        // The beautify map kept in NewImages takes precedence over the extra.
        @Suppress("UNCHECKED_CAST")
        val beautyMap = NewImages.beautifyMap ?: intent.getSerializableExtra("beauty map") as HashMap<String, Int>?

        // Specs without a cut id upload their own dimensions, so the server gets width, height,
        // height in mm, border and background directly.
        val uploadPhotoSpec = if (spec.cutId == 0 || spec.cutId == null) UploadPhotoSpec(spec.widthPx, spec.heightPx, spec.heightMm, spec.border, spec.bgColor) else null

        // Every base backdrop as a start/end color pair, but only when the base add-on is checked;
        // otherwise the list stays empty.
        val list = mutableListOf<Backdrop1>()
        if (basechecked) {
            for (item in spec.backdrops) {
                list.add(Backdrop1(item.startColor, item.endColor))
            }
        }

        val order: StorageOrder
        // Taken when a base backdrop was picked or the spec has no paper colors. A baseColor of -1
        // goes to the other branch when paperBackdrops exists.
        if (baseColor == 0 || spec.paperBackdrops == null) {
            // With the base option checked, all base colors are sent. Otherwise only the selected
            // one is sent, e.g. position 2 sends just backdrops[2].
            val backs = if (basechecked) list else listOf(Backdrop1(spec.backdrops[position].startColor, spec.backdrops[position].endColor))

            // Paper colors are sent only when bought.
            val beautyApplied = if (highchecked) {
                if (spec.paperBackdrops != null) spec.paperBackdrops!! else emptyList()
            } else {
                emptyList()
            }

            var teamRequest: Order.TeamRequest? = null

            // A team request is attached only when teamid is not 0. Building it needs
            // optional_infos and its list from the "create_group" extra to be non-null.
            if ((null == teamid) || (0 != teamid)) {
                teamRequest = Order.TeamRequest(teamid!!, optional_infos!!.optional_infos!!)
            }

            // The print backdrop is always the picked base backdrop in this branch.
            order = StorageOrder(specId = spec.id, spec = uploadPhotoSpec, backdrops = backs, paperBackdrops = beautyApplied,
                    extraText = text, channel = AppUtil.getChannel(this), isSuited = clouthchecked,
                    printBackdrops = listOf(spec.backdrops[position]), teamRequest = teamRequest)
        } else {
            // For a paper backdrop, base colors are sent only when the base option is checked;
            // the backdrop itself always comes from paperBackdrops[position].
            val backs = if (basechecked) list else emptyList<Backdrop1>()
            // For example, with the paper add-on checked all paper backdrops are sent; otherwise
            // only paperBackdrops[position]. This branch sends no team request.
            val beautyApplied = if (highchecked) spec.paperBackdrops!! else listOf(spec.paperBackdrops!![position])
            val backdroplist = listOf<Backdrop>(spec.paperBackdrops!![position])

            order = StorageOrder(specId = spec.id, spec = uploadPhotoSpec, backdrops = backs, paperBackdrops = beautyApplied,
                    extraText = text, channel = AppUtil.getChannel(this), isSuited = clouthchecked,
                    printBackdrops = backdroplist)
        }
        // The cloth key goes along only when the photo is suited at click time. The beauty map
        // falls back to BeautifyItems.getBeautifyKeys() when neither NewImages nor the intent
        // supplies one.
        postOrder(order, if (NewImages.isSuited()) intent.getStringExtra("cloth key") else null, beautyMap
                ?: BeautifyItems.getBeautifyKeys())
    }

    /**
     * Cuts the photo with the beauty settings and cloth, then creates the order with the cut
     * images; the result comes to onOrderCreated or onError.
     */
    private fun postOrder(order: StorageOrder, clothKey: String?, beautyMap: Map<String, Int>) {
        val originKey = ImageProcess.originimageKey
        // No order can be made without the original image. The failure goes through onError, which
        // also restores the suited flag.
        if (originKey == null) {
            onError(Throwable(getString(R.string.order_fail)))
            return
        }
        // The loading shown here is dismissed by onOrderCreated or onError.
        showLoading(null, false)
        // The order is only saved once cutting returns its images. The original key captured above
        // is used, not a fresh read.
        presenter?.cutPhoto(spec, beautyMap, clothKey) { cutImages ->
            order.saveCutImages(cutImages)
            // The paths of the cloth results held in NewImages are stored on the order as well.
            order.saveClouthImages(NewImages.clouthBtmapResults.map { it.path })
            presenter?.saveStorageOrder(order, originKey, ImageProcess.imageKey, null)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the presenter attached in onCreate.
        presenter?.detach()
    }

    override fun onPause() {
        super.onPause()
        // Dismisses the color list when the screen pauses; does nothing if it is absent or hidden.
        if (moreColorDialog?.isShowing != true) {
            return
        }
        moreColorDialog!!.dismiss()
    }

    /** The preview is unpaid, so it carries the preview mark. */
    private fun watermarked(bitmap: Bitmap): Bitmap {
        // Bitmap.copy returns a new mutable ARGB_8888 bitmap, so the mark is drawn on the copy and
        // the source, e.g. NewImages.currentBitmap, is left untouched.
        return bitmap.copy(Bitmap.Config.ARGB_8888, true).also { NewImages.drawPreviewMark(it) }
    }

    /** The unpaid previews: [single], and beside it the paper that [paper] renders when the spec prints. */
    private fun showPreviews(single: Bitmap, paper: () -> Bitmap) {
        singlePreview.setImageBitmap(watermarked(single))
        singlePreview.setBackgroundResource(R.drawable.bg_gray)
        // The paper lambda is only called here, so a spec that doesn't print never renders a paper
        // preview.
        if (spec.hasPrinter) {
            paperPreview.setImageBitmap(watermarked(paper()))
            paperPreview.setBackgroundResource(R.drawable.bg_gray)
            // In electronic mode the paper preview is presented as given with the photo, and the
            // single preview shrinks to wrap its content.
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
        } else {
            paperPreview.visibility = View.GONE
            txtGive.visibility = View.GONE
            paimage.visibility = View.GONE
        }
    }

    /**
     * issuit only affects the rendered branch, where it is saved as the suited flag before the
     * backdrop is drawn.
     */
    private fun showImages(issuit: Boolean) {
        // No backdrop was picked, so the current bitmap is shown straight away.
        if (baseColor == -1) {
            showPreviews(NewImages.currentBitmap!!) { NewImages.renderPaperPreview(spec, NewImages.currentBitmap!!) }
        } else {
            // The subscription is kept in disposable. On failure the stack is printed and an error
            // toast shown, and the old previews stay.
            disposable.add(
                    Observable.fromCallable(Callable<Bitmap> {

                        // Saved before rendering so the render sees the new suited value.
                        NewImages.setSuited(issuit)
                        // baseColor 0 renders from backdrops, any other value from
                        // paperBackdrops, both at position.
                        val list = if (baseColor == 0) spec.backdrops else spec.paperBackdrops!!
                        // Renders with spec and text on the backdrop at position.
                        NewImages.renderFigurePreview(list[position], spec, text)
                    })
                            .compose(HttpErrorHandler.createErrorMapper<Bitmap>())
                            .subscribe({ bitmap ->
                                showPreviews(bitmap) { NewImages.makePaperPreview(spec) }
                            }, { it.printStackTrace(); Toasts.showError(it) }))


        }
    }

    /** Lists the base colors, or the paper colors when ishigher, by name. */
    private fun showMoreBaseColorDialog(ishigher: Boolean) {
        // A null paper list gives an empty dialog, and an unnamed backdrop shows as an empty row.
        val backdrops = (if (ishigher) spec.paperBackdrops else spec.backdrops) ?: emptyList()
        moreColorDialog = AlertDialog.Builder(this)
                .setItems(backdrops.map { it.name ?: "" }.toTypedArray(), null)
                .show()
    }

    /**
     * A paid order, e.g. a free save, opens the order details with the save dialog flags. Any
     * other order goes to PayLauncher for payment.
     */
    override fun onOrderCreated(result: Order) {
        dismissLoading()
        if (result.isPaid) {
            val intent = Intent(this@SavePhotoActivity, OrderDetailActivity::class.java)
            intent.putExtra("order_id", result.orderId)
                    .putExtra("show dialog", true)
                    .putExtra("show dialog save", true)
            startIntent(intent)
        } else {
            PayLauncher.launch(this, 1, result.orderId)
        }

    }

    override fun onPayResult(orderId: String?) {
    }

    override fun onPayCancel() {}

    /**
     * Any failure restores the suited flag to its value on entry before showing the error.
     */
    override fun onError(e: Throwable) {
        dismissLoading()
        NewImages.setSuited(isSuitedInEdit)
        Toasts.showError(e)
    }

    /**
     * All prices are in cents and formatted as yuan. A missing add-on price shows a bare "¥", and
     * a missing basePrice counts as 0.
     */
    override fun onPriceLoaded(price: StoragePrice) {
        storagePrice = price
        printingPrice.text = ("¥" + FormatUtil.formatCentsToYuan((price.basePrice ?: 0).toLong()))
        txtBasePrice.text = if (price.baseColorPrice == null) {
            "¥"
        } else {
            "¥" + FormatUtil.formatCentsToYuan(price.baseColorPrice.toLong())
        }
        txtHighPrice.text = if (price.highPrice == null) {
            "¥"
        } else {
            "¥" + FormatUtil.formatCentsToYuan(price.highPrice.toLong())
        }
        txtCloythPrice.text = if (price.extraPrice == null) {
            "¥"
        } else {
            "¥" + FormatUtil.formatCentsToYuan(price.extraPrice.toLong())
        }
        // OR-ing keeps the paint flags already set and adds strike-through.
        txtBaseRePrice.paintFlags = txtBaseRePrice.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        txtHighRePirce.paintFlags = txtHighRePirce.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG
        // Struck-through original is the per-color price times the paper color count, e.g. 990
        // with 2 colors gives 1980. A null or empty list gives 0.
        txtHighRePirce.text = if (price.highOriginalPrice == null) {
            "¥"
        } else {
            "¥" + FormatUtil.formatCentsToYuan((price.highOriginalPrice.toLong() * (if (spec.paperBackdrops != null && spec.paperBackdrops!!.size > 0) spec.paperBackdrops!!.size else 0)))
        }
        // The base original is basePrice, not baseColorPrice, times the base backdrop count, e.g.
        // 500 with 3 colors gives 1500.
        txtBaseRePrice.text = "¥" + FormatUtil.formatCentsToYuan(((price.basePrice ?: 0).toLong() * spec.backdrops.size))
        // Prices the current toggles, including any made before the price arrived.
        showStoragePrice()
    }

    private fun showStoragePrice() {
        // Nothing is shown until a price has loaded, so toggles made earlier are priced by
        // onPriceLoaded's final call.
        if (storagePrice == null) return
        // Analytics 099 is recorded on every reprice while the suit and an add-on are both
        // checked.
        if (clouthchecked && (basechecked || highchecked)) {
            recordClick("099")
        }

        val price: StoragePrice = storagePrice!!
        if (type == 1) {
            // Sums cents, e.g. base 500, suit 300 and visible base colors 200 give 1000, shown as
            // 10 yuan. A checked add-on whose row is hidden adds nothing.
            val total = (price.basePrice ?: 0) +
                    (if (clouthchecked) (price.extraPrice ?: 0) else 0) +
                    (if (basechecked && linBaseColor.visibility == View.VISIBLE) (price.baseColorPrice ?: 0) else 0) +
                    (if (highchecked && linGredientColor.visibility == View.VISIBLE) (price.highPrice ?: 0) else 0)

            // A zero total keeps the plain save label with no amount.
            if (total == 0) {
                pay.text = "保存电子照"
            } else {
                pay.text = "支付¥" + FormatUtil.formatCentsToYuan(total.toLong()) + "保存电子照"
            }
        } else {
            // Printing shows the submit label whatever the price.
            pay.text = "提交冲印"
        }


    }

    /**
     * Only sets the flag; the switch listener writes the shared suited setting.
     */
    fun clouthCheck() {
        clouthchecked = true
    }

    fun clouthunCheck() {
        clouthchecked = false

    }

    /**
     * Sets the flag and draws the checked look; the caller reprices.
     */
    fun imgBaseCheck() {
        basechecked = true
        imgBaseCheck.setBackgroundResource(R.drawable.bg_blue_radius_24)
        imgBaseCheck.setImageResource(R.drawable.icon_white_ok)
    }

    /**
     * Clears the flag and the check icon; the caller reprices.
     */
    fun imgBaseunCheck() {
        basechecked = false
        imgBaseCheck.setBackgroundResource(R.drawable.bg_white_line_radius_24)
        imgBaseCheck.setImageBitmap(null)
    }

    fun imgHighCheck() {
        highchecked = true
        imgHighCheck.setBackgroundResource(R.drawable.bg_blue_radius_24)
        imgHighCheck.setImageResource(R.drawable.icon_white_ok)
    }

    fun imgHighunCheck() {
        highchecked = false
        imgHighCheck.setBackgroundResource(R.drawable.bg_white_line_radius_24)
        imgHighCheck.setImageBitmap(null)
    }
}
