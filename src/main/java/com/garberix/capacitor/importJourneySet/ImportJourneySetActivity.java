/*
 * Takes the file URI this activity was opened with, looks up that file's display name through the
 * content resolver, and hands both to the import plugin instance so web code can ask for them
 * later.
 */
package com.garberix.capacitor.importJourneySet;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import com.getcapacitor.BridgeActivity;

public class ImportJourneySetActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before super.onCreate builds the bridge, otherwise
        // bridge.getPlugin below would not find this one.
        registerPlugin(ImportJourneySetPlugin.class);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Uri intentData = intent.getData();
        // Get the filename
        Context context = getApplicationContext();
        ContentResolver cR = context.getContentResolver();
        Cursor returnCursor = cR.query(intentData, null, null, null, null);
        returnCursor.moveToFirst();
        String filename = returnCursor.getString(returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        returnCursor.close();
        // The plugin annotation sets no name, so the bridge knows it by its class simple name.
        ImportJourneySetPlugin plugin = (ImportJourneySetPlugin) this.bridge.getPlugin("ImportJourneySetPlugin").getInstance();
        plugin.setJourneySetToImport(intentData);
        plugin.setFilename(filename);
    }
}
