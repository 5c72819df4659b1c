/*
 * Drives SActivityMain under Robolectric and checks each feature by calling JsBridge.callNative
 * with a function name and a JSON string, the way page script would. Then it inspects the shadows
 * of the WebView, activity, window and system services. launch builds and starts a fresh activity
 * before each test and fetches the registered bridge, and stopWatchdog reports the game started
 * after each one. Answers come back as strings such as "true", "false" or "", and some tests call
 * SdkManager and SAppMain directly.
 */
package com.app.cholofyapp;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each feature runs through the app as Android joins it: SActivityMain launched, calls made through
 * the JavaScript interface it registered on its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class SActivityMainTest {

    /**
     * Its first 32 characters form the version marker that the unpacking tests look for.
     */
    private static final String VERSION = "0123456789abcdef0123456789abcdef-build";

    private ActivityController<SActivityMain> controller;
    private SActivityMain activity;
    private WebView webView;
    private ShadowWebView page;
    private SActivityMain.JsBridge bridge;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so module setup and the page load are done before
        // each test body.
        controller = Robolectric.buildActivity(SActivityMain.class).setup();
        activity = controller.get();
        // The WebView is the content frame's only child because onCreate passes it straight to
        // setContentView.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        page = shadowOf(webView);
        // Calling this object from the test thread stands in for page script calls.
        bridge = (SActivityMain.JsBridge) page.getJavascriptInterface("SdkBridge");
    }

    @After
    public void stopWatchdog() {
        // Reporting the start as done cancels the pending watchdog, so its dialog does not fire
        // after the test has ended.
        call("SDKSystemUtil.reportGameStartDone", "{}");
    }

    private String call(String function, String data) {
        return bridge.callNative(function, data);
    }

    private File writable(String name) {
        return new File(activity.getWritablePath(), name);
    }

    /**
     * Each entry holds its own name as content, so web/js/game.js reads back as "web/js/game.js".
     * Names are written as given, including ../ paths.
     */
    private File zip(String... names) throws Exception {
        File file = File.createTempFile("web", ".zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            out.write(name.getBytes());
            out.closeEntry();
        }
        out.close();
        return file;
    }

    /**
     * JSONObject.quote escapes the value, so paths and text stay valid JSON: json("text", "hi")
     * gives {"text":"hi"}.
     */
    private String json(String key, Object value) {
        return "{\"" + key + "\":" + org.json.JSONObject.quote(String.valueOf(value)) + "}";
    }

    @Test
    public void startOpensThePageWithTheBridgeAndRunsTheLifecycle() {
        assertSame(activity.getApplication(), SAppMain.getInstance());
        assertSame(activity, SdkManager.getInstance().getContext());
        assertEquals("file:///android_asset/index.html", page.getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // Goes through each forwarded callback once, so a module that throws on any of them fails
        // this test.
        controller.pause().stop().restart().start().resume()
                .saveInstanceState(new Bundle()).newIntent(new Intent())
                .configurationChange(new Configuration());
        activity.onActivityResult(1, 0, null);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // The default back handling runs after the modules and finishes the activity, which
        // isFinishing then shows.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void dispatchReachesEachModuleAndAnswersEmptyOtherwise() {
        assertEquals("official", call("SDKSystemUtil.getChannelName", "{}"));
        assertEquals("true", call("SDKAdjust.addSessionCallbackParameter", "{\"key\":\"k\",\"value\":\"v\"}"));
        // An unknown class, an unknown method and unparsable JSON all answer the empty string
        // rather than throwing across the bridge.
        assertEquals("", call("SDKNoSuch.call", "{}"));
        assertEquals("", call("SDKSystemUtil.noSuchMethod", "{}"));
        assertEquals("", call("SDKSystemUtil.getChannelName", "{not json"));
    }

    @Test
    public void answersAreEvaluatedInThePageWithQuotesEscaped() {
        // Each argument is single-quoted with its quotes and backslashes escaped, so it's becomes
        // 'it\'s'; a null array gives an empty argument list.
        SdkManager.getInstance().evaluateScript("f", new String[]{"it's", "a\\b"});
        assertEquals("f('it\\'s','a\\\\b');", page.getLastEvaluatedJavascript());
        SdkManager.getInstance().evaluateScript("g", null);
        assertEquals("g();", page.getLastEvaluatedJavascript());

        SdkManager.getInstance().callNativeCallback("onDone", new String[]{"1"});
        assertEquals("cc.vv.global.nativeCallback.onDone('1');", page.getLastEvaluatedJavascript());

        // Module callbacks go under cc.vv.sdk plus the name given to setSdkName, while
        // callNativeCallback uses cc.vv.global.nativeCallback.
        BaseSdkHandler module = new SystemUtilBridge();
        module.setSdkName("systemUtil");
        module.callSdkFunction("onResult", new String[]{"x", "y"});
        assertEquals("cc.vv.sdk.systemUtil.onResult('x','y');", page.getLastEvaluatedJavascript());
    }

    @Test
    public void deviceAndAppInfo() {
        String uuid = call("SDKSystemUtil.getUUID", "{}");
        // The ID is 40 uppercase hex digits. Without extraID, getUUIDNew equals getUUID; with one,
        // it gives a different ID in the same format.
        assertTrue(uuid.matches("[0-9A-F]{40}"));
        assertEquals(uuid, call("SDKSystemUtil.getUUIDNew", "{}"));
        String extra = call("SDKSystemUtil.getUUIDNew", json("extraID", "abc"));
        assertTrue(extra.matches("[0-9A-F]{40}") && !extra.equals(uuid));

        assertEquals(Build.VERSION.RELEASE, call("SDKSystemUtil.getSystemVersion", "{}"));
        assertEquals(Build.MODEL, call("SDKSystemUtil.getSystemModel", "{}"));
        assertEquals(Build.BRAND, call("SDKSystemUtil.getDeviceBrand", "{}"));
        // These expectations follow the locale and SDK level of the Robolectric environment.
        assertEquals("en", call("SDKSystemUtil.getLanguage", "{}"));
        assertEquals("35", call("SDKSystemUtil.getSDKVersion", "{}"));
        assertEquals("com.app.cholofyapp", call("SDKSystemUtil.getGamePackageName", "{}"));
    }

    @Test
    public void settingsComeFromTheManifest() {
        assertEquals("official", call("SDKSystemUtil.getMetaValue", json("Key", "com.app.cholofyapp_chan")));
        assertEquals("base-1.0.0", call("SDKSystemUtil.getBaseVersion", "{}"));
        assertEquals("1", call("SDKSystemUtil.getPackageRID", "{}"));
        assertEquals("", call("SDKSystemUtil.getBaseWebVersion", "{}"));
    }

    @Test
    public void networkAndSimAnswers() {
        assertEquals("false", call("SDKSystemUtil.hasSimCard", "{}"));
        assertEquals("false", call("SDKSystemUtil.checkVpn", "{}"));
        assertEquals("", call("SDKSystemUtil.getNetworkOperatorName", "{}"));
        assertEquals("", call("SDKSystemUtil.getSimOperatorName", "{}"));
        assertEquals("false", call("SDKSystemUtil.canTelephone", "{}"));
        assertEquals("false", call("SDKSystemUtil.isWifiProxy", "{}"));
        // Setting these properties turns the proxy answer true, and finally clears them so a
        // failed assertion cannot carry a proxy into other tests.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "8080");
        try {
            assertEquals("true", call("SDKSystemUtil.isWifiProxy", "{}"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void screenOrientationAndVibration() {
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        call("SDKSystemUtil.setScreenOn", "{\"value\":true}");
        // Checked through a mask because the window carries other flags as well.
        assertTrue((activity.getWindow().getAttributes().flags & keepOn) != 0);
        call("SDKSystemUtil.setScreenOn", "{\"value\":false}");
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

        call("SDKSystemUtil.changeOrientationH", "{\"value\":true}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        call("SDKSystemUtil.changeOrientationH", "{\"value\":false}");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // The JSON delay reaches the vibrator as milliseconds, so 1500 in gives 1500 recorded.
        assertEquals("true", call("SDKSystemUtil.vibrate", "{\"delay\":1500}"));
        assertEquals(1500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void webFilesAreUnpackedAndVersioned() throws Exception {
        String unzip = "{\"zipFile\":\"" + zip("web/index.html", "web/js/game.js") + "\",\"version\":\"" + VERSION + "\"}";
        // Until unZipWebFiles writes web/V plus the first 32 version characters, this check
        // answers false; once the marker exists, the same check answers true.
        assertEquals("false", call("SDKSystemUtil.checkWebVersion", json("version", VERSION)));
        assertEquals("true", call("SDKSystemUtil.unZipWebFiles", unzip));
        assertEquals("web/js/game.js", new String(Files.readAllBytes(writable("web/js/game.js").toPath())));
        assertTrue(writable("web/V" + VERSION.substring(0, 32)).exists());
        assertEquals("true", call("SDKSystemUtil.checkWebVersion", json("version", VERSION)));

        File dest = writable("other");
        assertEquals("true", call("SDKSystemUtil.doUnZipFile",
                "{\"zipFile\":\"" + zip("a/b.txt") + "\",\"path\":\"" + dest + "\"}"));
        assertTrue(new File(dest, "a/b.txt").exists());

        // Copies an asset folder to any destination, and the check needs only one known file to
        // arrive with content.
        assertEquals("true", call("SDKSystemUtil.copyAssets", "{\"src\":\"webkit\",\"dest\":\"" + dest + "\"}"));
        assertTrue(new File(dest, "android-weberror.png").length() > 0);

        // The bundled page holds no zip entries, so only the version marker is written.
        String other = "fedcba9876543210fedcba9876543210";
        assertEquals("true", call("SDKSystemUtil.copyWebResZip", "{\"zipFile\":\"index.html\",\"version\":\"" + other + "\"}"));
        assertEquals("true", call("SDKSystemUtil.checkWebVersion", json("version", other)));
        // An asset zip that cannot be found makes the call answer false.
        assertEquals("false", call("SDKSystemUtil.copyWebResZip", "{\"zipFile\":\"none.zip\",\"version\":\"" + VERSION.substring(1) + "\"}"));
    }

    @Test
    public void webFileRulesRefuseEscapesAndShortVersions() throws Exception {
        File target = writable("target");
        // The entry would land beside the target, so the call must refuse it and leave nothing
        // outside.
        assertEquals("false", call("SDKSystemUtil.doUnZipFile",
                "{\"zipFile\":\"" + zip("../escaped.txt") + "\",\"path\":\"" + target + "\"}"));
        assertFalse(writable("escaped.txt").exists());
        assertEquals("false", call("SDKSystemUtil.unZipWebFiles",
                "{\"zipFile\":\"" + zip("../../escaped.txt") + "\",\"version\":\"" + VERSION + "\"}"));
        assertFalse(writable("../escaped.txt").exists());
        // A zip path that does not exist answers false rather than throwing.
        assertEquals("false", call("SDKSystemUtil.doUnZipFile", "{\"zipFile\":\"/no/such.zip\",\"path\":\"" + target + "\"}"));

        // A version shorter than 32 characters is never recorded, so it is never found.
        assertEquals("true", call("SDKSystemUtil.unZipWebFiles",
                "{\"zipFile\":\"" + zip("web/a.txt") + "\",\"version\":\"short\"}"));
        assertEquals("false", call("SDKSystemUtil.checkWebVersion", json("version", "short")));
    }

    @Test
    public void cleanupDeletesFilesAndFolders() throws Exception {
        File dir = writable("cache/deep");
        dir.mkdirs();
        File file = new File(dir, "f.txt");
        file.createNewFile();
        // On a directory the call still answers true, but the directory stays; only the plain file
        // below is removed.
        assertEquals("true", call("SDKSystemUtil.doDeleteFile", json("path", dir)));
        assertTrue(dir.exists());
        call("SDKSystemUtil.doDeleteFile", json("path", file));
        assertFalse(file.exists());
        new File(dir, "g.txt").createNewFile();
        // Removes the whole tree even though it still holds g.txt.
        call("SDKSystemUtil.doDeleteDirectory", json("path", writable("cache")));
        assertFalse(writable("cache").exists());
        File kept = writable("x.txt");
        kept.createNewFile();
        call("SDKSystemUtil.doDeleteWritableDirectory", "{}");
        // The parent of kept is the writable directory itself, so the whole directory must be
        // gone.
        assertFalse(kept.getParentFile().exists());
    }

    @Test
    public void otherAppsAreStarted() {
        // With an empty appName, param is opened as an ACTION_VIEW URI; a named app that is not
        // installed answers false.
        assertEquals("true", call("SDKSystemUtil.callGenericApp", "{\"appName\":\"\",\"param\":\"market://details?id=x\"}"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=x", started.getDataString());
        assertEquals("false", call("SDKSystemUtil.callGenericApp", "{\"appName\":\"com.not.installed\",\"param\":\"\"}"));

        call("SDKSystemUtil.openSystemURL", json("url", "https://example.com/"));
        assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals("true", call("SDKSystemUtil.shareNative", "{\"title\":\"T\",\"text\":\"hello\",\"webPic\":\"\"}"));
        // The started intent is a chooser, so the share intent is read from its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("hello", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", share.getType());

        call("SDKSystemUtil.openApplicationSettingsDialog", "{}");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.app.cholofyapp", settings.getDataString());
    }

    @Test
    public void textIsCopiedToTheClipboard() {
        assertEquals("true", call("SDKSystemUtil.copyTextToClipboard", json("text", "hi")));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void systemBackStopsAtTheStartPage() {
        // History is menu, base, level. The first back moves from level to base, and the second is
        // refused at base, so menu is never reached.
        page.pushEntryToHistory("file:///android_asset/menu.html");
        page.pushEntryToHistory(activity.getWebBaseUrl());
        page.pushEntryToHistory("file:///android_asset/level.html");
        call("SDKSystemUtil.doSystemBack", "{}");
        assertEquals(activity.getWebBaseUrl(), webView.getUrl());
        call("SDKSystemUtil.doSystemBack", "{}");
        assertEquals(activity.getWebBaseUrl(), webView.getUrl());
    }

    @Test
    public void watchdogOffersToDeleteTheCacheUnlessTheGameReportsStarted() throws Exception {
        // The first activity's watchdog runs on; the second one's is cancelled by the game.
        Robolectric.buildActivity(SActivityMain.class).setup();
        call("SDKSystemUtil.reportGameStartDone", "{}");
        // The sleep must outlast the watchdog's delay. idle then runs whatever was posted to the
        // main looper, which shows the dialog.
        Thread.sleep(25500);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("delete the cache"));
        // The dialog's cache is the activity's writable path.
        assertEquals(activity.getWritablePath(), SAppMain.getInstance().getCachePath());
    }

    @Test
    public void adjustCallsAnswerThroughTheSdk() {
        assertEquals("true", call("SDKAdjust.logAdjustEvent",
                "{\"evtName\":\"abc123\",\"params\":{\"orderId\":\"o1\",\"revenue\":\"1.5\",\"currency\":\"EUR\",\"level\":\"3\"}}"));
        assertEquals("true", call("SDKAdjust.removeSessionPartnerParameter", json("key", "k")));
        // The placeholder app token keeps the SDK from starting, so it has no adid yet.
        assertEquals("", call("SDKAdjust.getAdid", "{}"));
        assertEquals("true", call("SDKAdjust.getDeeplinkParams", "{}"));
        assertEquals("true", call("SDKAdjust.getAdjustTrackerName", "{}"));
        // None of these calls ran anything in the page during the test.
        assertNull(page.getLastEvaluatedJavascript());
    }

    @Test
    public void cipherKeysFollowTheFileNameAndTheSeed() {
        // The seed is the CRC of a fixed string, and a file's key is the CRC of its base name
        // under that seed, so a directory prefix changes nothing.
        int seed = SAppMain.calculateCrc32("ind_wn_classic_skin4", 0);
        byte[] byName = "secret data".getBytes();
        byte[] inOtherDir = byName.clone();
        byte[] byKey = byName.clone();
        SAppMain.decryptWithFileName(byName, "res/a/level.bin");
        SAppMain.decryptWithFileName(inOtherDir, "level.bin");
        SAppMain.decryptWithKey(byKey, SAppMain.calculateCrc32("level.bin", seed));
        assertArrayEquals(byKey, byName);
        assertArrayEquals(byKey, inOtherDir);

        // A new seed changes every file key, so the same name now decrypts differently.
        SAppMain.initCipher("another key");
        byte[] reseeded = "secret data".getBytes();
        SAppMain.decryptWithFileName(reseeded, "level.bin");
        assertFalse(java.util.Arrays.equals(byKey, reseeded));
    }

    @Test
    public void crcAndStringDecryption() {
        // CRC-32/MPEG-2 check value, without its sign bit.
        assertEquals(0x0376E6E7, SAppMain.calculateCrc32("123456789", 0xFFFFFFFF));
        // The byte and String overloads agree for ASCII input under the same seed.
        assertEquals(SAppMain.calculateCrc32("abc".getBytes(), 7), SAppMain.calculateCrc32("abc", 7));

        // Builds input in the form decryptString undoes: each character is raised by the key
        // character at i mod key length, and the result is Base64 encoded.
        StringBuilder shifted = new StringBuilder();
        String key = "k2";
        String plain = "hello!";
        for (int i = 0; i < plain.length(); i++) {
            shifted.append((char) (plain.charAt(i) + key.charAt(i % key.length())));
        }
        String encoded = java.util.Base64.getEncoder().encodeToString(shifted.toString().getBytes());
        assertEquals(plain, SAppMain.decryptString(encoded, key));
        // These three inputs answer null rather than throwing.
        assertNull(SAppMain.decryptString("abc", key));
        assertNull(SAppMain.decryptString("ab!=", key));
        assertNull(SAppMain.decryptString("aGk=", ""));
    }

    @Test
    public void propertiesAreKept() {
        // A key that was never put answers null, and a later put is read back unchanged.
        assertNull(SdkManager.getInstance().getProperty("never.put"));
        SdkManager.getInstance().putProperty("channel", "official");
        assertEquals("official", SdkManager.getInstance().getProperty("channel"));
    }
}
