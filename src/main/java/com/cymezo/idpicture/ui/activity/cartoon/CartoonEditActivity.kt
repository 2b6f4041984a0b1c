/*
 * Shows a cartoon version of a photo, lets the user pick a cartoon style from a horizontal list,
 * compare with the original photo while pressing a button, and open the save screen. Both images
 * live in the shared CartoonImage object, which this screen reads and never assigns. initData
 * creates the presenter, attaches this activity as its view, builds the list, shows any cartoon
 * already made, and then asks for the styles. The presenter answers through showCartoonList,
 * onBitmapReady and onLoadError.
 */
package com.cymezo.idpicture.ui.activity.cartoon

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CartoonPersonBean
import com.cymezo.idpicture.ui.ActionBarActivity
import com.cymezo.idpicture.ui.activity.preview.CartoonSaveActivity
import com.cymezo.idpicture.util.CartoonImage
import com.cymezo.idpicture.util.Clicks
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import kotlinx.android.synthetic.main.activity_cartoon_edit.*

class CartoonEditActivity : ActionBarActivity(), CartoonView {

    private var adapter: CartoonAdapter? = null
    private var cartoonPresenter: CartoonPresenter? = null
    private var list: CartoonPersonBean = CartoonPersonBean()
    override fun onCreate(savedInstanceState: Bundle?) {
        setSecureWindow()
        super.onCreate(savedInstanceState)
        setTitleText("漫画头像")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_edit
    }

    override fun initData() {
        super.initData()
        cartoonPresenter = CartoonPresenter()
        cartoonPresenter?.attachView(this)
        // The adapter must exist before the styles are loaded, because showCartoonList only fills
        // it through a null-safe call and would otherwise drop the loaded styles.
        initCartoonList()
        refreshImage()
        cartoonPresenter?.loadCartoonPersons()
    }

    // Shows the original photo while pressed and the cartoon again on release
    private fun onCompareTouch(view: View, event: MotionEvent): Boolean {
        // Returning true keeps the gesture, so UP or CANCEL still arrives and puts the cartoon
        // back; CANCEL is handled too so the original photo does not stay on screen. A null bitmap
        // leaves the image unchanged.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                CartoonImage.originalBitmap?.let {
                    trackEventWithDetail("漫画头像编辑页", "对比")
                    img.setImageBitmap(it)
                }
            }
            MotionEvent.ACTION_UP -> {
                CartoonImage.cartoonBitmap?.let {
                    img.setImageBitmap(it)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                CartoonImage.cartoonBitmap?.let {
                    img.setImageBitmap(it)
                }
            }

        }

        return true
    }

    override fun initListeners() {
        super.initListeners()
        btnSave.setOnThrottledClickListener {
            // Taps are ignored until a cartoon bitmap exists.
            CartoonImage.cartoonBitmap?.let {
                trackEventWithDetail("漫画头像编辑页", "保存")
                recordClick("243")
                startIntent(Intent(this, CartoonSaveActivity::class.java))
            }
        }
        compare.setOnTouchListener { view: View, event: MotionEvent -> onCompareTouch(view, event) }
    }

    override fun onLoadStart() {
    }

    override fun onLoadEnd() {
    }

    override fun onBackPressed() {
        super.onBackPressed()
        trackEventWithDetail("漫画头像编辑页", "返回")
    }

    fun initCartoonList() {
        adapter = CartoonAdapter(this, list, disposable)
        cartoonList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        cartoonList.adapter = adapter
        // Each style tap records the style's name and asks the presenter to upload the photo and
        // start that style.
        adapter?.onClothSelected = {

            Clicks.record(it.name)
            trackEventWithDetail("漫画头像编辑页", it.name)
            cartoonPresenter?.uploadImageAndStart(it)
        }

    }

    override fun showCartoonList(cartoonPersonBean: CartoonPersonBean) {
        adapter?.updateItems(cartoonPersonBean)
        adapter?.notifyDataSetChanged()
        // The first style shows as selected from the start, where a tap draws nothing: it is drawn for the new photo.
        if (CartoonImage.cartoonBitmap == null) cartoonPersonBean.firstOrNull()?.let { cartoonPresenter?.uploadImageAndStart(it) }
    }

    override fun showCartoonError(e: Throwable) {

    }

    override fun onLoadError(e: Throwable) {
        dismissLoading()
        Toasts.showError(e)
        // A failed load resets the list selection: -1 from getPreselectedPosition clears it, and
        // any other value is applied again.
        if (adapter?.getPreselectedPosition() == -1){
            adapter?.clearSelection()
        }else {
            adapter?.applySelection()
        }

    }

    // Displays the result by reading CartoonImage.cartoonBitmap through refreshImage, not the
    // bitmap argument.
    override fun onBitmapReady(bitmap: Bitmap) {

            dismissLoading()
        refreshImage()
    }



    override fun onSaveError(e: Throwable) {

    }

    // When no cartoon exists yet, the view keeps whatever it showed before.
    fun refreshImage() {
        CartoonImage.cartoonBitmap?.apply {
            img.setImageBitmap(this)
        }
    }

}
