/*
 * Binds print-size items into rows and tracks one selected position, which it highlights. Custom
 * items show a size label and an arrow in place of the count and check mark. A click stores the
 * position, redraws every row and then reports the item through onClothSelected.
 */
package com.cymezo.idpicture.ui.activity.background

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.PrintBeanItem
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.LogUtil
import com.cymezo.idpicture.util.setOnThrottledClickListener

class ClothAdapter(context: Context, list: List<PrintBeanItem>) : ItemAdapter<PrintBeanItem>(context, list) {

    override val layoutResId: Int = R.layout.item_print
    /**
     * Starts at 0, so the first row is highlighted until a click. It is not checked against the
     * list size.
     */
    private var index=0


    override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        val data = items[position]
        viewHolder.itemView.findViewById<LinearLayout>(R.id.root).apply {
            val next=findViewById<ImageView>(R.id.next)
            next.visibility=if(data.isCustom){
                View.VISIBLE
            }else{
                View.GONE
            }
            // Count is number times copies, with null read as 0. For example, 4 and 2 give "8张".
            findViewById<TextView>(R.id.txtNum).text="${(data.number ?: 0) * (data.copies ?: 0)}张"

            if(data.isCustom){
                findViewById<TextView>(R.id.txtNum).visibility=View.GONE
            }else{
                findViewById<TextView>(R.id.txtNum).visibility=View.VISIBLE
            }
            findViewById<ImageView>(R.id.imgCheck).visibility=if(data.isCustom){
                View.GONE
            }else{
                View.VISIBLE
            }

            if(data.isCustom){
                // A custom item with either dimension 0 shows placeholder text. Otherwise it shows
                // width x height in mm.
                if(data.width==0 || data.height==0){
                    findViewById<TextView>(R.id.txtSize).text = "自定义冲印大小"
                }else{
                    LogUtil.d("自定义:${data.width}x${data.height}mm")
                    findViewById<TextView>(R.id.txtSize).text = "自定义：${data.width}x${data.height}mm"
                }
            }else{
                findViewById<TextView>(R.id.txtSize).text = "${data.width}x${data.height}mm"
            }


            // Only index decides the highlight, so calling setSelect alone changes nothing until
            // the list is notified.
            if(index==position){
                setBackgroundResource(R.drawable.corner_white_blue_line)
                findViewById<ImageView>(R.id.imgCheck).setBackgroundResource(R.drawable.bg_blue_radius_16)

            }else{
                findViewById<ImageView>(R.id.imgCheck).setBackgroundResource(R.drawable.corner_gray_white_16dp)
                setBackgroundResource(R.drawable.corner_white_16dp)

            }
            // The order matters: select, then redraw, then call back, so the listener already sees
            // the new getSelect.
            setOnThrottledClickListener{
                setSelect(position)
                notifyDataSetChanged()
                onClothSelected?.invoke(data)
            }


        }

    }

    var onClothSelected : ((PrintBeanItem) -> Unit)? = null

    fun setSelect(position:Int){
        index=position
    }

    fun getSelect()=index
}
