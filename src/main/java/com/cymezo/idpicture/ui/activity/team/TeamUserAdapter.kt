/*
 * Lists a team's member photos in a RecyclerView. Each row downloads the member's image, composes
 * it onto the spec's first backdrop with the caption and shows it, or shows the placeholder when
 * loading fails. setSpec has to run before rows bind, because loading and the preview dialog read
 * the spec with !!. The position after the last item belongs to the base adapter's extra row, and
 * showLoading, showContent and showError switch the loading and empty views there before
 * redrawing. A row tap opens ImageScaleDialog, and a picture tap retries the load while the
 * placeholder still shows.
 */
package com.cymezo.idpicture.ui.activity.team

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.orders_infos
import com.cymezo.idpicture.bean.photo.PhotoSpec
import com.cymezo.idpicture.http.ApiException
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.ui.dialog.ImageScaleDialog
import com.cymezo.idpicture.ui.viewholder.BaseItemAdapter
import com.cymezo.idpicture.util.BitmapUtil
import com.cymezo.idpicture.util.ImageLoader
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.getDrawableCompat
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.view.EmptyView
import com.cymezo.idpicture.view.LoadingView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class TeamUserAdapter(context: Context, teamGroup: List<orders_infos>) : BaseItemAdapter<orders_infos>(context, teamGroup) {
    private var spec: PhotoSpec? = null
    var onItemClick: ((Int) -> Unit)? = null
    /**
     * Shown after a failed load; ImageClickAction compares the current drawable with it by
     * reference to choose between retrying and opening the preview.
     */
    private var placeholder: Drawable? = null
    var onRetry: (() -> Unit)? = null
    var onCancel: ((Int) -> Unit)? = null
    private var imageScaleDialog: ImageScaleDialog? = null
    private var emptyHolder: TeamUserAdapter.EmptyHolder? = null

    /**
     * Item rows inflate item_user, and the extra row type is left to the base adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_ITEM) {
            val view = inflater.inflate(R.layout.item_user, parent, false)

            ItemHolder(view)
        } else {
            super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            bindItem(position, holder as ItemHolder)
        } else {
            super.onBindViewHolder(holder, position)
        }
    }

    /**
     * Shows the member's labels when there are any, starts the photo load, and wires the picture
     * and row taps.
     */
    private fun bindItem(position: Int, holder: ItemHolder) {
        val teamUser = items[position]
        val itemView = holder.itemView

        if (teamUser.tags != null && teamUser.tags?.size!! > 0) {
            itemView.findViewById<TextView>(R.id.imgname).visibility = View.VISIBLE
            var tags = ""
            // Each label is put in front of the ones before it
            for (item in teamUser.tags!!) {
                // Labels A then B end as "B  A  ", newest first with two trailing spaces.
                tags = item.label + "  " + tags
            }
            itemView.findViewById<TextView>(R.id.imgname).text = tags
        } else {
            itemView.findViewById<TextView>(R.id.imgname).visibility = View.GONE
        }

        // A new load is subscribed on every bind, with errors mapped by HttpErrorHandler. A
        // failure only sets the placeholder, with no toast. Unlike the retry in ImageClickAction,
        // this path does not pass the result through drawPhotoWithCaption.
        CompositeDisposable().add(Observable.fromCallable { loadPhoto(teamUser, this) }
                .compose(HttpErrorHandler.createErrorMapper())
                .doOnSubscribe { c -> onLoadingSubscribed(c) }
                .doOnTerminate { onLoadingTerminated() }
                .subscribe({ bitmap -> showBitmap(itemView, bitmap) }, { e -> showLoadError(itemView, this, e) })
        )

        // The picture has its own listener, so a tap on it goes to ImageClickAction rather than to
        // the row's preview listener.
        val imageClickAction = ImageClickAction(itemView, this, teamUser)
        itemView.findViewById<ImageView>(R.id.img).setOnThrottledClickListener { imageClickAction(it) }

        itemView.setOnThrottledClickListener {
            imageScaleDialog = ImageScaleDialog(this.context, spec!!, teamUser)
            imageScaleDialog?.show()
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class EmptyHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Call before any row binds. A null placeholder makes a failed load clear the picture, and the
     * cleared picture still counts as the placeholder for a retry.
     */
    fun setSpec(placeholder: Drawable?, spec: PhotoSpec) {
        this.spec = spec
        this.placeholder = placeholder
    }

    /**
     * This and the next two methods touch emptyHolder only when it is set, and all three redraw
     * the whole list.
     */
    fun showLoading() {
        emptyHolder?.let {
            it.itemView.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            it.itemView.findViewById<LoadingView>(R.id.loadingView).visibility = View.VISIBLE
        }
        notifyDataSetChanged()
    }

    fun showContent() {
        emptyHolder?.let {
            it.itemView.findViewById<EmptyView>(R.id.emptyView).visibility = View.GONE
            it.itemView.findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
        }
        notifyDataSetChanged()
    }

    /**
     * An ApiException shows the network error and a null error shows the empty take-photo state
     * with NoOpAction as its button. Any other error shows the generic error. Both error states
     * call onRetry.
     */
    fun showError(e: Throwable?) {
        emptyHolder?.let {
            val itemView = it.itemView
            itemView.findViewById<EmptyView>(R.id.emptyView).visibility = View.VISIBLE
            itemView.findViewById<LoadingView>(R.id.loadingView).visibility = View.GONE
            val emptyView = itemView.findViewById<EmptyView>(R.id.emptyView)
            if (e is ApiException) {
                emptyView.showNetworkError {
                    onRetry?.invoke()
                }
            } else if (e == null) {
                emptyView.showEmptyState("空空如也，快去拍一张吧！", "拍摄证件照", NoOpAction)
                emptyView.setImage(context.getDrawableCompat(R.drawable.robot_take_photo))
            } else {
                emptyView.showErrorState {
                    onRetry?.invoke()
                }
            }
        }
        notifyDataSetChanged()
    }

    // The position after the last item is left to the base adapter
    override fun getItemViewType(position: Int): Int {
        // With 3 items, positions 0 to 2 are item rows and position 3 gets type 0.
        return if (position == items.size) {
            0
        } else {
            VIEW_TYPE_ITEM
        }
    }

    companion object {
        /**
         * Has to differ from 0, which getItemViewType uses for the extra row.
         */
        private val VIEW_TYPE_ITEM = 1
    }

    /**
     * Downloads the member's image and composes it onto the spec's first backdrop with the
     * caption. A null spec or a missing backdrop throws, and the subscriber turns that into the
     * placeholder.
     */
    private fun loadPhoto(teamGroup: orders_infos, adapter: TeamUserAdapter): Bitmap {
        val holderPhoto = BitmapUtil.composeFinalPhoto(null, ImageLoader.loadBitmap(teamGroup.imageUrl), adapter.spec?.backdrops?.get(0)!!, adapter.spec!!, teamGroup.caption, App.instance)
        return holderPhoto
    }

    private fun onLoadingSubscribed(c: Disposable) {
    }

    private fun onLoadingTerminated() {
    }

    private fun showBitmap(view: View, bitmap: Bitmap) {
        view.findViewById<ImageView>(R.id.img).setImageBitmap(bitmap)
    }

    /**
     * Failures on this path are silent; only the retry in ImageClickAction shows a toast.
     */
    private fun showLoadError(view: View, adapter: TeamUserAdapter, e: Throwable?) {
        view.findViewById<ImageView>(R.id.img).setImageDrawable(adapter.placeholder)
    }

    internal class ImageClickAction(private val itemView: View, private val adapter: TeamUserAdapter, private val item: orders_infos) : Function1<View, Unit> {
        override fun invoke(it: View) {
            // Still showing the placeholder: try loading the photo again, otherwise open the preview
            if (itemView.findViewById<ImageView>(R.id.img).drawable == adapter.placeholder) {
                // The retry adds the drawPhotoWithCaption step, then shows the result, or the
                // placeholder plus an error toast.
                val compose = CompositeDisposable()
                compose.add(Observable.fromCallable { loadPhoto(adapter, item) }
                        .compose(HttpErrorHandler.createErrorMapper())
                        .doOnSubscribe { c -> onLoadingSubscribed(c) }
                        .doOnTerminate { onLoadingTerminated() }
                        .subscribe({ bitmap -> showBitmap(itemView, bitmap) }, { e -> showLoadError(itemView, adapter, e) })
                )
            } else {
                adapter.imageScaleDialog = ImageScaleDialog(adapter.context, adapter.spec!!, item)
                adapter.imageScaleDialog?.show()
            }
        }

        /**
         * Composes the photo the same way as the adapter's loadPhoto, then passes it through
         * drawPhotoWithCaption with an empty caption; a null spec or missing backdrop throws.
         */
        private fun loadPhoto(adapter: TeamUserAdapter, teamGroup: orders_infos): Bitmap {
            val context = adapter.context
            val spec = adapter.spec!!
            val holderPhoto = BitmapUtil.composeFinalPhoto(null, ImageLoader.loadBitmap(teamGroup.imageUrl), adapter.spec?.backdrops?.get(0)!!, adapter.spec!!, teamGroup.caption, App.instance)
            val scaledPhoto = BitmapUtil.drawPhotoWithCaption(null, context, spec, holderPhoto, "")
            return scaledPhoto
        }

        private fun onLoadingSubscribed(c: Disposable) {
        }

        private fun onLoadingTerminated() {
        }

        private fun showBitmap(view: View, bitmap: Bitmap) {
            view.findViewById<ImageView>(R.id.img).setImageBitmap(bitmap)
        }

        /**
         * Unlike the adapter's version, this also shows an error toast, so a failed retry is
         * reported to the user.
         */
        private fun showLoadError(view: View, adapter: TeamUserAdapter, e: Throwable) {
            view.findViewById<ImageView>(R.id.img).setImageDrawable(adapter.placeholder)
            Toasts.showError(Throwable("加载失败"))
        }
    }
}
