/*
 * Backs a list of image folders for a picker. Each row shows the folder's latest image loaded
 * through Glide, the last segment of the folder path, a count label and a check mark. getView
 * builds the rows and reuses recycled views through a holder kept in the row's tag. setCurChecked
 * chooses which folder path gets the mark. The adapter keeps its own copy of the album list, so
 * callers change rows only through add.
 */
package com.telvanex.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telvanex.framework.R;
import com.telvanex.framework.component.widget.ImagePickFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageAlbumAdapter extends BaseAdapter {

    /**
     * Holds a row's child views so that a recycled row skips the findViewById lookups; getView
     * stores it as the row's tag.
     */
    static final class AlbumViewHolder {

        TextView folderName;

        TextView count;

        ImageView folderImage;

        ImageView checkedImage;

    }

    private List<ImagePickFragment.ImageAlbum> albums;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Folder path that getView compares by equals against each album's path. While it is null, no
     * row shows the check mark.
     */
    private String curChecked;

    public ImageAlbumAdapter(Context context, List<ImagePickFragment.ImageAlbum> albumList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // A copy is taken, so later changes to the caller's list do not reach the adapter. A null
        // list gives an empty adapter.
        albums = albumList == null ? new ArrayList<ImagePickFragment.ImageAlbum>() : new ArrayList<ImagePickFragment.ImageAlbum>(albumList);
    }

    /**
     * Inserts into the internal list at an index. Nothing here notifies the adapter's observers of
     * the change.
     */
    public void add(int location, ImagePickFragment.ImageAlbum item) {
        albums.add(location, item);
    }

    public int getCount() {
        return albums.size();
    }

    /**
     * Keeps the text after the last platform separator, so "/sdcard/DCIM/Camera" gives "Camera". A
     * path with no separator comes back unchanged. The path must not be null.
     */
    public String getFolderName(String folderPath) {
        int index = folderPath.lastIndexOf(File.separator);
        if (index >= 0) {
            folderPath = folderPath.substring(index + 1);
        }
        return folderPath;
    }

    public ImagePickFragment.ImageAlbum getItem(int position) {
        if (position >= 0 && position < albums.size()) {
            return albums.get(position);
        } else {
            return null;
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        AlbumViewHolder holder;
        // A new row is inflated and given a holder only when nothing is recycled. A recycled row
        // brings its holder back from the tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.layout_image_pick_album, null);
            holder = new AlbumViewHolder();
            holder.folderImage = (ImageView) view.findViewById(R.id.ivFolderImage);
            holder.folderName = (TextView) view.findViewById(R.id.tvFolderName);
            holder.count = (TextView) view.findViewById(R.id.tvNum);
            holder.checkedImage = (ImageView) view.findViewById(R.id.ivChecked);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AlbumViewHolder) view.getTag();
        }
        ImagePickFragment.ImageAlbum album = getItem(position);
        Glide.with(context).load(album.getLastImagePath()).asBitmap()
                .placeholder(R.drawable.default_img).animate(R.anim.glide_alpha).into(holder.folderImage);
        holder.folderName.setText(getFolderName(album.getFolderPath()));
        // A zero count shows an empty label. Any other count is formatted as the number followed
        // by a fixed unit suffix.
        holder.count.setText(album.getChildCount() == 0 ? "" : String.format("%s张", album.getChildCount()));
        if (album.getFolderPath().equals(curChecked)) {
            holder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkedImage.setVisibility(View.GONE);
        }
        return view;
    }

    public void setCurChecked(String curChecked) {
        this.curChecked = curChecked;
    }
}
