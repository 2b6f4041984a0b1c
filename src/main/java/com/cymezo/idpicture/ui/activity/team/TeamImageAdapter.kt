/*
 * Drives a RecyclerView of team slots. The item count is the larger of ads and num. The first num
 * positions show the filled icon and label, and the rest show the empty icon and the other label.
 * Every item uses the single USEREMPTY view type, and tapping an item passes its position to the
 * listener given through setListener.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlin.math.max

class TeamImageAdapter(val context: Context, private val ads: Int,private val num:Int = 0) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val layoutResId: Int = R.layout.item_team_img

    private var listener: ((Int) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The position is captured when the row is bound. While no listener is set, a tap does
        // nothing.
        holder.itemView.setOnThrottledClickListener {listener?.invoke(position)  }
        bindState(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(context).inflate(layoutResId,parent, false)

        // Only USEREMPTY is accepted, which matches what getItemViewType always returns. Any other
        // type throws.
        when (viewType) {
            USEREMPTY -> return  ViewHolder(view)
            else -> throw RuntimeException("wrong type")
        }
    }

    fun bindState(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // With num = 2 and ads = 5, positions 0 and 1 get the filled icon and positions 2 to 4 get
        // the empty one.
        if (position < num) {
            viewHolder.itemView.findViewById<ImageView>(R.id.img)
                .setImageResource(R.drawable.icon_team_default_yes)
            viewHolder.itemView.findViewById<TextView>(R.id.txt).text="已拍摄"
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.img)
                .setImageResource(R.drawable.icon_team_default_no)
            viewHolder.itemView.findViewById<TextView>(R.id.txt).text="待邀请"
        }

    }
    override fun getItemCount(): Int {
        // With ads = 3 and num = 5, five rows show and all are filled. With both at 0 the list is
        // empty.
        return max(ads, num)
    }

    override fun getItemViewType(position: Int): Int {
        return USEREMPTY
    }
    fun setListener(listener: ((Int) -> Unit)){
        this.listener = listener
    }

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    inner class ConvertViewHolder(private val convertView: View) : RecyclerView.ViewHolder(convertView)

}
