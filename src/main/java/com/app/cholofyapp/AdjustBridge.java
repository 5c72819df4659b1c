/*
 * Bridges script-side "SDKAdjust.*" calls to the Adjust SDK. handleCall dispatches by method name
 * to track events built from JSON and to manage session parameters. attach configures and starts
 * Adjust with a listener that caches each attribution in fields and pushes it back through
 * callSdkFunction. The deep-link label can reach script by two paths, so the request flag and the
 * cached label together decide which one delivers it: handleCall sends it at once if attribution
 * has already arrived, and the listener sends it if the request came first.
 */
package com.app.cholofyapp;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.OnAttributionChangedListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdjustBridge extends BaseSdkHandler {


    /**
     * Click label of the latest non-null attribution, which stays null until the listener first
     * receives one.
     */
    private String deepLinkLabel;
    private AdjustAttribution attribution = null;
    /**
     * Set by getDeeplinkParams and never cleared, so every later attribution change sends the
     * label again.
     */
    private boolean deepLinkRequested = false;

    /**
     * Builds an event named by "evtName" from the optional "params" object. "orderId" sets the
     * order id, "revenue" sets revenue only when "currency" is also present, and every other key
     * becomes a partner parameter, "currency" included. E.g.
     * {"revenue":"1.5","currency":"USD","lvl":"3"} gives revenue 1.5 USD plus the partner
     * parameters currency=USD and lvl=3. A non-numeric revenue makes parseDouble throw, so nothing
     * is tracked.
     */
    private void trackAdjustEvent(JSONObject param) throws Exception {
        String evtName = param.optString("evtName");
        AdjustEvent adjustEvent = new AdjustEvent(evtName);

        if (param.has("params")) {
            JSONObject params = param.getJSONObject("params");
            if (params != null && params.length() > 0) {
                JSONArray keys = params.names();
                for (int i = 0; i < keys.length(); ++i) {
                    String key = keys.getString(i);
                    String value = params.optString(key);
                    if (key.equals("orderId")) {
                        adjustEvent.setOrderId(value) ;
                    } else if (key.equals("revenue")) {
                        if(params.has("currency")) {
                            double revenue = Double.parseDouble(value);
                            String currency = params.optString("currency");

                            adjustEvent.setRevenue(revenue, currency);
                        }
                    } else {
                        adjustEvent.addPartnerParameter(key, value);
                    }
                }
            }
        }
        Adjust.trackEvent(adjustEvent);
    }


    @Override
    public void attach(final SActivityMain activity, final SAppMain context) {
        super.attach(activity, context);

        try {
            String appToken = "YOUR_ADJUST_APP_TOKEN";
            String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
            AdjustConfig config =
                    new AdjustConfig(context, appToken, environment);

            config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attr) {
                    // The field takes even a null attribution, so getAdjustTrackerName stops
                    // answering afterwards while deepLinkLabel keeps its previous value.
                    attribution = attr;
                    if(attr!=null) {
                        deepLinkLabel = attr.clickLabel;
                        callSdkFunction("onGetAdjustAttribute", new String[]{attribution.trackerName, attribution.clickLabel});

                        if (deepLinkRequested) {
                            // Covers a label request that script made before attribution had
                            // arrived.
                            callSdkFunction("onGetDeepLinkParam", new String[]{deepLinkLabel});
                        }
                    }
                }
            });
            // Any exception during setup is swallowed, so Adjust stays unstarted and script gets
            // no signal.
            Adjust.onCreate(config);
        }catch (Exception e) {
        }
    }


    @Override
    public void onPause() {
        try {
            Adjust.onPause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        try {
            Adjust.onResume();
        } catch (Exception e) {
        }
    }

    @Override
    public String handleCall(String method, JSONObject data ) throws Exception {
        // Each action branch returns "true" once the work is issued; results arrive later through
        // callSdkFunction. Unknown methods return "".
        if(method.equals("SDKAdjust.logAdjustEvent")) {
            trackAdjustEvent( data );
            return "true";
        }else if(method.equals("SDKAdjust.getDeeplinkParams")) {
            deepLinkRequested = true;
            // A missing or empty label is not sent here; the listener sends it on arrival because
            // deepLinkRequested is now set.
            if(deepLinkLabel!=null && deepLinkLabel.isEmpty()==false) {
                callSdkFunction("onGetDeepLinkParam", new String[]{deepLinkLabel});
            }
            return "true";
        }else if(method.equals("SDKAdjust.getAdjustTrackerName")) {
            if(attribution!=null) {
                callSdkFunction("onGetAdjustAttribute", new String[]{attribution.trackerName, attribution.clickLabel});
            }
            return "true";
        }else if(method.equals("SDKAdjust.addSessionCallbackParameter")) {
            String key = data.optString("key");
            String value = data.optString("value");
            Adjust.addSessionCallbackParameter(key, value);
            return "true";
        }else if(method.equals("SDKAdjust.removeSessionPartnerParameter")) {
            String key = data.optString("key");
            Adjust.removeSessionPartnerParameter(key);
            return "true";
        }else if(method.equals("SDKAdjust.getAdid")) {
            return Adjust.getAdid();
        }
        return "";
    }
}
