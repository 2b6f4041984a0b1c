/*
 * Shows a list of PhotoSpec entries in a RecyclerView with one row layout, filling each row's
 * name, size and print texts and passing throttled taps to a PictureView listener. getItemViewType
 * returns 3 for every position, so onCreateViewHolder always inflates spec_simple_item and
 * onBindViewHolder always fills it through bindSpec. Until setListener is called the listener is
 * null and taps do nothing.
 */
package com.cymezo.idpicture.ui.activity.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import kotlinx.android.synthetic.main.spec_simple_item.view.*

class PhotoSpecAdapter(private val context: Context, private var specs: List<PhotoSpec>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var listener: PictureView? = null

    inner class SpecViewHolder(val convertView: View) :
        RecyclerView.ViewHolder(
            convertView
        )

    // The click handlers keep the position given at bind time, so they report that index until the
    // row is bound again.
    private fun bindSpec(position: Int, holder: SpecViewHolder) {
        val spec = specs[position]
        holder.itemView.text.text = spec.name
        holder.itemView.sizeText.text = spec.sizeText
        holder.itemView.printText.text = spec.printText
        holder.itemView.item.setOnThrottledClickListener {
            listener?.onSpecClick(position)
        }
        holder.itemView.lin_camera.setOnThrottledClickListener {
            recordClick("136")
            listener?.onCameraClick(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 3)
            bindSpec(position, holder as SpecViewHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // Any other view type throws, but that cannot happen while getItemViewType returns 3
            // for every position.
            3 -> SpecViewHolder(
                inflater.inflate(R.layout.spec_simple_item, parent, false)
            )
            else -> throw RuntimeException("wrong type")
        }
    }


    override fun getItemCount(): Int = specs.size


    override fun getItemViewType(position: Int): Int = 3

    // Returns the adapter so this call can be chained onto the constructor.
    fun setListener(listener: PictureView): PhotoSpecAdapter {
        this.listener = listener
        return this
    }
}
