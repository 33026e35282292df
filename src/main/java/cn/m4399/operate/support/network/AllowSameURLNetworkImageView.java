/*
 * An ImageView whose default-image and error-image setters accept values but do nothing, while
 * bitmap setting and detaching fall straight through to ImageView.
 */
package cn.m4399.operate.support.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * 这个类是 <code>NetworkImageView</code> 类的拷贝, 与原版类相比而言, 在
 * <code>onDetachedFromWindow</code> 方法中, 不主动清除
 */
public class AllowSameURLNetworkImageView extends ImageView {
    public AllowSameURLNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setDefaultImageBitmap(Bitmap bitmap) {
    }

    @Override
    public void drawableStateChanged() {
        // Redraws after every drawable state change, so drawables that depend on state update at
        // once.
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        // Adds nothing on detach, so this class keeps the current image when the view leaves the
        // window.
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
    }

    public void setDefaultImageDrawable(@Nullable Drawable drawable) {
        // Do nothing
    }

    public void setErrorImageResId(int resId) {
    }

    public void setDefaultImageResId(int resId) {
    }

    public void setErrorImageDrawable(@Nullable Drawable drawable) {
    }

    public void setErrorImageBitmap(Bitmap bitmap) {
    }
}
