/*
 * Shows Backdrop entries as a horizontal scrolling list backed by ColorListAdapter. setColors must
 * run first: it installs the layout manager and creates the adapter, and until then the other
 * methods do nothing because of their safe calls. Selection calls are passed on to the adapter.
 */
package com.elvera.mugshot.view.colorlist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elvera.mugshot.bean.photo.Backdrop
import io.reactivex.disposables.CompositeDisposable

class ColorListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0

) : RecyclerView(context, attrs, defStyleAttr) {

    private var viewCache: HashMap<Int, View?>? = null

    private var colorAdapter: ColorListAdapter? = null
    var list: MutableList<Backdrop> = ArrayList()


    /**
     * Hands the new list to the adapter and then redraws every row.
     */
    fun setData(backdrops: List<Backdrop>) {
        colorAdapter?.setData(backdrops)
        colorAdapter?.notifyDataSetChanged()
    }


    fun setColors(
        backdrops: List<Backdrop>,
        shouldScale: Boolean,
        disposables: CompositeDisposable,
        layout: Int? = null,
        action: ((position: Int) -> Unit)? = null
    ) {
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        setLayoutManager(layoutManager)

        // The entries are appended, so calling this again adds to those already in list instead of
        // replacing them.
        list.addAll(backdrops)
        colorAdapter = ColorListAdapter(
            context,
            list,
            layout,
            shouldScale,
            action,
            disposables
        )
        晚晩晩()
        setAdapter(colorAdapter)
    }

    fun setpre(position: Int) {
        colorAdapter?.setPre(position)
    }
    /**
     * Unlike select, this does not notify the adapter, so the rows are not redrawn until something
     * else refreshes them.
     */
    fun noselect(position: Int) {
        colorAdapter?.setChecked( position)
    }
    fun select(position: Int) {
        colorAdapter?.setChecked( position)
        colorAdapter?.notifyDataSetChanged()
    }


    /**
     * Lazily creates the map; a null result is stored but still looked up again on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap<Int, View?>()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }

    }

}
