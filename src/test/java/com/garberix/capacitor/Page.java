package com.garberix.capacitor;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Calls plug-ins through Capacitor's bridge the way the web page does. */
public final class Page {
    /** Capacitor's Bridge needs the device's WebView package. */
    public static void setWebViewPackage() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
    }

    /** FileProvider caches its roots statically, but each test has a files dir of its own. */
    public static void forgetFileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Returns the answer that comes back to the page, or null when none does. */
    public static JSONObject call(Bridge bridge, String pluginId, String method, String options) throws Exception {
        WebView webView = bridge.getWebView();
        webView.evaluateJavascript("", null);
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\"1\",\"pluginId\":\""
                + pluginId + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        return answer(bridge);
    }

    /** Waits for the plug-in thread, then the main looper, and reads the last answer. */
    public static JSONObject answer(Bridge bridge) throws Exception {
        CountDownLatch idle = new CountDownLatch(1);
        bridge.execute(idle::countDown);
        idle.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        String script = shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
        return script.isEmpty() ? null : new JSONObject(script.substring(script.indexOf('(') + 1, script.length() - 1));
    }
}
