/*
 * Runs the online print flow for ID photos from one shared singleton. The entry points printing,
 * previewSpecForType, previewEdit and printOrder store the spec, the chosen backdrop, the cloth
 * key or the change type in the object's fields, fetch a print token, and open PrintingWebActivity
 * with the returned URL. The save helpers and upload methods later read those same fields, so they
 * depend on an entry point having run first. Each network call is an Rx chain added to the view's
 * disposable and passed through ResponseBodyMapper and HttpErrorHandler, and only the success
 * value reaches the caller's callback. Upload and order methods choose their request type by
 * whether the selected backdrop has a key.
 */
package com.cymezo.idpicture.ui.activity.webinfo

import android.content.Context
import android.graphics.Bitmap
import com.cymezo.idpicture.bean.Printing2Request1
import com.cymezo.idpicture.bean.PrintingRequest
import com.cymezo.idpicture.bean.PrintingRequest1
import com.cymezo.idpicture.bean.QuickPrintRequest1
import com.cymezo.idpicture.bean.order.PrintCreateResult
import com.cymezo.idpicture.bean.order.PrintRequest
import com.cymezo.idpicture.bean.order.PrintRequest1
import com.cymezo.idpicture.bean.order.orderPrint
import com.cymezo.idpicture.bean.order.orderPrint1
import com.cymezo.idpicture.bean.photo.Backdrop
import com.cymezo.idpicture.bean.photo.Backdrop1
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseView2
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.CropImage
import com.cymezo.idpicture.util.EditBcImages
import com.cymezo.idpicture.util.EditImages
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageProcess
import com.cymezo.idpicture.util.Images
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.Toasts
import com.tencent.mm.opensdk.openapi.IWXAPI
import java.io.File
import java.util.HashMap

/**
 * 证件照在线打印的共用流程：获取打印 token、创建订单、上传打印信息、保存预览图。
 */
object WebPrintFlow {

    /**
     * Spec of the current photo. It is set by every entry point and read with !! by the save
     * helpers, so reading it before any entry point has run throws.
     */
    private var photoSpec: PhotoSpec? = null

    /**
     * Backdrop chosen by the last entry point. Whether its key is null decides which request type
     * and endpoint the upload and order methods use. A null value sends no request from
     * orderprint, and editPrintingUpload then sends its request without backdrops.
     */
    private var selectedBackdrop: Backdrop? = null

    /**
     * Cloth key stored by printing and printOrder. It is copied into the upload requests and used
     * by saveNewImages when rendering.
     */
    private var clothKey: String? = null

    /**
     * Set only by previewSpecForType and read only by saveCrop. It starts at 0, so saveCrop takes
     * the merge-and-scale path until previewSpecForType stores another value.
     */
    private var changeType: Int? = 0

    /** 拿打印 token，完成后回调 printUrl */
    fun fetchPrintingToken(view: BaseView2?, action: (printUrl: String) -> Unit) {
        // If the view or its disposable is null, the whole chain is skipped and the callback never
        // runs. On success only printUrl is passed on and loading stays visible, so each caller
        // dismisses it inside its callback. On error the error is shown and loading is dismissed
        // here.
        view?.disposable?.add(
            view.networkService.postToGetPrintingToken()
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { view.showToast("加载中") }
                .doOnTerminate {}
                .subscribe(
                    { token -> action(token.printUrl) },
                    { e -> Toasts.showError(e); view.dismissLoading() }
                )
        )
    }

    /** 创建打印订单 */
    fun createPrintOrder(view: BaseView2?, print1: PrintRequest, action: (PrintCreateResult) -> Unit) {
        // Sends a keyed-backdrop order. On success loading is not dismissed, so the callback must
        // do it, as printing does. On failure loading is dismissed before the error is shown.
        view?.disposable?.add(
            view.networkService.PrintCreate(print1)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { view.showToast("加载中") }
                .subscribe(
                    { result -> action(result) },
                    { e -> view.dismissLoading(); Toasts.showError(e) }
                )
        )
    }

    /** 创建打印订单（无背景 key 时使用的请求） */
    fun createOrder1(view: BaseView2?, print1: PrintRequest1, action: (PrintCreateResult) -> Unit) {
        // Same behaviour as createPrintOrder, but the request carries only a width/height
        // Backdrop1 and goes to PrintCreate1.
        view?.disposable?.add(
            view.networkService.PrintCreate1(print1)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { view.showToast("加载中") }
                .subscribe(
                    { result -> action(result) },
                    { e -> view.dismissLoading(); Toasts.showError(e) }
                )
        )
    }

    /** 用 Images 渲染背景后保存排版预览图 */
    fun saveImages(context: Context): File? {
        // Any exception in the render or save steps, including a null spec, backdrop or cached
        // image hit by !!, is caught. It shows a toast and yields null, the same as a failed save
        // in saveResult.
        return try {
            // An unkeyed backdrop is drawn directly by Images.createImage. A keyed one needs the
            // bitmap cached in ImageProcess.images under the backdrop id, scaled to exactly the
            // spec's pixel width and height. A missing cache entry throws and ends in the catch
            // below.
            val rendered = if (selectedBackdrop!!.key == null) {
                Images.createImage(selectedBackdrop!!, photoSpec!!, null, true)
            } else {
                val scaled = BitmapUtil.scaleExact(
                    photoSpec!!.widthPx, photoSpec!!.heightPx,
                    ImageProcess.images[selectedBackdrop!!.id]!!
                )
                Images.createBackdropImage(scaled, selectedBackdrop!!, photoSpec!!, null, true)
            }
            // Places the single rendered photo onto the print layout for the spec; that layout
            // bitmap is what gets saved.
            val bitmap = EditBcImages.createLayout(photoSpec!!, rendered)
            val path = context.filesDir.path
            // FileUtil builds a new path under the app's internal files directory, and saveResult
            // writes the PNG there.
            val file = File(FileUtil.createCameraFilePath(path))
            saveResult(file, bitmap)
        } catch (e: Exception) {
            Toasts.showLong("图片保存失败")
            null
        }
    }

    /** 用 NewImages 渲染后保存排版预览图 */
    fun saveNewImages(context: Context): File? {
        return try {
            // This step runs unless layoutType is exactly 1; a null layoutType also takes it.
            if (photoSpec!!.layoutType == null || photoSpec!!.layoutType != 1) {
                NewImages.setWeddingsuited(NewImages.isWeddingsuited())
            }
            // Renders the figure with the stored backdrop and cloth key first, because
            // makePaperPreview builds the paper preview from the spec after that render.
            NewImages.renderFigureSingle(selectedBackdrop!!, photoSpec!!, clothKey)
            val bitmap = NewImages.makePaperPreview(photoSpec!!)
            val path = context.filesDir.path
            val file = File(FileUtil.createCameraFilePath(path))
            saveResult(file, bitmap)
        } catch (e: Exception) {
            Toasts.showLong("图片保存失败")
            null
        }
    }

    /** 保存裁剪后的证件照 */
    fun saveCrop(context: Context): File? {
        return try {
            if (changeType == 1) {
                // 只校验当前裁剪结果不为空
                (if (CropImage.isCard == true) CropImage.cropCard() else CropImage.cropPhoto())!!
            }
            // Any changeType other than 0, including null, crops to the spec. For example, after
            // previewSpecForType with changeType 2, cropSpec runs without the non-null check made
            // for 1. With 0, the original and display bitmaps are merged over the backdrop and
            // scaled exactly to the spec's pixel size.
            val bitmap = if (changeType != 0) {
                CropImage.cropSpec(photoSpec!!)
            } else {
                BitmapUtil.scaleExact(
                    photoSpec!!.widthPx, photoSpec!!.heightPx,
                    BitmapUtil.mergeWithBackdrop(
                        EditBcImages.getOrgin()!!, EditBcImages.getDisplayBitmap()!!, selectedBackdrop
                    )
                )
            }
            val path = context.filesDir.path
            val file = File(FileUtil.createCameraFilePath(path))
            saveResult(file, bitmap)
        } catch (e: Exception) {
            Toasts.showLong("图片保存失败")
            null
        }
    }

    /** 保存编辑后的预览图（单张） */
    fun saveEdited(context: Context): File? {
        return try {
            // The text bitmap is scaled to the exact size of singlePreview so the two line up when
            // drawn together. If either bitmap is null, !! throws and the catch returns null.
            val preview = EditImages.drawBackdropOnBitmap(
                EditImages.singlePreview!!,
                BitmapUtil.scaleExact(
                    EditImages.singlePreview!!.width, EditImages.singlePreview!!.height,
                    EditImages.txtBitmap!!
                )
            )
            // Adds the logo overlay chosen by the stored spec to the combined preview before it is
            // saved.
            val finalBitmap = EditImages.addLogoOverlay(photoSpec!!, preview)
            val path = context.filesDir.path
            val file = File(FileUtil.createCameraFilePath(path))
            saveResult(file, finalBitmap)
        } catch (e: Exception) {
            Toasts.showLong("图片保存失败")
            null
        }
    }

    /** 打印上传（编辑后的预览图） */
    fun editPrintingUpload(
        request: PrintingRequest,
        request1: PrintingRequest1,
        view: BaseView2?,
        action: (printingUrl: String) -> Unit
    ) {
        // There are three paths. A backdrop without a key is sent as a width/height Backdrop1 in
        // request, and a keyed backdrop is sent whole in request1; both carry the cloth key. With
        // no backdrop, request goes out unchanged. In every path loading is dismissed on
        // terminate, after success or error.
        if (selectedBackdrop != null) {
            if (selectedBackdrop!!.key == null) {
                request.backdrops = listOf(Backdrop1(selectedBackdrop!!.width, selectedBackdrop!!.height))
                request.clothKey = clothKey
                view?.disposable?.add(
                    view.networkService.editprintingUpload(request)
                        .map(ResponseBodyMapper())
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { view.showToast("") }
                        .doOnTerminate { view.dismissLoading() }
                        .subscribe(
                            { result -> action(result.printUrl) },
                            { e -> Toasts.showError(e) }
                        )
                )
            } else {
                request1.backdrops = listOf(selectedBackdrop!!)
                request1.clothKey = clothKey
                view?.disposable?.add(
                    view.networkService.editprintingUpload1(request1)
                        .map(ResponseBodyMapper())
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { view.showToast("") }
                        .doOnTerminate { view.dismissLoading() }
                        .subscribe(
                            { result -> action(result.printUrl) },
                            { e -> Toasts.showError(e) }
                        )
                )
            }
        } else {
            view?.disposable?.add(
                view.networkService.editprintingUpload(request)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { view.showToast("") }
                    .doOnTerminate { view.dismissLoading() }
                    .subscribe(
                        { result -> action(result.printUrl) },
                        { e -> Toasts.showError(e) }
                    )
            )
        }
    }

    /** 把给定的图片保存为文件 */
    fun saveBitmapFile(context: Context, bitmap: Bitmap): File? {
        // Saves a bitmap supplied by the caller and does not touch the stored spec or backdrop.
        // Exceptions become a toast and a null result.
        return try {
            val path = context.filesDir.path
            val file = File(FileUtil.createCameraFilePath(path))
            saveResult(file, bitmap)
        } catch (e: Exception) {
            Toasts.showLong("图片保存失败")
            null
        }
    }

    /**
     * Writes the bitmap as PNG. A null or empty result from BitmapUtil.saveBitmap counts as
     * failure and returns null after a toast; otherwise the same file object is returned.
     */
    private fun saveResult(file: File, bitmap: Bitmap): File? {
        val b = BitmapUtil.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG)
        if (b == null || b.isEmpty()) {
            Toasts.showLong("图片保存失败")
            return null
        }
        return file
    }

    /** 设置规格、背景后发起打印 */
    fun printing(
        photoSpec: PhotoSpec,
        selectedIndex: Int,
        clothKey: String?,
        view: BaseView2,
        iwxapi: IWXAPI,
        hasEdited: Boolean = false,
        hexColors: HashMap<String, Int>? = null,
        currentImageFilePath: String? = null,
        changeTypePrint: Int,
        isCropped: Boolean = false,
        croppedImageFilePath: String? = null,
        isAutoRetouchProcessed: Boolean = false,
        isInitImageFilePathExist: Boolean = true
    ) {
        // Stores the spec first so that later save and upload calls read it.
        this.photoSpec = photoSpec
        // If hasSuitedBackdrops is true, the backdrop always comes from suitedBackdrops. Otherwise
        // changeTypePrint 0 picks from backdrops and any other value picks from suitedBackdrops.
        // For example, hasSuitedBackdrops null, changeTypePrint 0 and selectedIndex 2 give
        // backdrops[2]. The index must be in range, because nothing here catches the exception.
        this.selectedBackdrop = if (photoSpec.hasSuitedBackdrops != null && photoSpec.hasSuitedBackdrops!!) {
            photoSpec.suitedBackdrops!![selectedIndex]
        } else {
            if (changeTypePrint == 0) {
                photoSpec.backdrops[selectedIndex]
            } else {
                photoSpec.suitedBackdrops!![selectedIndex]
            }
        }
        this.clothKey = clothKey

        // This replaces the index-based choice above. A result of null is possible if no backdrop
        // matches.
        if (!isInitImageFilePathExist) {
            // 取最后一个颜色名含“红”的背景
            this.selectedBackdrop = photoSpec.backdrops.lastOrNull { it.color.toString().contains("红") }
        }

        // A token is fetched before anything else. A layoutType other than 1 opens the print page
        // directly without creating an order; layoutType 1 creates an order first.
        fetchPrintingToken(view) { printUrl ->
            if (photoSpec.layoutType != 1) {
                view.dismissLoading()
                PrintingWebActivity.shareSpec(
                    view.context2, printUrl, photoSpec, iwxapi,
                    false, null, null,
                    originUrl = "https://www.thisisafakeurl.com/origin"
                )
            } else {
                // With an image path, a cropped photo uses NewImages.cutKey and an uncropped one
                // uses ImageProcess.originimageKey. Without a path the key is null.
                val imageKey = if (currentImageFilePath != null && isCropped) {
                    NewImages.cutKey
                } else if (currentImageFilePath != null && !isCropped) {
                    ImageProcess.originimageKey
                } else {
                    null
                }
                LogUtil.d("$imageKey:${NewImages.cutKey}:${ImageProcess.originimageKey}")
                // A cropped photo prints with turnkey, otherwise with key. Both imageKey and
                // printKey are sent only when isAutoRetouchProcessed is true, and are null
                // otherwise.
                val printKey = if (isCropped) NewImages.turnkey else NewImages.key
                if (isCropped) NewImages.turnkey else NewImages.key
                view.showToast("")
                LogUtil.d("$printKey:${NewImages.turnkey}:${NewImages.key}")
                // A keyed backdrop goes whole into PrintRequest through createPrintOrder. An
                // unkeyed one goes through createOrder1 as a Backdrop1 with only its width and
                // height. The print count is the spec's printCount (null becomes 0) when the
                // initial image path exists, and a fixed 1 when it does not.
                if (selectedBackdrop!!.key != null) {
                    val request = PrintRequest(
                        listOf(selectedBackdrop!!), currentImageFilePath,
                        if (isAutoRetouchProcessed) imageKey else null, isCropped,
                        if (isAutoRetouchProcessed) printKey else null, ImageProcess.imageKey!!,
                        (if (isInitImageFilePathExist) photoSpec.printCount else 1) ?: 0,
                        clothKey, croppedImageFilePath, hexColors
                    )
                    // The order result supplies the URLs, keys and order id for the print page.
                    // result.normal must be present, because its key is read with !!, while cloth
                    // may be absent.
                    createPrintOrder(view, request) { result ->
                        view.dismissLoading()
                        PrintingWebActivity.shareSpec(
                            view.context2, printUrl, photoSpec, iwxapi,
                            hasEdited, hexColors, currentImageFilePath,
                            isTurn = isCropped,
                            clothUrl = result.cloth?.url,
                            originUrl = result.normal?.url,
                            originKey = result.normal!!.key,
                            clothImageKey = result.cloth?.key,
                            process = isAutoRetouchProcessed,
                            orderId = result.orderId
                        )
                    }
                } else {
                    val request = PrintRequest1(
                        listOf(Backdrop1(selectedBackdrop!!.width, selectedBackdrop!!.height)), currentImageFilePath,
                        if (isAutoRetouchProcessed) imageKey else null, isCropped,
                        if (isAutoRetouchProcessed) printKey else null, ImageProcess.imageKey!!,
                        (if (isInitImageFilePathExist) photoSpec.printCount else 1) ?: 0,
                        clothKey, croppedImageFilePath, hexColors
                    )
                    createOrder1(view, request) { result ->
                        view.dismissLoading()
                        PrintingWebActivity.shareSpec(
                            view.context2, printUrl, photoSpec, iwxapi,
                            hasEdited, hexColors, currentImageFilePath,
                            isTurn = isCropped,
                            clothUrl = result.cloth?.url,
                            originUrl = result.normal?.url,
                            originKey = result.normal!!.key,
                            clothImageKey = result.cloth?.key,
                            process = isAutoRetouchProcessed,
                            orderId = result.orderId
                        )
                    }
                }
            }
        }
    }

    /** 按 changeType 设置规格与背景后打开打印页 */
    fun previewSpecForType(photoSpec: PhotoSpec, selectedIndex: Int, view: BaseView2, iwxapi: IWXAPI, changeType: Int) {
        // The change type is stored here so saveCrop can choose its crop path. The backdrop is
        // replaced only for changeType 0; any other value keeps whatever backdrop an earlier call
        // stored.
        this.photoSpec = photoSpec
        this.changeType = changeType
        if (changeType == 0) {
            this.selectedBackdrop = photoSpec.backdrops[selectedIndex]
        }
        fetchPrintingToken(view) { printUrl ->
            view.dismissLoading()
            // The change type is passed on to the print page together with a fixed mode argument.
            PrintingWebActivity.shareSpec(view.context2, printUrl, photoSpec, iwxapi, false, null, null, 2, changeType)
        }
    }

    /** 设置编辑后的规格与背景后打开打印页 */
    fun previewEdit(photoSpec: PhotoSpec, selectedIndex: Int, view: BaseView2, iwxapi: IWXAPI, changeType: Int) {
        // The backdrop changes only when EditImages reports an edited image: changeType 0 picks
        // from backdrops and any other value from suitedBackdrops. Unlike previewSpecForType, the
        // changeType field is left as it was.
        this.photoSpec = photoSpec
        if (EditImages.hasEditedImage()) {
            if (changeType == 0) {
                this.selectedBackdrop = photoSpec.backdrops[selectedIndex]
            } else {
                this.selectedBackdrop = photoSpec.suitedBackdrops!![selectedIndex]
            }
        }
        fetchPrintingToken(view) { printUrl ->
            view.dismissLoading()
            PrintingWebActivity.shareSpec(view.context2, printUrl, photoSpec, iwxapi, false, null, null, 1)
        }
    }

    /** 设置规格、背景与 clothKey 后按订单打开打印页 */
    fun printOrder(
        photoSpec: PhotoSpec,
        orderId: Int,
        view: BaseView2,
        iwxapi: IWXAPI,
        backdrop: Backdrop? = null,
        clothKey: String?
    ) {
        // The backdrop defaults to null. In that case a later orderprint sends nothing and
        // saveImages fails into its catch.
        this.photoSpec = photoSpec
        this.selectedBackdrop = backdrop
        this.clothKey = clothKey
        fetchPrintingToken(view) { printUrl ->
            view.dismissLoading()
            // Opens the print page for an existing order id instead of creating a new order.
            PrintingWebActivity.shareFromSpec(view.context2, printUrl, photoSpec, iwxapi, orderId)
        }
    }

    /** 订单打印 */
    fun orderprint(
        request: orderPrint,
        request1: orderPrint1,
        view: BaseView2?,
        action: (printUrl: String) -> Unit
    ) {
        // With no stored backdrop, no request is made and the callback never runs. Here the
        // unkeyed backdrop goes into request1 and the keyed one into request, and no cloth key is
        // attached.
        if (selectedBackdrop != null) {
            if (selectedBackdrop!!.key == null) {
                request1.backdrops = listOf(Backdrop1(selectedBackdrop!!.width, selectedBackdrop!!.height))
                view?.disposable?.add(
                    view.networkService.getOrderPrint(request1)
                        .map(ResponseBodyMapper())
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { view.showToast("") }
                        .doOnTerminate { view.dismissLoading() }
                        .subscribe(
                            { result -> action(result.printUrl) },
                            { e -> Toasts.showError(e) }
                        )
                )
            } else {
                request.backdrops = listOf(selectedBackdrop!!)
                view?.disposable?.add(
                    view.networkService.getOrderPrint(request)
                        .map(ResponseBodyMapper())
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { view.showToast("") }
                        .doOnTerminate { view.dismissLoading() }
                        .subscribe(
                            { result -> action(result.printUrl) },
                            { e -> Toasts.showError(e) }
                        )
                )
            }
        }
    }

    /** 加急打印上传 */
    fun postJiaJiWeb(
        request: PrintingRequest,
        request1: PrintingRequest1,
        view: BaseView2?,
        action: (printingUrl: String) -> Unit
    ) {
        // An unkeyed backdrop is sent as a width/height Backdrop1 through printingUpload. A keyed
        // one is sent whole through printingUpload1. Both carry the stored cloth key.
        if (selectedBackdrop?.key == null) {
            request.backdrops = listOf(Backdrop1(selectedBackdrop!!.width, selectedBackdrop!!.height))
            request.clothKey = clothKey
            view?.disposable?.add(
                view.networkService.printingUpload(request)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { view.showToast("") }
                    .doOnTerminate { view.dismissLoading() }
                    .subscribe(
                        { result -> action(result.printUrl) },
                        { e -> Toasts.showError(e) }
                    )
            )
        } else {
            request1.backdrops = listOf(selectedBackdrop!!)
            request1.clothKey = clothKey
            view?.disposable?.add(
                view.networkService.printingUpload1(request1)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { view.showToast("") }
                    .doOnTerminate { view.dismissLoading() }
                    .subscribe(
                        { result -> action(result.printUrl) },
                        { e -> Toasts.showError(e) }
                    )
            )
        }
    }

    /** 普通打印上传 */
    fun postCommonWeb(
        request: PrintingRequest,
        request1: PrintingRequest1,
        view: BaseView2?,
        action: (printingUrl: String) -> Unit
    ) {
        // Same branching and endpoints as postJiaJiWeb; only the requests the caller fills in
        // differ.
        if (selectedBackdrop?.key == null) {
            request.backdrops = listOf(Backdrop1(selectedBackdrop!!.width, selectedBackdrop!!.height))
            request.clothKey = clothKey
            view?.disposable?.add(
                view.networkService.printingUpload(request)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { view.showToast("") }
                    .doOnTerminate { view.dismissLoading() }
                    .subscribe(
                        { result -> action(result.printUrl) },
                        { e -> Toasts.showError(e) }
                    )
            )
        } else {
            request1.backdrops = listOf(selectedBackdrop!!)
            request1.clothKey = clothKey
            view?.disposable?.add(
                view.networkService.printingUpload1(request1)
                    .map(ResponseBodyMapper())
                    .compose(HttpErrorHandler.createErrorMapper())
                    .doOnSubscribe { view.showToast("") }
                    .doOnTerminate { view.dismissLoading() }
                    .subscribe(
                        { result -> action(result.printUrl) },
                        { e -> Toasts.showError(e) }
                    )
            )
        }
    }

    /** P2 打印上传 */
    fun postP2WebZK(request1: Printing2Request1, view: BaseView2?, action: (printingUrl: String) -> Unit) {
        // Sends the caller's request unchanged, with no backdrop or cloth key taken from the
        // stored state.
        view?.disposable?.add(
            view.networkService.printing2Upload1(request1)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { view.showToast("") }
                .doOnTerminate { view.dismissLoading() }
                .subscribe(
                    { result -> action(result.printUrl) },
                    { e -> Toasts.showError(e) }
                )
        )
    }

    /** 快速打印上传 */
    fun createByOriginImage(request1: QuickPrintRequest1, view: BaseView2?, action: (printingUrl: String) -> Unit) {
        // Like postP2WebZK, sends the request as given to the quick-print endpoint and passes
        // printUrl on success.
        view?.disposable?.add(
            view.networkService.quickPrint(request1)
                .map(ResponseBodyMapper())
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { view.showToast("") }
                .doOnTerminate { view.dismissLoading() }
                .subscribe(
                    { result -> action(result.printUrl) },
                    { e -> Toasts.showError(e) }
                )
        )
    }

    /** 使用已有的打印地址与 key 打开打印页 */
    fun printFromUrl(view: BaseView2, iwxapi: IWXAPI, printUrl: String, printKey: String, originKey: String) {
        // Fetches a fresh token URL and opens the page with both that URL and the supplied
        // printUrl and keys. Stored state is neither read nor changed.
        fetchPrintingToken(view) { url ->
            view.dismissLoading()
            PrintingWebActivity.shareFromUrl(view.context2, url, iwxapi, printUrl, printKey, originKey)
        }
    }
}
