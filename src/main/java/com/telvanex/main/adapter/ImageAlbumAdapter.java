/*
 * Adapter that shows each ImageAlbum as a row inflated from layout_image_album_item. Each row
 * shows the folder name with the album's child count and loads the album's last image through
 * UILHelper with a loading placeholder.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.ImageAlbum;

import java.io.File;

public class ImageAlbumAdapter extends BaseAdapter<ImageAlbum> {

    private LayoutInflater inflater;

    public ImageAlbumAdapter(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        // With a null root, the item layout's own root layout parameters are not applied, and the
        // list supplies default ones.
        View convertView = inflater.inflate(R.layout.layout_image_album_item, null);
        return convertView;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, ImageAlbum item, ViewGroup parent) {
        ImageView imageView = (ImageView) helper.getView(R.id.ivFolderImage);
        TextView folderName = (TextView) helper.getView(R.id.tvFolderName);
        // For example, a folder path of /sdcard/DCIM/Camera with 12 children shows "Camera(12)".
        folderName.setText(String.format("%s(%s)", getFolderName(item.getFolderPath()), item.getChildCount()));
        UILHelper.loadImageUrl(item.getLastImagePath(), imageView, R.drawable.public_head_loading);
    }

    private String getFolderName(String folderPath) {
        int lastIndex = folderPath.lastIndexOf(File.separator);
        // A path with no separator is returned whole, and a path ending in a separator yields an
        // empty name.
        return lastIndex > -1 ? folderPath.substring(lastIndex + 1) : folderPath;
    }
}
