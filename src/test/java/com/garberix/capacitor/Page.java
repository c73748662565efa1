/*
 * Runs plug-in calls in JVM tests: start sets up an activity, call posts a page message to its
 * bridge, and answer waits for the work and parses the reply script. Calls need a started
 * activity, and every call uses callback id 1, so only the latest reply is read.
 */
package com.garberix.capacitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.getcapacitor.Bridge;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts an activity and calls its plug-ins through Capacitor's bridge, as the web page does. */
public final class Page {
    public static <T extends BridgeActivity> T start(Class<T> activity, Intent intent) throws Exception {
        // Robolectric's WebView has no current package unless one is set, so give it one with a
        // version.
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        // FileProvider caches its roots statically, but each test has a files dir of its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    public static JSONObject call(Bridge bridge, String pluginId, String method, String options) throws Exception {
        // Evaluating an empty script clears the last one, so answer gives null when the plug-in
        // sends no reply.
        bridge.getWebView().evaluateJavascript("", null);
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage(
                "{\"callbackId\":\"1\",\"pluginId\":\"" + pluginId + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        return answer(bridge);
    }

    public static JSONObject data(Bridge bridge, String pluginId, String method) throws Exception {
        // A rejected call has no data, and getJSONObject then throws.
        return call(bridge, pluginId, method, "{}").getJSONObject("data");
    }

    /** The last answer, or null, once the plug-in thread and main looper are idle. */
    public static JSONObject answer(Bridge bridge) throws Exception {
        CountDownLatch idle = new CountDownLatch(1);
        // The countdown is queued on the bridge's plug-in thread behind the call's work, so
        // reaching it means that work has run.
        bridge.execute(idle::countDown);
        idle.await(10, TimeUnit.SECONDS);
        // Replies posted to the main looper only run when Robolectric's paused looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        // Keeps what lies between the first '(' and the last character, so a reply script
        // f({"a":1}) yields {"a":1}.
        return script.isEmpty() ? null : new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 1));
    }
}
