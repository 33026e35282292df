/*
 * A ScrollView whose height is capped by a dimension resource. While maxHeight is positive,
 * onMeasure replaces the parent's height spec with AT_MOST maxHeight, so the view wraps short
 * content and scrolls once content passes the cap.
 */
package cn.m4399.operate.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import util.ResUtils;

/**
 * 可以设置最大高度的 ScrollView，超过最大高度后滚动。
 */
public class MaxHeightScrollView extends ScrollView {

    /**
     * In pixels; zero or less means the parent's height spec is used unchanged.
     */
    public int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        maxHeight = getResources().getDimensionPixelOffset(ResUtils.dimen(
                "m4399_ope_notice_dialog_scroll_height"));
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with maxHeight 600, content 900 tall measures 600 and scrolls, while content
        // 300 tall measures 300.
        int heightSpec = maxHeight > 0
                ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    /**
     * Takes a dimension resource id, not pixels; it requests no layout, so the cap applies at the
     * next measure.
     */
    public void setMaxHeight(int id) {
        this.maxHeight = getResources().getDimensionPixelOffset(id);
    }
}
