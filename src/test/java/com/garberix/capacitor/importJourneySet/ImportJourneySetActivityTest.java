/*
 * Checks that a view intent for a file opens the import activity, and that its plug-in hands the
 * page the file's uri and name until the page resets them.
 */
package com.garberix.capacitor.importJourneySet;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garberix.capacitor.Page;
import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportJourneySetActivityTest {
    @Test
    public void openedFileIsHandedToThePageUntilReset() throws Exception {
        // The app that sends the file: here the app's own FileProvider, which names it.
        Context app = RuntimeEnvironment.getApplication();
        Uri uri = Uri.parse("content://com.garberix.capacitor.fileprovider/external_files/trip.journeys");
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream");
        // Resolving through the package manager proves the manifest accepts this uri and type for
        // the import activity.
        assertEquals(ImportJourneySetActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);

        Bridge bridge = Page.start(ImportJourneySetActivity.class, view).getBridge();
        // The first pass expects the opened file; after resetUri the second expects uri and
        // filename both empty.
        for (String[] pending : new String[][] {{uri.toString(), "trip.journeys"}, {"", ""}}) {
            assertEquals(pending[0], Page.data(bridge, "ImportJourneySetPlugin", "getJourneySetToImport").getString("uri"));
            assertEquals(pending[1], Page.data(bridge, "ImportJourneySetPlugin", "getFilename").getString("filename"));
            Page.call(bridge, "ImportJourneySetPlugin", "resetUri", "{}");
        }
    }
}
