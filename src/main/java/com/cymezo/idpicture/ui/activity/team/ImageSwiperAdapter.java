/*
 * Supplies pages for ImageResourcePagerAdapter by inflating recy_img_item with an inflater created
 * once from the constructor context; inflating with no parent drops the layout_ attributes of the
 * layout's root.
 */
package com.cymezo.idpicture.ui.activity.team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.cymezo.idpicture.R;
import com.cymezo.idpicture.view.recylerviewswper.ImageResourcePagerAdapter;

public class ImageSwiperAdapter extends ImageResourcePagerAdapter {

    private final LayoutInflater inflater;

    public ImageSwiperAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }


    @Override
    protected View createItemView() {
        return inflater.inflate(R.layout.recy_img_item, null);

    }
}
