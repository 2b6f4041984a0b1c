package com.cymezo.idpicture.ui.activity.order

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.order.Order

/**
 * A draft row: the photo the user took for the order; the adapter fills in the texts.
 */
class DraftPhotoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bind(context: Context, order: Order) {
        Glide.with(context)
            .load(order.photoInfo?._photo_origin)
            .placeholder(R.drawable.order_photo_placeholder)
            .into(itemView.findViewById<ImageView>(R.id.photo))
    }
}
