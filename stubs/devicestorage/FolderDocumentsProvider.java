/*
 * Serves each document id as the file of that name in the context's files folder; root and child
 * queries give null, and a document query echoes the id as its name.
 */
package devicestorage;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's document storage, behind the uris that the system picker hands back.
 * Each document is a file in the app's files folder, and its id is the file's name.
 */
public class FolderDocumentsProvider extends DocumentsProvider {
    public static final String AUTHORITY = "devicestorage.documents";

    public static File file(Context context, String documentId) {
        return new File(context.getFilesDir(), documentId);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        return null;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) {
        return null;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) {
        MatrixCursor cursor = new MatrixCursor(new String[] {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME});
        cursor.addRow(new Object[] {documentId, documentId});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal)
            throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(getContext(), documentId), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!file(getContext(), documentId).delete()) {
            throw new FileNotFoundException(documentId);
        }
    }
}
