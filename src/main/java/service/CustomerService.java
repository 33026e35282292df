/*
 * Applies the orientation config, then starts the SDK's OperateActivity full screen without a
 * title bar, naming CustomerServiceFragment as the page to host and passing the URL and a
 * localized title as passthrough arguments.
 */
package service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;

import j.ScreenConfig;

import org.json.JSONObject;

import ui.HtmlFragment;
import util.Navigator;
import util.ResUtils;
import v.AppConstants;

/** Opens the customer-service page at a URL, in the orientation its config (may be null) asks for. */
public class CustomerService {
    public void open(Activity activity, String url, JSONObject config) {
        ScreenConfig.apply(config);
        Bundle args = new Bundle();
        // These are the keys HtmlFragment reads in onPrepare; there, a missing title makes the
        // navigation mode default to 1, which hides the navigation bar.
        args.putString(HtmlFragment.KEY_ENTRY_URL, url);
        args.putString(HtmlFragment.KEY_FRAGMENT_TITLE, ResUtils.getString("m4399_ope_customer_service_title"));
        Intent intent = new Intent(activity, OperateActivity.class)
                .putExtra(AppConstants.KEY_ENTRY_FRAGMENT, CustomerServiceFragment.class.getName())
                .putExtra(AppConstants.KEY_ACTIVITY_THEME, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                .putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
        Navigator.startActivity(activity, intent);
    }
}
