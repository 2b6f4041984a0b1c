package com.cymezo.idpicture.util

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.cymezo.idpicture.R

/**
 * Shows why a permission is needed while the system asks for it, then tells
 * [PermissionUpateListenerManager]'s listener the answer and closes.
 */
class PermissionGrantActivity : AppCompatActivity() {

    private var requestCode = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_grant)
        findViewById<TextView>(R.id.permission_name).text = intent.getStringExtra("intentnName")
        findViewById<TextView>(R.id.permission_desc).text = intent.getStringExtra("intentnDesc")
        requestCode = intent.getIntExtra("intentPermissionCode", 0)
        val permission = intent.getStringExtra("intentPermission")
        if (permission == null) {
            PermissionUpateListenerManager.getInstance(this).notifyResult(false)
            finish()
            return
        }
        // A recreated screen keeps the request the system already shows.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != this.requestCode) return
        // An empty result means the request was cancelled, which counts as refused.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        PermissionUpateListenerManager.getInstance(this).notifyResult(granted)
        finish()
    }
}
