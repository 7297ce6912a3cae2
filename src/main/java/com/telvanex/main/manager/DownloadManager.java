package com.telvanex.main.manager;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The app's downloads, handed on to the system download service: enqueue a request, then ask
 * for a download's status, file and type by its id.
 */
public class DownloadManager {

    private static volatile DownloadManager sInstance;

    private final android.app.DownloadManager mSystem;

    private DownloadManager(Context context) {
        mSystem = (android.app.DownloadManager) context.getApplicationContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager(context);
                }
            }
        }
        return sInstance;
    }

    public long enqueue(Request request) {
        return mSystem.enqueue(request.mRequest);
    }

    /**
     * One of the system STATUS_* values (8 is successful), or -1 for an unknown id.
     */
    public int getStatusById(long id) {
        Cursor c = mSystem.query(new android.app.DownloadManager.Query().setFilterById(id));
        try {
            if (c != null && c.moveToFirst()) {
                return c.getInt(c.getColumnIndex(android.app.DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * The downloaded file; throws when the download has no file, or its file is gone.
     */
    public Uri getLocalPath(long id) throws FileNotFoundException {
        Cursor c = mSystem.query(new android.app.DownloadManager.Query().setFilterById(id));
        String local = null;
        try {
            if (c != null && c.moveToFirst()) {
                local = c.getString(c.getColumnIndex(android.app.DownloadManager.COLUMN_LOCAL_URI));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (local == null) {
            throw new FileNotFoundException("no file for download " + id);
        }
        Uri uri = Uri.parse(local);
        if ("file".equals(uri.getScheme()) && !new File(uri.getPath()).exists()) {
            throw new FileNotFoundException(uri.getPath());
        }
        return uri;
    }

    public String getFileType(long id) {
        return mSystem.getMimeTypeForDownloadedFile(id);
    }

    /**
     * A file to download from a uri, optionally to a chosen destination, named by that file.
     */
    public static class Request {

        private final android.app.DownloadManager.Request mRequest;

        public Request(Uri uri) {
            mRequest = new android.app.DownloadManager.Request(uri);
        }

        public void setDestinationUri(Uri uri) {
            mRequest.setDestinationUri(uri);
            mRequest.setTitle(uri.getLastPathSegment());
        }
    }
}
