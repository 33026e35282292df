// Stand-in for Mintegral's video view (an ad service, not rebuilt here): it keeps the last click
// event reported to it.
package com.mbridge.msdk.video.module;

public class MBridgeVideoView {
    private String lastClickEvent;

    static void access$12000(MBridgeVideoView view, String event) {
        view.lastClickEvent = event;
    }
}
