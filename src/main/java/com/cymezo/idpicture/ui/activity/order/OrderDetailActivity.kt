/*
 * Shows one order's details, previews, prices and actions, and drives saving, paying, deleting,
 * cancelling, team resubmission and a lottery banner around it. The order arrives either as a
 * parcelable extra or by id through OrderDetailPresenter, whose callbacks such as
 * onLoadOrderSuccess, showPreview and onSave write back into the views. Each successful load runs
 * a fixed chain: the save dialog is built, lottery state checked, images fetched through
 * FetchHelper, text fields filled and bottom buttons set from paid or created status. FetchHelper
 * keeps class-level state, cleared on back, on delete, on a new intent and when the paid state
 * changes. Flags from the launching intent decide whether a paid order's save dialog opens, or the
 * save starts, once its images are ready.
 */
package com.cymezo.idpicture.ui.activity.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.cymezo.idpicture.util.PermissionHelper
import java.io.File
import android.widget.TextView
import com.cymezo.idpicture.util.MediaStoreUtils
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.view.isVisible
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.bean.Optional
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.order.Banners
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.AnimationUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.IntentUtil
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.global.AppPaths
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.activity.main.MainActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.ui.dialog.SaveOptionDialog
import com.cymezo.idpicture.ui.dialog.SaveSuccessDialog
import com.cymezo.idpicture.ui.dialog.UpdateTeamDialog
import kotlinx.android.synthetic.main.activity_storage_order_detail.*

class OrderDetailActivity :
    ActionBarActivity(),
    OrderDetailMvpView {
    // Zero means no "order_id" extra was given; it is then taken from the passed order so reloads
    // and deletes have an id.
    private var orderId: Int = 0

    // True when launched with "FROM_MAIN_POPUP"; it opens the lottery at once and also stops the
    // lottery popup from appearing later.
    private var fromMainPopup: Boolean = false

    // Set from the "ORDER" extra, each successful load or a lottery result; reading it before any
    // of these throws.
    lateinit var order: Order

    // Copied from the order's photo in updateOrderInfo; showPreview and onSave read it.
    private var photoSpec: Order.Spec? = null

    // Fetches the order's images into FetchHelper's shared state, then reports through the
    // listener from provideListener.
    private var fetchHelper: FetchHelper? = null

    // Attached in onCreate and detached in onDestroy; calls below go through ?. so nothing runs
    // once it is null.
    private var presenter: OrderDetailPresenter? = null

    /** Saves the bitmaps it is given to the album. */
    val submitter: OrderDetailPresenter? get() = presenter

    // Kept so the team dialog built in onTeamLoaded stays reachable after show.
    private var updateTeamDialog: UpdateTeamDialog? = null

    // Starts true, so paying and the save dialog's ready state stay blocked until the first fetch
    // succeeds.
    private var isLoadImageFailed: Boolean = true

    // Both lottery flags come from LotteryStatus in checkLottery; hasWon takes priority on click.
    private var canLottery = false

    private var hasWon = false

    // The paid state at the last refreshOrder; comparing it with the new order detects payment and
    // forces a fresh fetch.
    private var isPaid = false

    // Set by a tap on loadView so that a failed reload stays silent instead of showing the retry
    // dialog.
    private var isReloadImage = false

    // Set once the user presses retry; it is never cleared afterwards, so later failures skip
    // re-rendering the held order.
    private var isRetryAfterFailed = false

    // Built once per activity by initSaveDialog; only its code string is refreshed later.
    private var saveDialog: SaveOptionDialog? = null

    // 当前选中的背景色位置
    private var position: Int = 0

    // From the "show dialog" extra: once a paid order's images load, the page saves them itself
    // and finishes after the save.
    private var autoShowPopup = false

    // From "show dialog save": once a paid order's images load, the save dialog opens on its own.
    private var autoShowSaveDialog = false
    // The win popup only shows when the page was opened with "show dialog".
    private var hasShownPopup = false

    // Team options sent to UpdateTeamDialog; replaced after a successful team update.
    var optionalInfos: List<Optional>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Presenter and fetch helper are created before super.onCreate so they already exist when
        // base-class setup runs.
        presenter =
            OrderDetailPresenter()
                .apply { attachView(this@OrderDetailActivity) }

        fetchHelper = FetchHelper(this, disposable)

        super.onCreate(savedInstanceState)

        setTitleText(getString(R.string.order_detail))

        intent.getParcelableExtra<Order>("ORDER")
            ?.let { order = it }

        orderId = intent.getIntExtra("order_id", 0)

        autoShowPopup = intent.getBooleanExtra("show dialog", false)
        autoShowSaveDialog = intent.getBooleanExtra("show dialog save", false)
        hasShownPopup = autoShowPopup

        // With no id, the passed order is rendered directly with no network call; otherwise the
        // order is fetched and rendered in onLoadOrderSuccess.
        if (orderId == 0) {
            onLoadOrderSuccess(order)
            orderId = order.orderId
        } else {
            presenter?.loadOrder(orderId)
        }

        // Tapping the loading view reloads the whole order, flagged so a failure does not raise
        // the retry dialog.
        loadView.setOnClickListener {
            isReloadImage = true
            presenter?.loadOrder(orderId)
        }
        // Stays visible until doneLoadingImage or a failed fetch changes it.
        loadView.isVisible = true

        fromMainPopup = intent.getBooleanExtra("FROM_MAIN_POPUP", false)
        if (fromMainPopup) {
            toLottery()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // Only intents asking for the dialog are handled; with no order id the auto-show flag is
        // set but nothing reloads.
        if (intent != null && intent.getBooleanExtra("show dialog", false)) {
            autoShowPopup = true
            autoShowSaveDialog = intent.getBooleanExtra("show dialog save", false)
            orderId = intent.getIntExtra("order_id", 0)
            if (orderId == 0) {
                return
            }
            presenter?.loadOrder(orderId)
            // The cache is cleared after the load is requested, so the new order's images are
            // fetched fresh.
            resetOrderCache()
        }
    }

    private fun resetOrderCache() {
        FetchHelper.clear()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_storage_order_detail
    }

    // super.onBackPressed is not called; going back always lands on the main screen instead of the
    // previous activity.
    override fun onBackPressed() {
        // Drops drawn paper previews so the next order does not reuse them, then returns to the
        // main screen's orders tab.
        FetchHelper.clear()
        // Index 2 is read by MainActivity to pick which tab opens.
        MainActivity.tabIndex = 2
        startMainActivity()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            when (requestCode) {
                // 1001 is the request code toLottery uses; the lottery screen returns an updated
                // order, which is rendered again.
                1001 -> {
                    data.getParcelableExtra<Order>("ORDER")
                        ?.let {
                            order = it
                            onLoadOrderSuccess(it)
                        }
                }
            }
        }
    }

    override fun onNextSelected() {
        // Payment waits for the images: while isLoadImageFailed is true, a message replaces the
        // pay flow.
        if (isLoadImageFailed) {
            showMessage(getString(R.string.cannot_get_images))
        } else {
            payOrder()
        }
    }

    override fun initListeners() {
        // The banner and the popup image share one click handler, which either shares a win or
        // opens the lottery.
        lottery.setOnClickListener { onLotteryClicked() }
        popupImage.setOnClickListener { onLotteryClicked() }
        popupLayout.setOnClickListener { popupLayout.isVisible = false }
        popupClose.setOnClickListener { popupLayout.isVisible = false }
        winPopupLayout.setOnClickListener { hideWinPopup() }
        winPopupClose.setOnClickListener { hideWinPopup() }

        servicePhone.setOnClickListener {
            recordClick("008")
            callServicePhone()
        }
        serviceWechat.setOnClickListener {
            recordClick("009")
            openOnlineService()
        }

        // 点击了本册基色更多
        txtLookBase.setOnClickListener {
            recordClick("133")
            showMoreBaseColorDialog(false)
        }
        // 点击了新品高级色更多
        txtLookHigh.setOnClickListener {
            recordClick("134")
            showMoreBaseColorDialog(true)
        }
    }

    // Step order matters: the save dialog must exist before updateOrderInfo sets its code, and
    // refreshOrder updates isPaid before buttons and saves read it.
    override fun onLoadOrderSuccess(order: Order) {
        this.order = order
        if (order.teamRequest != null) {
            optionalInfos = order.teamRequest?.optionals
        }

        dismissLoading()
        initSaveDialog()
        checkLottery()
        refreshOrder()
        updateOrderInfo()
        updateButtons()

        // An order that is neither unpaid-created nor paid closes the page.
        if (order.status != "created" && !order.isPaid) {
            onBackPressed()
        }
    }

    override fun onSaveImageError(throwable: Throwable) {
        showSaveError(
            getString(R.string.save_to_album_error) + "\n" + throwable.localizedMessage,
        )
    }

    override fun onTeamLoaded(teamGroup: TeamGroup) {
        // 弹窗选择子项，提交到服务器编号
        updateTeamDialog =
            UpdateTeamDialog(this, teamGroup, "重新提交", optionalInfos).apply {
                // 点击提交按钮后
                setOnSubmit { updateBean ->
                    // 更新团队信息
                    presenter?.updateTeam(orderId, teamGroup.id, updateBean)
                }
            }
        updateTeamDialog?.show()
    }

    override fun onLoadOrderFailed() {
        // Before any user retry, a failed load re-renders the order already held, when one has
        // been set earlier.
        if (!isRetryAfterFailed && ::order.isInitialized) {
            onLoadOrderSuccess(order)
            isRetryAfterFailed = false
        }

        // A reload started from loadView ends here, without the retry dialog.
        if (isReloadImage) {
            isReloadImage = false
            return
        }
        TwoButtonAlertDialog.Builder(this)
            .setTitle(getString(R.string.cannot_get_order_info))
            .setPositiveButton(getString(R.string.retry)) {
                isRetryAfterFailed = true
                presenter?.loadOrder(orderId)
            }
            .setNegativeButton(getString(android.R.string.cancel), null)
            .create()
            .show()
    }

    override fun onSave(path: String) {
        // In auto-save mode a toast replaces the success dialog and the page closes, with team
        // orders told the photo went to the team.
        if (autoShowPopup) {
            if (order.teamRequest != null) {
                Toasts.showShort("已发送至团队")
            } else {
                Toasts.showShort("已保存成功")
            }
            finish()
            return
        }

        // Falls back to a fixed title when the spec or its name is missing.
        val title = photoSpec?.name ?: "证件照"
        SaveSuccessDialog(this, title).showPhotoSaved(path)
        recordClick("083")
    }

    // Marks the images as failed, which blocks paying and leaves the loading view showing the
    // failure message to tap for a reload.
    fun onLoadImageError(throwable: Throwable?) {
        throwable?.let { Toasts.showError(it) }

        loadView.isVisible = true
        loadView.setMessage(getString(R.string.load_image_failed))
        isLoadImageFailed = true
    }

    // Keeps the server's new options so the next team dialog starts from them.
    override fun onOrderUpdateSuccess(info: optional_infos) {
        optionalInfos = info.optional_infos
        Toasts.showShort("修改成功")
    }

    // Receives the single photo and the paper sheet; reaching here also clears the image-failed
    // flag.
    override fun showPreview(
        single: Bitmap,
        paper: Bitmap,
    ) {
        dismissLoading()

        isLoadImageFailed = false

        singlePreview.isVisible = true
        singlePreview.setBackgroundResource(R.drawable.bg_gray)
        singlePreview.setImageBitmap(single)

        // Two layouts: paper and gradient specs show the sheet, plain specs hide it and widen the
        // single preview.
        if (photoSpec?.isPaper == true || photoSpec?.isGradient == true) {
            paperImageView.isVisible = true
            paimage.isVisible = true
            txtGive.isVisible = false
            paperImageView.setBackgroundResource(R.drawable.bg_gray)
            paperImageView.setImageBitmap(paper)
        } else {
            // Fresh RelativeLayout params carry no rules or margins, so the single preview drops
            // any layout rules set in XML.
            singlePreview.layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                )
            paperImageView.isVisible = false
            txtGive.isVisible = false
            paimage.isVisible = false
        }
    }

    // Drops the bitmaps from both views, for example before new previews arrive.
    override fun clearPreviews() {
        singlePreview.setImageBitmap(null)
        paperImageView.setImageBitmap(null)
    }

    override fun onStartFetchOrder() {
        // The bottom bar is hidden while fetching; updateButtons shows it again.
        bottom.isVisible = false
    }

    override fun doneLoadingImage() {
        loadView.isVisible = false
    }

    override fun showCombingLoadingDialog() {
        showLoading(getString(R.string.combining), false)
    }

    // Requires order.photo.spec to be non-null; the !! throws otherwise, as do a missing
    // originalPrice or createTime where they are read.
    private fun updateOrderInfo() {
        saveDialog?.codeString = order.code ?: "没有提取码"

        photoSpec = order.photo?.spec
        val spec = photoSpec!!
        Titlename.text = spec.name
        size.setContent("规格尺寸", spec.sizeText ?: spec.size ?: "")

        // A colour row shows only when its list is non-empty; a missing price below hides it
        // again.
        if (spec.baseColors != null && spec.baseColors!!.size > 0) {
            linBaseColor.isVisible = true
            txtBaseType.text = "${spec.baseColors!!.size}种基础色"
        } else {
            linBaseColor.isVisible = false
        }

        if (spec.gradientColors != null) {
            if (spec.gradientColors!!.size > 0) {
                linGredientColor.isVisible = true
                txtHighType.text = "${spec.gradientColors!!.size}种高级色"
            } else {
                linGredientColor.isVisible = false
            }
        } else {
            linGredientColor.isVisible = false
        }

        // Gradient specs always show originalPrice; other specs show price, falling back to
        // originalPrice when price is 0, e.g. price 0 and originalPrice 1990 show 1990 cents.
        if (order.photo!!.spec!!.isGradient == true) {
            price.setContent("价格", getYuanString(order.originalPrice!!))
            if (linGredientColor.isVisible && order.highColorPrice != null) {
                txtHighPrice.text = getYuanString(order.highColorPrice!!)
            } else {
                linGredientColor.isVisible = false
            }
        } else {
            price.setContent(
                "价格",
                getYuanString(if (order.price == 0) order.originalPrice!! else order.price),
            )
            if (linBaseColor.isVisible && order.baseColorPrice != null) {
                txtBasePrice.text = getYuanString(order.baseColorPrice!!)
            } else {
                linBaseColor.isVisible = false
            }
            if (linGredientColor.isVisible && order.highColorPrice != null) {
                txtHighPrice.text = getYuanString(order.highColorPrice!!)
            } else {
                linGredientColor.isVisible = false
            }
        }

        // With neither colour row left visible, a single text shows instead.
        if (!linBaseColor.isVisible && !linGredientColor.isVisible) {
            colorinfo.isVisible = true
            colorinfo.text = "无"
        } else {
            colorinfo.isVisible = false
        }

        createTime.setContent(
            "下单时间",
            FormatUtil.convertDateFormat(
                order.createTime!!,
                AppPaths.TIME_UTC,
                AppPaths.TIME_LOCAL_TO_MINUTE,
            ),
        )
        orderNumber.text = order.orderNo
        copy.setOnClickListener { copyOrderNumber() }
        // The total falls back to the unit price when priceTotal is null.
        totalPrice.text = getYuanString(order.priceTotal ?: order.price)

        // Any other status leaves the state icon and text as they were.
        if (order.isPaid) {
            stateIcon.setImageResource(R.drawable.icon_paid)
            stateText.text = "订单已付款"
        } else if (order.status == "created") {
            stateIcon.setImageResource(R.drawable.icon_created)
            stateText.text = "订单未付款"
        }

        // Only the suit price adds a service line; with none the row shows a placeholder.
        val services = ArrayList<String>()
        order.suitPrice?.let {
            services.add("个性换正装  " + getYuanString(it))
        }
        extras.setContent(
            "增值服务",
            if (services.isNotEmpty()) services.joinToString("\n") else "无",
            true,
        )
        Colortitle.text = "优惠服务"
    }

    // Prices are whole cents; the Int is widened to Long and formatted as yuan with a yen sign
    // prefixed.
    private fun getYuanString(price: Int): String {
        return "¥" + FormatUtil.formatCentsToYuan(price.toLong())
    }

    private fun initSaveDialog() {
        // The elvis keeps the first dialog, so repeated loads reuse it and its two actions.
        saveDialog = saveDialog ?: SaveOptionDialog(this, order.code ?: "没有提取码").apply {
            extractAction = { copyCode() }
            sendEmailAction = { presenter?.sendEmail(it) }
        }
    }

    private fun copyCode() {
        // The copied text holds the withdraw address and the order's code; a null code is
        // concatenated as the text null.
        val manager = getSystemService("clipboard") as ClipboardManager
        manager.setPrimaryClip(
            ClipData.newPlainText(
                "url&code",
                "提取地址：https://www.photo-app.example/withdraw/\n提取码: " + order.code,
            ),
        )
        Toasts.showShort("提取码复制成功")
    }

    // Loading stays on screen until the fetch listener dismisses it; the presenter then saves only
    // after the images are ready.
    private fun savePictures() {
        showLoading(getString(R.string.loading_img), false)

        fetchHelper?.load(
            order,
            provideListener { presenter?.savePictures() },
        )
    }

    // isPaid starts false, so the first load of a paid order also clears the cache, as does the
    // switch after payment.
    private fun refreshOrder() {
        val previousPaidState = isPaid
        if (previousPaidState != order.isPaid) {
            FetchHelper.clear()
        }
        isPaid = order.isPaid
        presenter?.showOrder(order)
        loadView.isVisible = true
        // The listener runs after every fetch, so auto-show flags act again on each reload while
        // they stay set.
        fetchHelper?.load(
            order,
            provideListener { hasImage ->
                if (autoShowSaveDialog && isPaid) {
                    showSavePopup(hasImage)
                }
                if (autoShowPopup && isPaid) {
                    checkPermissionAndSave()
                }
            },
        )
    }

    // Requires a presenter, since getBackdrops()!! throws without one; fewer than two backdrops
    // leave nothing to pick and the list is hidden.
    private fun setAdapter() {
        val backdrops = presenter?.getBackdrops()!!
        if (backdrops.size < 2) {
            backdropList.isVisible = false
            return
        }
        backdropList.setBackdrops(
            backdrops,
            true,
            null,
        ) { index ->
            if (index == position) {
                return@setBackdrops
            }
            position = index
            if (isLoadImageFailed) {
                refreshOrder()
            }
        }
    }

    // Wraps the caller's action so every fetch updates loading, the failure flag and the backdrop
    // before the action runs with true on success and false on error.
    private fun provideListener(action: (Boolean) -> Unit): FetchHelper.OnFinishListener =
        object : FetchHelper.OnFinishListener {
            override fun onError(throwable: Throwable?) {
                dismissLoading()

                // With both image URLs present the failure is a load error the user can retry;
                // without them there is nothing to show, so the image section hides.
                if (order.photo?.singleUrl != null && order.photo?.paperUrl != null) {
                    onLoadImageError(throwable)
                } else {
                    images.isVisible = false
                }

                action(false)
            }

            override fun onSuccess() {
                isLoadImageFailed = false

                dismissLoading()

                // The first backdrop's image, when it has one, goes under the photo.
                presenter?.setImage(FetchHelper.backdrop, isPaid)

                action(true)
            }
        }

    // Three states: paid offers delete and save, created offers cancel and pay, and any other
    // status hides the bar.
    private fun updateButtons() {
        if (order.isPaid) {
            bottom.isVisible = true
            left.setOnClickListener { showDeleteDialog() }
            left.text = "删除订单"

            right.text = "保存电子照"
            right.setBackgroundResource(R.drawable.corner_white_with_line_selector)
            right.setTextColor(getColorCompat(R.color.Text_1))
            // The dialog opens in its ready state only when the images loaded.
            right.setOnClickListener { showSavePopup(!isLoadImageFailed) }

            updateTeamButton()
        } else if (order.status == "created") {
            bottom.isVisible = true
            left.setOnClickListener { cancel() }
            left.setText(R.string.cancel_order)

            right.setOnClickListener { payOrder() }
            right.setText(R.string.order_list_pay_now)
            right.setBackgroundResource(R.drawable.corner_blue_selector)
            right.setTextColor(getColorCompat(R.color.White))

            updateTeamButton()
        } else {
            bottom.isVisible = false
        }
    }

    // The team button shows only when the order has a team request with at least one option; the
    // click handler rechecks the same condition.
    private fun updateTeamButton() {
        when {
            order.teamRequest != null -> {
                val teamRequest: Order.TeamRequest? = order.teamRequest
                // 判断选项子项下的数据，不为空，则可点击（显示）
                val optionals = teamRequest?.optionals?.size ?: 0
                when {
                    teamRequest?.optionals != null && optionals > 0 -> {
                        teamBtn.isVisible = true
                    }

                    else -> {
                        teamBtn.isVisible = false
                    }
                }
            }

            else -> {
                teamBtn.isVisible = false
            }
        }

        teamBtn.setOnClickListener { onTeamButtonClicked() }
    }

    private fun onTeamButtonClicked() {
        // The team id is read with !!, so a request that has options but no id throws here.
        val optionals = order.teamRequest?.optionals?.size ?: 0
        when {
            order.teamRequest?.optionals != null && optionals > 0 -> {
                recordClick("154")
                presenter?.requestTeam(order.teamRequest?.teamId!!)
            }

            else -> {
            }
        }
    }

    // On success the cache is cleared in doOnNext, before the previews are emptied and the page
    // leaves for main; errors only toast.
    fun deleteOrder(orderId: Int) {
        recordClick("132")
        disposable.add(
            networkService.deleteOrder(orderId)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { showLoading(getString(R.string.deleting_order), false) }
                .doOnTerminate { dismissLoading() }
                .doOnNext { FetchHelper.clear() }
                .subscribe(
                    {
                        singlePreview.setImageBitmap(null)
                        paperImageView.setImageBitmap(null)
                        onBackPressed()
                    },
                    { Toasts.showError(it) },
                ),
        )
    }

    // Confirming hands cancellation to the presenter, which reloads or reports back through its
    // callbacks.
    private fun cancel() {
        recordClick("010")
        TwoButtonAlertDialog.Builder(this)
            .setTitle("确认取消订单吗？")
            .setMessage("取消订单后，订单将无法继续支付且不在列表中展示，确定取消吗？")
            .setPositiveButton(null) { presenter?.cancelOrder() }
            .setOkButtonColor(getColorCompat(R.color.red_light))
            .create()
            .show()
    }

    // The flag tells the dialog whether images are ready to save.
    private fun showSavePopup(status: Boolean) {
        recordClick("082")
        saveDialog?.showWithState(status)
    }

    // Lists the chosen colour group one per line under the row's count text; with no colours the
    // message is null.
    private fun showMoreBaseColorDialog(isHigh: Boolean) {
        val colors = if (isHigh) photoSpec?.gradientColors else photoSpec?.baseColors
        showAlert(if (isHigh) txtHighType.text else txtBaseType.text, colors?.joinToString("\n"))
    }

    private fun checkPermissionAndSave() {
        // The loading view is hidden before the permission prompt so it does not sit over it.
        loadView.isVisible = false
        // Request code WRITE. A denial does nothing, and a permanent denial offers the system
        // settings. saveLocal saves only for paid orders.
        permissionHelper.request(
            PermissionHelper.Code.WRITE,
            PermissionHelper.Permission.WRITE,
            ::saveLocal,
            {},
            ::showToSetting,
            getString(R.string.permission_save_photo),
        )
    }

    // The guard covers the permission callback firing after the order is no longer paid.
    private fun saveLocal() {
        if (!isPaid) {
            return
        }
        savePictures()
    }

    // A blank stored phone falls back to a fixed number.
    private fun getPhoneNumber(): String {
        val phone = SharedPreferenceHelper.getString("phone")
        return if (phone.isBlank()) {
            "12345678900"
        } else {
            phone
        }
    }

    private fun showToSetting() {
        TwoButtonAlertDialog.Builder(this)
            .setPositiveButton(getString(R.string.to_setting)) {
                IntentUtil.openAppSettings(this)
            }
            .setTitle(getString(R.string.save_error))
            .setMessage(getString(R.string.image_save_error_without_permission))
            .create()
            .show()
    }

    private fun copyOrderNumber(): Boolean {
        // The number is stored in preferences under "order_number" and copied to the clipboard.
        SharedPreferenceHelper.putString("order_number", order.orderNo)
        val manager = getSystemService("clipboard") as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText("order_number", order.orderNo))
        Toasts.showStringRes(R.string.order_number_copied)
        return true
    }

    override fun onOrderUpdateFail(throwable: Throwable) {
        Toasts.showShort(throwable.message)
    }

    // Errors surface only for paid orders, the only ones that save.
    private fun showSaveError(errorText: String) {
        if (isPaid) {
            showAlert(getString(R.string.save_error), errorText)
        }
    }

    private fun setupPhoneLink() {
        val phoneNumber = getPhoneNumber()
        val content = getString(R.string.lottery_phone, phoneNumber)
        // The span covers the number inside the formatted text, e.g. content "Tel 123" and number
        // "123" give start 4 and end 7; the resource must contain the number or indexOf returns
        // -1.
        val start = content.indexOf(phoneNumber)
        val end = phoneNumber.length + start
        val spannableString = SpannableString(content)
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    dialPhone(phoneNumber)
                }
            },
            start,
            end,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
        )
        phone.text = spannableString
        phone.movementMethod = LinkMovementMethod.getInstance()
    }

    // The banner shows for paid orders that can still draw or already won; the presenter then
    // fetches banners into onGetBanners.
    private fun checkLottery() {
        canLottery = LotteryStatus.canLottery(order)
        hasWon = LotteryStatus.hasWon(order)
        if (order.isPaid && (canLottery || hasWon)) {
            presenter?.showLottery()
        } else {
            lottery.isVisible = false
        }
        // Called on every load; showWinPopup returns early unless the auto-show flag and a win are
        // both set.
        showWinPopup()
    }

    private fun showDeleteDialog() {
        TwoButtonAlertDialog.Builder(this)
            .setTitle("确认删除订单吗？")
            .setMessage(
                "删除订单后，订单将不在列表中展示，确定从服务器删除吗？",
            )
            .setPositiveButton("确定") { deleteOrder(orderId) }
            .create()
            .show()
    }

    // The banner is made visible before loading and hidden again if the image fails; the win or
    // lose banner is chosen by hasWon.
    override fun onGetBanners(banners: Banners) {
        lottery.isVisible = true

        ImageLoader(disposable)
            .load(
                if (hasWon) {
                    banners.win
                } else {
                    banners.lose
                },
            )
            .onError {
                lottery.isVisible = false
            }
            .onShown {
                doOnLoadBannerSuccess(banners.popup)
            }
            .into(lottery)
    }

    // The invite popup is for orders that have not won and have not shown it yet; setting
    // fromMainPopup on show stops a second display on reload. Returns null in every case.
    private fun doOnLoadBannerSuccess(url: String): Unit? {
        if (!hasWon && !fromMainPopup) {
            ImageLoader(disposable)
                .load(url)
                .onError {
                    popupLayout.isVisible = false
                }
                .onShown {
                    fromMainPopup = true
                    popupLayout.isVisible = true
                    AnimationUtil.scaleIn(popupGroup)
                }
                .into(popupImage)
        }
        return null
    }

    // Winners share the result; others open the lottery only when eligible, else the tap only
    // closes the popup.
    private fun onLotteryClicked() {
        popupLayout.isVisible = false
        if (hasWon) {
            IntentUtil.shareMiniProgram(
                iwxapi,
                "YOUR_MINI_PROGRAM_ID",
                IntentUtil.miniPath(order.orderId, LotteryStatus.miniParam(order)),
            )
            return
        }
        if (canLottery) {
            toLottery()
        }
    }

    // The popup appears only after its image is shown, so a failed image leaves it hidden.
    private fun showWinPopup() {
        if (!hasShownPopup) return
        if (!hasWon) return

        val winImage = LotteryStatus.lotteryTitle(order)
        val winText = LotteryStatus.lotteryReward(order)
        rightButton.text = getString(R.string.lottery_ask_for_help)
        rightButton.setOnClickListener { toWechatMiniProgram() }

        winPopupMessage.text = getString(R.string.lottery_win_message, winText)
        setupPhoneLink()

        ImageLoader(disposable)
            .load(winImage)
            .onShown {
                winPopupLayout.isVisible = true
                AnimationUtil.scaleIn(winPopupGroup)
            }
            .into(winPopupImage)
    }

    private fun hideWinPopup() {
        winPopupLayout.isVisible = false
    }

    private fun toWechatMiniProgram() {
        IntentUtil.shareMiniProgram(
            iwxapi,
            "YOUR_MINI_PROGRAM_ID",
            IntentUtil.miniPath(order.orderId, LotteryStatus.miniParam(order)),
        )
        hideWinPopup()
    }

    // 1001 must match the case in onActivityResult to receive the updated order back.
    private fun toLottery() {
        startActivityForResult(
            Intent(this, LotteryActivity::class.java).putExtra(
                "ORDER",
                order,
            ),
            1001,
        )
    }

    private fun payOrder() {
        recordClick("078")
        PayLauncher.launch(this, 1, order.orderId)
    }

    // Shared state for sending files; the send action reads these lists and flags.
    val shareUris = ArrayList<Uri>()
    val fileUris = ArrayList<Uri>()
    val selectedFiles = ArrayList<File>()
    var sendStatus = 0
    var isHighQuality = false


    // State 1 shows a cancelable loading dialog; any other value dismisses it.
    fun setSendState(state: Int) {
        sendStatus = state
        if (state == 1) showLoading(getString(R.string.loading_data), true) else dismissLoading()
    }

    fun showNoFiles() = showNoFilesTip()

    // Resets the send state first so the loading dialog closes before the message.
    fun showNoFilesTip() {
        setSendState(0)
        showMessage(getString(R.string.order_no_files))
    }

    fun showTip(tip: String) = showMessage(tip)

    // Grant and plain denial do nothing here; a permanent denial shows the settings dialog with
    // the rationale.
    fun requestPermission(rationale: String) {
        permissionHelper.request(PermissionHelper.Code.READ, PermissionHelper.Permission.READ, {}, {}, { showPermissionSettingDialog(rationale) }, rationale)
    }

    fun reloadOrder() {
        presenter?.loadOrder(orderId)
    }

    fun getFileUri(context: Context, file: File): Uri? = toShareUri(context, file)

    fun toShareUri(context: Context, file: File): Uri? =
        if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(context, "com.elvera.mugshot.provider", file)
        else Uri.fromFile(file)

    // The index is ignored; both setters write to one fixed view and skip it when the layout lacks
    // it.
    fun setOrderText(index: Int, text: String) {
        findViewById<TextView>(R.id.order_text)?.text = text
    }

    fun setOrderSecondText(index: Int, text: String) {
        findViewById<TextView>(R.id.order_second_text)?.text = text
    }

    private var hintEnabled = true

    fun setHintEnabled(enabled: Boolean) {
        hintEnabled = enabled
    }

    /** The user confirmed the send hint: the photos go out. */
    fun confirmHint() {
        SendDialogAction(this, isHighQuality)()
    }

    /** Paid orders only: the photo goes to the gallery. */
    fun saveBitmap(bitmap: Bitmap) {
        if (!order.isPaid) return
        // The name joins the order number and the current milliseconds, so repeated saves do not
        // collide in the app's Pictures folder.
        MediaStoreUtils.saveImage(this, bitmap, "Pictures/" + getString(R.string.app_name), "${order.orderNo}_${System.currentTimeMillis()}.jpg")
    }
}
