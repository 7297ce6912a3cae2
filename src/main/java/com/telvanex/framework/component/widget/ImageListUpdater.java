/*
 * Shows an early batch of scanned images for MediaScanTask. It replaces the grid adapter's
 * contents with the given list, refreshes it and scrolls to the first item.
 */
package com.telvanex.framework.component.widget;

import java.util.List;

final class ImageListUpdater implements Runnable {

    final MediaScanTask scanTask;

    final List images;

    ImageListUpdater(MediaScanTask task, List list) {
        scanTask = task;
        images = list;
    }

    @Override
    public final void run() {
        scanTask.pickFragment.pickAdapter.clear();
        scanTask.pickFragment.pickAdapter.addAll(images);
        scanTask.pickFragment.pickAdapter.notifyDataSetChanged();
        scanTask.pickFragment.gridView.setSelection(0);
    }

}
