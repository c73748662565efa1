/*
 * Shares the app's own installed APK: copies it from its install path into the app-specific
 * external files directory under a caller-supplied name, exposes the copy through a FileProvider
 * content URI and opens a system chooser to send it. A failure to create or copy the file rejects
 * the call, and the call resolves once the chooser has been started.
 */
package com.garberix.capacitor.shareApp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@CapacitorPlugin(name = "ShareAppPlugin")
public class ShareAppPlugin extends Plugin {
    @PluginMethod
    public void shareApp(PluginCall call) throws IOException {
        ApplicationInfo appInfo = getActivity().getApplicationContext().getApplicationInfo();
        // sourceDir is the path of the installed base APK.
        File origApkFile = new File(appInfo.sourceDir);


        // The "appName" option names the copy, so "Trips" gives files/Trips.apk; an existing copy
        // is reused and overwritten by the stream below.
        final File destApkFile = new File(getActivity().getApplicationContext().getExternalFilesDir(null) + "/" + call.getString("appName") + ".apk");
        if (!destApkFile.exists()) {
            destApkFile.getParentFile().mkdirs();
            if (!destApkFile.createNewFile()) {
                // Returning right after the reject keeps the call from also being resolved later.
                call.reject("Could not create new file");
                return;
            }
        }
        // Copy the installed APK to a shareable location
        try (
                InputStream in = new FileInputStream(origApkFile);
                OutputStream out = new FileOutputStream(destApkFile)) {

            byte[] buffer = new byte[1024];
            int len;

            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            call.reject(e.getMessage());
            return;
        }

        final Context context = getActivity().getApplicationContext();
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The authority must match a FileProvider declared for this package with the
        // ".fileprovider" suffix, or this call throws.
        final Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", destApkFile);
        intent.setType("application/vnd.android.package-archive");
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the app the user picks open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        getActivity().startActivity(Intent.createChooser(intent, "Share app via"));
        call.resolve();
    }
}
