package page;

import cn.m4399.operate.extension.person.NewBindIdCardFragment;

import core.SdkCore;

import util.Result;

/** After a verified new real-name page: the user is refreshed, then the page's caller hears it. */
public class CloseTask implements Runnable {
    private final NewBindIdCardFragment page;

    public CloseTask(NewBindIdCardFragment page) {
        this.page = page;
    }

    @Override
    public void run() {
        // The caller hears success only after the refresh answers, whatever it reports; the static
        // callback is left set.
        SdkCore.instance.refreshUser(refreshed -> {
            if (NewBindIdCardFragment.callback != null) {
                NewBindIdCardFragment.callback.onResult(new Result<>(Result.SUCCESS));
            }
        });
    }
}
