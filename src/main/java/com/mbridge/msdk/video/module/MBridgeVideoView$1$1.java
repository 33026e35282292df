/*
 * Subclass of a whose a(View) override reports "video_play_click" through a static accessor on
 * MBridgeVideoView.
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.a;

final class MBridgeVideoView$1$1 extends a {
    final MBridgeVideoView$1 parent;

    MBridgeVideoView$1$1(MBridgeVideoView$1 parent) {
        super();
        this.parent = parent;
    }

    @Override
    protected final void a(View view) {
        // parent.this$0 is the enclosing MBridgeVideoView instance; the view argument is not used.
        MBridgeVideoView.access$12000(parent.this$0, "video_play_click");
    }
}
