/*
 * Hosts the game page: onCreate wires up the application, the SdkManager modules and a WebView,
 * whose "SdkBridge" interface routes page calls to SdkManager.dispatchCall, then loads the bundled
 * start page. The public helpers are for other code to call, and the two that touch the WebView
 * post their work to the UI thread. Each lifecycle and result callback is forwarded to SdkManager
 * after the framework's own handling, except onDestroy and onBackPressed, which forward first.
 */
package com.app.cholofyapp;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The activity Android launches: it shows the web game in a WebView and forwards every lifecycle
 * callback to the modules through SdkManager.
 */
public class SActivityMain extends Activity {

    /**
     * Null until onCreate builds it, so evaluateJs and goBackInWebView need onCreate to have run.
     */
    private WebView webView = null;

    /**
     * Registered on the WebView; the page hands ("SDKClass.method", "{json}") to the modules.
     */
    class JsBridge {
        /**
         * WebView calls this on a background thread, not the UI thread; SdkManager's answer
         * becomes the string result the script receives.
         */
        @JavascriptInterface
        public String callNative(String function, String data) {
            return SdkManager.getInstance().dispatchCall(function, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manifest's application class must be SAppMain, or this cast throws
        // ClassCastException.
        SAppMain app = (SAppMain) getApplication();
        app.attachActivity(this);
        // Modules are created, then given the activity and application, then told about creation,
        // all before the WebView exists to make any bridge call.
        SdkManager.getInstance().initModules();
        SdkManager.getInstance().attach(this, app);
        SdkManager.getInstance().dispatchCreate(savedInstanceState);

        this.webView = new WebView(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Page scripts reach the bridge through the global object "SdkBridge".
        this.webView.addJavascriptInterface(new JsBridge(), "SdkBridge");
        setContentView(this.webView);
        this.webView.loadUrl(getWebBaseUrl());
    }

    public String getWritablePath() {
        return getFilesDir().getAbsolutePath();
    }

    public String getWebBaseUrl() {
        return "file:///android_asset/index.html";
    }

    public AssetManager getAssetManager() {
        return getAssets();
    }

    /**
     * evaluateJavascript must run on the UI thread; with a null callback, any value the script
     * returns is dropped.
     */
    public void evaluateJs(final String code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript(code, null);
            }
        });
    }

    public void goBackInWebView(final String baseUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Back navigation stops at the start page: with history menu, base, level, one
                // call reaches base and a second call is refused.
                if (webView.canGoBack() && !baseUrl.equals(webView.getUrl())) {
                    webView.goBack();
                }
            }
        });
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Truncates to whole milliseconds: 1.5 gives 1500 and 0.0004 gives 0.
     */
    public void vibrate(float seconds) {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate((long) (seconds * 1000));
    }

    public void openExternalUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkManager.getInstance().dispatchStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkManager.getInstance().dispatchRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkManager.getInstance().dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkManager.getInstance().dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkManager.getInstance().dispatchStop();
    }

    @Override
    protected void onDestroy() {
        // Modules hear of the teardown before the framework runs it.
        SdkManager.getInstance().dispatchDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkManager.getInstance().dispatchNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkManager.getInstance().dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkManager.getInstance().dispatchPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkManager.getInstance().dispatchSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SdkManager.getInstance().dispatchConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Modules see the press before the default handling finishes the activity.
        SdkManager.getInstance().dispatchBackPressed();
        super.onBackPressed();
    }
}
