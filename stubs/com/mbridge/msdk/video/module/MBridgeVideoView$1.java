// Stand-in for the Mintegral video view's listener holder (an ad service, not rebuilt here): it
// keeps the view that MBridgeVideoView$1$1 reports to.
package com.mbridge.msdk.video.module;

final class MBridgeVideoView$1 {
    final MBridgeVideoView this$0;

    MBridgeVideoView$1(MBridgeVideoView view) {
        this.this$0 = view;
    }
}
