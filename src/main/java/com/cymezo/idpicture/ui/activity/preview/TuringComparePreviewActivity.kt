/*
 * Shows a side-by-side preview of a standard ID photo and a retouched version, and turns the
 * user's pick into a save, print or paid retouch order. On start, initData runs initViews, which
 * starts the server cut and retouch, then generateBitmaps, which renders the standard preview
 * locally, then loadInviteInfo for the promo label. The retouch result comes back through
 * requestCut, loadCutBitmap (polling) and downloadCutResult to processTuring. processTuring
 * composes the final retouched bitmap and reveals it behind a blurred cover. The field type (1
 * standard, 2 retouched) records the current choice, and the save and print handlers branch on it.
 * Bitmaps, keys and mode flags are shared with other screens through the NewImages singleton.
 * Orders go through CutOrderPresenter, which reports back through the OrderCallback overrides.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import com.airbnb.lottie.LottieAnimationView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CodeList
import com.cymezo.idpicture.bean.CutRequest
import com.cymezo.idpicture.bean.CutResponse
import com.cymezo.idpicture.bean.ImageResult
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.order.Order
import com.cymezo.idpicture.bean.order.OrderCodeResult
import com.cymezo.idpicture.bean.order.TuringQuest
import com.cymezo.idpicture.bean.order.TuringQuest1
import com.cymezo.idpicture.bean.photo.Backdrop1
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.bean.photo.UploadPhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.discounts.DiscountsActivity
import com.cymezo.idpicture.ui.activity.edit.BeautifyItems
import com.cymezo.idpicture.ui.activity.edit.TuringEditActivity
import com.cymezo.idpicture.ui.activity.order.OrderTuringDetailActivity
import com.cymezo.idpicture.ui.activity.pay.PayLauncher
import com.cymezo.idpicture.ui.activity.webinfo.PhotoWebActivity
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.FormatUtil
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEvent
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.view.colorlist.RoundRectImageView
import com.cymezo.idpicture.view.maskEdit.ActionCallback
import com.cymezo.idpicture.view.maskEdit.CutCallback
import io.reactivex.Observable

/**
 * Implements OrderCallback so the CutOrderPresenter attached in initData can report order
 * creation, prices, payment and errors back here.
 */
class TuringComparePreviewActivity : BaseActivity(), OrderCallback {
    /**
     * Index into spec.backdrops when baseColor is 0, otherwise into spec.paperBackdrops. It comes
     * from the "backdrop id" extra.
     */
    private var backdropId = 0
    private var text: String? = null
    private var baseBitmap: Bitmap? = null
    private var clothKey: String? = null
    private var custom: Int = 0
    /**
     * Picks the backdrop list. 0 means spec.backdrops and any other value means
     * spec.paperBackdrops. A missing "basecolor" extra reads as -1 and therefore selects the paper
     * list.
     */
    private var baseColor: Int = 0
    private var beautyMap: HashMap<String, Int>? = null
    private var turingBitmap: Bitmap? = null
    /**
     * Guards the two enlarge buttons against launching the preview twice. It is set before the
     * transition starts and cleared in onResume.
     */
    private var expanding: Boolean = false
    /**
     * 1 when the standard photo is selected and 2 when the retouched one is. linSave and
     * linPrinter branch on this value, and any other value only shows a toast.
     */
    private var type: Int = 0
    private lateinit var spec: PhotoSpec
    private var reorder: Int = 0
    private var totalPrice = 0
    private var couponTotal = 0
    private var codeList: CodeList? = null
    private var presenter: CutOrderPresenter? = null
    /**
     * Retouch result before a backdrop is composed onto it. It is handed to NewImages when the
     * retouched photo is saved or printed.
     */
    private var turingNoBackBitmap: Bitmap? = null
    /**
     * Set when the retouch fails. After that, generateBitmaps no longer reveals the bottom action
     * container.
     */
    private var isExpand = false
    private var shareInvite: ShareInvite? = null
    /**
     * Read once when the activity is constructed, so later changes to NewImages.isSuited() do not
     * affect this value.
     */
    private val turingOnly = NewImages.isSuited()
    override fun getLayoutId(): Int = R.layout.activity_turing_compare_preview

    private var turingSelected = false
    /**
     * Sets the promo label from the invite codes. For example, three codes of which two have
     * status "using" show a count of 2. No codes, or none in use, fall back to the share-reward
     * text.
     */
    private fun showInvite(info: ShareInvite) {
        shareInvite = info
        if (info.codes.isNullOrEmpty()) {
            findViewById<TextView>(R.id.promoPrice).text = "分享有礼最低3元"
        } else {
            // Only codes whose status is exactly "using" count as available.
            val num = info.codes.filter { tmp ->
                tmp.status == "using"
            }.size
            if (num > 0) {
                findViewById<TextView>(R.id.promoPrice).text = "${num}张可用"
            } else {
                findViewById<TextView>(R.id.promoPrice).text = "分享有礼最低3元"
            }
        }
    }

    /**
     * Composes the retouched photo from the cutout and the selected backdrop, then shows it in
     * turingImg. On any exception turingBitmap keeps its previous value, which requestCutAndShow
     * reads to choose onFinished or onFailed.
     */
    private fun processTuring(resultBitmap: Bitmap) {
        try {
            turingNoBackBitmap = resultBitmap
            // The processing flag is raised around composeFinalPhoto and cleared on both the
            // success and the catch paths, so a failed compose does not leave it set.
            NewImages.setProcessing(true)
            // Uses the same backdrop selection as generateBitmaps, so both previews sit on the
            // same background.
            val backdrop =
                when (baseColor) {
                    0 -> {
                        spec.backdrops[backdropId]
                    }
                    else -> {
                        spec.paperBackdrops!![backdropId]
                    }
                }
            turingBitmap =
                    NewImages.composeFinalPhoto(
                            null, resultBitmap,
                            backdrop, true,
                            spec, text, this
                    )
            NewImages.setProcessing(false)
            findViewById<RoundRectImageView>(R.id.turingImg).setImageBitmap(turingBitmap!!)
        } catch (e: Exception) {
            NewImages.setProcessing(false)
            LogUtil.e(e)
        }
    }

    /**
     * The intent carries no extras. The bitmap to enlarge is whatever the caller has left in
     * NewImages.currentBitmap, and the shared-element name "photoView" ties the animation to the
     * tapped image.
     */
    private fun startTransition(view: View) {
        val i = Intent(this, ScalePreviewActivity::class.java)
        val transitionActivityOptions =
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this,
                        view,
                        "photoView"
                )
        startActivity(i, transitionActivityOptions.toBundle())
    }

    /**
     * Centres a preview box of the bitmap's aspect ratio inside the given area by setting equal
     * margins on the shorter axis. The view must sit in a ConstraintLayout, or the cast below
     * throws.
     */
    private fun layoutBitmapView(parentWidth: Int,
                                 parentHeight: Int,
                                 bitmapWidth: Int,
                                 bitmapHeight: Int,
                                 view: RelativeLayout) {

        // Width over height. For example, an area of 300x400 gives 0.75 and a 600x600 bitmap gives
        // 1.0.
        val parentRatio = parentWidth * 1f / parentHeight
        val bitmapRatio = bitmapWidth * 1f / bitmapHeight
        var nh = 0
        var nw = 0
        // A bitmap wider than the area keeps the full width and pads top and bottom. In the
        // example, nh = (400 - 300/1.0)/2 = 50. A 200x400 bitmap (ratio 0.5) instead gives nw =
        // (300 - 400*0.5)/2 = 50.
        if (parentRatio < bitmapRatio) {
            nh = ((parentHeight - (parentWidth / bitmapRatio)) / 2).toInt()
        } else {
            nw = ((parentWidth - (parentHeight * bitmapRatio)) / 2).toInt()
        }
        LogUtil.d("$parentWidth:$parentHeight:$bitmapWidth:$bitmapHeight")
        LogUtil.d("$nw:$nh")
        // All four margins are written each time, so a second call fully replaces the first
        // layout.
        val layoutParams = view.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.leftMargin = nw
        layoutParams.topMargin = nh
        layoutParams.rightMargin = nw
        layoutParams.bottomMargin = nh
        view.layoutParams = layoutParams
        // Only the retouched box gets the blurred cover. The capture is posted so it runs after
        // the new margins have been laid out.
        if (view == findViewById<RelativeLayout>(R.id.ReTuring)) {
            view.post {
                findViewById<LinearLayout>(R.id.gifhint).visibility = View.VISIBLE
                val imageView = findViewById<ImageView>(R.id.cover)
                // The capture covers the fitted box: the area minus the margins on each side, plus
                // 62dp of extra height converted to pixels. It draws ReTuring as it looks at that
                // moment, and the blur of that image becomes the cover.
                val bitmap = captureView(findViewById<RelativeLayout>(R.id.ReTuring),
                        parentWidth - 2 * nw,
                        parentHeight - 2 * nh + AppUtil.dpToPx(
                                62f
                        ))
                imageView.setImageBitmap(BitmapUtil.blur(bitmap!!, this))
            }
        }
    }

    /**
     * Runs the server retouch with refine enabled and reports to the optional ActionCallback:
     * onFinished only if processTuring produced a bitmap, onFailed on any network or compose
     * failure.
     */
    private fun requestCutAndShow(spec: PhotoSpec, facewearKey: String?, map: HashMap<String, Int>?, callback: ActionCallback? = null
    ) {
        // The map is passed explicitly, so a null beautyMap is sent as null rather than falling
        // back to the BeautifyItems.beautifyKeys default.
        requestCut(spec, facewearKey, map, false,
                doRefine = true,
                cutCallback = object
                    : CutCallback {
                override fun onImageResult(re: ImageResult) {
                    // A non-null cloth key means a suited result. Its bitmap and key are stored
                    // under the cloth fields, which the suited branch of the save handler later
                    // reads.
                    turingSelected = facewearKey != null
                    if (turingSelected) {
                        NewImages.clothBitmap = re.image
                        NewImages.clothturinkey = re.key
                    } else {
                        NewImages.noClothBitmap = re.image
                        NewImages.turnkey = re.key
                    }
                    val resultBitmap = re.image
                    processTuring(resultBitmap!!)
                    // turingBitmap is only assigned inside processTuring, so it stays null here if
                    // the first compose threw.
                    if (turingBitmap != null) {
                        callback?.onFinished()
                    } else {
                        callback?.onFailed()
                    }
                }

                override fun onFailure() {
                    callback?.onFailed()
                }
            })
    }

    /**
     * Submits a cut task and then hands the returned task URL to loadCutBitmap for polling. Any
     * request error goes straight to cutCallback.onFailure.
     */
    private fun requestCut(spec: PhotoSpec,
                           fwKey: String? = null,
                           beautyTypes: Map<String, Int>? = BeautifyItems.beautifyKeys,
                           autoColor: Boolean = false,
                           doBeauty: Boolean = false,
                           doRefine: Boolean = false,
                           cutCallback: CutCallback? = null) {
        // A spec without a cut id (null or 0) is sent with its pixel height and width. A spec with
        // an id sends only the id and leaves the size fields null.
        val obs = if (spec.cutId == 0 || spec.cutId == null) {
            val cutRequest = CutRequest(
                null,
                null,
                spec.heightPx,
                spec.widthPx,
                fwKey,
                spec.cutOptions.joinToString(),
                beautyTypes,
                null,
                ImageProcess.originimageKey,
                autoColor,
                doBeauty,
                doRefine,
                NewImages.firstbeauty_template
            )
            App.instance.appComponent.networkService.cutPicForSmart(cutRequest)
        } else {
            val cutRequest = CutRequest(spec.cutId,
                null,
                null,
                null,
                fwKey,
                spec.cutOptions.joinToString(),
                beautyTypes,
                null,
                ImageProcess.originimageKey,
                autoColor,
                doBeauty,
                doRefine,
                NewImages.firstbeauty_template
            )
            App.instance.appComponent.networkService.cutPicForSmart(cutRequest)
        }
        LogUtil.d(ImageProcess.originimageKey + ":AAAAA")
        // The task response carries a url that is used as the task id for polling.
        // ImageProcess.originimageKey must be non-null by then, or the !! below throws into the
        // error branch.
        disposable.add(
            obs.map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ cutTask ->
                        LogUtil.d(App.instance.appComponent.gson.toJson(cutTask))
                        loadCutBitmap(ImageProcess.originimageKey!!, cutTask.url, cutCallback)
                    }, { t -> cutCallback?.onFailure() })
        )
    }

    /**
     * 获取回调以后开始下载结果
     */
    fun loadCutBitmap(imageKey: String, taskid: String, cutCallback: CutCallback? = null) {
        // Polls the task at the host with its "/v1/" segment removed and the task id appended.
        // SUCCESS downloads the result; "FAILURE" or "failure" fails. Any other status retries the
        // same call after 3000 ms, with no limit on the number of attempts. A SUCCESS without
        // cutResult ends polling without calling the callback.
        disposable.add(
            App.instance.appComponent
                    .networkService
                    .getDealCutBitmap(AppUtil.host.replace("/v1/", "") + taskid)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ dealcutbitmap ->
                        if (dealcutbitmap.status == "SUCCESS") {
                            if (dealcutbitmap.cutResult != null) {
                                downloadCutResult(dealcutbitmap.cutResult!!, cutCallback)
                            }
                        } else if (dealcutbitmap.status == "FAILURE" ||
                                dealcutbitmap.status == "failure") {
                            cutCallback?.onFailure()
                        } else {
                            // The retry is posted on a Handler bound to the current thread's
                            // looper and is not added to disposable.
                            val handler = Handler()
                            handler.postDelayed(
                                    {
                                        loadCutBitmap(imageKey, taskid, cutCallback)
                                    },
                                    3000L
                            )
                        }
                    }, { cutCallback?.onFailure() })
        )
    }

    /**
     * Loads the invite info once at start so showInvite can set the promo label. Errors are logged
     * and shown as a toast.
     */
    private fun loadInviteInfo() {
        disposable.add(
            networkService
                    .InviteInfo()
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .subscribe({ result ->
                        showInvite(result)
                    }, { e ->
                        LogUtil.e(e)
                        Toasts.showError(e)
                    })
        )
    }

    /**
     * Renders the standard preview off the bitmap pipeline, sizes both preview boxes to its aspect
     * ratio, and uses it as the initial image for both. Before rendering it sets NewImages mode
     * flags according to the spec type.
     */
    private fun generateBitmaps() {
        disposable.add(
                Observable.fromCallable {
                    // For spec type 1, the suited and local-render combinations set different
                    // NewImages flags. Without local rendering, isLocalFlag simply mirrors
                    // turingOnly.
                    if (spec.specType ==
                        1) {
                        if (turingOnly && NewImages.useLocal) {
                            NewImages.turing = turingOnly
                        } else {
                            if (NewImages.useLocal) {
                                NewImages.turingBeauty = true
                            } else {
                                if (turingOnly) {
                                    NewImages.isLocalFlag = true
                                } else {
                                    NewImages.isLocalFlag = false
                                }
                            }
                        }
                        // Same backdrop rule as processTuring: baseColor 0 uses backdrops, and
                        // anything else requires paperBackdrops to be non-null.
                        return@fromCallable NewImages.renderFigurePreview(when (baseColor
                        ) {
                            0 -> {
                                spec.backdrops[backdropId]
                            }
                            else -> {
                                spec.paperBackdrops!![backdropId]
                            }
                        }, spec, text)
                    } else {
                        // Other spec types only re-apply the current wedding-suited state before
                        // rendering.
                        NewImages.setWeddingsuited(NewImages.isWeddingsuited())
                        return@fromCallable NewImages.renderFigurePreview(when (baseColor
                        ) {
                            0 -> {
                                spec.backdrops[backdropId]
                            }
                            else -> {
                                spec.paperBackdrops!![backdropId]
                            }
                        }, spec, text)
                    }
                }.compose(HttpErrorHandler.createErrorMapper()).subscribe({ mergeBitmap ->
                    findViewById<ConstraintLayout>(R.id.Concontainer).post {
                        // Each preview gets half of the container width minus 39dp and the
                        // container height minus 146dp. The work is posted so the container has
                        // been measured first.
                        layoutBitmapView(((findViewById<ConstraintLayout>(R.id.Concontainer).width - AppUtil.dpToPx(
                                39f
                        )) / 2.0).toInt(),
                                (findViewById<ConstraintLayout>(R.id.Concontainer).height - AppUtil.dpToPx(
                                        146f
                                )).toInt(),
                                mergeBitmap.width,
                                mergeBitmap.height,
                                findViewById<RelativeLayout>(R.id.ReBase))
                        layoutBitmapView(((findViewById<ConstraintLayout>(R.id.Concontainer).width - AppUtil.dpToPx(
                                39f
                        )) / 2.0).toInt(),
                                (findViewById<ConstraintLayout>(R.id.Concontainer).height - AppUtil.dpToPx(
                                        146f
                                )).toInt(),
                                mergeBitmap.width,
                                mergeBitmap.height,
                                findViewById<RelativeLayout>(R.id.ReTuring))
                        // The action container, hidden in initData, is revealed only if the
                        // retouch has not already failed.
                        if (!isExpand) {
                            findViewById<LinearLayout>(R.id.container).visibility = View.VISIBLE
                        }
                    }
                    // turingImg also shows the standard image until processTuring replaces it, and
                    // the blurred cover is captured from that state.
                    baseBitmap = mergeBitmap
                    NewImages.currentBitmap = mergeBitmap
                    findViewById<RoundRectImageView>(R.id.baseImg).setImageBitmap(this.baseBitmap)
                    findViewById<RoundRectImageView>(R.id.turingImg).setImageBitmap(this.baseBitmap)
                }, {
                    // A render error only closes the screen when NewImages has no current
                    // background; otherwise the error is silently ignored.
                    if (NewImages.getCurrentBack() == null) {
                        Toasts.showError(Throwable("图片上传失败请重试"))
                        finish()
                        applyExitTransition()
                    }
                })
        )
    }

    /**
     * Reads the selection made on the previous screen from intent extras, sets the standard photo
     * as the default choice, and starts the retouch request. It runs after presenter is created in
     * initData, so loadSpec is not skipped by the safe call.
     */
    private fun initViews() {
        spec = currentSpec
        // The printer entry is hidden only when printing is enabled globally but this spec reports
        // no printer support.
        if (spec?.hasPrinter == false && App.instance.isPrintEnabled) {
            findViewById<LinearLayout>(R.id.linPrinter).visibility = View.GONE
        }
        custom = intent.getIntExtra("custom", 0)
        backdropId = intent.getIntExtra("backdrop id", 0)
        text = intent.getStringExtra("text")
        baseColor = intent.getIntExtra("basecolor", -1)
        beautyMap =
                intent.getSerializableExtra("beauty map") as HashMap<String, Int>?
        clothKey = intent.getStringExtra("cloth key")
        presenter?.loadSpec(spec.cutId)
        // The original retouch price is struck through, so it reads as a crossed-out list price.
        findViewById<TextView>(R.id.turingreprice).paintFlags =
                findViewById<TextView>(
                        R.id.turingreprice
                ).paintFlags or
                        Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.basereprice).visibility = View.GONE
        findViewById<View>(R.id.restorke)
                .setBackgroundResource(R.drawable.corner_white_blue_line_rad_2)
        findViewById<View>(R.id.restorke1).setBackgroundDrawable(null)
        // The standard photo starts selected: its frame gets the blue outline and the retouched
        // frame has none.
        type = 1
        findViewById<ConstraintLayout>(R.id.RePromo).visibility = View.INVISIBLE
        requestCutAndShow(spec, clothKey, beautyMap, object : ActionCallback {
            override fun onStarted() {
            }

            override fun onFailed() {
                // On failure the cover stays visible and the selection reverts to the standard
                // photo, so save and print fall back to type 1.
                isExpand = true
                findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                findViewById<ImageView>(R.id.cover).visibility = View.VISIBLE
                type = 1
                findViewById<ConstraintLayout>(R.id.RePromo).visibility = View.INVISIBLE
                findViewById<View>(R.id.restorke)
                        .setBackgroundResource(R.drawable.corner_white_blue_line_rad_2)
                findViewById<View>(R.id.restorke1).setBackgroundDrawable(null)
                NewImages.currentBitmap = baseBitmap
                Toasts.showLong("精修证件照制作失败")
            }

            override fun onFinished() {
                // The progress bar is only visible if the user tapped the cover before the result
                // arrived. Only in that case is the cover removed here; otherwise it waits for the
                // next tap.
                if (findViewById<ProgressBar>(R.id.progress).visibility == View.VISIBLE) {
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    findViewById<ImageView>(R.id.cover).visibility = View.GONE
                }
            }
        })
    }

    /**
     * Downloads and decodes the result file and wraps it with its keys. A null filePath or
     * imageKey throws inside the callable and reaches onFailure. NewImages.cutKey is updated only
     * on success.
     */
    private fun downloadCutResult(cutResult: CutResponse, cutCallback: CutCallback? = null) {
        disposable.add(
                Observable
                        .fromCallable {
                            ImageResult(
                                    FileUtil.decodeBitmap(
                                            FileUtil.downloadBytes(
                                                    cutResult
                                                            .filePath!!
                                            )
                                    ),
                                    cutResult.imageKey!!,
                                    cutResult.originKey
                            )
                        }
                        .compose(HttpErrorHandler.createErrorMapper())
                        .subscribe({ result ->
                            NewImages.cutKey = (cutResult.cutKey)
                            cutCallback?.onImageResult(result)
                        }, { t ->
                            cutCallback?.onFailure()
                        })
        )
    }

    /**
     * If the order is pay-first, opens the order detail with its dialogs. Otherwise it attaches
     * any selected coupons before paying. Both paths use the order id from the presenter's result.
     */
    override fun onOrderCreated(result: Order) {
        if (result.payFirst) {
            val intent = Intent(this, OrderTuringDetailActivity::class.java)
                    .putExtra("order_id", result.orderId)
                    .putExtra("show dialog", true)
                    .putExtra("show dialog save", true)
                    .putExtra("show dialog cartoon", true)
            startIntent(intent)
        } else {
            // Collects the code values of the coupons read in onNewIntent. An empty list skips the
            // coupon request entirely.
            val list = ArrayList<String>()
            if (!codeList.isNullOrEmpty()) {
                codeList?.forEach {
                    list.add(it.codeValue)
                }
            }
            LogUtil.d(gson.toJson(list))
            if (!list.isNullOrEmpty()) {
                // The coupons are bound to the order first, and the payFirst flag of the returned
                // order decides between the detail screen and payment.
                disposable.add(
                        networkService
                                .getBeautyOrderCode(
                                        OrderCodeResult(
                                                result.orderId,
                                                list
                                        )
                                )
                                .map(ResponseBodyMapper())
                                .compose(HttpErrorHandler.createErrorMapper())
                                .subscribe({ result1 ->
                                    if (result1.order.payFirst) {
                                        val intent = Intent(
                                                this,
                                                OrderTuringDetailActivity::class.java
                                        )
                                                .putExtra("order_id", result.orderId)
                                                .putExtra("show dialog", true)
                                                .putExtra("show dialog save", true)
                                                .putExtra("show dialog cartoon", true)
                                        startIntent(intent)
                                    } else {
                                        PayLauncher.launch(
                                                this,
                                                1,
                                                result.orderId,
                                                from = "FromTuring"
                                        )
                                    }
                                }, { e ->
                                    LogUtil.e(e)
                                    onError(e)
                                })
                )
            } else {
                // Without coupons, payment is launched directly with mode 1 and the "FromTuring"
                // origin.
                PayLauncher.launch(this,
                        1,
                        result.orderId,
                        from = "FromTuring"
                )
            }
        }
    }

    override fun onPayResult(orderId: String?) {
    }

    override fun onPayCancel() {}

    /**
     * Shared error path for the presenter and for the coupon request. It shows the error and
     * dismisses any loading indicator.
     */
    override fun onError(e: Throwable) {
        Toasts.showError(e)
        dismissLoading()
    }

    override fun onBackPressed() {
        // Clears the editing flag so screens that read NewImages.isEditing do not treat the
        // session as still in progress.
        NewImages.isEditing = false
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setSecureWindow is called before super.onCreate, so its window setup applies before any
        // content is attached.
        setSecureWindow()
        super.onCreate(savedInstanceState)
        // Content is drawn under a fully transparent status bar with dark status icons.
        window
                .decorView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.argb(0, 0, 0, 0)
    }

    override fun onDestroy() {
        // ImageProcess.release() runs before super.onDestroy.
        ImageProcess.release()
        super.onDestroy()
    }

    /**
     * Reads coupon choices from a "codes" JSON extra and updates the promo label. Parse errors are
     * only logged, which leaves couponTotal at 0 and the label unchanged.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        try {
            LogUtil.d(
                    intent?.getStringExtra("codes")
            )
            // couponTotal is reset before summing, so repeated intents do not accumulate.
            couponTotal = 0
            codeList = gson.fromJson(
                    intent?.getStringExtra("codes"),
                    CodeList::class.java
            )
            if (!codeList.isNullOrEmpty()) {
                // Amounts are summed as cents. For example, coupons of 300 and 500 give 800, which
                // is formatted through formatCentsToYuan with a leading "-¥".
                codeList?.forEachIndexed { index, s ->
                    couponTotal += s.amount.toInt()
                }
            }
            // With no coupon value, the label falls back to the same invite-code rules as
            // showInvite, using the last loaded shareInvite.
            if (couponTotal == 0) {
                if (shareInvite?.codes.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.promoPrice).text = "分享有礼最低3元"
                } else {
                    val num = shareInvite!!.codes!!.filter { tmp -> tmp.status == "using" }.size
                    if (num > 0) {
                        findViewById<TextView>(R.id.promoPrice).text = "${num}张可用"
                    } else {
                        findViewById<TextView>(R.id.promoPrice).text = "分享有礼最低3元"
                    }
                }

            } else {
                findViewById<TextView>(R.id.promoPrice).text =
                        "-¥" + FormatUtil.formatCentsToYuan(couponTotal.toLong(), true)
            }
        } catch (e: Exception) {
            LogUtil.d(e.message)
        }
    }

    /**
     * Order matters here. The presenter must exist before initViews calls loadSpec, and the
     * container is hidden before generateBitmaps decides whether to reveal it.
     */
    override fun initData() {
        super.initData()
        reorder = intent.getIntExtra("REORDER", 0)
        presenter = CutOrderPresenter()
        presenter?.attach(this)

        findViewById<LinearLayout>(R.id.container).visibility = View.INVISIBLE
        trackEvent("基础证件照页")
        initViews()
        generateBitmaps()
        loadInviteInfo()
    }

    override fun initListeners() {
        super.initListeners()

        // Returns to editing without keeping the editing flag set, using a fade transition.
        findViewById<TextView>(R.id.txt_cancel).setOnThrottledClickListener {
            trackEventWithDetail("基础证件照页", "继续编辑")
            NewImages.isEditing = false
            finish()
            overridePendingTransition(R.anim.anim_enter_fade_in, R.anim.anim_enter_fade_out)
        }

        // Print flow. It updates NewImages for the chosen photo and then always opens
        // SavePhotoActivity with "type" 2 and closes this screen.
        findViewById<LinearLayout>(R.id.linPrinter).setOnThrottledClickListener {
            when (type) {
                1 -> {
                    NewImages.isEditing = false
                    recordClick("271")
                    trackEventWithDetail("基础证件照页", "基础冲印")
                }
                2 -> {
                    NewImages.isEditing = true
                    if (NewImages.isSuited()) {
                        // A retouched print hands over the background-free bitmap, as a suited
                        // bitmap or as the plain retouch background depending on
                        // NewImages.isSuited().
                        NewImages.setClouthTurinBitmap(turingNoBackBitmap)
                        NewImages.turing = true
                    } else {
                        NewImages.setTurnBack(turingNoBackBitmap)
                        NewImages.turingBeauty = true
                    }
                    recordClick("272")
                    trackEventWithDetail("基础证件照页", "精修冲印")
                    // Coupons are not applied to prints; the user is only told so and the flow
                    // continues.
                    if (!codeList.isNullOrEmpty()) {
                        Toasts.showLong("优惠券不能用于冲印")
                    }
                }
                else -> {
                    Toasts.showLong("您还没有选择证件照类型哦～")
                    return@setOnThrottledClickListener
                }
            }
            val intent = Intent(this, SavePhotoActivity::class.java).putExtra("backdrop id", backdropId)
                    .putExtra("cloth key", intent.getStringExtra("cloth key")).putExtra("beauty map", beautyMap).putExtra("type", 2)
                    .putExtra("basecolor", baseColor).putExtra("text", text).putExtra("REORDER", reorder).putExtra("custom", custom)
            startIntent(intent)
            finish()
        }

        // Save flow. The standard photo goes straight to SavePhotoActivity with type 1, and the
        // retouched photo starts a paid order through the presenter.
        findViewById<LinearLayout>(R.id.linSave).setOnThrottledClickListener {
            recordClick("068")
            recordClick("069")
            when (type) {
                1 -> {
                    NewImages.isEditing = false
                    recordClick("273")
                    trackEventWithDetail("基础证件照页", "基础保存")
                    // Forwards the group and selection extras from the incoming intent unchanged,
                    // with "false" and 0 as defaults.
                    val intent = Intent(
                            this@TuringComparePreviewActivity,
                            SavePhotoActivity::class.java
                    )
                            .putExtra("backdrop id", backdropId)
                            .putExtra(
                                    "cloth key",
                                    intent.getStringExtra("cloth key")
                            )
                            .putExtra("beauty map", beautyMap)
                            .putExtra("type", 1)
                            .putExtra("basecolor", baseColor)
                            .putExtra("custom", custom)
                            .putExtra("text", text)
                            .putExtra("REORDER", reorder)
                            .putExtra(
                                    "basechecked",
                                    intent.getBooleanExtra(
                                            "basechecked", false
                                    )
                            )
                            .putExtra(
                                    "onechecked",
                                    intent.getBooleanExtra(
                                            "onechecked", false
                                    )
                            )
                            .putExtra(
                                    "twochecked",
                                    intent.getBooleanExtra(
                                            "twochecked",
                                            false
                                    )
                            )
                            .putExtra("create_group", intent.getParcelableExtra<Parcelable>("create_group"))
                            .putExtra("teamid", intent.getIntExtra("teamid", 0))
                    startIntent(intent)
                    finish()
                }
                2 -> {
                    // The retouch is ordered with the template chosen in the retouch editor; without one, the user picks it there first.
                    if (NewImages.firstbeauty_template == null) {
                        // The current extras are passed on so the editor opens with the same
                        // selection.
                        startIntent(Intent(this, TuringEditActivity::class.java).putExtras(intent))
                        return@setOnThrottledClickListener
                    }
                    NewImages.isEditing = true
                    if (NewImages.isSuited()) {
                        NewImages.setClouthTurinBitmap(turingNoBackBitmap)
                        NewImages.turing = true
                    } else {
                        NewImages.setTurnBack(turingNoBackBitmap)
                        NewImages.turingBeauty = true
                    }
                    recordClick("274")
                    trackEventWithDetail("基础证件照页", "精修保存")
                    var upLoadPhotoSpec: UploadPhotoSpec? = null
                    // The upload spec is built only when the spec has no cutId (null or 0), so the
                    // server gets the size from these values instead.
                    if (spec.cutId == 0 || spec.cutId == null) {
                        upLoadPhotoSpec =
                                UploadPhotoSpec(
                                        spec.widthPx,
                                        spec.heightPx,
                                        spec.heightMm,
                                        spec.border,
                                        spec.bgColor
                                )
                    }
                    // The order type follows the backdrop list. Digital backdrops build a
                    // TuringQuest1 with backdrop sizes and use submitTuringOrder; paper backdrops
                    // build a TuringQuest with the backdrop itself and use submitOrder.
                    if (baseColor == 0) {
                        val photoKeys = ArrayList<String>()
                        photoKeys.clear()
                        if (NewImages.isSuited()) {
                            // Requires clothturinkey (suited) or turnkey, set when the retouch
                            // result arrives. Otherwise the !! throws here.
                            photoKeys.add(NewImages.clothturinkey!!)
                        } else {
                            photoKeys.add(NewImages.turnkey!!)
                        }
                        // The same single-size Backdrop1 list fills two slots, with an empty list
                        // between them.
                        val turingQuest = TuringQuest1(
                                photoKeys,
                                spec.cutId,
                                upLoadPhotoSpec,
                                listOf(Backdrop1(spec.backdrops[backdropId].width, spec.backdrops[backdropId].height)),
                                emptyList(),
                                text,
                                listOf(Backdrop1(spec.backdrops[backdropId].width, spec.backdrops[backdropId].height)),
                                isSuited = NewImages.isSuited(),
                                beautyTemplate = NewImages.firstbeauty_template
                        )
                        // Orders use the global BeautifyItems.beautifyKeys rather than this
                        // screen's beautyMap. The result arrives through onOrderCreated.
                        presenter?.submitTuringOrder(
                                spec,
                                clothKey,
                                com.cymezo.idpicture.ui.activity.edit.BeautifyItems.beautifyKeys,
                                turingQuest,
                                NewImages.useLocal
                        )
                    } else {
                        val photokeysy = ArrayList<String>()
                        photokeysy.clear()
                        if (NewImages.isSuited()) {
                            photokeysy.add(NewImages.clothturinkey!!)
                        } else {
                            photokeysy.add(NewImages.turnkey!!)
                        }
                        // Paper orders leave the first backdrop list empty and pass the selected
                        // paper backdrop in both filled slots.
                        val turingFinalQuest = TuringQuest(
                                photokeysy,
                                spec.cutId,
                                upLoadPhotoSpec,
                                emptyList(),
                                listOf(spec.paperBackdrops!![backdropId]),
                                text,
                                listOf(spec.paperBackdrops!![backdropId]),
                                isSuited = NewImages.isSuited(),
                                beautyTemplate = NewImages.firstbeauty_template
                        )
                        presenter?.submitOrder(
                                spec,
                                clothKey,
                                com.cymezo.idpicture.ui.activity.edit.BeautifyItems.beautifyKeys,
                                turingFinalQuest,
                                NewImages.useLocal
                        )
                    }
                }
                else -> {
                    Toasts.showLong("您还没有选择证件照类型哦～")
                    return@setOnThrottledClickListener
                }
            }
        }

        findViewById<ImageView>(R.id.baseExpand).setOnThrottledClickListener {
            recordClick("275")
            trackEventWithDetail("基础证件照页", "基础放大")
            // The bitmap to enlarge is placed in NewImages.currentBitmap before the transition,
            // because startTransition passes no extras.
            if (!expanding) {
                expanding = true
                NewImages.currentBitmap = (baseBitmap)
                startTransition(findViewById(R.id.baseImg))
            }
        }

        findViewById<ImageView>(R.id.turingExpand).setOnThrottledClickListener {
            recordClick("276")
            trackEventWithDetail("基础证件照页", "精修放大")
            // Enlarging the retouched photo is allowed only after the cover is gone and the
            // composed bitmap exists.
            if (findViewById<ImageView>(R.id.cover).visibility == View.GONE &&
                    turingBitmap != null &&
                    !expanding) {
                expanding = true
                NewImages.currentBitmap = (turingBitmap)
                startTransition(findViewById(R.id.turingImg))
            }
        }

        // Selects the standard photo: type 1, promo hidden, blue frame moved to the standard box.
        findViewById<RelativeLayout>(R.id.ReBase).setOnThrottledClickListener {
            type = 1
            findViewById<ConstraintLayout>(R.id.RePromo).visibility = View.INVISIBLE
            NewImages.currentBitmap = (baseBitmap)
            findViewById<View>(R.id.restorke)
                    .setBackgroundResource(R.drawable.corner_white_blue_line_rad_2)
            findViewById<View>(R.id.restorke1).setBackgroundDrawable(null)
        }
        findViewById<RelativeLayout>(R.id.ReTuring).setOnThrottledClickListener {
            // While the cover is shown, a tap reveals the retouch rather than selecting it. If the
            // retouch is ready, it is shown at once; otherwise the progress bar is shown and
            // onFinished removes the cover later.
            if (findViewById<ImageView>(R.id.cover).visibility == View.VISIBLE) {
                trackEventWithDetail("基础证件照页", "查看精修")
                recordClick("278")
                if (turingBitmap != null) {
                    findViewById<LinearLayout>(R.id.gifhint).visibility = View.GONE
                    findViewById<LottieAnimationView>(R.id.gif).visibility = View.GONE
                    findViewById<ImageView>(R.id.cover).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                    findViewById<RoundRectImageView>(R.id.turingImg)
                            .setImageBitmap(turingBitmap)
                } else {
                    findViewById<LinearLayout>(R.id.gifhint).visibility = View.GONE
                    findViewById<LottieAnimationView>(R.id.gif).visibility = View.GONE
                    findViewById<ProgressBar>(R.id.progress).visibility = View.VISIBLE
                }
            } else {
                // Once revealed, a tap selects the retouched photo, shows the promo row and moves
                // the blue frame. currentBitmap can still be null here if no retouch was composed.
                type = 2
                findViewById<ConstraintLayout>(R.id.RePromo).visibility = View.VISIBLE
                NewImages.currentBitmap = (turingBitmap)
                findViewById<View>(R.id.restorke1)
                        .setBackgroundResource(R.drawable.corner_white_blue_line_rad_2)
                findViewById<View>(R.id.restorke).setBackgroundDrawable(null)
            }
        }
        findViewById<TextView>(R.id.promoPrice).setOnThrottledClickListener {
            // The label disables itself to block repeat taps. It is re-enabled on an error or in
            // onResume.
            findViewById<TextView>(R.id.promoPrice).isClickable = false
            findViewById<TextView>(R.id.promoPrice).isEnabled = false
            // A label showing the share-reward text fetches a fresh invite code and opens the
            // share page in a web view with that code. Any other label, such as a coupon count or
            // discount, opens the coupon list.
            if (findViewById<TextView>(R.id.promoPrice).text.contains("分享")) {
                trackEventWithDetail("精修证件照保存电子照页", "分享有礼最低18")
                disposable.add(
                        networkService
                                .InviteInfo()
                                .map(ResponseBodyMapper())
                                .compose(HttpErrorHandler.createErrorMapper())
                                .subscribe({ result ->
                                    startIntent(
                                            Intent(
                                                    this,
                                                    PhotoWebActivity::class.java
                                            )
                                                    .putExtra(
                                                            "url",
                                                            "https://www.photo-app.example/share/?code=${result.invite_code}"
                                                    )
                                                    .putExtra(
                                                            "OPEN_WITH_WEB_VIEW",
                                                            true
                                                    )
                                                    .putExtra("from", "")
                                    )
                                }, {
                                        e ->
                                    LogUtil.e(e)
                                    Toasts.showError(e)
                                    findViewById<TextView>(R.id.promoPrice).isClickable = true
                                    findViewById<TextView>(R.id.promoPrice).isEnabled = true
                                })
                )
            } else {
                // The coupon screen receives the current codeList as JSON and the totalPrice
                // computed in onPriceLoaded.
                startIntent(
                        Intent(
                                this,
                                DiscountsActivity::class.java
                        )
                                .putExtra("list", gson.toJson(codeList))
                                .putExtra("price", totalPrice)
                                .putExtra("from", true)
                )
            }
        }
    }

    /**
     * Returns an ImageView's own bitmap when it holds a BitmapDrawable. Otherwise it draws the
     * view into a new ARGB_8888 bitmap of the requested size, which createBitmap rejects if either
     * side is 0 or less.
     */
    fun captureView(view: View, width: Int, height: Int): Bitmap? {
        if (view is ImageView) {
            val drawable = view.drawable
            if (drawable is BitmapDrawable) {
                return drawable.bitmap
            }
        }
        view.clearFocus()
        LogUtil.d(width.toString() + ":" + height)
        LogUtil.d(view.width.toString() + ":" + view.height)
        val bitmap =
                Bitmap.createBitmap(
                        width,
                        height,
                        Bitmap.Config.ARGB_8888
                )

        val canvas = Canvas(bitmap)
        view.draw(canvas)
        // Detaches the canvas from the bitmap once drawing is done.
        canvas.setBitmap(null)
        return bitmap
    }

    /**
     * Runs when returning from the enlarge preview or other screens. It re-enables the promo
     * label, clears the enlarge guard and re-applies both bitmaps, because currentBitmap may have
     * been swapped meanwhile.
     */
    override fun onResume() {
        super.onResume()
        findViewById<TextView>(R.id.promoPrice).isClickable = true
        findViewById<TextView>(R.id.promoPrice).isEnabled = true
        if (baseBitmap != null) {
            if (expanding) {
                expanding = false
            }
            findViewById<RoundRectImageView>(R.id.baseImg).setImageBitmap(baseBitmap)
        }
        if (turingBitmap != null) {
            if (expanding) {
                expanding = false
            }
            findViewById<RoundRectImageView>(R.id.turingImg).setImageBitmap(turingBitmap)
        }
    }

    /**
     * Computes prices in cents. The cloth extra is added only when a cloth key was chosen and
     * extraPrice is present. For example, basePrice 1000 and extraPrice 500 with a cloth key give
     * totalPrice 1500, or 1000 without one.
     */
    override fun onPriceLoaded(price: StoragePrice) {
        totalPrice =
                (price.basePrice ?: 0) + (if (
                    clothKey != null &&
                            price.extraPrice != null
                )
                    price.extraPrice
                else 0)
                        ?: 0
        findViewById<TextView>(R.id.baseprice).text = ("¥" +
                FormatUtil.formatCentsToYuan((
                        (price.baseOriginPrice ?: 0) + (if (clothKey != null && price.extraPrice != null)
                            price.extraPrice
                        else 0)
                                ?: 0).toLong()
                ))
        // The struck-through label shows the original retouch price plus the same cloth extra.
        findViewById<TextView>(R.id.turingreprice).text = ("¥" +
                FormatUtil.formatCentsToYuan((
                        (price.turingOriginPrice ?: 0) +
                                (if (clothKey != null && price.extraPrice != null)
                                    price.extraPrice
                                else 0)
                                        ?: 0).toLong()
                ))
        // The current retouch price label is built from basePrice, the same base as totalPrice.
        findViewById<TextView>(R.id.turingprice).text = ("¥" +
                FormatUtil.formatCentsToYuan((
                        (price.basePrice ?: 0) +
                                (if (clothKey != null && price.extraPrice != null)
                                    price.extraPrice
                                else 0)
                                        ?: 0).toLong()
                ))
    }

    /**
     * Accessors for the beauty settings read from the "beauty map" extra, which are forwarded to
     * SavePhotoActivity.
     */
    fun getBeautyMap(): HashMap<String, Int>? {
        return beautyMap
    }

    fun setBeautyMap(beautyMap: HashMap<String, Int>?) {
        this.beautyMap = beautyMap
    }
}
