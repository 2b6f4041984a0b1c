/*
 * Gives screens with an action bar and a custom toolbar image shared back and "next" handling.
 * Back clicks from the toolbar image or the home item go to onBackClicked. The single "next" menu
 * item is hidden when the menu is inflated and is then shown, retitled or enabled through the
 * protected helpers. Subclasses hook in through onBackClicked, onNextSelected and onMenuPrepared.
 */
package com.cymezo.idpicture.ui

import android.os.Bundle
import android.view.ContextMenu
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

abstract class ActionBarActivity : BaseActivity() {

    /**
     * Set only in onCreateOptionsMenu, so every next-item helper does nothing if called before the
     * menu exists.
     */
    private var nextMenuItem: MenuItem? = null
    /**
     * Kept so that background and icon changes reach the toolbar image as well as the action bar.
     */
    private var toolbarImage: ImageView? = null

    private fun initToolbarClick() {
        // Nullable lookup: a layout without toolbar1 leaves toolbarImage null and attaches no
        // click listener.
        val toolbar = findViewById<ImageView>(R.id.toolbar1)
        toolbar?.setOnThrottledClickListener {
            onBackClicked()
        }
        toolbarImage = toolbar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbarClick()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.common_menu, menu)
        menu?.let {
            nextMenuItem = it.findItem(R.id.next)
            hideNextMenuItem() // Hidden by default
            // Runs after the item is hidden, so a subclass calling setMenuTitle here makes it
            // visible again.
            onMenuPrepared()
        }
        return super.onCreateOptionsMenu(menu)
    }

    @SensorsDataInstrumented
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackClicked()
            R.id.next -> onNextSelected()
        }
        // The super result is returned unchanged, and tracking runs after the item's own handler.
        return super.onOptionsItemSelected(item).also {
            SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
    }

    /**
     * Both toolbar-image and home-item back clicks arrive here, so overriding it intercepts both.
     */
    protected open fun onBackClicked() {
        onBackPressed()
    }

    protected open fun onNextSelected() {

    }

    protected open fun onMenuPrepared() {

    }

    protected fun setActionBarBackground(drawableResId: Int) {
        // The same resource is applied to both the action bar and the toolbar image, whichever of
        // them exists.
        supportActionBar?.setBackgroundDrawable(getDrawableCompat(drawableResId))
        toolbarImage?.background = getDrawableCompat(drawableResId)

    }

    private fun setHomeAsUpEnabled(showHomeAsUp: Boolean) {
        supportActionBar?.setDisplayHomeAsUpEnabled(showHomeAsUp)
    }

    protected fun setHomeAsUpIcon(iconResId: Int) {
        supportActionBar?.setHomeAsUpIndicator(iconResId)
        toolbarImage?.setImageResource(iconResId)
    }

    /**
     * Setting a title also reveals the item, so callers need no separate showNextMenuItem call.
     */
    protected fun setMenuTitle(title: String) {
        nextMenuItem?.title = title
        showNextMenuItem()
    }

    protected fun setTitleText(title: String?) {
        // The action bar's own title is blanked so that only the layout's title TextView shows
        // text.
        supportActionBar?.title = ""
        findViewById<TextView>(R.id.title)?.text = title
    }

    protected fun setNextEnabled(enabled: Boolean) {
        nextMenuItem?.isEnabled = enabled
    }

    protected fun hideNextMenuItem() {
        nextMenuItem?.isVisible = false
    }

    protected fun showNextMenuItem() {
        nextMenuItem?.isVisible = true
    }

    override fun setTitleColor(colorResId:Int){
        findViewById<TextView>(R.id.title)?.setTextColor(colorResId)
    }


}
