package cn.m4399.operate.extension.index;

import android.content.Context;
import android.util.AttributeSet;

import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * AlWebView for the uc dialog with #refreshLayout overridden.
 */
public class UCWebView extends AlWebView {
    public UCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This replaces the base behaviour with a no-op, so a refresh never changes this view's
     * layout.
     */
    @Override
    public void refreshLayout() {
        // Keeps the current layout.
    }
}
