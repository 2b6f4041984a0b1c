/*
 * Binds each Category as a title chip in item_faq_category and highlights the one whose position
 * equals index. It also shrinks the title font when the name would not fit a quarter of the usable
 * screen width. A throttled click sets index, restyles the clicked view at once, asks for a full
 * rebind so the old highlight is cleared, and then passes the position to onItemClick.
 * setSelectedPosition only stores the position, so rows change only when they are next bound.
 */
package com.cymezo.idpicture.ui.activity.services

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Category
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.AppUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class CategoryAdapter(context: Context, list: List<Category>) : ItemAdapter<Category>(context, list) {
    var onItemClick: ((Int) -> Unit)? = null
    /**
     * -1 matches no position, so no chip is highlighted.
     */
    var index = -1

    override val layoutResId: Int
        get() = R.layout.item_faq_category

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val category = items[position]
        val view = viewHolder.itemView
        bindView(view, category, position)

        view.setOnThrottledClickListener {
            index = position
            // This restyles the clicked row straight away. notifyDataSetChanged then rebinds every
            // row, which removes the highlight from the previous one.
            bindView(view, category, position)
            notifyDataSetChanged()
            onItemClick?.invoke(position)
        }
    }

    private fun bindView(view: View, category: Category, position: Int) {
        view.findViewById<TextView>(R.id.title).text = category.name
        // The name length, capped at 6, is the number of characters that share the title width.
        // For example, a 10-character name counts as 6.
        var f0 = 6
        if (category.name.length < 6)
            f0 = category.name.length
        // Room per character is ((width - QMUIDisplayHelper.dp2px(context, 68)) / 4 - QMUIDisplayHelper.dp2px(context, 20)) / f0.
        // For example, width 1080 and returns of 204 and 60 give (876 / 4 - 60) / 6 = 26.5.
        val wm = context.getSystemService(Context.WINDOW_SERVICE)
        val width = (wm as WindowManager).defaultDisplay.width
        Log.i("123", (width - QMUIDisplayHelper.dp2px(context, 68)).toString()+":"+((width - QMUIDisplayHelper.dp2px(context, 68)) /4 - QMUIDisplayHelper.dp2px(context, 20)))
        // 标题放不下时缩小字号
        if (((width - QMUIDisplayHelper.dp2px(context, 68)) /4 - QMUIDisplayHelper.dp2px(context, 20) )/ f0.toFloat() <=
            view.findViewById<TextView>(R.id.title).textSize)
        {
            Log.i("123",(((width - QMUIDisplayHelper.dp2px(context, 68)) /4 - QMUIDisplayHelper.dp2px(context, 20) )/ f0).toString())
            // The getter returns pixels but the setter takes sp, so the room is converted with
            // pxToSp and 1 is taken off. The division here is on integers: with the figures above,
            // 159 / 6 gives 26 px rather than 26.5.
            view.findViewById<TextView>(R.id.title).textSize =
                (AppUtil.pxToSp(context,
                    (((width - QMUIDisplayHelper.dp2px(context, 68)) /4 - QMUIDisplayHelper.dp2px(context, 20) )/ f0).toFloat())  -1f)
        }
        Log.i("123",view.findViewById<TextView>(R.id.title).textSize.toString()+":"+ (((width - QMUIDisplayHelper.dp2px(context, 68)) /4 - QMUIDisplayHelper.dp2px(context, 20) )/ f0.toFloat()) )
        // Both branches set colour and background, so a recycled view never keeps another row's
        // style.
        if (index == position) {
            view.findViewById<TextView>(R.id.title).setTextColor(Color.parseColor("#233CFF"))
            view.findViewById<TextView>(R.id.title).setBackgroundResource(R.drawable.corner_gray_blue_line)
        } else {
            view.findViewById<TextView>(R.id.title).setTextColor(Color.parseColor("#303133"))
            view.findViewById<TextView>(R.id.title).setBackgroundResource(R.drawable.corner_gray)
        }
    }

    /**
     * 设置被选中的字线
     */
    fun setSelectedPosition(selectedPosition: Int) {
        this.index = selectedPosition
    }
}
