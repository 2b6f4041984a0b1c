/*
 * Binds PhotoSpec items to a RecyclerView, inflating its own row for view type 1 and handing every
 * other type to BaseItemAdapter. Tapping a row stores its position as the selection, refreshes the
 * previous and new rows, and reports the position to the PictureView given through setListener.
 * clearSelection forgets the selection without redrawing any row.
 */
package com.cymezo.idpicture.ui.activity.spec

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.ui.viewholder.BaseItemAdapter
import com.cymezo.idpicture.util.OppoUploadActiveDataUploader
import com.cymezo.idpicture.util.setOnThrottledClickListener

class SpecAdapter(context: Context, list: List<PhotoSpec>, private val isTeam: Boolean? = false) : BaseItemAdapter<PhotoSpec>(context, list) {
	private var listener: PictureView? = null
	/**
	 * Adapter position of the last tapped row, or null when nothing is selected.
	 */
	private var selectedId: Int? = null

	class SearchViewHolder(view: View) : RecyclerView.ViewHolder(view)

	private fun bindItem(i: Int, holder: SearchViewHolder) {
		val view = holder.itemView
		OppoUploadActiveDataUploader.logLocale(items[i].name) {
			view.findViewById<TextView>(R.id.title).text = it
		}
		view.findViewById<TextView>(R.id.size).text = items[i].sizeDescription

		view.findViewById<LinearLayout>(R.id.item).setOnThrottledClickListener {
			// The old row is refreshed before selectedId is overwritten, so both rows redraw; with
			// no earlier selection only the new row does.
			if (selectedId != null) {
				notifyItemChanged(selectedId!!)
			}
			selectedId = i
			notifyItemChanged(selectedId!!)
			listener?.onItemSelected(i)
		}
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
		if (getItemViewType(pos) == 1) {
			bindItem(pos, holder as SearchViewHolder)
		} else {
			super.onBindViewHolder(holder, pos)
		}
	}

	override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val holder = when (viewType) {
			1 -> {
				val view =
					layoutInflater.inflate(R.layout.spec_item_search, viewGroup, false)
				SearchViewHolder(view)
			}

			else -> {
				super.onCreateViewHolder(viewGroup, viewType)
			}
		}
		return holder
	}

	fun setListener(listener: PictureView): SpecAdapter {
		this.listener = listener
		return this
	}

	fun clearSelection() {
		selectedId = null
	}
}
