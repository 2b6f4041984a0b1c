/*
 * Shows PhotoSpec items in RecyclerView rows: view type 1 uses its own simple layout and every
 * other view type goes to BaseItemAdapter. A type 1 row gets its texts, shows either a camera
 * button or a next arrow depending on isTeam, and gets throttled clicks that pass the row position
 * to the PictureView given to setListener. A row tap stores the position in selectedId and
 * refreshes the old and new rows.
 */
package com.cymezo.idpicture.ui.activity.spec

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.ui.viewholder.BaseItemAdapter
import com.cymezo.idpicture.util.OppoUploadActiveDataUploader
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.spec_simple_item.view.*

class PhotoSpecAdapter(context: Context, list: List<PhotoSpec>, isTeam: Boolean? = false) :
    BaseItemAdapter<PhotoSpec>(context, list) {
    class SimpleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    // Holds an adapter position, not a spec id; null means nothing is selected.
    private var selectedId: Int? = null
    private var listener: PictureView? = null
    private var isTeam: Boolean? = isTeam
    private val disposables = CompositeDisposable()
    private fun bindSimpleItem(position: Int, holder: SimpleItemHolder) {
        with(holder.itemView) {
            text.setTextColor(this@PhotoSpecAdapter.context.getColorCompat(R.color.Text_1))
            sizeText.setTextColor(this@PhotoSpecAdapter.context.getColorCompat(R.color.Text_3))
            // The row title is set inside the callback of logLocale, from specName, not directly.
            OppoUploadActiveDataUploader.logLocale(items[position].specName) {
                this.text.text = it
            }
            sizeText.text = items[position].sizeText
            printText.text = items[position].printText
            // Team mode shows the "next" arrow instead of the camera button
            if (isTeam == true) {
                lin_camera.visibility = View.GONE
                next.visibility = View.VISIBLE
            } else {
                lin_camera.visibility = View.VISIBLE
                next.visibility = View.GONE
            }

            // Listeners are set again on every bind, so each click uses the position of its latest
            // bind.
            this.item.setOnThrottledClickListener {
                // Refreshes the earlier row before overwriting it, so selecting 3 after 1 notifies
                // row 1 and then row 3.
                if (selectedId != null) notifyItemChanged(selectedId!!)
                selectedId = position
                notifyItemChanged(selectedId!!)
                listener?.onSpecSelected(position)
            }
            lin_camera.setOnThrottledClickListener {
                recordClick("136")
                listener?.onCameraSelected(position)
            }
        }


    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder =
        if (viewType == 1) {
            SimpleItemHolder(
                inflater.inflate(
                    R.layout.spec_simple_item,
                    parent,
                    false
                )
            )
        } else {
            super.onCreateViewHolder(parent, viewType)
        }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (getItemViewType(position) == 1) {
            // The cast holds because onCreateViewHolder builds a SimpleItemHolder for view type 1.
            val holderTemplate = holder as SimpleItemHolder
            bindSimpleItem(position, holderTemplate)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    // Returns the adapter so calls can be chained.
    fun setListener(listener: PictureView) = this.also { this.listener = listener }
    // Notifies no row, so rows change only on their next bind.
    fun clearSelection() {
        selectedId = null
    }
}
