/*
 * Compresses a picked image into a target file in a given format and size, then starts the upload
 * of that file through the presenter's upload interactor. It carries along the click and view that
 * started the pick. ImagePickPresenter runs it on a pooled thread, so the compression stays off
 * the main thread.
 */
package com.telvanex.framework.mvp.presenter;

import android.net.Uri;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.mapp.Click;

import java.io.File;

final class CompressUploadRunnable implements Runnable {
    final ImagePickPresenter presenter;
    final String width;
    final String height;
    final File sourceFile;
    final String format;
    final File targetFile;
    final Click click;
    final View view;

    CompressUploadRunnable(ImagePickPresenter presenter, String width, String height, File sourceFile,
                           String format, File targetFile, Click click, View view) {
        this.presenter = presenter;
        this.width = width;
        this.height = height;
        this.sourceFile = sourceFile;
        this.format = format;
        this.targetFile = targetFile;
        this.click = click;
        this.view = view;
    }

    @Override
    public final void run() {
        // Integer.valueOf throws NumberFormatException unless width and height are decimal
        // integers. The compressed output must be written to targetFile before the upload below
        // reads it, which the sequential order guarantees.
        Utils.compressWithFormat(Integer.valueOf(width), Integer.valueOf(height), 30, sourceFile.getPath(), format, targetFile.getAbsolutePath());
        Uri u = Uri.parse("file://" + targetFile.getAbsolutePath());
        DsParam.Factory f = new DsParam.Factory(new File(u.getPath()), click, view);
        presenter.uploadInteractor.execute(f);
    }
}
