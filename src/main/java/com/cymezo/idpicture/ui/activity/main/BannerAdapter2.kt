/*
 * Binds banner entries to a horizontal list of images and routes a tap on a banner to a screen, a
 * network request, a caller callback or a web page. Each entry's image is loaded with Glide, or
 * the placeholder is shown when there is no URL. A tap first percent-decodes the entry's type
 * string and records tracking events. It then picks one action by the first keyword found in that
 * decoded string. The tapped image is disabled while the tap is handled and re-enabled by every
 * branch.
 */
package com.cymezo.idpicture.ui.activity.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.BannerResult
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.ItemAdapter
import com.cymezo.idpicture.ui.activity.cartoon.CartoonActivity
import com.cymezo.idpicture.ui.activity.discounts.FreeShareActivity
import com.cymezo.idpicture.ui.activity.share.ShareRecommendActivity
import com.cymezo.idpicture.ui.activity.spec.FigureActivity
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.activity.team.TeamNewActivity
import com.cymezo.idpicture.util.Clicks
import com.cymezo.idpicture.util.Toasts
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import androidx.annotation.RequiresApi
import io.reactivex.disposables.CompositeDisposable
import okhttp3.HttpUrl

/**
 * The caller owns adisposables: the adapter only adds the spec request to it, so disposing it from
 * the host cancels a request that is still running.
 */
class BannerAdapter2(
    context: Context,
    mDatas: List<BannerResult>,
    private val adisposables: CompositeDisposable
) : ItemAdapter<BannerResult>(context, mDatas) {

    override val layoutResId: Int
        get() = R.layout.banner_image_1

    /**
     * Receives the tapped entry for the four keyword branches the adapter does not handle itself.
     * While it is null, those taps only record tracking and re-enable the image.
     */
    var action: ((BannerResult) -> Unit)? = null

    @RequiresApi(24)
    override fun bindItemView(viewHolder: ItemAdapter.ItemViewHolder, position: Int) {
        // This local shadows the adapter's items list, so from here on items means the single
        // entry at this position.
        val items = items[position]

        val itemView = viewHolder.itemView
        // A null or blank URL skips Glide and sets the placeholder directly, so the recycled view
        // never keeps an older image.
        if (items.imageUrl.isNullOrBlank()) {
            itemView.findViewById<ImageView>(R.id.ad).setImageResource(R.drawable.pic_holder)
        } else {
            Glide.with(context)
                .asBitmap()
                .load(items.imageUrl)
                .placeholder(R.drawable.pic_holder)
                .into(itemView.findViewById<ImageView>(R.id.ad))
        }

        // Click handling is attached only when the context is a BaseActivity, because startIntent
        // and showUrl are called on it; with any other context, banners are not clickable.
        if (context is BaseActivity) {
            itemView.findViewById<ImageView>(R.id.ad).setOnThrottledClickListener {

                // Disabling the view blocks further taps while this one is handled. In the network
                // branch it stays disabled until the request succeeds or fails.
                itemView.findViewById<ImageView>(R.id.ad).isEnabled = false

                // Uri.decode turns percent-escapes in the type back into text before it is used as
                // an event detail and as the keyword source below.
                trackEventWithDetail("限时活动", Uri.decode(items.type) ?: "")

                Clicks.record(Uri.decode(items.type) ?: "")

                Log.i("123", Uri.decode(items.type))

                // The branches are tested in order with contains, so the first match wins. A type
                // holding two keywords goes to whichever branch comes earlier.
                if (Uri.decode(items.type).contains("得证件照")) {
                    trackEventWithDetail("首页", "0元得证件照")
                    context.startIntent(
                        Intent(context, FreeShareActivity::class.java)
                    )
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("形象照")) {
                    if (context is BaseActivity) {
                        recordClick("135")
                        context.startIntent(
                            Intent(context, FigureActivity::class.java)
                                .putExtra("SELECTED_CATEGORY", 0)
                        )
                    }
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("收照片")) {
                    if (context is BaseActivity) {
                        recordClick("145")
                        context.startIntent(
                            Intent(context, TeamNewActivity::class.java)
                        )
                    }
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("结婚")) {
                    // Fetches the spec by a fixed id, unwraps the response body, and maps HTTP
                    // errors before subscribing. The detail screen opens only after the spec
                    // arrives.
                    adisposables.add(App.instance.appComponent.networkService
                        .getSpecWithId(418)
                        .map(ResponseBodyMapper())
                        .compose(HttpErrorHandler.createErrorMapper())
                        .subscribe({
                            viewHolder.itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                            if (context is BaseActivity) {
                                context.startIntent(
                                    Intent(context, NewSpecDetailActivity::class.java)
                                        .putExtra("SPEC", it.spec)
                                        .putExtra("custom", 0)
                                )
                            }

                            viewHolder.itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                        }, {
                            // Only a missing network produces a toast; any other error just
                            // re-enables the banner without feedback.
                            if (HttpErrorHandler.isNoNetwork()) {
                                Toasts.showShort(context.getString(R.string.no_internet))
                            }

                            viewHolder.itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                        })
                    )
                } else if (Uri.decode(items.type).contains("邀请有礼")) {
                    if (context is BaseActivity) {

                        trackEventWithDetail("首页", "邀好友banner")

                        context.startIntent(
                            Intent(context, ShareRecommendActivity::class.java)
                        )
                    }
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("漫画头像")) {
                    if (context is BaseActivity) {
                        context.startIntent(
                            Intent(context, CartoonActivity::class.java)
                        )
                    }
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("登录")) {
                    // These four keyword branches forward the entry to action, so the host decides
                    // what happens.
                    action?.invoke(items)
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("充值")) {
                    action?.invoke(items)
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("分享")) {
                    action?.invoke(items)
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else if (Uri.decode(items.type).contains("周六拍")) {
                    action?.invoke(items)
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                } else  {
                    // The fallback opens the decoded type as a web page only if OkHttp parses it
                    // as an http or https URL. Any other text does nothing.
                    if (HttpUrl.parse(Uri.decode(items.type ?: "")) != null) {
                        itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                        context.showUrl(Uri.decode(items.type ?: ""))
                        itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                    }
                    // This re-enable covers the case where the type is not a parseable URL.
                    itemView.findViewById<ImageView>(R.id.ad).isEnabled = true
                }
            }
        }
    }
}
