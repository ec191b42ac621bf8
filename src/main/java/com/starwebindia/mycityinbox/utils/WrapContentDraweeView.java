/*
 * Sends every setImageURI through a controller that carries one shared listener. When the final
 * image is set, the listener turns the image's pixel size into an aspect ratio, which the drawee
 * then uses to size its free side.
 */
package com.starwebindia.mycityinbox.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A drawee view that takes the aspect ratio of the image it has loaded, so that a wrap_content
 * side follows the image's shape.
 */
public class WrapContentDraweeView extends SimpleDraweeView {

    private final BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            // The height check avoids dividing by zero. A 1200 by 600 image gives 1200f / 600 =
            // 2.0, a view twice as wide as it is tall.
            if (imageInfo != null && imageInfo.getHeight() > 0) {
                setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }
        }
    };

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Passing the current controller as the old one lets Fresco reuse it rather than build a
        // new one for each URI.
        setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setCallerContext(callerContext)
                .setUri(uri)
                .setOldController(getController())
                .build());
    }
}
