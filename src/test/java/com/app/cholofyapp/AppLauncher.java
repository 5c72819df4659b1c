package com.app.cholofyapp;

import android.view.ViewGroup;
import android.webkit.WebView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, which stands for Android, and plays the web page's part:
 * mvn -q test -Dtest=AppLauncher -Dcalls=calls.txt, each line of the file being
 * "<function> <json>". Not a test: surefire's default patterns do not match this name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        ActivityController<SActivityMain> controller = Robolectric.buildActivity(SActivityMain.class).setup();
        SActivityMain activity = controller.get();
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView page = shadowOf(webView);
        // Calls go straight into the registered object; no page script runs them.
        SActivityMain.JsBridge bridge = (SActivityMain.JsBridge) page.getJavascriptInterface("SdkBridge");
        System.out.println("opened " + page.getLastLoadedUrl());

        // Baseline, so a script the page ran before the first call is not printed as that call's
        // result.
        String seen = page.getLastEvaluatedJavascript();
        // Relative to the working directory; "calls.txt" when the property is unset.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "calls.txt")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            // Split once, so the JSON may hold spaces; a bare function name gets "{}".
            String[] call = line.trim().split("\\s+", 2);
            String answer = bridge.callNative(call[0], call.length > 1 ? call[1] : "{}");
            System.out.println(call[0] + " -> \"" + answer + "\"");
            // Each evaluation leaves a new string behind, so identity tells a new one apart.
            if (page.getLastEvaluatedJavascript() != seen) {
                seen = page.getLastEvaluatedJavascript();
                System.out.println("  page ran: " + seen);
            }
        }
        // Ends the lifecycle so modules receive their pause, stop and destroy.
        controller.pause().stop().destroy();
        System.out.println("paused, stopped, destroyed");
    }
}
