/*
 * Binds each TuringBitmap into a card with its bitmap, a close button and a label button whose
 * text depends on flags the owner sets. In multi mode every position up to addedPosition shows
 * 已加购, and tapping a later label moves that mark, rebinds all items and reports the position
 * through onIntAction. In single mode the label follows singleSelected alone, and a tap either
 * toasts or calls onCurrentAction. The setters don't rebind, so call them before binding or notify
 * afterwards.
 */
package com.cymezo.idpicture.ui.activity.preview

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TuringBitmap
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.setOnThrottledClickListener

class TuringImageAdapter(
        context: Context,
        images: ArrayList<TuringBitmap>
) : ItemAdapter<TuringBitmap>(context, images) {

    private var singleChoice = false
    /**
     * -1 means nothing is added yet, so every label starts as 确认加购; a value of 2 marks positions
     * 0, 1 and 2 as added.
     */
    private var addedPosition = -1
    private var singleSelected = false

    var onCloseAction: (() -> Unit)? = null
    var onIntAction: ((Int) -> Unit)? = null
    var onCurrentAction: ((Boolean) -> Unit)? = null

    override val layoutResId = R.layout.turing_img_item

    fun setSingleChoice(boolean: Boolean) {
        singleChoice = boolean
    }

    fun setSingleSelected(current: Boolean) {
        singleSelected = current
    }

    fun setAddedPosition(num: Int) {
        addedPosition = num
    }

    override fun bindItemView(viewHolder: ItemViewHolder, position: Int) {
        val v = viewHolder.itemView
        if (!singleChoice) {
            if (position <= addedPosition) {
                v.findViewById<TextView>(R.id.imgadd)?.text = "已加购"
            } else {
                v.findViewById<TextView>(R.id.imgadd)?.text = "确认加购"
            }
        } else if (singleSelected) {
            v.findViewById<TextView>(R.id.imgadd)?.text = "已加购"
        } else {
            v.findViewById<TextView>(R.id.imgadd)?.text = "确认加购"
        }

        v.findViewById<ImageView>(R.id.Img).setImageBitmap(items[position].toBitmap())

        v.findViewById<ImageView>(R.id.dialogclose).setOnThrottledClickListener {
            onCloseAction?.invoke()
        }
        v.findViewById<TextView>(R.id.imgadd).setOnThrottledClickListener {
            if (!singleChoice) {
                // When singleSelected is set, a tap on an already covered position only toasts;
                // without it, any tap moves addedPosition, even backwards.
                if (singleSelected) {
                    if (position <= addedPosition) {
                        Toasts.showLong("已加购")
                    } else {
                        it.findViewById<TextView>(R.id.imgadd).text = "已加购"
                        addedPosition = position
                        // Rebinds every item so that all positions up to the new mark update their
                        // label.
                        notifyDataSetChanged()
                        onIntAction?.invoke(position)
                    }
                } else {
                    it.findViewById<TextView>(R.id.imgadd).text = "已加购"
                    addedPosition = position
                    notifyDataSetChanged()
                    onIntAction?.invoke(position)
                }
            } else {
                if (singleSelected) {
                    Toasts.showLong("已加购")
                } else {
                    it.findViewById<TextView>(R.id.imgadd).text = "已加购"
                    // singleSelected is still false on this branch, so the callback always
                    // receives false, and nothing here sets the flag.
                    onCurrentAction?.invoke(singleSelected)
                }
            }
        }
    }
}
