/*
 * Feeds a picker grid whose entries are image paths, with the CAMERA_ITEM marker string standing
 * for a camera tile. getItemViewType separates the two kinds and getViewTypeCount reports two. The
 * list therefore only hands getView a recycled row of the same kind, and the holder in that row's
 * tag has the image view that kind needs. Photo rows load their path through Glide, while the
 * camera row shows a fixed drawable.
 */
package com.telvanex.framework.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telvanex.framework.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePickAdapter extends BaseAdapter {

    /**
     * Marker entry placed in the item list where a camera tile should appear. getItemViewType
     * matches it by equals.
     */
    public static final String CAMERA_ITEM = "camera_item";

    static final class PickViewHolder {

        ImageView photoImage;

        ImageView cameraImage;

    }

    private List<String> items = new ArrayList<String>();

    private LayoutInflater inflater;

    private Context context;

    public ImagePickAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void add(int location, String item) {
        items.add(location, item);
    }

    public void addAll(List<String> imagePathList) {
        items.addAll(imagePathList);
    }

    public void clear() {
        items.clear();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the camera tile and 1 is a photo, so items ["camera_item", "/a.jpg"] give
        // types 0 and 1. An out-of-range position yields a null item and so type 1.
        return CAMERA_ITEM.equals(getItem(position)) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PickViewHolder holder;
        int type = getItemViewType(position);
        if (convertView == null) {
            holder = new PickViewHolder();
            // Only the field for this row's type is set, so the holder's other image view stays
            // null for the life of the row.
            if (type == 0) {
                view = inflater.inflate(R.layout.layout_camera_item, null);
                holder.cameraImage = (ImageView) view.findViewById(R.id.camera);
            } else {
                view = inflater.inflate(R.layout.layout_image_pick_item, null);
                holder.photoImage = (ImageView) view.findViewById(R.id.imageView);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PickViewHolder) view.getTag();
        }
        if (type == 0) {
            holder.cameraImage.setImageResource(R.drawable.camera);
        } else {
            Glide.with(context).load(getItem(position)).asBitmap().placeholder(R.drawable.default_img)
                    .animate(R.anim.glide_alpha).into(holder.photoImage);
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
