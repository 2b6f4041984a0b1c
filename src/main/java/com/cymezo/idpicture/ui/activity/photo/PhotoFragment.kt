/*
 * Inflates the photo layout and caches views found in it, keyed by id. getCachedView fills the
 * cache lazily, and onDestroyView empties it, so a recreated view is searched again. The other
 * lifecycle overrides only call the superclass.
 */
package com.cymezo.idpicture.ui.activity.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cymezo.idpicture.R
import com.cymezo.idpicture.ui.BaseFragment

class PhotoFragment : BaseFragment()
{
    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
    }


    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflateView(inflater, container, R.layout.fragment_photo)


    override fun onResume()
    {
        super.onResume()
    }

    companion object
    {
        fun newInstance(): PhotoFragment {
            return PhotoFragment()
        }
    }

    @JvmField
    var viewCache: MutableMap<Int,View> = mutableMapOf()

    override fun onDestroyView() {
        super.onDestroyView()
        // Without this, cached entries would still point into the destroyed view hierarchy after
        // the view is recreated.
        clearViewCache()
    }

    fun clearViewCache()
    {
        viewCache.clear()
    }

    // Looks a view up in the fragment's root view once and caches it by id
    fun getCachedView(id: Int): View?
    {
        var view = viewCache[id]
        if (view == null)
        {
            view = this.view?.findViewById(id)
            // A miss is not cached, so an id looked up before the view exists is tried again on
            // the next call.
            if (view != null)
            {
                viewCache[id] = view
            }
        }
        return view
    }
}
