package fun.raldatec.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import fun.raldatec.game.ad.AdProxy;

/**
 * The start: hosts the game page in a WebView. Behind the signing check it hands the page a bridge
 * (rewarded ads and saved data), starts the ads and the TapTap login.
 */
public class MainActivity extends Activity {
    private WebView webView;
    private AdProxy adProxy;
    private FileUtil fileUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        // On a failed check nothing behind it runs: no bridge, page, ads or login, and OK closes
        // the activity.
        if (!Sign.verifyMD5(this)) {
            new AlertDialog.Builder(this).setMessage(R.string.app_sign_error).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> finish()).show();
            return;
        }
        start();
    }

    /** Everything behind the signing check. */
    void start() {
        fileUtil = new FileUtil(this);
        adProxy = new AdProxy(this);
        adProxy.init();
        // Seen by the page's script as "android"; only @JavascriptInterface methods are callable.
        // Added before loadUrl so the page has it from its first script.
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl("file:///android_asset/index.html");
        new LoginUtil(this);
    }

    public void callJsOnUiThread(String script) {
        // Any thread may call this; the script runs on the UI thread, where WebView calls must
        // happen.
        runOnUiThread(new JavascriptRunnable(this, script));
    }

    // The page's bridge; its calls arrive off the UI thread.
    @JavascriptInterface
    public void requestAd(String type) {
        // Ad calls move to the UI thread; the data calls below stay on the bridge's thread and
        // return there.
        runOnUiThread(() -> adProxy.requestAd(type));
    }

    @JavascriptInterface
    public String writeData(String fileName, String data) {
        return fileUtil.writeData(fileName, data);
    }

    @JavascriptInterface
    public String readData(String fileName) {
        return fileUtil.readData(fileName);
    }

    @JavascriptInterface
    public void deleteData(String fileName) {
        fileUtil.deleteData(fileName);
    }

    /** Runs a "javascript:" URL in the game page. */
    public static class JavascriptRunnable implements Runnable {
        private final MainActivity activity;
        private final String script;

        public JavascriptRunnable(MainActivity activity, String script) {
            this.activity = activity;
            this.script = script;
        }

        @Override
        public void run() {
            // script must be a whole "javascript:" URL; any other URL navigates the game page
            // away.
            activity.webView.loadUrl(script);
        }
    }
}
