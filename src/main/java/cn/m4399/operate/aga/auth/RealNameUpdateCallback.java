package cn.m4399.operate.aga.auth;

import cn.m4399.operate.provider.UserModel;

import util.Callback;
import util.Logger;
import util.Result;

/** Hears the user refreshed after the foreign real-name page has verified it. */
class RealNameUpdateCallback implements Callback<UserModel> {
    private final ForeignFragment page;

    RealNameUpdateCallback(ForeignFragment page) {
        this.page = page;
    }

    @Override
    public void onResult(Result<UserModel> result) {
        // This only logs. Success or failure changes nothing on the page, which is named by its
        // class.
        Logger.info("real name of %s refreshed: %s, %s", page.getClass().getSimpleName(), result.success, result.message);
    }
}
