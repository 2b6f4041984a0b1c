/*
 * Shows a repeating strip of drawable resource ids in a ViewPager. Each page is built by the
 * subclass's createItemView, and the image is set on its card_iv ImageView or on the root view if
 * that is itself an ImageView. configure, or setup and setupWithLimit which call it, must run
 * before the pager asks for pages, because it stores the ids. It also sets the offscreen page
 * limit and installs a StackPageTransformer. With two or more ids the adapter reports a huge count
 * and maps positions back onto the ids by modulo, so paging appears endless.
 */
package com.cymezo.idpicture.view.recylerviewswper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cymezo.idpicture.R;

import java.lang.ref.WeakReference;

public abstract class ImageResourcePagerAdapter extends PagerAdapter {

    public ImageResourcePagerAdapter(Context context) {
        this.context = context;
    }

    private Context context;
    //该类中存放了图片的排列对应的ids   此数组将依次加载到页面
    private int[] resIds;


    private WeakReference<Bitmap>[] bitmapRefs;

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //求余获取图片的位置
        int realPosition = position % resIds.length;
        final int drawableId = resIds[realPosition];

        final View itemView = createItemView();
        if (itemView == null)
        {
            throw new RuntimeException("you should set a item layout");
        }
        ImageView cardIv = findImageView(itemView);
        if (cardIv == null)
        {
            throw new RuntimeException("you should set a item layout");
        }
        if (bitmapRefs != null && bitmapRefs[realPosition] != null && bitmapRefs[realPosition].get() != null) {
            cardIv.setImageBitmap(bitmapRefs[realPosition].get());
        }
        cardIv.setImageResource(drawableId);
        container.addView(itemView);
        return itemView;
    }

    protected ImageView findImageView(View rootView)
    {
        // The card_iv child is tried first; a root that is itself an ImageView is the fallback.
        ImageView iv = rootView.findViewById(R.id.card_iv);
        if (iv != null)
            return iv;
        if (rootView instanceof ImageView)
            return (ImageView) rootView;
        throw new RuntimeException("you should set one of ImageViews id=card_iv or rootView=ImageView");
    }


    //设置图片ids，并为ViewPager配置预加载页数和层叠动画
    public void configure(ViewPager viewPager, int[] resIds, int pageLimit, float stepWidth, float stepOffset) {
        this.resIds = resIds;
        if (resIds != null && resIds.length > 0) {
            // One slot per id, indexed by the same realPosition used for resIds.
            bitmapRefs = (WeakReference<Bitmap>[]) new WeakReference[resIds.length];
            // Pager settings and the transformer are only applied for a non-empty id array.
            viewPager.setOffscreenPageLimit(pageLimit);
            StackPageTransformer transformer = new StackPageTransformer(pageLimit, stepWidth, stepOffset);
            viewPager.setPageTransformer(true, transformer);
        }
    }

    @Override
    public int getCount() {
        if (resIds == null) return 0;
        // Zero or one id gives a plain count, so a single image cannot be swiped; two or more give
        // Integer.MAX_VALUE for looping.
        return resIds.length <= 1 ? resIds.length : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so identity comparison is
        // enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
    }


    //下面为建议使用的初始化方法
    public void setup(ViewPager pager, int[] resIds) {
        setupWithLimit(pager, resIds, 3);
    }

    public void setupWithLimit(ViewPager pager, int[] resIds, int pageLimit) {
        // -1 makes StackPageTransformer keep its default step values.
        configure(pager, resIds, pageLimit, -1, -1);
    }

    /**
     * 实例化单个图片Item
     */
     protected abstract View createItemView();
}
