/*
 * An image view that, when a list of processors is set, passes each incoming bitmap through them
 * in order and shows the drawable they produce.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import image.DrawableProcessor;

import widget.BaseImageView;

public class NetworkImageView extends BaseImageView {
    /**
     * Each entry must be a DrawableProcessor, since setImageBitmap casts it; null shows bitmaps
     * unchanged.
     */
    public ImageLoader.Processor[] bitmapProcessors;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmapProcessors == null) {
            super.setImageBitmap(bitmap);
            return;
        }

        Drawable drawable = null;
        for (ImageLoader.Processor bitmapProcessor : bitmapProcessors) {
            // Each processor works on what the one before it made.
            BitmapDrawable bitmapDrawable = drawable instanceof BitmapDrawable
                    ? (BitmapDrawable) drawable : new BitmapDrawable(bitmap);
            // A null result, or one that isn't a BitmapDrawable, makes the next processor start
            // again from the original bitmap.
            drawable = ((DrawableProcessor) bitmapProcessor).process(bitmapDrawable);
        }
        // An empty list, or a null result from the last processor, falls back to the plain bitmap.
        if (drawable != null) {
            super.setImageDrawable(drawable);
        } else {
            super.setImageBitmap(bitmap);
        }
    }
}
