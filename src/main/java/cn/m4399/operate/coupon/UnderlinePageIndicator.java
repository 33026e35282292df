/*
 * A ViewPager indicator that draws one rounded underline, a page-width wide, which slides as the
 * pager scrolls. setViewPager registers this view as the pager's page-change listener.
 * onPageScrolled stores the page and fraction and invalidates, and onDraw turns them into the
 * bar's x range. Nothing is drawn until a pager with an adapter is attached.
 */
package cn.m4399.operate.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import util.ResUtils;

/**
 * 自定义的 ViewPagerIndicator.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public ViewPager viewPager;
    public int currentPage;
    public float positionOffset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the paint keeps its default colour.
        if (isInEditMode()) {
            return;
        }

        paint.setColor(getResources().getColor(ResUtils.color("m4399_ope_color_ffa92d")));
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until setViewPager accepts a pager with an adapter, the view draws nothing.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }

        final int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }

        // When the adapter shrank below the stored page, the pager jumps to the last page and this
        // frame is skipped; setCurrentItem invalidates, so the next frame draws.
        if (currentPage >= count) {
            setCurrentItem(count - 1);
            return;
        }

        final int paddingLeft = getPaddingLeft();
        // Example: width 360, no padding and 3 pages give pageWidth 120; page 1 at offset 0.5
        // gives left 180 and right 300.
        final float pageWidth = (getWidth() - paddingLeft - getPaddingRight()) / (1.0f * count);
        final float left = paddingLeft + pageWidth * (currentPage + positionOffset);
        final float right = left + pageWidth;
        final float top = getPaddingTop();
        // The bottom is a fixed 3dp from the view's top edge, independent of the top padding.
        final float bottom = ResUtils.dip2px(3.0F);
        canvas.drawRoundRect(new RectF(left, top, right, bottom),
                ResUtils.dip2px(2.0F), ResUtils.dip2px(2.0F), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag, position is the left-hand page and positionOffset the fraction toward the
        // next, so the bar moves smoothly.
        currentPage = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    /**
     * setOnPageChangeListener holds a single listener, so detaching the old pager also clears any
     * other listener set that way; a pager without an adapter is not attached.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // noinspection deprecation
            viewPager.setOnPageChangeListener(null);
        }
        if (view.getAdapter() == null) {
            return;
        }
        viewPager = view;
        // noinspection deprecation
        viewPager.setOnPageChangeListener(this);
        invalidate();
    }
}
