package cn.m4399.operate.extension.index;

import ui.HtmlFragment;

/** A page's video over the whole window: the page of the video at "VIDEO_URL". */
public class VideoFragment extends HtmlFragment {
    public static final String KEY_VIDEO_URL = "VIDEO_URL";

    @Override
    public boolean onPrepare() {
        super.onPrepare();
        // Arguments must be set. Without a VIDEO_URL argument, prepare fails.
        url = getArguments().getString(KEY_VIDEO_URL);
        return url != null;
    }
}
