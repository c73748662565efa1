/*
 * Tests the storage plug-in end to end by playing both the web page and the system picker. Each
 * test registers the folder-backed documents provider, then starts the main activity. pick posts a
 * call, answers the picker intent the plug-in started with a document uri or a cancel, and reads
 * the reply. Documents are plain files in the activity's files folder, so results are checked on
 * disk.
 */
package com.garberix.capacitor.fileSystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.garberix.capacitor.MainActivity;
import com.garberix.capacitor.Page;

import devicestorage.FolderDocumentsProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class StorageLocationPickerPluginTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // DocumentsProvider refuses to attach unless it is exported, grants uri permissions and is
        // guarded by MANAGE_DOCUMENTS, so the info sets all three.
        ProviderInfo info = new ProviderInfo();
        info.authority = FolderDocumentsProvider.AUTHORITY;
        info.exported = info.grantUriPermissions = true;
        info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
        Robolectric.buildContentProvider(FolderDocumentsProvider.class).create(info);
        activity = Page.start(MainActivity.class, null);
    }

    private Path file(String name) {
        return FolderDocumentsProvider.file(activity, name).toPath();
    }

    private static String uri(String name) {
        return DocumentsContract.buildDocumentUri(FolderDocumentsProvider.AUTHORITY, name).toString();
    }

    /** Calls the plug-in and answers the picker as it does: with the named document, or cancelled for null. */
    private JSONObject pick(String method, String options, String name) throws Exception {
        Page.call(activity.getBridge(), "StorageLocationPickerPlugin", method, options);
        Intent picked = name == null ? null : new Intent().setData(Uri.parse(uri(name)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The plug-in must already have started its picker, or getNextStartedActivity gives null
        // and there is nothing to answer.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        return Page.answer(activity.getBridge());
    }

    private JSONObject save(String content, boolean plainText, boolean useDeviceApk, String name) throws Exception {
        // Values are pasted into JSON unescaped, so content and name must hold no quotes or
        // backslashes; a null name becomes the filename null.
        return pick("save", "{\"filename\":\"" + name + "\",\"content\":\"" + content + "\",\"plainText\":" + plainText
                + ",\"mimeType\":\"text/plain\",\"useDeviceApk\":" + useDeviceApk + "}", name);
    }

    private JSONObject delete(String... uris) throws Exception {
        return Page.call(activity.getBridge(), "StorageLocationPickerPlugin", "delete", "{\"uris\":" + new JSONArray(uris) + "}");
    }

    private static String error(JSONObject answer) throws Exception {
        // A rejected call carries its message under error.message.
        return answer.getJSONObject("error").getString("message");
    }

    @Test
    public void saveWritesTextOrDecodedBase64() throws Exception {
        assertEquals(uri("a"), save("hello", true, false, "a").getJSONObject("data").getString("uri"));
        assertEquals("hello", new String(Files.readAllBytes(file("a"))));
        // Only one document has been picked so far, so its grant is the first in the list.
        UriPermission grant = activity.getContentResolver().getPersistedUriPermissions().get(0);
        assertTrue(grant.getUri().toString().equals(uri("a")) && grant.isReadPermission() && grant.isWritePermission());
        // With plainText false, content is base-64 and the file gets the decoded bytes, as the
        // next line checks.
        save("aGk=", false, false, "b");
        assertEquals("hi", new String(Files.readAllBytes(file("b"))));
    }

    @Test
    public void saveCopiesTheInstalledApk() throws Exception {
        // With useDeviceApk the content is ignored and the installed apk from sourceDir is written
        // instead.
        assertTrue(save("", false, true, "c").getBoolean("success"));
        byte[] apk = Files.readAllBytes(new File(activity.getApplicationInfo().sourceDir).toPath());
        assertArrayEquals(apk, Files.readAllBytes(file("c")));
    }

    @Test
    public void navigateAnswersThePickedUri() throws Exception {
        // navigate writes nothing and only answers the picked uri.
        assertEquals(uri("d"), pick("navigate", "{\"mimeType\":\"*/*\"}", "d").getJSONObject("data").getString("uri"));
    }

    @Test
    public void cancelledPickerOrBadBase64Rejects() throws Exception {
        assertEquals("Activity 1111 failed", error(save("hello", true, false, null)));
        assertEquals("Activity 1112 failed", error(pick("navigate", "{\"mimeType\":\"*/*\"}", null)));
        // Decoding fails only after the picker is answered, since pick always answers one.
        assertEquals("bad base-64", error(save("not base64!", false, false, "e")));
    }

    @Test
    public void deleteRemovesEachDocumentUntilTheFirstFailure() throws Exception {
        // Each file gets one byte so it exists before delete.
        for (String name : new String[] {"f", "g", "h", "i"}) {
            Files.write(file(name), new byte[1]);
        }
        assertTrue(delete(uri("f"), uri("g")).getBoolean("success"));
        // The unknown authority fails, so h is already gone but i, after it, is kept, and success
        // is false.
        assertFalse(delete(uri("h"), "content://unknown.documents/document/x", uri("i")).getBoolean("success"));
        assertFalse(Files.exists(file("f")) || Files.exists(file("g")) || Files.exists(file("h")));
        assertTrue(Files.exists(file("i")));
    }
}
