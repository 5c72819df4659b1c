/*
 * Contract between SdkManager and each native handler. attach hands over the activity and
 * application, and the Android activity and permission callbacks are passed on unchanged.
 * handleCall answers named calls from script that come with a JSON argument, and an empty string
 * means the call was not handled.
 */
package com.app.cholofyapp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

public interface SdkLifecycle {

    public void attach(SActivityMain activity, SAppMain app);


    public void onDestroy();

    public void onNewIntent(Intent intent);

    public void onStart();

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void onRestart();

    public void onBackPressed();

    public String handleCall(final String method, JSONObject params) throws  Exception;
    public void onCreate(Bundle savedInstanceState);

    public void onSaveInstanceState(Bundle outState);

    public void onStop();

    public void onConfigurationChanged(Configuration newConfig);

    public void onPause();

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public void onResume();
}
