/*
 * Rounds the top of a linear layout by clipping it to an outline whose bottom edge lies one radius
 * below the view, so the bottom corners stay square. In landscape the outline also starts one
 * radius left of the view, leaving only the right-hand corner rounded. Radius and orientation are
 * fixed at construction, and an optional flag replaces the top padding with the status bar inset.
 */
package cn.m4399.operate.extension.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowInsets;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import config.ConfigHolder;
import util.ResUtils;

public class CornerLinearLayout extends LinearLayout {
    /**
     * Eight values as x/y pairs for top-left, top-right, bottom-right and bottom-left; portrait
     * rounds both top corners, landscape only top-right.
     */
    public final float[] cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    public final int radiusPx;
    public final boolean portrait;
    public boolean outlineApplied;
    /** When set, the content stays below the status bar. */
    public boolean topAwareInset;

    public CornerLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        portrait = ConfigHolder.getInstance().config.isPortrait();
        // 8 dp in portrait and 4 dp in landscape; at density 2.0 that gives 16 px or 8 px.
        radiusPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                portrait ? 8.0F : 4.0F,
                ResUtils.resources().getDisplayMetrics());
        float leftCorner = portrait ? radiusPx : 0;
        cornerRadii[0] = leftCorner;
        cornerRadii[1] = leftCorner;
        cornerRadii[2] = radiusPx;
        cornerRadii[3] = radiusPx;
        cornerRadii[4] = 0;
        cornerRadii[5] = 0;
        cornerRadii[6] = 0;
        cornerRadii[7] = 0;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!outlineApplied) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // 外框向下延伸一个圆角半径，使底部圆角被裁掉
                    int left = portrait ? 0 : -radiusPx;
                    outline.setRoundRect(
                            left,
                            0,
                            view.getWidth(),
                            view.getHeight() + radiusPx,
                            radiusPx);
                }
            });
            setClipToOutline(true);
        }
        super.onDraw(canvas);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        if (topAwareInset) {
            // Only the top padding takes the inset; left, right and bottom padding are kept.
            setPadding(getPaddingLeft(), insets.getSystemWindowInsetTop(), getPaddingRight(), getPaddingBottom());
        }
        return super.onApplyWindowInsets(insets);
    }
}
