/*
 * Lets the web layer save data to a user-chosen document, pick an existing document, or delete
 * documents through the Android document providers. save stores its options in fields and opens a
 * create-document picker under SAVE_CODE; navigate opens an open-document picker whose result is
 * forwarded by pickerResult under NAVIGATE_CODE. Both results meet in handleOnActivityResult,
 * which writes data only for SAVE_CODE and then answers the pending call stored in this.call with
 * the chosen uri.
 */
package com.garberix.capacitor.fileSystem;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.util.Base64;

import androidx.activity.result.ActivityResult;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Registering SAVE_CODE here lets the int-coded picker started by save come back through
 * handleOnActivityResult.
 */
@CapacitorPlugin(
  name = "StorageLocationPickerPlugin",
  requestCodes = { StorageLocationPickerPlugin.SAVE_CODE }
)
public class StorageLocationPickerPlugin extends Plugin {
  // Never sent with an intent; pickerResult only passes it along so handleOnActivityResult skips
  // the write step.
  static final int NAVIGATE_CODE = 1112;
  static final int SAVE_CODE = 1111;
  // These fields carry save's options until the picker returns, so a later save overwrites them
  // before an earlier result is handled.
  String filename = "";
  String content = "";
  Boolean plainText = false;
  String mimeType = "";
  Boolean useDeviceApk = false;
  // Shared by save and navigate; whichever ran last is the call answered when a result arrives.
  PluginCall call = null;

  @PluginMethod
  public void save(PluginCall call) {
    this.call = call;
    this.filename = call.getString("filename");
    this.content = call.getString("content");
    this.plainText = call.getBoolean("plainText");
    this.mimeType = call.getString("mimeType");
    this.useDeviceApk = call.getBoolean("useDeviceApk");

    // The user picks where to create the file; the title suggests filename and the type filters by
    // mimeType.
    Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType(this.mimeType);
    intent.putExtra(Intent.EXTRA_TITLE, this.filename);
    intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    startActivityForResult(call, intent, SAVE_CODE);
  }

  @ActivityCallback
  private void pickerResult(PluginCall call, ActivityResult result) {
    handleOnActivityResult(NAVIGATE_CODE, result.getResultCode(), result.getData());
  }

  @PluginMethod
  public void delete(PluginCall call) {
    try {
      JSArray uris = call.getArray("uris");
      // Deletions are not rolled back, so if one uri fails, the ones before it stay deleted, the
      // rest are skipped and the call is rejected.
      for (int i = 0; i < uris.length(); i++) {
        System.out.println("Debug log: Deleting document: " + uris.getString(i));
        DocumentsContract.deleteDocument(this.getActivity().getContentResolver(), Uri.parse(uris.getString(i)));
      }
    } catch (Exception e) {
      System.out.println("Debug log: delete document Error: " + e.getMessage());
      call.reject(e.getMessage());
      return;
    }
    call.resolve();
  }

  @PluginMethod
  public void navigate(PluginCall call) {
    this.call = call;

    String mimeType = call.getString("mimeType");
    System.out.println("Debug log: Navigating to open document with mime type: " + mimeType);

    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.setType(mimeType);
    System.out.println("Debug log: Starting activity with intent: " + intent.toString() + ".");
    // The callback is chosen by method name, so renaming pickerResult would break this.
    startActivityForResult(call, intent, "pickerResult");
  }

  @Override
  protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
    System.out.println("Debug log: requestCode: " + requestCode + " resultCode: " + resultCode + " data: " + data);
    super.handleOnActivityResult(requestCode, resultCode, data);
    JSObject ret = new JSObject();

    // With no stored call the result is dropped and nothing is resolved or rejected.
    if (this.call == null) {
      System.out.println("Debug log: Call is null");
      return;
    }
    // A cancelled picker gives a result other than RESULT_OK and ends in the reject branch.
    if (resultCode == Activity.RESULT_OK && data != null) {
      try {
        Uri uri = data.getData();
        // Only a save result writes bytes; a navigate result just returns the picked uri.
        if (requestCode == SAVE_CODE) {
          saveActions(uri, data);
        }
        System.out.println("Debug log: uri: " + uri.toString());
        ret.put("uri", uri);
        this.call.resolve(ret);
      } catch (Exception e) {
        System.out.println("Debug log: Error: " + e.getMessage());
        this.call.reject(e.getMessage());
      }
    } else {
      System.out.println("Debug log: Activity " + requestCode + " failed");
      this.call.reject("Activity " + requestCode + " failed");
    }
  }

  // Copies the app's own installed APK, read from sourceDir, into the chosen document.
  private void saveInstalledApp(Uri uri) throws IOException {
    ApplicationInfo app = this.getActivity().getApplicationContext().getApplicationInfo();
    File input = new File(app.sourceDir);

    try (InputStream in = new FileInputStream(input);
         OutputStream outputStream = this.getActivity().getContentResolver().openOutputStream(uri)) {
      byte[] buf = new byte[1024];
      int len;
      // read returns -1 at end of stream, which ends the loop; each pass writes just the bytes
      // read.
      while ((len = in.read(buf)) > 0) {
        outputStream.write(buf, 0, len);
      }
    }
  }

  private void saveContent(Uri uri) throws IOException {
    try (OutputStream outputStream = this.getActivity().getContentResolver().openOutputStream(uri)) {
      // Plain text is written with the platform default charset; otherwise content must be Base64
      // text.
      if (this.plainText) {
        outputStream.write(this.content.getBytes());
      } else {
        outputStream.write(Base64.decode(this.content, Base64.DEFAULT));
      }
    }
  }

  private void saveActions(Uri uri, Intent data) throws IOException {
    if (this.useDeviceApk) {
      saveInstalledApp(uri);
    } else {
      saveContent(uri);
    }

    // Since & binds tighter than |, this keeps just the read and write grant bits from the result
    // flags.
    int modeFlags = data.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION | data.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    // taking persistable uri permission.
    this.getActivity().getContentResolver().takePersistableUriPermission(uri, modeFlags);
  }
}
