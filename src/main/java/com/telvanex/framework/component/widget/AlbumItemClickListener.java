/*
 * Handles a tap in the album chooser dialog. It closes the dialog and, when a different folder is
 * picked, refills the owning ImagePickFragment's image grid with that folder's images and scrolls
 * back to the top. The fragment's albumLayout tag holds the folder path last shown, which is how a
 * repeat tap is ignored.
 */
package com.telvanex.framework.component.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class AlbumItemClickListener implements AdapterView.OnItemClickListener {

    final ImagePickFragment pickFragment;

    private final AlertDialog albumDialog;

    AlbumItemClickListener(final ImagePickFragment fragment, AlertDialog dialog) {
        pickFragment = fragment;
        albumDialog = dialog;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        albumDialog.dismiss();
        ImagePickFragment.ImageAlbum album = pickFragment.albumAdapter.getItem(i);
        // The stored tag is compared with the tapped folder path, so tapping the album already
        // shown changes nothing.
        String lastFolder = (String) pickFragment.albumLayout.getTag();
        if (!album.getFolderPath().equals(lastFolder)) {
            pickFragment.albumLayout.setTag(album.getFolderPath());
            // When the folder path equals albumName, the grid gets the fragment's full imagePaths
            // list and the label shows albumName. Otherwise the folder's images are listed afresh
            // and the label shows its folder name.
            if (pickFragment.albumName.equals(album.getFolderPath())) {
                pickFragment.albumAdapter.setCurChecked(pickFragment.albumName);
                pickFragment.albumText.setText(pickFragment.albumName);
                pickFragment.pickAdapter.clear();
                pickFragment.pickAdapter.addAll(pickFragment.imagePaths);
                pickFragment.pickAdapter.notifyDataSetChanged();
                pickFragment.gridView.setSelection(0);

            } else {
                pickFragment.albumAdapter.setCurChecked(album.getFolderPath());
                pickFragment.albumText.setText(pickFragment.albumAdapter.getFolderName(album.getFolderPath()));
                pickFragment.pickAdapter.clear();
                pickFragment.pickAdapter.addAll(ImagePickFragment.listImagePaths(album.getFolderPath()));
                pickFragment.pickAdapter.notifyDataSetChanged();
                pickFragment.gridView.setSelection(0);
            }
        }
    }
}
