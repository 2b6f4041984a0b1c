/*
 * Binds template result items into list rows. Each row shows a preview image, read from a cache
 * file when one exists or otherwise downloaded and saved as PNG, and shows a free label unless the
 * price is positive. Clicks report the row position through onModeSelected. Downloads are added to
 * the CompositeDisposable passed in, so the owner that disposes it also ends any pending loads.
 */
package com.cymezo.idpicture.ui.activity.edit

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.TemplateResultItem
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.FileUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.setOnThrottledClickListener
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.IOException

/**
 * Adapter for template modes.
 */
class TemplateModeAdapter(
  context: Context,
  list: List<TemplateResultItem>,
  val disposables: CompositeDisposable
) : ItemAdapter<TemplateResultItem>(context, list) {

  private var selectedId: Int = -1
  var onModeSelected: ((Int) -> Unit)? = null

  override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
    val item = items[position]
    // Obtain views from the view holder
    val rootView = viewHolder.itemView
    val clothView = rootView.findViewById<RelativeLayout>(R.id.clothView)

    // Show the cached preview image, or download it and cache it
    if (item.url != null) {
      val cacheName = Uri.decode(item.show_key)
        .replace("https://", "")
        .replace("/", "")
        .replace(".", "")
        .replace("-", "")
      val cacheFile = FileUtil.getCacheFile(context, cacheName)
      if (cacheFile.exists()) {
        clothView.findViewById<ImageView>(R.id.modeimg)
          .setImageBitmap(BitmapUtil.loadBitmapFromUrl(cacheFile.path))
      } else {
        // Saving happens before display, so the next bind of this item reads the cache. The empty
        // error handler leaves the image unchanged on failure.
        disposables.add(
          Observable.fromCallable { fetchBitmap(item) }
            .compose(HttpErrorHandler.createErrorMapper())
            .subscribe({ bmp ->
              BitmapUtil.saveBitmap(bmp, cacheFile, Bitmap.CompressFormat.PNG)
              // Show the downloaded image
              clothView.findViewById<ImageView>(R.id.modeimg)
                .setImageBitmap(bmp)
            }, {})
        )
      }
    }

    // A price of zero or below shows the free label.
    clothView.findViewById<TextView>(R.id.modefree).visibility =
      if (item.price > 0) View.GONE else View.VISIBLE

    // Report the clicked position to the listener
    rootView.setOnThrottledClickListener {
      // The position is captured when the row is bound.
      onModeSelected?.invoke(position)
    }
  }


  /**
   * Fetches the bitmap.
   */
  @Throws(IOException::class)
  private fun fetchBitmap(item: TemplateResultItem): Bitmap {
    // Reached only after bindItemView has checked that url is not null.
    val imgUrl = item.url!!
    return ImageLoader.loadBitmap(imgUrl)
  }

  /**
   * Resets the selected id to 0 and refreshes the list.
   */
  fun clearSelection() {
    selectedId = 0
    notifyDataSetChanged()
  }

  override val layoutResId: Int = R.layout.item_mode_new

  override fun getItemCount(): Int {
    return if (items.isNullOrEmpty()) 0 else items.size
  }
}
