/*
 * Adds file picking to the web view's chrome client, with the hosting HtmlFragment launching the
 * picker activity. onShowFileChooser keeps a multi-URI callback under request code 100, while the
 * openFileChooser overloads keep a single-URI callback under code 2 and open an image picker. The
 * fragment has to pass its activity results to onActivityResult, which answers the waiting
 * callback for that code and clears it, so each callback is answered once.
 */
package cn.m4399.operate.support.component.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.annotation.Keep;

import util.Navigator;
import util.ResUtils;

import ui.HtmlFragment;

@Keep
public class FileChooseWebChromeClient extends AlWebView.AlWebChromeClient {
    private static final int REQUEST_SELECT_FILE = 100;
    private static final int FILE_CHOOSER_RESULT_CODE = 2;
    private final HtmlFragment htmlFragment;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    public FileChooseWebChromeClient(HtmlFragment fragment, AlWebView alWebView) {
        super(alWebView);
        this.htmlFragment = fragment;
    }

    /**
     * Aims an image-picker intent at a single file-manager package and returns false if starting
     * it throws, so a caller can try another picker.
     */
    private boolean tryMiuiFileChooser(Intent i) {
        try {
            i.setPackage("com.android.fileexplorer");
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            htmlFragment.startActivityForResult(i, REQUEST_SELECT_FILE);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_SELECT_FILE && uploadMessageArray != null) {
            // parseResult gives the picked URIs, or null when the pick was cancelled.
            Uri[] results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE && uploadMessage != null) {
            // A cancel or an empty result still answers the callback, with null, so the page isn't
            // left waiting for a value.
            uploadMessage.onReceiveValue(intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData());
            uploadMessage = null;
        }
    }

    //Android 5.0+
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        // A callback still pending from an earlier request is answered with null before it is
        // replaced.
        if (uploadMessageArray != null) {
            uploadMessageArray.onReceiveValue(null);
            uploadMessageArray = null;
        }

        uploadMessageArray = filePathCallback;

        try {
            htmlFragment.startActivityForResult(fileChooserParams.createIntent(), REQUEST_SELECT_FILE);

            return true;
        } catch (ActivityNotFoundException e) {
            // When no app can handle the intent, the callback is dropped and false tells WebView
            // that no chooser was shown.
            uploadMessageArray = null;
            Navigator.toast(ResUtils.string("m4399_webview_show_file_chooser_failed"));
            return false;
        }
    }

    public void openFileChooser(ValueCallback<Uri> valueCallback) {
        uploadMessage = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * acceptType and capture don't change the intent; this builds the same image-only chooser as
     * the one-argument form.
     */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

        uploadMessage = valueCallback;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        htmlFragment.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
    }
}
