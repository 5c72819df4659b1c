/*
 * Singleton that owns the list of native handlers and relays calls in both directions between them
 * and the script side running in the activity. initModules builds the list and must run before
 * attach or any dispatch method, since all of them iterate it. attach stores the activity that
 * evaluateScript needs and passes it on to each handler. Calls from script come in through
 * dispatchCall and reach handlers by name prefix, while evaluateScript and callNativeCallback
 * build a call string for the activity to run. A string map holds properties set with putProperty
 * and read with getProperty.
 */
package com.app.cholofyapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SdkManager {

    private static SdkManager instance;

    private HashMap<String, String> properties = new HashMap<String, String>();
    private List<BaseSdkHandler> modules;
    private SActivityMain activity = null;

    /**
     * Created on the first call and reused after that.
     */
    public static SdkManager getInstance() {
        if (SdkManager.instance == null) {
            SdkManager.instance = new SdkManager();
        }
        return SdkManager.instance;
    }
    /**
     * Builds funcName('a','b'); with each parameter single-quoted and escaped, so it's becomes
     * 'it\'s'. A null params array gives funcName(); and attach must have set the activity first.
     */
    public void evaluateScript(String funcName,String params[]){
        String code = funcName +"(";
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                if (i != 0) {
                    code += ",";
                }
                // Backslashes are escaped before quotes and line breaks so that the added escapes
                // are not doubled. A null entry in params throws.
                code += "'" + params[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r") + "'";
            }
        }
        code += ");";
        activity.evaluateJs(code);
    }

    public void callNativeCallback(String methodName, String[] params) {
        String funcName = "cc.vv.global.nativeCallback." + methodName;
        this.evaluateScript(funcName, params);
    }

    /**
     * Parses data as a JSON object, then asks each handler, in list order, whose class name is a
     * prefix of function, and returns the first non-empty answer; invalid JSON, a throwing handler
     * or no answer all give an empty string.
     */
    public String dispatchCall(final String function, final String data) {
        try {
            JSONObject paramsJson = new JSONObject(data);
            for (BaseSdkHandler sd : this.modules) {
                // With prefix matching, "SDKSystemUtil.getInfo" goes to the handler whose class
                // name is SDKSystemUtil.
                if (function.startsWith(sd.getSdkClassName())) {
                    String value = sd.handleCall(function, paramsJson);

                    if (value.length() > 0) {
                        return value;
                    }
                }
            }

        } catch (Exception e) {

        }
        return "";
    }


    public Context getContext() {
        return activity;
    }


    /**
     * Returns null for a key that was never put.
     */
    public String getProperty(final String key) {
        return properties.get(key);
    }

    public void attach(SActivityMain activity, SAppMain app) {
        this.activity = activity;
        for (BaseSdkHandler sd : this.modules) {
            sd.attach(activity, app);
        }
    }

    /**
     * Handlers are added here in the order that every dispatch method and dispatchCall visit them.
     */
    public void initModules() {
        List<BaseSdkHandler> arr = new ArrayList<BaseSdkHandler>();
        BaseSdkHandler sdk = null;
        try {
            sdk = new AdjustBridge();
            sdk.setSdkClassName("SDKAdjust");
            sdk.setSdkName("adjust");
            arr.add(sdk);
            sdk = new SystemUtilBridge();
            sdk.setSdkClassName("SDKSystemUtil");
            sdk.setSdkName("systemUtil");
            arr.add(sdk);
        } catch (Exception e) {
        }
        this.modules = arr;
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (BaseSdkHandler sd : this.modules) {
            sd.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void dispatchBackPressed() {
        for (BaseSdkHandler sd : this.modules) {
            sd.onBackPressed();
        }
    }
    public void dispatchConfigurationChanged(Configuration newConfig) {
        for (BaseSdkHandler sd : this.modules) {
            sd.onConfigurationChanged(newConfig);
        }
    }
    public void dispatchStop() {
        for (BaseSdkHandler sd : this.modules) {
            sd.onStop();
        }
    }
    public void dispatchNewIntent(Intent intent) {
        for (BaseSdkHandler sd : this.modules) {
            sd.onNewIntent(intent);
        }
    }
    public void dispatchPause() {
        for (BaseSdkHandler sd : this.modules) {
            sd.onPause();
        }
    }
    public void dispatchPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (BaseSdkHandler sd : this.modules) {
            sd.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    public void dispatchRestart() {
        for (BaseSdkHandler sd : this.modules) {
            sd.onRestart();
        }
    }

    public void dispatchCreate(Bundle savedInstanceState) {
        for (BaseSdkHandler sd : this.modules) {
            sd.onCreate(savedInstanceState);
        }
    }

    public void dispatchResume() {
        for (BaseSdkHandler sd : this.modules) {
            sd.onResume();
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        for (BaseSdkHandler sd : this.modules) {
            sd.onSaveInstanceState(outState);
        }
    }

    public void dispatchStart() {
        for (BaseSdkHandler sd : this.modules) {
            sd.onStart();
        }
    }

    public void dispatchDestroy() {
        for (BaseSdkHandler sd : this.modules) {
            sd.onDestroy();
        }
    }

    public void putProperty(final String key, final String val) {
        this.properties.put(key, val);
    }

}
