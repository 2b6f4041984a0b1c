/*
 * Shows the requirements of one photo spec and lets the user get a picture for it from the album,
 * the in-app camera or the system camera. Each picker or camera reports back through
 * onActivityResult, and the picture is handed to the presenter to load. refreshView then checks
 * the loaded bitmap against the spec's pixel size and either opens SpecEditDialog or warns that
 * the picture is too small. A successful edit moves on to PictureEditActivity with the spec and
 * the extras this activity was started with. A Play Billing client is also connected in onCreate:
 * button2 launches a purchase from stored SkuDetails, and completed purchases are consumed.
 */
package com.cymezo.idpicture.ui.activity.spec

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.global.Constants
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.HttpException
import com.cymezo.idpicture.ui.activity.edit.PictureEditActivity
import com.cymezo.idpicture.ui.activity.takephoto.QQTakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoActivity
import com.cymezo.idpicture.ui.activity.takephoto.TakePhotoXActivity
import com.cymezo.idpicture.ui.dialog.SpecEditDialog
import com.cymezo.idpicture.ui.dialog.TwoButtonAlertDialog
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.NewImages
import com.cymezo.idpicture.util.SharedPreferenceHelper
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.loadSpecImage
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.toBackdropNameString
import java.io.File

/**
 * Implements EditView for SpecPhotoPresenter. It also implements both billing listener interfaces,
 * so the BillingClient and the SKU query report back to the activity itself.
 */
class SpecDetailActivity : ActionBarActivity(), EditView, PurchasesUpdatedListener, SkuDetailsResponseListener {

    private val TAG = "BillingLifecycle"
    /**
     * Read from the "custom" extra, which is 0 when absent, and passed unchanged to
     * PictureEditActivity.
     */
    private var custom = 0
    private var presenter: SpecPhotoPresenter? = null
    private var skuDetails: SkuDetails? = null
    private var optionalInfos: optional_infos? = null
    /**
     * Set before each picker or camera launch, and cleared in onResume or when no camera app
     * exists. While it is true, further launches return early, so a double tap starts only one
     * activity.
     */
    private var hasStartedAnotherActivity = false
    private var teamid: Int? = 0
    /**
     * Path of the current picture: the file the system camera writes into, or the path returned by
     * the in-app camera. It is kept in the saved-instance bundle so it survives recreation while
     * the camera is in front.
     */
    private var chooseImgPath: String? = null
    /**
     * True after a camera result and false after an album result. deletePicture deletes only when
     * it is true.
     */
    private var isImageFromCamera = false
    private lateinit var billingClient: BillingClient
    /**
     * Assigned in setSpec before setContent reads it. If the extra is missing, setSpec leaves it
     * unassigned.
     */
    private lateinit var spec: PhotoSpec

    /**
     * A spec without a people count is expired: a dialog shows that cannot be dismissed without
     * finishing the activity.
     */
    private fun checkSpec() {
        if (spec.peopleCount == null) {
            AlertDialog
                .Builder(this)
                .setMessage(R.string.spec_expired)
                .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Opens any app that can pick an image. The result comes back under request code 26.
     */
    private fun dispatchAlbumIntent() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), 26)
    }

    /**
     * Launches the system camera and has it write a new file. The file goes under
     * Constants.SAVE_ORIGINAL_PATH when read permission is held, and otherwise into the app's
     * private filesDir. The file is exposed through FileProvider so the camera app can write to
     * it, and the result comes back under request code 28.
     */
    private fun dispatchTakePictureIntent() {
        if (hasStartedAnotherActivity) return
        hasStartedAnotherActivity = true
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            val path: String = if (permissionHelper.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                FileUtil.createCameraFilePath(Constants.SAVE_ORIGINAL_PATH)
            } else {
                FileUtil.createCameraFilePath(filesDir.path)
            }
            // Stored before launch because the camera's result intent carries no path;
            // handleTakePhotoResult reads the picture from here.
            chooseImgPath = path
            takePictureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(
                    this,
                    "com.elvera.mugshot.provider",
                    File(chooseImgPath)
                )
            )
            // system camera
            startActivityForResult(takePictureIntent, 28)
        } else {
            // Cleared so that a later tap can try again.
            hasStartedAnotherActivity = false
            Toasts.showStringRes(R.string.no_system_camera_to_use)
        }
    }

    /**
     * The joined backdrop names when the spec has backdrops, otherwise the fixed placeholder.
     */
    private fun getBgColor(): String? {
        val backdrops = spec.backdrops
        val ret: String = if (backdrops != null && backdrops.isNotEmpty()) {
            backdrops.toBackdropNameString()
        } else {
            "无"
        }
        return ret
    }

    /**
     * Falls back to the no_requirement string when otherRequirement is null or empty.
     */
    private fun getOther(): String? {
        var ret: String? = spec.otherRequirement
        if (ret == null || ret.isEmpty()) ret = getString(R.string.no_requirement)
        return ret
    }

    /**
     * The "notUseSystemCamera" preference, default true, selects the in-app camera, which is
     * started here without a permission request. Otherwise CAMERA permission is requested with
     * code 1001. On grant the system camera is launched, and the third callback shows the
     * permission settings dialog.
     */
    private fun goTakePhoto() {
        if (SharedPreferenceHelper.getBoolean("notUseSystemCamera", true)) {
            if (hasStartedAnotherActivity) return
            hasStartedAnotherActivity = true
            // in-app camera
            if (Constants.USE_CAMERA_X) {
                val intent = Intent(this, TakePhotoXActivity::class.java)
                startActivityForResult(intent, 27)
            } else if (spec.useQqCamera != null && spec.useQqCamera!!) {
                val intent = Intent(this, QQTakePhotoActivity::class.java)
                startActivityForResult(intent, 27)
            } else {
                val intent = Intent(this, TakePhotoActivity::class.java)
                startActivityForResult(intent, 27)
            }
        } else {
            permissionHelper.request(
                1001,
                Manifest.permission.CAMERA,
                { dispatchTakePictureIntent() },
                {},
                { showPermissionSettingDialog(getString(R.string.permission_camera)) },
                getString(R.string.permission_camera)
            )
        }

    }

    /**
     * Fills the detail views from spec. It is called only from setSpec, after checkSpec.
     */
    private fun setContent() {
        setTitleText(getString(R.string.specs_select_requirement))
        val titleTxt = findViewById<TextView>(R.id.titleText)
        titleTxt.text = spec.name
        val size1Text = findViewById<TextView>(R.id.size1Text)
        size1Text.text = spec.printText
        val size2Text = findViewById<TextView>(R.id.size2Text)
        size2Text.text = spec.sizeText
        val size3Text = findViewById<TextView>(R.id.size3Text)
        size3Text.text = spec.fileSizeText
        val ppiText = findViewById<TextView>(R.id.ppiValue)
        ppiText.text = getString(R.string.ppi, spec.dpi)
        // Specs without a backdrop hide both the label and the colour row, so getBgColor is
        // never shown for them.
        if (spec.backdrops.isNullOrEmpty()) {
            val bgColor = findViewById<TextView>(R.id.bgColor)
            bgColor.visibility = View.GONE
            val bg = findViewById<TextView>(R.id.bg)
            bg.visibility = View.GONE
        } else {
            val bgColor = findViewById<TextView>(R.id.bgColor)
            bgColor.visibility = View.VISIBLE
            val bg = findViewById<TextView>(R.id.bg)
            bg.visibility = View.VISIBLE
            val bgColorText = findViewById<TextView>(R.id.bgColor)
            bgColorText.text = getBgColor()
        }
        val otherText = findViewById<TextView>(R.id.otherText)
        otherText.text = getOther()
        // Saving is always shown with the success icon. The print row's icon follows
        // spec.hasPrinter, while its text always uses not_support.
        val canSave = findViewById<TextView>(R.id.canSave)
        val canSaveImg: Drawable? = getDrawableCompat(R.drawable.success)
        canSave.setCompoundDrawablesWithIntrinsicBounds(canSaveImg, null, null, null)
        val canSaveTxt = findViewById<TextView>(R.id.canSave)
        canSaveTxt.text = getString(R.string.can_save)
        val canPrintTxt = findViewById<TextView>(R.id.canPrint)
        val canPrintImg: Drawable? = if (spec.hasPrinter) {
            getDrawableCompat(R.drawable.success)
        } else {
            getDrawableCompat(R.drawable.error)
        }
        canPrintTxt.setCompoundDrawablesWithIntrinsicBounds(canPrintImg, null, null, null)
        val canPrint = findViewById<TextView>(R.id.canPrint)
        canPrint.text = getString(R.string.can_print, getString(R.string.not_support))
        val icon = findViewById<ImageView>(R.id.icon)
        icon.loadSpecImage(spec, this, disposable)
    }

    /**
     * Shown by refreshView when the picture is smaller than the spec's pixel size. The user can
     * still go on to editing, or delete the picture and take a new one.
     */
    private fun showDialogSizeError() {
        val builder = TwoButtonAlertDialog.Builder(this)
        builder.setTitle(getString(R.string.take_photo_result_dialog_title))
            .setMessage(getString(R.string.take_photo_result_dialog_tips1))
            .setPositiveButton(
                getString(R.string.take_photo_result_dialog_next)
            ) { // 去编辑
                recordClick("038")
                startSegmentTask()
            }
            .setNegativeButton(getString(R.string.take_photo_result_dialog_camera)) { // 重新拍摄
                recordClick("049")
                deletePicture()
                goTakePhoto()
            }
            .create()
            .show()
    }

    /**
     * Hides the loading state and opens SpecEditDialog for the spec. On success it goes to
     * toBackgroundEdit, and errors go to showError(Throwable). The third callback deletes the
     * picture and reopens the camera. This method is also rerun by the retry button of the
     * ApiException dialog.
     */
    private fun startSegmentTask() {
        hideLoading()
        SpecEditDialog(this, spec).show({ toBackgroundEdit() }, { showError(it) }, {
            deletePicture()
            goTakePhoto()
        })
    }

    /**
     * Requests READ_EXTERNAL_STORAGE with code 1003. On grant the picker opens, and the third
     * callback shows the permission settings dialog.
     */
    private fun toAlbum() {
        permissionHelper.request(
            1003,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            { dispatchAlbumIntent() },
            {},
            {
                showPermissionSettingDialog(getString(R.string.permission_read))
            },
            getString(R.string.permission_read)
        )
    }

    /**
     * Forwards the spec plus the custom, create_group and teamid values read in onCreate, so the
     * edit screen gets the same context.
     */
    private fun toBackgroundEdit() {
        val intent = Intent(this, PictureEditActivity::class.java)
            .putExtra("SPEC", spec)
            .putExtra("custom", custom)
            .putExtra("create_group", optionalInfos)
            .putExtra("teamid", teamid)
        startIntent(intent)
    }

    /**
     * The presenter is attached and the create_group and teamid extras are read before setSpec,
     * which fills the views and may leave through onBackPressed when no spec was passed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the camera file path, so a system-camera result that arrives after recreation
        // still finds its file.
        chooseImgPath = savedInstanceState?.getString("chooseImgPath")
        presenter = SpecPhotoPresenter()
        presenter?.attachView(this)
        optionalInfos = intent.getParcelableExtra("create_group")
        teamid = intent.getIntExtra("teamid", 0)
        setSpec(intent.getParcelableExtra("SPEC"))
        custom = intent.getIntExtra("custom", 0)
        //页面跳转方式
        val left = findViewById<LinearLayout>(R.id.left)
        left.setOnClickListener {
            recordClick("050")
            toAlbum()
        }
        val right = findViewById<LinearLayout>(R.id.right)
        right.setOnClickListener {
            recordClick("049")
            goTakePhoto()
        }
        //google store consume product example
        this.billingClient = BillingClient
            .newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // The setup callback hides button2 whatever the response code.
        this.billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val btn2 = findViewById<Button>(R.id.button2)
                btn2.visibility = View.GONE
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        val button2 = findViewById<Button>(R.id.button2)

        // Launches the purchase flow with the SkuDetails stored by onSkuDetailsResponse. The
        // outcome arrives in onPurchasesUpdated.
        button2.setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                LogUtil.d(getSkuDetails().toString())
                val bfp: BillingFlowParams =
                    BillingFlowParams.newBuilder()
                        .setSkuDetails(getSkuDetails()!!)
                        .build()
                val responseCode = billingClient.launchBillingFlow(
                    this@SpecDetailActivity,
                    bfp
                )
                LogUtil.d(gson().toJson(responseCode))
            }
        })
    }

    /**
     * Detaches the view that onCreate attached to the presenter.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.detachView()
    }

    /**
     * Coming back from a picker or camera clears the launch guard, so the next tap works.
     */
    override fun onResume() {
        super.onResume()
        hasStartedAnotherActivity = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("chooseImgPath", chooseImgPath)
    }

    private fun deletePicture() {
        // The picture is deleted only when the user has turned off "saveOrigin" (default true),
        // the image came from a camera, and write permission is held. Album images are never
        // touched.
        if (!SharedPreferenceHelper.getBoolean("saveOrigin", true)
            && isImageFromCamera
            && permissionHelper.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            BitmapUtil.deleteMediaFile(this, chooseImgPath!!)
        }
    }

    /**
     * The bitmap argument is not used. It hides the loading state and goes straight to the edit
     * screen.
     */
    override fun showImage(bitmap: Bitmap) {
        hideLoading()
        toBackgroundEdit()
    }

    override fun onImageLoaded() {
    }

    override fun hideLoading() {
        dismissLoading()
    }

    /**
     * Request codes are 26 for the album, 27 for the in-app camera and 28 for the system camera.
     * An album result goes straight to presenter.loadFromUri. A camera result is ignored unless it
     * is RESULT_OK, and otherwise goes through handleTakePhotoResult. Other codes get only the
     * superclass call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // picked from the album
            26 -> {
                // Set even when the user cancels the album, so a later deletePicture leaves an
                // earlier camera picture alone.
                isImageFromCamera = false
                if (resultCode == RESULT_OK && data != null) {
                    presenter?.loadFromUri(data.data!!)
                }
            }
            // system camera
            28 -> {
                if (resultCode != RESULT_OK) {
                    return
                }
                isImageFromCamera = true
                handleTakePhotoResult(requestCode, data)
            }
            // in-app camera
            27 -> {
                if (resultCode != RESULT_OK) {
                    return
                }
                isImageFromCamera = true
                handleTakePhotoResult(requestCode, data)
            }
        }
    }

    /**
     * The error is handled by its type. An ApiException shows its display message with a retry
     * button that reruns startSegmentTask. An HttpException shows its display message. An
     * IllegalArgumentException is logged and shown as the mask-decoding error. Anything else is
     * logged and its localized message is shown.
     */
    override fun showError(throwable: Throwable) {
        hideLoading()
        if (throwable is ApiException) {
            TwoButtonAlertDialog.Builder(this).setTitle(HttpErrorHandler.getDisplayMessage(throwable))
                .setPositiveButton(getString(R.string.retry)) { startSegmentTask() }.create()
                .show()
        } else if (throwable is HttpException) {
            AlertDialog.Builder(this).setMessage(HttpErrorHandler.getDisplayMessage(throwable))
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
        } else if (throwable is IllegalArgumentException) {
            LogUtil.e(throwable)
            AlertDialog.Builder(this).setMessage(getString(R.string.decode_mask_with_rect_error))
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
        } else {
            LogUtil.e(throwable.localizedMessage)
            AlertDialog.Builder(this).setMessage(throwable.localizedMessage)
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show()
        }
    }

    /**
     * The in-app camera (27) returns its file in the "path" extra; that replaces chooseImgPath and
     * is loaded by path. The system camera (28) wrote into the chooseImgPath set before launch,
     * which is loaded as a file Uri. BitmapUtil.scanMediaFile runs on the file before loading, and
     * without a path nothing is loaded.
     */
    private fun handleTakePhotoResult(requestCode: Int, data: Intent?) {
        if (requestCode == 27) {
            if (data != null && data.hasExtra("path")) {
                chooseImgPath = data.getStringExtra("path")
                BitmapUtil.scanMediaFile(chooseImgPath, this)
                presenter?.loadImage(chooseImgPath)
            }
        } else {
            if (chooseImgPath == null) return
            BitmapUtil.scanMediaFile(chooseImgPath, this)
            presenter?.loadFromUri(Uri.fromFile(File(chooseImgPath)))
        }
    }

    /**
     * A null spec leaves through onBackPressed without assigning spec. Otherwise the spec is also
     * set as App.instance.currentSpec, checked for expiry and then shown.
     */
    private fun setSpec(photoSpec: PhotoSpec?) {
        if (photoSpec == null) {
            onBackPressed()
            return
        }
        spec = photoSpec
        App.instance.currentSpec = photoSpec
        checkSpec()
        setContent()
    }

    /**
     * Only purchases in the PURCHASED state are consumed. Any other state, such as pending, is
     * only logged.
     */
    fun handlePurchase(purchase: Purchase) {
        LogUtil.d(purchase.purchaseState.toString())
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            consumeProduct(purchase);
        } else {
            purchase.purchaseState
        }
    }

    /**
     * Consuming the purchase token lets the same one-time product be bought again, as Play Billing
     * requires for consumables. The response is only logged, and exceptions from building the
     * params or starting the call are caught and printed.
     */
    private fun consumeProduct(purchase: Purchase) {
        var consumeParams: ConsumeParams
        try {
            consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            billingClient.consumeAsync(consumeParams, object : ConsumeResponseListener {
                override fun onConsumeResponse(billingResult: BillingResult, token: String) {
                    LogUtil.d(token)
                    LogUtil.d(gson().toJson(billingResult))
                    billingResult.responseCode
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


    /**
     * On OK it keeps the SkuDetails whose sku equals "test_siample_shop", the id that
     * querySkuDetails asks for; a null list only logs a warning. The listed failure codes are
     * logged at wtf or error level by group, and any code not listed is ignored.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?) {
        var responseCode = billingResult.responseCode
        var debugMessage = billingResult.debugMessage
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                LogUtil.d("onSkuDetailsResponse: $responseCode $debugMessage")
                Log.i(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: null SkuDetails list")
                } else for (skuDetails in skuDetailsList) {
                    val sku = skuDetails.sku
                    val price = skuDetails.price
                    if ("test_siample_shop" == sku) {
                        this.setSkuDetails(skuDetails);
                    }
                }
            }
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                Log.wtf(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR -> {
                Log.e(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
            }
        }
    }

    /**
     * Stores the details that button2 later uses. Calling it again replaces the earlier value.
     */
    fun setSkuDetails(S: SkuDetails?) {
        skuDetails = S
    }

    fun getSkuDetails(): SkuDetails? {
        return skuDetails
    }

    /**
     * Builds an INAPP query for the single sku id. The answer arrives in onSkuDetailsResponse on
     * this activity.
     */
    fun querySkuDetails() {
        var skuList = ArrayList<String>();
        skuList.add("test_siample_shop");
        val params = SkuDetailsParams.newBuilder()
            val params3 = params.setType(BillingClient.SkuType.INAPP)
                val securityDataSignature = params3.setSkusList(skuList)

        val skuDetailsParams = securityDataSignature.build()
        if (skuDetailsParams != null) {
            billingClient.querySkuDetailsAsync(skuDetailsParams, this@SpecDetailActivity);
        }
    }

    /**
     * Each purchase in an OK result is logged as JSON and passed to handlePurchase. Any other
     * result, including a user cancel, does nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                LogUtil.d(gson().toJson(purchase))
                handlePurchase(purchase)
            }
        } else {
            billingResult.responseCode
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_spec_detail;
    }

    /**
     * Reports a picture-load failure through the String overload of showError, which also deletes
     * the picture and clears the presenter's disposables. The throwable is only logged.
     */
    override fun showErrorDialog(throwable: Throwable) {
        val s = getString(R.string.loading_picture_fail)
        showError(s)
        LogUtil.e(throwable.localizedMessage)
    }
    /**
     * Reads the loaded bitmap from NewImages.currentBitmap and returns early if there is none. A
     * null widthPx counts as 0, so only the height is checked then. Example: for a 295×413 px
     * spec, a 600×800 bitmap passes and opens SpecEditDialog, while a 250×800 bitmap fails on
     * width and shows the size warning.
     */
    override fun refreshView() {
        val bitmap = NewImages.currentBitmap ?: return
        hideLoading()
        if (bitmap.width >= spec.widthPx ?: 0
            && bitmap.height >= spec.heightPx) {
            startSegmentTask()
        } else {
            showDialogSizeError()
        }
    }

    /**
     * Shows the message as a short toast, deletes a camera picture as deletePicture allows, hides
     * the loading state and calls presenter.clearDisposables.
     */
    private fun showError(s: String) {
        Toasts.showShort(s)
        deletePicture()
        hideLoading()
        presenter?.clearDisposables()
    }

}
