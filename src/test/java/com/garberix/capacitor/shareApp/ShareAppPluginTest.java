/*
 * Checks that shareApp copies the installed apk to the external files folder as appName plus .apk,
 * then starts a chooser offering it through the app's FileProvider with a read grant.
 */
package com.garberix.capacitor.shareApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garberix.capacitor.MainActivity;
import com.garberix.capacitor.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class ShareAppPluginTest {
    @Test
    public void shareAppCopiesTheApkAndOffersItThroughTheFileProvider() throws Exception {
        MainActivity activity = Page.start(MainActivity.class, null);
        byte[] apk = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
        // Journeys is the appName sent in each call below.
        Path copy = new File(activity.getExternalFilesDir(null), "Journeys.apk").toPath();
        for (int call = 0; call < 2; call++) {
            // The second call finds a longer copy, which it must overwrite whole.
            assertTrue(Page.call(activity.getBridge(), "ShareAppPlugin", "shareApp", "{\"appName\":\"Journeys\"}").getBoolean("success"));
            assertArrayEquals(apk, Files.readAllBytes(copy));
            // Appending one byte makes the copy longer than the apk, so a write that kept the old
            // length would leave a stray trailing byte.
            Files.write(copy, new byte[1], StandardOpenOption.APPEND);
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share app via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the send intent, whose stream is the copied apk's content uri.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.android.package-archive", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://com.garberix.capacitor.fileprovider/"));
        // The read grant lets the receiving app open that uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
