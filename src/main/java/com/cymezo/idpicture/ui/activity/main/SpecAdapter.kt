/*
 * A RecyclerView adapter that maps each position to a row type by subtracting section sizes in
 * order: banners, hot title, hot specs, category title, categories. An empty section still takes
 * one status row, which shows loading, failure or empty text from the flags the caller sets. Only
 * setBanners notifies the list, so after the other setters the caller must call a notify method
 * for the change to show. Row taps are passed to the MainView given to setListener. The Banner
 * view is set up on its first bind and kept until release.
 */
package com.cymezo.idpicture.ui.activity.main

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Ad
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.city.CountryActivity
import com.cymezo.idpicture.ui.activity.recharge.RechargeActivity
import com.cymezo.idpicture.ui.activity.spec.CategoryActivity
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.spec_simple_item.view.*

/**
 * The home list, top to bottom: the banners (only while there are some), the hot specs header,
 * the hot specs or their loading/error row, the categories header, and the categories or their
 * loading/error row. hotSpecs is the caller's list, read on every bind.
 */
class SpecAdapter(private val context: Context, private val hotSpecs: List<PhotoSpec>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val disposables = CompositeDisposable()
    // The banner adapter starts with no ads; setBanners fills it. Its click action casts context
    // to MainActivity, so a banner tap needs the adapter to be built with a MainActivity.
    private val bannerAdapter = AdBannerAdapter(context, ArrayList(), disposables).apply {
        // The login banner starts the home's login as the drawer's entry does; the top-up one the purse's top-up, after a login.
        action = { link ->
            (context as MainActivity).openIfLoggedIn(if (link == "登录") null else Intent(context, RechargeActivity::class.java))
        }
    }
    // Non-null once bindBanner has set up a Banner; release sets it back to null.
    private var banner: Banner<Ad, AdBannerAdapter>? = null
    private var banners: List<Ad> = listOf()
    private var categories: List<Category> = listOf()
    // Null until setListener is called; until then every row tap is ignored.
    private var listener: MainView? = null

    // These four flags are read only by bindStatus, so they affect only the status rows.
    private var hotSpecsLoading = false
    private var hotSpecsError = false
    private var categoriesLoading = false
    private var categoriesError = false

    class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setListener(listener: MainView): SpecAdapter {
        this.listener = listener
        return this
    }

    // The banner row appears or disappears with the list, which shifts every later position, so
    // the whole list is redrawn.
    fun setBanners(banners: List<Ad>) {
        this.banners = banners
        bannerAdapter.replaceData(banners)
        notifyDataSetChanged()
    }

    // None of these setters notifies the list; the new state shows only after the caller's next
    // notify.
    fun setHotSpecsLoading(loading: Boolean) {
        hotSpecsLoading = loading
    }

    fun setHotSpecsError(error: Boolean) {
        hotSpecsError = error
    }

    fun setCategoriesLoading(loading: Boolean) {
        categoriesLoading = loading
    }

    fun setCategoriesError(error: Boolean) {
        categoriesError = error
    }

    fun setCategories(categories: List<Category>) {
        this.categories = categories
    }

    /**
     * The default category is what the banners' portrait link opens.
     */
    fun updateCategory(category: Category) {
        bannerAdapter.updateFigures(category)
    }

    /** Restarts the banner's auto play when the home comes back into view. */
    fun refresh() {
        banner?.start()
    }

    /** Stops the banner and the requests its clicks started; called when the view goes away. */
    fun release() {
        banner?.destroy()
        banner = null
        disposables.clear()
    }

    // A section with no items still counts one row, its status row.
    private val bannerRows get() = if (banners.isEmpty()) 0 else 1
    private val hotRows get() = if (hotSpecs.isEmpty()) 1 else hotSpecs.size
    private val categoryRows get() = if (categories.isEmpty()) 1 else categories.size

    // For example, with banners, three hot specs and no categories the count is 1 + 1 + 3 + 1 + 1
    // = 7.
    override fun getItemCount(): Int = bannerRows + 1 + hotRows + 1 + categoryRows

    // Worked through with that example: position 0 gives p = -1 (BANNER), 1 gives HOT_TITLE, 2 to
    // 4 give SPEC, 5 reaches p = 0 after the hot rows (CATEGORY_TITLE), and 6 gives
    // CATEGORY_STATUS because categories is empty.
    override fun getItemViewType(position: Int): Int {
        var p = position - bannerRows
        if (p < 0) return BANNER
        if (p == 0) return HOT_TITLE
        p -= 1
        if (p < hotRows) return if (hotSpecs.isEmpty()) HOT_STATUS else SPEC
        p -= hotRows
        if (p == 0) return CATEGORY_TITLE
        return if (categories.isEmpty()) CATEGORY_STATUS else CATEGORY
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Both titles share a layout, and so do both status rows; bind tells them apart.
        val layout = when (viewType) {
            BANNER -> R.layout.item_home_banner
            HOT_TITLE, CATEGORY_TITLE -> R.layout.item_home_title
            SPEC -> R.layout.spec_simple_item
            CATEGORY -> R.layout.item_home_category
            HOT_STATUS, CATEGORY_STATUS -> R.layout.item_home_status
            else -> throw RuntimeException("wrong type")
        }
        return RowHolder(inflater.inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (getItemViewType(position)) {
            BANNER -> bindBanner(view)
            HOT_TITLE -> bindTitle(view, R.string.home_hot_specs, true)
            CATEGORY_TITLE -> bindTitle(view, R.string.home_all_categories, false)
            // The hot title is skipped. For CATEGORY the two titles and the hot rows are skipped:
            // with a banner and three hot specs, position 6 is category 6 - 1 - 2 - 3 = 0.
            SPEC -> bindSpec(view, position - bannerRows - 1)
            HOT_STATUS -> bindStatus(view, hotSpecsLoading, hotSpecsError) { listener?.onRetry() }
            CATEGORY_STATUS -> bindStatus(view, categoriesLoading, categoriesError) { listener?.onReload() }
            CATEGORY -> bindCategory(view, position - bannerRows - 2 - hotRows)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun bindBanner(view: View) {
        // Later binds of the banner row change nothing, so the first Banner keeps its adapter and
        // auto play until release.
        if (banner != null) return
        banner = (view.findViewById<Banner<*, *>>(R.id.banner) as Banner<Ad, AdBannerAdapter>).apply {
            setAdapter(bannerAdapter)
            setIndicator(CircleIndicator(context))
            start()
        }
    }

    private fun bindTitle(view: View, title: Int, showCustom: Boolean) {
        view.findViewById<TextView>(R.id.title).setText(title)
        val custom = view.findViewById<TextView>(R.id.custom_spec)
        custom.visibility = if (showCustom) View.VISIBLE else View.GONE
        // The handler is set on both titles, but only the hot specs title shows the button.
        custom.setOnThrottledClickListener { listener?.showCustomSpecDialog() }
    }

    private fun bindSpec(view: View, index: Int) {
        // The caller's list is read at bind time, so a change to it shows only after a notify.
        val spec = hotSpecs[index]
        view.text.text = spec.name
        view.sizeText.text = spec.sizeText
        view.printText.text = spec.printText
        // Handlers are replaced on each bind, so a recycled row reports the spec it shows now.
        view.item.setOnThrottledClickListener { listener?.onSpecClick(index) }
        view.lin_camera.setOnThrottledClickListener {
            // The camera button records a click and then reports onSpecSelected rather than
            // onSpecClick.
            recordClick("136")
            listener?.onSpecSelected(index)
        }
    }

    private fun bindStatus(view: View, loading: Boolean, error: Boolean, retry: () -> Unit) {
        val text = view.findViewById<TextView>(R.id.status_text)
        view.findViewById<View>(R.id.status_progress).visibility = if (loading) View.VISIBLE else View.GONE
        // Loading takes precedence over error; with neither flag set, the section shows as empty.
        text.setText(when {
            loading -> R.string.home_loading
            error -> R.string.home_load_failed
            else -> R.string.home_empty
        })
        // Only a failed section can be tapped to load again.
        text.setOnThrottledClickListener { if (error && !loading) retry() }
    }

    /**
     * A category opens the category screen with all categories, at this one; the visa category
     * opens the countries, whose visa specs it lists.
     */
    private fun bindCategory(view: View, index: Int) {
        val category = categories[index]
        view.findViewById<TextView>(R.id.category_name).text = category.name
        view.findViewById<TextView>(R.id.category_count).text =
            context.getString(R.string.home_category_count, category.specs?.size ?: 0)
        view.setOnThrottledClickListener {
            // A tap does nothing unless the context is a BaseActivity.
            val activity = context as? BaseActivity ?: return@setOnThrottledClickListener
            // The visa category is recognised by its name alone.
            if (category.name == "签证") {
                activity.startIntent(Intent(activity, CountryActivity::class.java))
                return@setOnThrottledClickListener
            }
            // The whole category list travels as JSON, with this row's index as the selection.
            activity.startIntent(Intent(activity, CategoryActivity::class.java)
                .putExtra("categories", activity.gson.toJson(categories))
                .putExtra("SELECTED_CATEGORY", index))
        }
    }

    // These values only need to differ from each other; getItemViewType and onCreateViewHolder
    // match on them.
    companion object {
        private const val BANNER = 0
        private const val HOT_TITLE = 1
        private const val SPEC = 2
        private const val HOT_STATUS = 3
        private const val CATEGORY_TITLE = 4
        private const val CATEGORY = 5
        private const val CATEGORY_STATUS = 6
    }
}
