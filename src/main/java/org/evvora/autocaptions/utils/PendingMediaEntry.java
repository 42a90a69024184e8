/*
 * Holder for one media item's file descriptor, content values, content URI and file name. The
 * package-private constructor limits creation to this package, fields are never reassigned, and
 * getters return the stored references.
 */
package org.evvora.autocaptions.utils;

import android.content.ContentValues;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

public class PendingMediaEntry {

    private String fileName;
    private ParcelFileDescriptor fileDescriptor;
    private ContentValues values;
    private Uri uri;

    PendingMediaEntry(ParcelFileDescriptor fileDescriptor, ContentValues cv, Uri cvUri, String fileName){
        this.fileDescriptor = fileDescriptor;
        this.values = cv;
        this.uri = cvUri;
        this.fileName = fileName;
    }

    public ContentValues getValues() {
        return values;
    }

    public ParcelFileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public String getFileName() {
        return fileName;
    }

    public Uri getUri() {
        return uri;
    }
}
