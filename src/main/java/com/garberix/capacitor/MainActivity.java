/*
 * Starts the Capacitor web app and lets its page call three native plug-ins, for storage picking,
 * app sharing and journey-set import, by registering them while the activity is created.
 */
package com.garberix.capacitor;

import android.os.Bundle;

import com.garberix.capacitor.fileSystem.StorageLocationPickerPlugin;
import com.garberix.capacitor.importJourneySet.ImportJourneySetPlugin;
import com.garberix.capacitor.shareApp.ShareAppPlugin;
import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Register before super.onCreate, which builds the bridge.
        registerPlugin(StorageLocationPickerPlugin.class);
        registerPlugin(ShareAppPlugin.class);
        registerPlugin(ImportJourneySetPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
