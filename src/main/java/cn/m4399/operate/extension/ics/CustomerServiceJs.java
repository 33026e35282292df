/*
 * JavaScript bridge for the customer-service page. WebView calls @JavascriptInterface methods on
 * its own background thread, so each action method posts a Message with a code from 0 to 4 to a
 * main-looper Handler. That handler does the UI work: showing the keyboard on the question field,
 * opening the feedback page, returning to the game, opening a URL in a new OperateActivity, or
 * opening the dialler. device() alone answers synchronously. Every message is dropped when the
 * activity or the EditText passed in is null.
 */
package cn.m4399.operate.extension.ics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.MainRouter;

import helper.UrlBuilder;

import core.SdkCore;

import util.ActivityChecker;
import util.Callback;
import util.Navigator;
import util.Result;

import v.AppConstants;
import ui.HtmlFragment;

@Keep
public class CustomerServiceJs {

    private final FragmentActivity fragmentActivity;
    private final EditText edtQuestion;
    /**
     * Codes: 0 keyboard, 1 feedback page, 2 back to game, 3 open the URL in obj, 4 dial the number
     * in obj.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Both references are required for every code, even codes that use only the activity.
            if (fragmentActivity == null || edtQuestion == null) {
                return;
            }
            // 软键盘输入
            if (msg.what == 0) {
                showSoftInputFromWindow();

                // 求助开发者
            } else if (msg.what == 1) {
                showFeedbackFullScreenDialog();

                // 返回游戏
            } else if (msg.what == 2) {
                // The game is brought back before this activity finishes.
                MainRouter.backToGame(fragmentActivity);
                fragmentActivity.finish();

                // 打开其他网页的界面
            } else if (msg.what == 3) {
                Bundle bundle = new Bundle();
                // The URL travels inside the passthrough-args bundle to an HtmlFragment hosted in
                // a full-screen OperateActivity.
                bundle.putString(HtmlFragment.KEY_ENTRY_URL, (String) msg.obj);
                FragmentActivity activity = fragmentActivity;
                Intent intent = new Intent(activity, OperateActivity.class);
                intent.putExtra(AppConstants.KEY_ENTRY_FRAGMENT, HtmlFragment.class.getName());
                intent.putExtra(AppConstants.KEY_ACTIVITY_THEME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                // The launch is skipped silently when the activity is no longer valid.
                if (ActivityChecker.isValid(activity)) {
                    intent.putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, bundle);
                    Navigator.startActivity(activity, intent);
                }

                // 打开电话界面
            } else if (msg.what == 4) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + msg.obj));
                // For example, "12345" becomes "tel:12345", and the dialler starts in a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                fragmentActivity.startActivity(intent);
            }
        }
    };

    /**
     * Overwritten by each call; queued messages are unaffected because the handler holds its own
     * reference.
     */
    private Message message;

    public CustomerServiceJs(FragmentActivity fragmentActivity, EditText edtQuestion) {
        this.fragmentActivity = fragmentActivity;
        this.edtQuestion = edtQuestion;
    }

    /**
     * 对外提供的接口
     */

    @JavascriptInterface
    public String device() {
        // Returns straight to JavaScript on the bridge thread, without going through the handler.
        return SdkCore.instance.deviceInfo();
    }

    /**
     * 求助开发者
     */
    @JavascriptInterface
    public void startFeedback() {
        // Handled as code 1, which loads the "complaintAdd" entry before opening the feedback
        // page.
        message = new Message();
        message.what = 1;
        handler.sendMessage(message);
    }

    /**
     * 返回游戏
     */
    @JavascriptInterface
    public void backToGame() {
        message = new Message();
        message.what = 2;
        handler.sendMessage(message);
    }

    /**
     * 输入问题
     */
    @JavascriptInterface
    public void inputQuestion() {
        message = new Message();
        message.what = 0;
        handler.sendMessage(message);
    }

    /**
     * 打开其他网页
     *
     * @param url url
     */
    @JavascriptInterface
    public void startPage(final String url) {
        message = new Message();
        message.what = 3;
        // The URL rides in obj and is read back on the main thread for code 3.
        message.obj = url;
        handler.sendMessage(message);
    }

    /**
     * 打开电话
     */
    @JavascriptInterface
    public void makePhone(String phone) {
        message = new Message();
        message.what = 4;
        message.obj = phone;
        handler.sendMessage(message);
    }

    /**
     * 显示软键盘
     */
    public void showSoftInputFromWindow() {
        if (null == edtQuestion) {
            return;
        }

        // The field is made focusable before requestFocus, which needs it, and the cursor moves to
        // the end before the keyboard is asked for.
        edtQuestion.setFocusable(true);
        edtQuestion.setFocusableInTouchMode(true);
        edtQuestion.requestFocus();
        edtQuestion.setSelection(edtQuestion.length());
        InputMethodManager im = (InputMethodManager) edtQuestion.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (im != null) {
            // 显示键盘
            im.showSoftInput(edtQuestion, 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInputFromWindow() {
        if (null == edtQuestion) {
            return;
        }

        InputMethodManager im = (InputMethodManager) edtQuestion.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        if (im != null) {
            // 隐藏键盘
            im.hideSoftInputFromWindow(edtQuestion.getWindowToken(), 0);
        }

        // After hiding the keyboard, the cursor goes back to the start of the field.
        edtQuestion.setSelection(0);
    }

    /**
     * 打开求助开发者界面
     */
    private void showFeedbackFullScreenDialog() {
        // Once the entry loads, its title and its URL with sdk_version appended are passed to a
        // FeedbackFragment in a full-screen OperateActivity, started only if the activity is still
        // valid.
        EntryLoader.load(fragmentActivity, "complaintAdd", new Callback<EntryLoader.Entry>() {
            @Override
            public void onResult(Result<EntryLoader.Entry> result) {
                EntryLoader.Entry entry = result.data;
                Bundle bundle = new Bundle();
                bundle.putString(HtmlFragment.KEY_FRAGMENT_TITLE, entry.title);
                bundle.putString(HtmlFragment.KEY_ENTRY_URL,
                        UrlBuilder.appendQuery(entry.url, "sdk_version=" + SdkCore.version()));
                FragmentActivity activity = fragmentActivity;
                Intent intent = new Intent(activity, OperateActivity.class);
                intent.putExtra(AppConstants.KEY_ENTRY_FRAGMENT, FeedbackFragment.class.getName());
                intent.putExtra(AppConstants.KEY_ACTIVITY_THEME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                if (ActivityChecker.isValid(activity)) {
                    intent.putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, bundle);
                    Navigator.startActivity(activity, intent);
                }
            }
        });
    }
}
