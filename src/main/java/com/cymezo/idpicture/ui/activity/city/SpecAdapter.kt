/*
 * RecyclerView adapter that lists spec entries, each row showing a name, pixel size and printing
 * size. Tapping the row or its camera area passes the row position to an optional PictureView
 * listener. Every row uses view type 3, which both creation and binding check.
 */
package com.cymezo.idpicture.ui.activity.city

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.SpecListBean
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.util.OppoUploadActiveDataUploader
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener

import kotlinx.android.synthetic.main.spec_simple_item.view.*

class SpecAdapter(
    private val context: Context,
    private var specs: List<SpecListBean>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Stays null until setListener is called, so taps before then do nothing.
    private var listener: PictureView? = null
    private val inflater = LayoutInflater.from(context)

    private fun bindItem(position: Int, holder: SpecViewHolder) {
        val spec = specs[position]
        holder.view.apply {
            // The name text is filled in asynchronously once it is available
            OppoUploadActiveDataUploader.logLocale(spec.spec_size_name) { text.text = it }
            sizeText.text = spec.spec_pixel_size
            printText.text = spec.spec_printing_size
            // The position is captured at bind time, so tapping row 2 calls onSpecSelected(2).
            item.setOnThrottledClickListener { listener?.onSpecSelected(position) }
            lin_camera.setOnThrottledClickListener {
                recordClick("136")
                listener?.onTakePhoto(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // getItemViewType only ever returns 3, so any other type throws.
            3 -> SpecViewHolder(inflater.inflate(R.layout.spec_simple_item, parent, false))
            else -> throw RuntimeException("wrong type")
        }
    }

    // Shows at most ten specs
    override fun getItemCount() = if (specs.size < 10) specs.size else 10

    override fun getItemViewType(position: Int): Int {
        return 3
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            // The cast holds because onCreateViewHolder only builds SpecViewHolder.
            3 -> bindItem(position, holder as SpecViewHolder)
            else -> Unit
        }
    }

    // Returns this so the call can be chained onto the constructor.
    fun setListener(listener: PictureView): SpecAdapter {
        this.listener = listener
        return this
    }

    // Keeps the row view so bindItem can reach its child views.
    inner class SpecViewHolder(val view: View) : RecyclerView.ViewHolder(view)
}
