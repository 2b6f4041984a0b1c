/*
 * Shows photo specs as rows with a checkbox and tracks one selected row by its adapter position. A
 * second position, preselect, holds an earlier selection so it can be restored. select, taps and
 * applyPreselect move the selection and refresh the rows involved. Taps also report the chosen
 * position to the PictureView listener. Only view type 1 is built and bound here; other types go
 * to BaseItemAdapter.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.ui.activity.main.PictureView
import com.cymezo.idpicture.ui.viewholder.BaseItemAdapter
import com.cymezo.idpicture.util.getColorCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener

class TeamSpecAdapter(context: Context, list:List<PhotoSpec>): BaseItemAdapter<PhotoSpec>(context,list){

    /**
     * Adapter position of the checked row, or -1 when none is checked. It is passed straight to
     * notifyItemChanged.
     */
    var selectedId = -1
        private set
    /**
     * Earlier selection kept for confirmPreselect and applyPreselect. It is -1 when nothing is
     * held.
     */
    var preselect = -1
        private set

    private var listener: PictureView? = null

    /**
     * The old row is refreshed first so its check is cleared, then the new row is refreshed to
     * show the check.
     */
    fun select(id:Int){
        preselect = selectedId
        if(preselect!=-1){
            notifyItemChanged(preselect)
        }
        selectedId = id
        notifyItemChanged(selectedId)
    }

    // Remembers the current selection and clears it
    fun confirmPreselect() {
        preselect = selectedId
        val tmp = selectedId
        selectedId = -1
        // The old position is kept in tmp because selectedId is already -1 when the row is
        // refreshed.
        notifyItemChanged(tmp)
    }

    /**
     * Sends no change notice, so the shown checkboxes stay as they are until those rows are bound
     * again.
     */
    fun clearSelection(){
        selectedId = -1
        preselect = -1
    }

    // Restores the remembered selection
    fun applyPreselect(){
        // The currently checked row is refreshed so it loses its check before the held selection
        // takes over.
        if(selectedId!=-1) {
            notifyItemChanged(selectedId)
        }
        selectedId = preselect

        notifyItemChanged(selectedId)
    }

    fun setListener( listener: PictureView):TeamSpecAdapter{
        this.listener = listener
        return this
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        when (viewType) {

            // Type 1 rows use the spec layout. Every other type is built by the base adapter.
            1 -> {
                val view = inflater.inflate(R.layout.spec_team_item , parent, false)
                holder = ViewHolder(view)
            }
            else -> holder = super.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == 1) {
            bindItem(position, holder as TeamSpecAdapter.ViewHolder)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }
    private fun bindItem(position: Int, viewHolder: TeamSpecAdapter.ViewHolder) {
        // Colours and the checkbox state are set on every bind because recycled views keep their
        // old look.
        viewHolder.itemView.findViewById<TextView>(R.id.text).setTextColor(getColorCompat(context,R.color.Text_1))
        viewHolder.itemView.findViewById<TextView>(R.id.sizeText).setTextColor(getColorCompat(context,R.color.Text_3))
        if(position == selectedId){
            viewHolder.itemView.findViewById<ImageView>(R.id.checkbox).setImageResource(R.drawable.icon_white_ok)
            viewHolder.itemView.findViewById<ImageView>(R.id.checkbox).setBackgroundResource(R.drawable.bg_blue_radius_24)
        }else{
            viewHolder.itemView.findViewById<ImageView>(R.id.checkbox).setImageBitmap(null)
            viewHolder.itemView.findViewById<ImageView>(R.id.checkbox).setBackgroundResource(R.drawable.bg_white_line_radius_24)
        }
        viewHolder.itemView.findViewById<TextView>(R.id.text).text = items[position].name
        viewHolder.itemView.findViewById<TextView>(R.id.sizeText).text = items[position].sizeInfo
        val item= viewHolder.itemView

        // Example: with row 2 checked, tapping row 5 sets preselect to 2, refreshes rows 2 and 5,
        // and reports 5. Tapping row 5 again sets preselect to -1, refreshes only row 5 and
        // reports 5 again.
        item.findViewById<RelativeLayout>(R.id.item).setOnThrottledClickListener{
            if (selectedId == position) {
                preselect = -1
            } else {
                preselect = selectedId
            }
            if (preselect != -1) {
                notifyItemChanged(preselect)
            }
            selectedId = position
            notifyItemChanged(selectedId)
            listener?.onItemSelected(position)
        }
    }


    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
}
