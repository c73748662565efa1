/*
 * Holds the URI and filename of a pending import, which the activity sets from Java and web code
 * reads or clears through the three plugin methods, all sharing the two instance fields.
 */
package com.garberix.capacitor.importJourneySet;

import android.net.Uri;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin()
public class ImportJourneySetPlugin extends Plugin {
    Uri journeySetUri = null;
    String filename = "";

    public void setJourneySetToImport(Uri uri) {
        journeySetUri = uri;
    }

    public void setFilename(String name) {
        filename = name;
    }

    @PluginMethod
    public void resetUri(PluginCall call) {
        // Clearing both fields makes later getters return empty strings, as before any import.
        journeySetUri = null;
        filename = "";
        call.resolve();
    }
    @PluginMethod
    public void getJourneySetToImport(PluginCall call) {
        JSObject ret = new JSObject();
        // An empty string, not null, tells web code that no import is pending.
        ret.put("uri", journeySetUri != null ? journeySetUri.toString() : "");
        call.resolve(ret);
    }
    @PluginMethod
    public void getFilename(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("filename", filename);
        call.resolve(ret);
    }
}
