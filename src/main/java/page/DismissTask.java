package page;

import cn.m4399.operate.extension.person.BindIdCardFragment;

import core.SdkCore;

import util.Callback;
import util.Result;

/** After a verified real-name page: the user is refreshed, then the page's caller hears it once. */
public class DismissTask implements Runnable {
    private final BindIdCardFragment page;

    public DismissTask(BindIdCardFragment page) {
        this.page = page;
    }

    @Override
    public void run() {
        SdkCore.instance.refreshUser(refreshed -> {
            // The static callback is taken and cleared before it is called, so a second run
            // reports nothing.
            Callback<Void> callback = BindIdCardFragment.callback;
            BindIdCardFragment.callback = null;
            if (callback != null) {
                callback.onResult(new Result<>(Result.SUCCESS));
            }
        });
    }
}
