package cn.m4399.operate.extension.index;

import config.ConfResult;

import util.Callback;
import util.Result;
import util.ResUtils;

/** Keeps the customer-service config for the report dialog's service button, and shows the button. */
class ServiceConfCallback implements Callback<ConfResult> {
    private final ReportViolationDialog dialog;

    ServiceConfCallback(ReportViolationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onResult(Result<ConfResult> result) {
        // A failure or a config without url leaves the button as it is. The url and params are
        // kept before the button shows, so a tap finds them.
        if (result.success && result.data.url != null) {
            dialog.serviceUrl = result.data.url;
            dialog.serviceParams = result.data.params;
            dialog.showView(ResUtils.id("m4399_ope_id_iv_service"), true);
        }
    }
}
