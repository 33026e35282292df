/*
 * isInstalled checks whether the plugin's app is installed. InstallTask is a Runnable that can run
 * later, so it checks the activity and the plugin again at run time before asking. Only then does
 * it show the confirm dialog.
 */
package common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import base.DialogOptions;

import ui.ConfirmDialog;

import util.ActivityChecker;
import util.ResUtils;
import util.Navigator;

/** The recording plugin: whether its app is installed, and the offer to install it. */
public class PluginInstaller {
    public boolean isInstalled(String pluginPackage) {
        return ActivityChecker.isAppInstalled(pluginPackage);
    }

    /** Offers the plugin's install: a question whose confirming button opens the plugin's page in the app market. */
    public static class InstallTask implements Runnable {
        public final PluginInstaller installer;
        public final Activity activity;
        public final String pluginPackage;

        public InstallTask(PluginInstaller installer, Activity activity, String pluginPackage) {
            this.installer = installer;
            this.activity = activity;
            this.pluginPackage = pluginPackage;
        }

        @Override
        public void run() {
            // Nothing is shown if the activity has gone or the plugin was installed meanwhile.
            if (!ActivityChecker.isAlive(activity) || installer.isInstalled(pluginPackage)) {
                return;
            }
            DialogOptions.Options options = new DialogOptions.Options();
            options.title = ResUtils.stringId("m4399_record_plugin_install_title");
            options.message = ResUtils.stringId("m4399_record_plugin_install_message");
            options.positiveText = ResUtils.stringId("m4399_record_plugin_install");
            options.negativeText = ResUtils.stringId("m4399_record_plugin_cancel");
            // Only the confirming button has a listener set here.
            options.positiveListener = (dialog, which) -> {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pluginPackage)));
                } catch (ActivityNotFoundException e) {
                    Navigator.showToast(ResUtils.stringId("m4399_record_plugin_no_market"));
                }
            };
            new ConfirmDialog(activity, options).show();
        }
    }
}
