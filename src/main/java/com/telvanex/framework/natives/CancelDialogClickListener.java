/*
 * Closes the picture dialog shared through the given ImagePick when Cancel is tapped; nothing else
 * happens.
 */
package com.telvanex.framework.natives;

import android.view.View;

/**
 * "Cancel" in the picture dialog.
 */
final class CancelDialogClickListener implements View.OnClickListener {

    final ImagePick pick;

    CancelDialogClickListener(ImagePick pick) {
        this.pick = pick;
    }

    @Override
    public final void onClick(View v) {
        pick.chooseDialog.dismiss();
    }
}
