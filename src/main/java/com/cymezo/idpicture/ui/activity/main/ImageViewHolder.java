/*
 * RecyclerView holder for rows whose root view is itself an ImageView; the constructor casts it
 * and throws ClassCastException otherwise.
 */
package com.cymezo.idpicture.ui.activity.main;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ImageViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;

    public ImageViewHolder(@NonNull View itemView) {
        super(itemView);
        imageView = (ImageView) itemView;
    }
}
