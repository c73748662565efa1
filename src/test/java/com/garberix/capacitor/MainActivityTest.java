package com.garberix.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.Bridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersThePluginsThatThePageCalls() throws Exception {
        Page.setWebViewPackage();
        Page.forgetFileProviderRoots();
        Bridge bridge = Robolectric.setupActivity(MainActivity.class).getBridge();

        JSONObject pending = Page.call(bridge, "ImportJourneySetPlugin", "getJourneySetToImport", "{}");
        assertEquals("", pending.getJSONObject("data").getString("uri"));
        JSONObject deleted = Page.call(bridge, "StorageLocationPickerPlugin", "delete", "{\"uris\":[]}");
        assertTrue(deleted.getBoolean("success"));
        // shareApp never answers; an unregistered plug-in would answer with an error.
        assertNull(Page.call(bridge, "ShareAppPlugin", "shareApp", "{\"appName\":\"Journeys\"}"));
    }
}
