/*
 * Lists a folder's entries for the file selector and tracks which file paths are checked. Each row
 * is built once as a horizontal LinearLayout: the inflated item resource takes the spare width and
 * a check box sits beside it. getView only refreshes the name, the box's visibility and its
 * checked state from mFilePath. changeFilePath toggles a path, updates the optional submit
 * button's count, and rebinds the rows.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.fragment.FileSelectorFragment.TargetFileTypes;
import com.telvanex.main.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the file selector: the name of each file or folder, with a check box on files. The
 * checked paths are kept in the order they were checked; in single mode at most one is kept.
 */
public class FileSelectorAdapter<T> extends ArrayAdapter<T> {

    /**
     * Stored as the row's tag so reused rows skip the view lookups.
     */
    public static class ViewHolder {
        public TextView text;
        public CheckBox checkBox;
    }

    private final int mResource;
    private final int mTextViewResourceId;
    private final TargetFileTypes mTargetFileType;
    private final boolean mIsSingle;
    /**
     * An ArrayList keeps the checked paths in the order they were checked; getFilePath returns
     * this same list, not a copy.
     */
    private final ArrayList<String> mFilePath = new ArrayList<String>();
    /**
     * Optional; while it is null, refreshSubmit does nothing.
     */
    private TextView mBtnSubmit;

    public FileSelectorAdapter(Context context, int resource, int textViewResourceId, List<T> objects,
                               TargetFileTypes targetFileType, boolean isSingle) {
        super(context, resource, textViewResourceId, objects);
        this.mResource = resource;
        this.mTextViewResourceId = textViewResourceId;
        this.mTargetFileType = targetFileType;
        this.mIsSingle = isSingle;
    }

    public void setBtnSubmit(TextView btnSubmit) {
        this.mBtnSubmit = btnSubmit;
        // Labels the button at once from the current checks.
        refreshSubmit();
    }

    public ArrayList<String> getFilePath() {
        return mFilePath;
    }

    /**
     * Checks the path, or unchecks it when it is checked already.
     */
    public void changeFilePath(String path) {
        // Single mode example: with "a" checked, checking "b" leaves ["b"], and checking "b" again
        // leaves []. Multi mode just adds or removes.
        if (mFilePath.contains(path)) {
            mFilePath.remove(path);
        } else {
            if (mIsSingle) {
                mFilePath.clear();
            }
            mFilePath.add(path);
        }
        refreshSubmit();
        notifyDataSetChanged();
    }

    private void refreshSubmit() {
        if (mBtnSubmit != null) {
            String confirm = getContext().getString(R.string.txt_confirm);
            // Shows the plain confirm text when nothing is checked, and otherwise appends the
            // count, such as confirm(2).
            mBtnSubmit.setText(mFilePath.isEmpty() ? confirm : confirm + "(" + mFilePath.size() + ")");
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            // Inflated against the row for its layout params but attached below with a width
            // weight of 1, so it takes the width the check box leaves.
            View item = LayoutInflater.from(getContext()).inflate(mResource, row, false);
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder = new ViewHolder();
            // The name view is looked up inside the inflated item, not the outer row.
            holder.text = (TextView) item.findViewById(mTextViewResourceId);
            holder.checkBox = new CheckBox(getContext());
            // The row click toggles the box, so the box itself takes no touches or focus.
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            row.addView(holder.checkBox, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Items must be FileInfo whatever T is, or this cast fails.
        FileInfo info = (FileInfo) getItem(position);
        holder.text.setText(info.getFileName());
        // "1" marks a file; folders are opened, not checked.
        boolean isFile = "1".equals(info.getFileType());
        // The box is hidden for folders, and also for files when the selector targets folders.
        holder.checkBox.setVisibility(isFile && mTargetFileType != TargetFileTypes.Folder ? View.VISIBLE : View.GONE);
        // Checked state comes from the path list, so a reused row shows its own file's state.
        holder.checkBox.setChecked(mFilePath.contains(info.getFilePath()));
        return convertView;
    }
}
