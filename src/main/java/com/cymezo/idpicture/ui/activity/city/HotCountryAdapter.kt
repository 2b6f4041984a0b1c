/*
 * Binds hot-country names into plain text rows. Each name goes to logLocale, and the row shows the
 * text its callback returns, or the original name when that text is null. A country with a null
 * name leaves its row text untouched.
 */
package com.cymezo.idpicture.ui.activity.city

import android.content.Context
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.CountryListBean
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.OppoUploadActiveDataUploader
import kotlinx.android.synthetic.main.item_text.view.*

class HotCountryAdapter(context: Context, countrys: MutableList<CountryListBean>) : ItemAdapter<CountryListBean>(context, countrys) {
    override val layoutResId: Int = R.layout.item_text

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val country = items[position]
        viewHolder.itemView.apply {
            country.name?.let {
                OppoUploadActiveDataUploader.logLocale(it){nameStr:String? ->
                    text.text = nameStr ?: country.name
                }
            }
        }
    }
}
