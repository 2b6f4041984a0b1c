/*
 * Shows each check result as one row: its description, a pass or fail icon, and a fade-in on the
 * last row. The base ItemAdapter supplies items, itemCount and the view holder, so this class only
 * gives the row layout and the per-row binding.
 */
package com.cymezo.idpicture.ui.activity.compliancecheck

import android.content.Context
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.CheckItem
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.OppoUploadActiveDataUploader
import kotlinx.android.synthetic.main.item_question.view.*

class CheckItemAdapter(context: Context, list: MutableList<CheckItem>) : ItemAdapter<CheckItem>(context, list) {

    override val layoutResId: Int = R.layout.item_question

    override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        val item = items[position]
        viewHolder.itemView.run {
            // The row text comes from whatever string logLocale hands to the callback, not
            // straight from item.description.
            OppoUploadActiveDataUploader.logLocale(item.description) {
                message.text = it
            }
            if (item.passed) {
                status.setImageResource(R.drawable.icon_test_pass)
            } else {
                status.setImageResource(R.drawable.icon_test_unpass)
            }
            // 最后一项淡入显示
            if (position == itemCount - 1) {
                // The row fades from transparent to opaque over 300 ms, and fillAfter keeps it
                // opaque afterwards; this happens each time the last position is bound.
                val animation = AlphaAnimation(0f, 1f)
                animation.duration = 300L
                animation.fillAfter = true
                val set = AnimationSet(false)
                set.addAnimation(animation)
                startAnimation(set)
            }
        }
    }
}
