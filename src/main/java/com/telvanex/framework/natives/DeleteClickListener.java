package com.telvanex.framework.natives;

import android.view.View;
import android.view.ViewParent;

import com.telvanex.framework.mapp.IValueDeleter;

/**
 * "Delete" in the picture dialog of a wide item: closes the dialog and removes the item from the
 * nearest enclosing view that deletes values.
 */
final class DeleteClickListener implements View.OnClickListener {

    final ImagePick pick;
    final View itemView;

    DeleteClickListener(ImagePick pick, View itemView) {
        this.pick = pick;
        this.itemView = itemView;
    }

    @Override
    public final void onClick(View v) {
        pick.chooseDialog.dismiss();
        ViewParent parent = itemView.getParent();
        while (parent != null && !(parent instanceof IValueDeleter)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            ((IValueDeleter) parent).delValue(itemView);
        }
    }
}
