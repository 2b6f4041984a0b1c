/*
 * Wraps Android runtime permission requests for a BaseActivity and turns each outcome into one of
 * four callbacks: grant, deny, noDenied, and an optional action. Both request overloads store a
 * listener under the request code. They report grant at once below API 23, for WRITE on API 30+,
 * or when the permission is already held, and they report deny without prompting when message is
 * null. The first overload hands the prompt to PermissionGrantActivity and gets the outcome back
 * through PermissionUpateListenerManager. The second calls requestPermissions itself, so its
 * result must later reach handleResult under the same code, where refusal counters in
 * GlobalHolder, persisted through SharedPreferenceHelper, separate a first permanent refusal
 * (deny) from later ones (noDenied).
 */
package com.cymezo.idpicture.util

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.SparseArray

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.cymezo.idpicture.R
import com.cymezo.idpicture.global.GlobalHolder
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.dialog.PermissionDialog

class PermissionHelper(private val activity: BaseActivity) {

    /**
     * Holds one listener per request code. A later request with the same code replaces the earlier
     * one and entries are never removed, so handleResult reaches the most recent caller's
     * callbacks.
     */
    private val requestMap = SparseArray<OnRequestListener>()

    /**
     * These codes are both requestMap keys and the requestCode given to requestPermissions. Only
     * CAMERA, WRITE and READ have refusal counters, so LOCATION falls to the else branches.
     */
    object Code {
        const val CAMERA = 1001
        const val WRITE = 1002
        const val READ = 1003
        const val LOCATION = 1004
    }

    /**
     * These names are also the keys under which SharedPreferenceHelper stores each refusal
     * counter.
     */
    object Permission {
        const val CAMERA = Manifest.permission.CAMERA
        const val WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE
        const val READ = Manifest.permission.READ_EXTERNAL_STORAGE
        const val LOCATION = Manifest.permission.ACCESS_FINE_LOCATION
    }

    /**
     * The outcome of this overload comes back through the listener set on
     * PermissionUpateListenerManager, not through handleResult, even though the listener is still
     * stored in requestMap.
     */
    fun request(
        code: Int,
        permission: String,
        onGrant: () -> Unit,
        onDeny: () -> Unit,
        onNoDenied: () -> Unit,
        message: String?,
        onAction: (() -> Unit)? = null
    ) {
        val onRequestListener = object : OnRequestListener {
            override fun action() {
                onAction?.invoke()
            }

            override fun grant() {
                onGrant.invoke()
            }

            override fun deny() {
                onDeny.invoke()
            }

            override fun noDenied() {
                onNoDenied.invoke()
            }
        }
        // The listener is stored before any early return, so even a call that ends at once
        // overwrites the previous listener for this code.
        requestMap.put(code, onRequestListener)

        // Below API 23 permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onRequestListener.grant()
            return
        }
        // mPermission is the name that is actually checked. On API 33+ a READ request is mapped to
        // READ_MEDIA_IMAGES.
        var mPermission: String = permission
        if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mPermission = Manifest.permission.READ_MEDIA_IMAGES
            }
        }
        // On Android 11 and later WRITE reports grant here and returns, so the checks below do
        // not run.
        if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                onRequestListener.grant()
                return
            }
        }

        if (isGranted(mPermission)) {
            onRequestListener.grant()
            return
        }
        // A null message is reported as deny immediately, with no prompt shown.
        if (message == null) {
            onRequestListener.deny()
            return
        }
        // The counters are reloaded from storage before wasRequested reads them, so a refusal
        // recorded in an earlier session still counts. LOCATION loads nothing.
        when (code) {
            Code.CAMERA -> {
                GlobalHolder.cameraRequestCount =
                    SharedPreferenceHelper.getInt(Permission.CAMERA)
            }

            Code.WRITE -> {
                GlobalHolder.writeRequestCount =
                    SharedPreferenceHelper.getInt(Permission.WRITE)
            }

            Code.READ -> {
                GlobalHolder.readRequestCount =
                    SharedPreferenceHelper.getInt(Permission.READ)
            }
        }

        // For example, if camera was refused permanently once before, the stored count is 1 and no
        // rationale applies. wasRequested then returns true, and the caller gets noDenied without
        // another prompt.
        if (wasRequested(mPermission, code)) {
            onRequestListener.noDenied()
            return
        }
        LogUtil.d(
            "11$mPermission"
        )
        // If getInstance returns null, no listener is set but the activity still starts, so
        // neither grant nor noDenied is delivered for this call.
        val permissionUpateListenerManager = PermissionUpateListenerManager.getInstance(activity)
        permissionUpateListenerManager?.setListener(object : MyInformUpdateListener(activity) {
            override fun onDenied() {
                super.onDenied()
                // A refusal inside PermissionGrantActivity is reported as noDenied before the
                // settings dialog with message is shown.
                onRequestListener.noDenied()
                activity.showPermissionSettingDialog(message)
            }

            override fun onGranted() {
                onRequestListener.grant()
            }
        })
        // The extras carry the original permission rather than mPermission, so on API 33+ a READ
        // request passes READ_EXTERNAL_STORAGE.
        activity.startActivity(
            Intent(activity, PermissionGrantActivity::class.java)
                .putExtra("intentPermissionCode", code)
                .putExtra("intentPermission", permission)
                .putExtra(
                    "intentnName",
                    activity.getString(R.string.app_name) + "」" + activity.getString(R.string.permission_desc)
                )
                .putExtra("intentnDesc", message)
        )
    }

    /**
     * This overload runs the same early checks, but it does not reload the counters or consult
     * wasRequested. Its result must be passed to handleResult under the same code.
     */
    fun request(
        boolean: Boolean,
        code: Int,
        permission: String,
        onGrant: () -> Unit,
        onDeny: () -> Unit,
        onNoDenied: () -> Unit,
        message: String?,
        onAction: (() -> Unit)? = null
    ) {
        val onRequestListener = object : OnRequestListener {
            override fun action() {
                onAction?.invoke()
            }

            override fun grant() {
                onGrant.invoke()
            }

            override fun deny() {
                onDeny.invoke()
            }

            override fun noDenied() {
                onNoDenied.invoke()
            }
        }
        requestMap.put(code, onRequestListener)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onRequestListener.grant()
            return
        }
        var mPermission: String = permission
        if (permission == Manifest.permission.READ_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mPermission = Manifest.permission.READ_MEDIA_IMAGES
            }
        }
        if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                onRequestListener.grant()
                return
            }
        }

        if (isGranted(mPermission)) {
            onRequestListener.grant()
            return
        }
        if (message == null) {
            onRequestListener.deny()
            return
        }
        activity.runOnUiThread {
            // action fires on the UI thread just before the system prompt. The counter reset below
            // means the next permanent refusal in handleResult takes the deny path again.
            onRequestListener.action()
            // 系统仍会弹出授权框时，重置对应的拒绝计数
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    mPermission
                )
            ) {
                when (code) {
                    Code.CAMERA -> GlobalHolder.cameraRequestCount = 0
                    Code.WRITE -> GlobalHolder.writeRequestCount = 0
                    Code.READ -> GlobalHolder.readRequestCount = 0
                }
            }
            // The code becomes the requestCode, which handleResult uses to find the listener
            // stored above.
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(mPermission),
                code
            )
        }
    }

    fun handleResult(requestCode: Int, grantResults: IntArray, permissions: Array<String>) {
        // With no stored listener, the code was never requested through this helper, and the
        // result is ignored.
        val onRequestListener = requestMap[requestCode] ?: return
        try {
            // Only the first entry is read, matching the single-permission arrays this class
            // builds.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onRequestListener.grant()
            } else {
                // If a rationale still applies, the user can be asked again, so the outcome is a
                // plain deny.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        permissions[0]
                    )
                ) {
                    onRequestListener.deny()
                } else {
                    // Otherwise the refusal is permanent. For CAMERA, a count of 0 becomes 1, is
                    // saved under Permission.CAMERA, and the caller gets deny. On a later
                    // permanent refusal the count is already 1, so the caller gets noDenied.
                    when (requestCode) {
                        Code.CAMERA -> {
                            if (GlobalHolder.cameraRequestCount == 0) {
                                GlobalHolder.cameraRequestCount += 1
                                SharedPreferenceHelper.putInt(Permission.CAMERA, GlobalHolder.cameraRequestCount)
                                onRequestListener.deny()
                            } else {
                                onRequestListener.noDenied()
                            }
                        }

                        Code.WRITE -> {
                            if (GlobalHolder.writeRequestCount == 0) {
                                GlobalHolder.writeRequestCount += 1
                                SharedPreferenceHelper.putInt(Permission.WRITE, GlobalHolder.writeRequestCount)
                                onRequestListener.deny()
                            } else {
                                onRequestListener.noDenied()
                            }
                        }

                        Code.READ -> {
                            if (GlobalHolder.readRequestCount == 0) {
                                GlobalHolder.readRequestCount += 1
                                SharedPreferenceHelper.putInt(Permission.READ, GlobalHolder.readRequestCount)
                                onRequestListener.deny()
                            } else {
                                onRequestListener.noDenied()
                            }
                        }

                        else -> {
                            // Codes without a counter, such as LOCATION, go straight to noDenied.
                            onRequestListener.noDenied()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception is reported as deny. This includes permissions[0] on an empty array.
            onRequestListener.deny()
        }
    }

    fun isGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            activity,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    // 权限被拒绝且不再提示，并且此前已请求过
    fun wasRequested(permission: String, code: Int): Boolean {
        // Comparing with -1 matches PERMISSION_DENIED. A permission that was never asked also
        // shows no rationale, so the counter is what separates it from a permanent refusal.
        // LOCATION always yields false.
        val permissionstate = ContextCompat.checkSelfPermission(activity, permission)
        if (permissionstate == -1 && !ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                permission
            )
        ) {
            return when (code) {
                Code.CAMERA -> GlobalHolder.cameraRequestCount != 0
                Code.WRITE -> GlobalHolder.writeRequestCount != 0
                Code.READ -> GlobalHolder.readRequestCount != 0
                else -> false
            }
        }
        return false
    }

    /**
     * The dialog's only button requests the permission, and the result then arrives via
     * handleResult. Dismissing the dialog any other way invokes no callback.
     */
    private fun showRationaleDialog(code: Int, permission: String, message: String?) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(permission),
                    code
                )
            }
            .show()
    }


    /**
     * Confirm resets the counter when a rationale applies, as the second request overload does,
     * and then requests the permission. Cancel does nothing, so listener hears nothing.
     */
    private fun showPermissionDialog(
        code: Int,
        permission: String,
        message: String?,
        listener: OnRequestListener
    ) {
        val dialog = PermissionDialog(activity)
        dialog.setListener(object : PermissionDialog.DialogListener {
            override fun onConfirm() {
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        permission
                    )
                ) {
                    if (code == Code.READ) {
                        GlobalHolder.readRequestCount = 0
                    } else if (code == Code.CAMERA) {
                        GlobalHolder.cameraRequestCount = 0
                    } else if (code == Code.WRITE) {
                        GlobalHolder.writeRequestCount = 0
                    }
                }
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(permission),
                    code
                )
            }

            override fun onCancel() {
            }
        })
        dialog.show()
        dialog.setButtonTexts("取消", "同意")
        dialog.showTitle(activity.getString(R.string.permission_title))
        dialog.showInfo(message)
    }


    /**
     * action precedes the system prompt. deny means refused but askable again, or a first
     * permanent refusal. noDenied means a repeated permanent refusal, or a refusal inside
     * PermissionGrantActivity.
     */
    private interface OnRequestListener {
        fun action()
        fun grant()
        fun deny()
        fun noDenied()
    }
}
