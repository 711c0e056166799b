/*
 * A banner image loader. It makes image views with rounded corners and loads each banner into them
 * through Glide. Three known image file names load bundled drawables instead of remote URLs. A
 * SimpleTarget shows the placeholder first, then the loaded image, or the blank banner if loading
 * fails.
 */
package com.calroren.voice.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jugao.voice.R;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public ImageView createImageView(Context context) {
        // Rounded corners of 8 dp with no border, converted to pixels by DensityUtil.
        QMUIRadiusImageView radiusImageView = new QMUIRadiusImageView(context);
        radiusImageView.setBorderWidth(0);
        radiusImageView.setCornerRadius(DensityUtil.dip2px(context, 8f));
        return radiusImageView;
    }

    @Override
    public void displayImage(Context context, Object path, final ImageView imageView) {
        // The cast sits outside the try, so a path that is not a String throws to the caller. A
        // null path passes the cast, fails in contains, and is caught below.
        String url = (String) path;
        Object model = url;
        // FIT_XY stretches the image to fill the view, whatever its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        try {
            // 已知的横幅图片改用本地资源
            int bannerRes;
            if (url.contains("cae55574c4df9bc6509efd50445ae406.jpg")) {
                bannerRes = R.drawable.banner1;
                model = null;
            } else if (url.contains("971ccc57198c063e9203aab6983725f8.jpg")) {
                bannerRes = R.drawable.banner2;
                model = null;
            } else if (url.contains("45f950e154be76e2892cf3320cf12e51.jpg")) {
                bannerRes = R.drawable.banner3;
                model = null;
            } else {
                bannerRes = 0;
            }
            Glide.with(imageView.getContext())
                    .load(model == null ? bannerRes : model)
                    .placeholder(R.mipmap.blank_banner)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            imageView.setImageDrawable(placeholder);
                        }

                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            imageView.setImageDrawable(resource);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            // A failure shows the same blank banner as the placeholder.
                            imageView.setImageDrawable(imageView.getResources().getDrawable(R.mipmap.blank_banner));
                        }
                    });
        } catch (Exception e) {
        }
    }
}
