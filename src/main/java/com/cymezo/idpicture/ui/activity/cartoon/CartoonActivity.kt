/*
 * Opens the system album, hands the picked image Uri to a CartoonPresenter and, when the presenter
 * reports through CartoonView that the photo is ready, leaves for CartoonEditActivity. The
 * presenter is created and attached in initData and detached in onDestroy. Of its callbacks, only
 * showCartoonResult acts on this screen; the others are left empty.
 */
package com.cymezo.idpicture.ui.activity.cartoon

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CartoonPersonBean
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlinx.android.synthetic.main.activity_cartoon.*

/**
 * The cartoon job's start: the user picks a photo from the album; once it is loaded into
 * CartoonImage the style screen opens.
 */
class CartoonActivity : ActionBarActivity(), CartoonView {

    // Null until initData creates it. The click and result paths use safe calls, so an answer
    // arriving before then is dropped.
    private var cartoonPresenter: CartoonPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitleText("漫画头像")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon
    }

    override fun initData() {
        super.initData()
        cartoonPresenter = CartoonPresenter()
        cartoonPresenter?.attachView(this)
    }

    override fun initListeners() {
        super.initListeners()
        selectPhoto.setOnThrottledClickListener {
            trackEventWithDetail("漫画头像页", "上传照片")
            // The user may pick any image. The answer returns to onActivityResult under
            // REQUEST_ALBUM.
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or an answer without a data Uri, is ignored.
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            data?.data?.let { cartoonPresenter?.onImageUriPicked(it) }
        }
    }

    override fun showCartoonResult() {
        dismissLoading()
        startIntent(Intent(this, CartoonEditActivity::class.java))
    }

    override fun onLoadStart() {
    }

    override fun onLoadEnd() {
    }

    override fun showCartoonList(cartoonPersonBean: CartoonPersonBean) {
    }

    override fun showCartoonError(e: Throwable) {
    }

    override fun onLoadError(e: Throwable) {
    }

    override fun onBitmapReady(bitmap: Bitmap) {
    }

    override fun onSaveError(e: Throwable) {
    }

    override fun onDestroy() {
        cartoonPresenter?.detachView()
        super.onDestroy()
    }

    companion object {
        /**
         * Lets onActivityResult tell the album answer apart from other results.
         */
        private const val REQUEST_ALBUM = 26
    }
}
