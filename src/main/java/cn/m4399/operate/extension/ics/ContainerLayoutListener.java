package cn.m4399.operate.extension.ics;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Keeps the customer-service page above the soft keyboard: on each layout of the activity's
 * container, the container is made as tall as the window's visible part. The page's
 * {@code orientation} is the screen orientation the heights were taken in (-1: take them again)
 * and its {@code visibleHeight} the visible height last applied.
 */
public class ContainerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final CustomerServiceFragment page;

    public ContainerLayoutListener(CustomerServiceFragment page) {
        this.page = page;
    }

    @Override
    public void onGlobalLayout() {
        // A layout can come after the page is detached or before the params are taken; either ends
        // the call.
        if (!page.isAdded() || page.containerParams == null) {
            return;
        }
        Rect visible = new Rect();
        page.containerView.getWindowVisibleDisplayFrame(visible);
        int height = visible.bottom - visible.top;
        int orientation = page.getResources().getConfiguration().orientation;
        // The same orientation and height mean nothing changed. This also ends the layout that the
        // requestLayout below causes.
        if (orientation == page.orientation && height == page.visibleHeight) {
            return;
        }
        // full is the root view's height. E.g. with full 2000, a visible height of 1200 hides 800
        // > 500 and sets 1200; a height of 1900 hides 100 and keeps MATCH_PARENT.
        int full = page.containerView.getRootView().getHeight();
        page.orientation = orientation;
        page.visibleHeight = height;
        // A keyboard takes more than a quarter of the window: the container ends where it starts.
        int wanted = full - height > full / 4 ? height : ViewGroup.LayoutParams.MATCH_PARENT;
        // A layout is requested only when the height changes.
        if (page.containerParams.height != wanted) {
            page.containerParams.height = wanted;
            page.containerView.requestLayout();
        }
    }
}
