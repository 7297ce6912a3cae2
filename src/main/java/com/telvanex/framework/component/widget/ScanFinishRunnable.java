/*
 * Runs when MediaScanTask ends. It hides the album chooser when no image was found, then replaces
 * the grid contents with the full imagePaths list and scrolls to the top.
 */
package com.telvanex.framework.component.widget;

final class ScanFinishRunnable implements Runnable {

    final MediaScanTask scanTask;

    ScanFinishRunnable(MediaScanTask task) {
        scanTask = task;
    }

    @Override
    public final void run() {
        if (scanTask.pickFragment.imagePaths.isEmpty()) {
            ImagePickFragment.hideView(scanTask.pickFragment, scanTask.pickFragment.albumLayout);
        }
        scanTask.pickFragment.pickAdapter.clear();
        scanTask.pickFragment.pickAdapter.addAll(scanTask.pickFragment.imagePaths);
        scanTask.pickFragment.pickAdapter.notifyDataSetChanged();
        scanTask.pickFragment.gridView.setSelection(0);
    }

}
