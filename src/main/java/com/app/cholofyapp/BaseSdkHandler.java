/*
 * Base for the native handlers that SdkManager holds. It stores the activity and application
 * passed to attach and the name pair that SdkManager assigns. Every lifecycle hook has an empty
 * body, so a subclass overrides only what it needs. Handlers send results back to script through
 * callSdkFunction.
 */
package com.app.cholofyapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

public abstract class BaseSdkHandler implements SdkLifecycle {

    private SActivityMain activity = null;
    private SAppMain app = null;
    private String sdkName = "";
    private String sdkClassName = "";

    @Override
    public void attach(SActivityMain activity, SAppMain app) {
        this.activity = activity;
        this.app = app;
    }
    /**
     * Puts the handler's script namespace in front of the method: with sdkName "systemUtil" and
     * method "onDone" the call goes to cc.vv.sdk.systemUtil.onDone, and SdkManager.evaluateScript
     * quotes the params.
     */
    public void callSdkFunction(String method, String params[]){
        method = "cc.vv.sdk." + this.sdkName + "." + method;
        SdkManager.getInstance().evaluateScript(method, params);
    }

    public SAppMain getApp() {
        return app;
    }

    public String getSdkClassName() {
        return sdkClassName;
    }

    public SActivityMain getActivity() {
        return activity;
    }

    public String getSdkName() {
        return sdkName;
    }

    public void setSdkClassName(String sdkClassName) {
        this.sdkClassName = sdkClassName;
    }

    public void setSdkName(String sdkName) {
        this.sdkName = sdkName;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public String handleCall(final String function, JSONObject params) throws Exception {
        return "";
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onResume() {
    }
}
