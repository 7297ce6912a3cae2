/*
 * Describes one viewer image as three strings (id, local path, uri) that travel between components
 * as a Parcelable. saveImage works on a cached pool thread. It prefers the existing local file and
 * otherwise fetches the original through Glide, then writes the image into the media store, asks
 * the media scanner to index it, and reports the result with a toast.
 */
package com.telvanex.main.model;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.service.MainService;

import java.io.File;

/**
 * An image shown in the picture viewer: its file id, a local path when there is one, and the uri
 * it is loaded from.
 */
public class ImageInfo implements Parcelable {

    private String id;
    private String path;
    private String uri;

    public ImageInfo() {
    }

    public ImageInfo(String id, String path, String uri) {
        this.id = id;
        this.path = path;
        this.uri = uri;
    }

    /**
     * The fields are read as id, path, uri, the same order writeToParcel writes them.
     */
    protected ImageInfo(Parcel in) {
        id = in.readString();
        path = in.readString();
        uri = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Copies the image into the device gallery on a pool thread: the local file when it exists,
     * otherwise the file Glide downloads from the uri. A toast reports the result.
     */
    public void saveImage() {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                WeApp app = WeApp.get();
                try {
                    // A null or empty path skips the File check and goes straight to the download.
                    File file = TextUtils.isEmpty(path) ? null : new File(path);
                    if (file == null || !file.exists()) {
                        // This blocks the pool thread until Glide has the full-size file in its
                        // cache. A failed or interrupted download throws, so control passes to the
                        // catch.
                        file = Glide.with(app).load(uri).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    }
                    // The media store gets a copy titled with the file's own name and no
                    // description.
                    MediaStore.Images.Media.insertImage(app.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                    Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scan.setData(Uri.fromFile(file));
                    // The broadcast asks the media scanner to index the file so gallery apps can
                    // see it.
                    app.sendBroadcast(scan);
                    MainService.toast(R.string.tip_save_image_success);
                } catch (Exception e) {
                    // Any failure in the steps above ends here, including the download and the
                    // insert, and the user sees the failure toast instead of the success one.
                    e.printStackTrace();
                    MainService.toast(R.string.tip_save_image_failed);
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(uri);
    }

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel source) {
            return new ImageInfo(source);
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };
}
