/*
 * Maps an image Uri to a File: a file: Uri becomes a File of its path without checking that the
 * file exists, and any other Uri is queried through the content resolver for the media store's
 * data column.
 */
package com.briviren.cameraeffect;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns a picked image's Uri into its file: a file: Uri by its path, a content: Uri by the media
 * store's data column. Returns null when the content resolver knows no such row.
 */
public class ContentUriResolver {

    public static File resolveFile(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? new File(cursor.getString(0)) : null;
        } finally {
            // Closing in finally releases the cursor whether the row exists, is missing or
            // getString throws.
            cursor.close();
        }
    }
}
