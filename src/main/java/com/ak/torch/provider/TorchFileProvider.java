/*
 * Content provider that exposes nothing but read-only file access to cached downloads. The query,
 * insert, update, delete and type methods are stubs returning null or 0. openFile decodes the URI
 * into a file path, resolves it to its canonical form and opens it only if it lies inside the apk,
 * external apk or precache directory from CachePaths.
 */
package com.ak.torch.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.ak.util.log.Logger;
import com.ak.torch.config.CachePaths;

import java.io.File;

public final class TorchFileProvider extends ContentProvider {
    /**
     * Returns true with no setup, since every method resolves its paths when it is called.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    // Only files inside the apk and precache directories are served, read-only.
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        try {
            Logger.debug("Provider open uri: " + uri);
            // Decodes the whole URI string and then reparses it, so percent-encoded characters in
            // the path become literal before the file is looked up.
            String decodedPath = Uri.decode(uri.toString());

            File file = new File(Uri.parse(decodedPath).getPath());

            // A missing file returns null rather than throwing.
            if (file.exists()) {
                // The canonical form resolves ".." segments and symbolic links, so the prefix
                // checks below test the file's real location.
                String path = file.getCanonicalPath();

                // Only files under the apk, external apk or precache directories are opened; each
                // directory ends in a separator, so a sibling whose name starts with it is not.
                if (path.indexOf(new File(CachePaths.getApkDir()).getCanonicalPath() + File.separator) == 0 ||
                        path.indexOf(new File(CachePaths.getExternalApkDir()).getCanonicalPath() + File.separator) == 0 ||
                        path.indexOf(new File(CachePaths.getPrecacheDir()).getCanonicalPath() + File.separator) == 0) {

                    // Always opens read-only, whatever the requested mode.
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                } else {
                    Logger.debug("Provider bad canonical path: " + path);
                }
            } else {
                Logger.debug("Provider file not exists: " + file);
            }
        } catch (Throwable ignored) {
        }
        // Reached for a missing file, a path outside the allowed directories, or any exception,
        // all of which the catch above swallows.
        return null;
    }
}
