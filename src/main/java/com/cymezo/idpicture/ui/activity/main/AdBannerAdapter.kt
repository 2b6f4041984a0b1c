/*
 * Binds a list of Ad entries to a banner carousel. Each page shows the ad image through Glide, or
 * the placeholder when no image link is set. A throttled tap routes by the ad's link: it starts an
 * activity on the hosting BaseActivity, fetches a spec over the network first, passes a keyword to
 * the action callback, or hands the raw link to showUrl. The owner sets figures and action after
 * construction, and they are read at tap time. Network subscriptions go into the caller's
 * CompositeDisposable, so the owner controls when they are disposed.
 */
package com.cymezo.idpicture.ui.activity.main

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.cymezo.idpicture.App
import com.cymezo.idpicture.R
import com.cymezo.idpicture.bean.Ad
import com.cymezo.idpicture.bean.photo.Category
import com.cymezo.idpicture.http.HttpErrorHandler
import com.cymezo.idpicture.http.ResponseBodyMapper
import com.cymezo.idpicture.ui.BaseActivity
import com.cymezo.idpicture.ui.activity.cartoon.CartoonActivity
import com.cymezo.idpicture.ui.activity.discounts.FreeShareActivity
import com.cymezo.idpicture.ui.activity.share.ShareRecommendActivity
import com.cymezo.idpicture.ui.activity.spec.FigureActivity
import com.cymezo.idpicture.ui.activity.spec.NewSpecDetailActivity
import com.cymezo.idpicture.ui.activity.team.TeamNewActivity
import com.cymezo.idpicture.util.Clicks
import com.cymezo.idpicture.util.recordClick
import com.cymezo.idpicture.util.setOnThrottledClickListener
import com.cymezo.idpicture.util.trackEventWithDetail
import com.cymezo.idpicture.util.Toasts
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.banner_image.view.*

class AdBannerAdapter(private val context: Context, mDatas: List<Ad>, private val adisposables: CompositeDisposable) : BannerAdapter<Ad, ImageViewHolder>(mDatas) {
    override fun onCreateHolder(parent: ViewGroup, i: Int): ImageViewHolder {
        // The root view of banner_image must be an ImageView, otherwise this cast throws
        // ClassCastException.
        val imageView = BannerUtils.getView(parent, R.layout.banner_image) as ImageView
        return ImageViewHolder(imageView)
    }

    override fun onBindView(holder: ImageViewHolder?, data: Ad?, position: Int, size: Int) {
        val ad =mDatas[position]
        // A blank imageUrl skips Glide and sets the placeholder drawable directly.
        if (ad.imageUrl.isNotBlank()) {
            Glide.with(context).load(ad.imageUrl)
                .placeholder(R.drawable.pic_holder).into(this.getViewHolder().itemView.ad)
        }else{
            this.getViewHolder().itemView.ad.setImageResource(R.drawable.pic_holder)
        }
        //点击事件
        if (context is BaseActivity) {
            // The tap listener is attached only when the context is a BaseActivity, since the
            // branches call its members such as startIntent, showUrl and gson.
            val adImage = (holder ?: this.getViewHolder()).itemView.ad
            adImage.setOnThrottledClickListener {
                // The image stays disabled while a tap is handled, and each branch turns it back
                // on. In the network branch it stays disabled until the request succeeds or fails,
                // which blocks repeat taps.
                adImage.isEnabled=false
                Clicks.record(ad.linkUrl)
                Log.i("123",Uri.decode(ad.linkUrl))
                // Branches are tested top to bottom against the percent-decoded link, and the
                // first match wins. For example, a decoded link containing both "登录" and "充值"
                // takes only the "登录" branch.
                when{
                 ad.linkUrl.isBlank() -> {
                     trackEventWithDetail("首页", "0元得证件照")
                     context.startIntent(Intent(context, FreeShareActivity::class.java))
                     adImage.isEnabled=true
                     return@setOnThrottledClickListener
                 }
                    Uri.decode(ad.linkUrl).contains("形象照")->
                     {
                           // While figures is still null, because updateFigures has not been
                           // called, this tap only re-enables the image and opens nothing.
                           if (context is BaseActivity&&figures!=null) {
                               recordClick("135")
                               context.startIntent(Intent(context, FigureActivity::class.java).putExtra("SELECTED_CATEGORY", 0).putExtra("categories", context.gson.toJson(figures)))
                           }
                         adImage.isEnabled=true
                     }
                    Uri.decode(ad.linkUrl).contains("收照片")->{
                        if (context is BaseActivity) {
                            recordClick("145")
                            context.startIntent(Intent(context, TeamNewActivity::class.java))
                        }
                        adImage.isEnabled=true
                    }

                    Uri.decode(ad.linkUrl).contains("结婚")->{
                        // Spec 418 is fetched before opening the detail screen. The subscription
                        // sits in the owner's CompositeDisposable, so disposing that container
                        // drops the pending result.
                        adisposables.add(App.instance.appComponent.networkService.getSpecWithId(418)
                            .map(ResponseBodyMapper())
                            .compose(HttpErrorHandler.createErrorMapper())
                            .subscribe({
                                adImage.isEnabled=true
                                if (context is BaseActivity)
                                    context.startIntent(Intent(context, NewSpecDetailActivity::class.java).putExtra("SPEC",it.spec).putExtra("custom", 0))
                            },
                                {
                                    // On failure a toast shows only when HttpErrorHandler reports
                                    // no network. Other errors just re-enable the image.
                                    if (HttpErrorHandler.isNoNetwork()) {
                                        Toasts.showShort(context.getString(R.string.no_internet))
                                    }
                                    adImage.isEnabled=true
                                }))
                    }

                    Uri.decode(ad.linkUrl).contains("邀请有礼")->{
                        if (context is BaseActivity) {
                            trackEventWithDetail("首页","邀好友banner")
                            context.startIntent(Intent(context, ShareRecommendActivity::class.java))
                        }
                        adImage.isEnabled=true
                    }


                   Uri.decode(ad.linkUrl).contains("漫画头像")->{
                       if (context is BaseActivity) {
                           context.startIntent(Intent(context, CartoonActivity::class.java))
                       }
                       adImage.isEnabled=true
                   }
                    Uri.decode(ad.linkUrl).contains("登录")->{
                        adImage.isEnabled=true
                        // These keywords are not handled here but forwarded to action. If action
                        // is null, the tap does nothing beyond re-enabling the image.
                        action?.invoke("登录")
                    }
                    Uri.decode(ad.linkUrl).contains("充值")->{
                        adImage.isEnabled=true
                        action?.invoke("充值")
                    }
                else -> {
                    adImage.isEnabled=true
                    // Any link that matches no keyword is passed undecoded to showUrl.
                    context.showUrl(ad.linkUrl)}
                }
            }
        }
    }

    // Read when a tap happens, not when a page is bound, so setting it later still affects pages
    // that are already bound.
    var figures: Category? = null

    // Set by the owner to receive the keyword from "登录" or "充值" taps.
    var action: ((String) -> Unit)? = null

    fun updateFigures(category: Category) {
        figures = category
    }

    // Empties and refills the existing backing list in place, then triggers a full rebind. A null
    // list throws at the !! after the old data has already been cleared, which leaves the banner
    // empty.
    fun replaceData(list: List<Ad>?) {
        mDatas.clear()
        mDatas.addAll(list!!)
        notifyDataSetChanged()
    }
}
