/*
 * Shows a sectioned country list in a RecyclerView, optionally led by a header row that holds a
 * three-column grid of hot countries. Whenever hotCountrys is non-empty, adapter position 0 is the
 * header and every later position maps to items at position - 1. getItemCount, getItemViewType and
 * bindItemView must all apply this same shift. A section is the character code of a category's
 * upper-cased first character, and a row shows its category title only when it is the first item
 * of its section. Taps in the hot grid reach callers through onHotSelected.
 */
package com.cymezo.idpicture.ui.activity.city

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CountryListBean
import com.cymezo.idpicture.ui.ItemAdapter
import kotlinx.android.synthetic.main.item_country_text.view.*
import kotlinx.android.synthetic.main.view_headview.view.*
import java.util.Locale

class CountryListAdapter(context: Context, countrys: List<CountryListBean>, hotCountrys: MutableList<CountryListBean>) : ItemAdapter<CountryListBean>(context, countrys) {


    companion object ViewType {
        const val HEADER = 0
        const val NORMAL = 1
    }

    /**
     * Its emptiness alone decides whether the header row exists and whether positions are shifted
     * by one.
     */
    var hotCountrys: MutableList<CountryListBean> = hotCountrys

    /**
     * Receives the tapped hot country; while null, taps in the grid do nothing.
     */
    var onHotSelected: ((country: CountryListBean) -> Unit)? = null

    private var hotAdapter: HotCountryAdapter? = null

    override val layoutResId: Int = R.layout.item_country_text

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        if (getItemViewType(position) == HEADER) {
            bindHotCountries(viewHolder)
        } else if (getItemViewType(position) == NORMAL) {
            // The header row takes position 0 only when there are hot countries
            val index = if (hotCountrys.isNotEmpty()) position - 1 else position
            val country: CountryListBean = items[index]


            viewHolder.itemView.apply {
                // With categories "A", "A", "B", indexes 0 and 2 are the first of their sections,
                // so only those rows show a title.
                val section = getSectionForPosition(index)
                if (index == getPositionForSection(section)) {
                    txtCategory.visibility = View.VISIBLE
                    txtCategory.text = country.category
                } else {
                    txtCategory.visibility = View.GONE
                }
                // The divider is shown only while the next item stays in the same section
                line.visibility = if (getPositionForSection(getSectionForPosition(if (position < itemCount - 1) index + 1 else index)) == getPositionForSection(section)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                txtCountry.text = country.name
            }
        }
    }

    /**
     * For example, 20 items with a non-empty hot list give 21 rows, and the extra row is the
     * header.
     */
    override fun getItemCount(): Int = if (hotCountrys.isNotEmpty()) {
        items.size + 1
    } else items.size

    override fun getItemViewType(position: Int): Int = if (position == 0 && hotCountrys.isNotEmpty()) {
        HEADER
    } else NORMAL

    /**
     * HEADER inflates the layout that holds the hot grid, and NORMAL inflates a plain country row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ItemViewHolder {
        val inflater = LayoutInflater.from(context)
        return when (viewType) {
            HEADER -> {
                val view = inflater.inflate(R.layout.view_headview,
                        viewGroup,
                        false)
                HeaderViewHolder(view)
            }
            NORMAL -> {
                val view = inflater.inflate(R.layout.item_country_text,
                        viewGroup,
                        false)
                CountryViewHolder(view)
            }
            else -> super.onCreateViewHolder(viewGroup, viewType)
        }
    }

    /**
     * Each bind builds a new grid layout manager and a new HotCountryAdapter, and grid positions
     * index straight into hotCountrys.
     */
    fun bindHotCountries(viewHolder: ItemViewHolder) {
        val view: View = viewHolder.itemView
        view.run {
            hotCountryList.layoutManager = GridLayoutManager(view.context, 3)
            hotAdapter = HotCountryAdapter(view.context, hotCountrys)
            hotCountryList.adapter = hotAdapter
            hotAdapter?.setItemListener { position ->
                onHotSelected?.invoke(hotCountrys[position])
            }
        }

    }

    /**
     * Only swaps the reference; header presence and item count follow the new list the next time
     * they are queried.
     */
    fun setList(list: MutableList<CountryListBean>) {
        hotCountrys = list
    }

    inner class CountryViewHolder(itemView: View) : ItemAdapter.ItemViewHolder(itemView)

    inner class HeaderViewHolder(itemView: android.view.View) : ItemAdapter.ItemViewHolder(itemView)

    /**
     * Linear scan that returns the first index whose category starts with the given character
     * code, or -1 when none does; an empty category throws.
     */
    fun getPositionForSection(section: Int): Int {
        for (i in 0 until items.size) {
            val sortStr = items[i].category
            val firstChar = sortStr.toUpperCase(Locale.getDefault())[0]
            if (firstChar.toInt() == section) {
                return i
            }
        }
        return -1
    }


    /**
     * Section is the character code of the category's upper-cased first character, e.g. 'A' gives 65. An empty
     * category throws.
     */
    fun getSectionForPosition(position: Int): Int = items[position].category.toUpperCase(Locale.getDefault())[0].toInt()
}
