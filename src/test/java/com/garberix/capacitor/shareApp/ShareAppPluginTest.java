package com.garberix.capacitor.shareApp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.garberix.capacitor.MainActivity;
import com.garberix.capacitor.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ShareAppPluginTest {
    @Test
    public void shareAppCopiesTheApkAndOffersItThroughTheFileProvider() throws Exception {
        Page.setWebViewPackage();
        Page.forgetFileProviderRoots();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        byte[] apk = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
        File copy = new File(activity.getExternalFilesDir(null), "Journeys.apk");

        assertNull(Page.call(activity.getBridge(), "ShareAppPlugin", "shareApp", "{\"appName\":\"Journeys\"}"));
        assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));
        try (FileOutputStream out = new FileOutputStream(copy, true)) {
            out.write("longer than the apk".getBytes());
        }
        shadowOf(activity).getNextStartedActivity();
        Page.call(activity.getBridge(), "ShareAppPlugin", "shareApp", "{\"appName\":\"Journeys\"}");
        assertArrayEquals(apk, Files.readAllBytes(copy.toPath()));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share app via", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/vnd.android.package-archive", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString().startsWith("content://com.garberix.capacitor.fileprovider/"));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
