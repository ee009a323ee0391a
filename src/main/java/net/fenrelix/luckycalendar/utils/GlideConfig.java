/*
 * A single shared instance loads an image URL into an ImageView with Glide, bound to the view's
 * own context.
 */
package net.fenrelix.luckycalendar.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide.
 */
public enum GlideConfig {
    INSTANCE;

    public void display(String url, ImageView imageView) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
