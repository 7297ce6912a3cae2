/*
 * Delivers an uploaded image's URL, the prefix plus the file id, to one of three targets on the
 * main thread. The target is chosen first by the presenter view's guide_img tag, then by the
 * presenter's tag field. Afterwards the activity is finished if the presenter has cutting enabled.
 */
package com.telvanex.framework.mvp.presenter;

import android.view.View;

import com.telvanex.framework.R;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.natives.INative;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeWideItem;

final class NotifyUploadRunnable implements Runnable {
    final UploadCallback callback;
    final String url;
    final String fileId;
    final DsParam param;

    NotifyUploadRunnable(UploadCallback callback, String url, String fileId, DsParam param) {
        this.callback = callback;
        this.url = url;
        this.fileId = fileId;
        this.param = param;
    }

    @Override
    public final void run() {
        // A view tagged "guide_img" takes priority. The URL is set only on a WeImage that is the
        // first child of a WeWideItem; any other layout gets nothing.
        if ("guide_img".equals(callback.presenter.v.getTag(R.id.guide_img))) {
            if (callback.presenter.v instanceof WeWideItem) {
                View view = ((WeWideItem) callback.presenter.v).getChildAt(0);
                if (view instanceof WeImage) {
                    ((WeImage) view).setValue(url + fileId);
                }
            }
        } else if ((callback.presenter.tag != null) && callback.presenter.tag.equals("guide_img")) {
            // Reached when the view tag does not match but the presenter's tag field is
            // "guide_img". The URL goes to the picture-select feature's callback, if that feature
            // exists.
            INative feature = MappManager.getInstance(callback.presenter.activity).getFeature("NATIVE_SELECT_PIC");
            if (feature != null) {
                feature.callback(url + fileId);
            }
        } else {
            // Otherwise the binder manager receives the URL together with the originating click
            // and view.
            BindManager.getInstance(callback.presenter.activity).notifyBinder(param.getClick(), param.getView(), url + fileId);
        }
        if (callback.presenter.isCutEnable) {
            callback.presenter.activity.finish();
        }
    }
}
