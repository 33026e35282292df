/*
 * A ScrollView whose measured height is capped at maxHeight pixels, taken from a numeric view tag
 * or else from a dimension resource, and changeable later through either setter.
 */
package cn.m4399.operate.support.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ScrollView;

import util.ResUtils;

public class MaxHeightScrollView extends ScrollView {
    // Max height in pixel.
    public int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        String maxHeightTag = (String) getTag();
        try {
            // A tag such as "300" gives a 300 px cap, and an empty or missing tag uses the
            // dimension resource.
            this.maxHeight = !TextUtils.isEmpty(maxHeightTag) ? Integer.parseInt(maxHeightTag) :
                    getResources().getDimensionPixelOffset(ResUtils.dimen("m4399_dialog_max_content_height"));
        } catch (Exception e) {
            // A tag that isn't an integer lands here and falls back to the same resource.
            e.printStackTrace();
            this.maxHeight = getResources().getDimensionPixelOffset(ResUtils.dimen("m4399_dialog_max_content_height"));
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive cap turns the height spec into AT_MOST maxHeight, so content grows up to it
        // and then scrolls; zero or less keeps the parent's spec.
        super.onMeasure(widthMeasureSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    public void setMaxHeight(int dimenId) {
        this.maxHeight = getResources().getDimensionPixelOffset(dimenId);
    }

    public void setMaxHeightIntValue(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
