/*
 * Checks under Robolectric that the main activity answers one call on each of its three plug-ins,
 * posted as the page would post it.
 */
package com.garberix.capacitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startRegistersThePluginsThatThePageCalls() throws Exception {
        Bridge bridge = Page.start(MainActivity.class, null).getBridge();
        // With no file opened, the import plug-in answers an empty uri rather than failing.
        assertEquals("", Page.data(bridge, "ImportJourneySetPlugin", "getJourneySetToImport").getString("uri"));
        // Deleting an empty list of uris still reports success.
        assertTrue(Page.call(bridge, "StorageLocationPickerPlugin", "delete", "{\"uris\":[]}").getBoolean("success"));
        assertTrue(Page.call(bridge, "ShareAppPlugin", "shareApp", "{\"appName\":\"Journeys\"}").getBoolean("success"));
    }
}
