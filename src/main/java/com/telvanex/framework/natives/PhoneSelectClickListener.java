package com.telvanex.framework.natives;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.telvanex.framework.R;
import com.telvanex.framework.mapp.Click;

/**
 * "Choose from the phone" for a wide item. An item marked as a guide image has the picked image
 * delivered back to it through the NATIVE_SELECT_PIC feature's callback.
 */
final class PhoneSelectClickListener extends PhoneSelectItemClickListener {

    PhoneSelectClickListener(ImagePick pick, View view, Context context, Click click, String appId, String funId) {
        super(pick, view, context, click, appId, funId);
    }

    @Override
    void addParams(Bundle params) {
        Object guideImg = view.getTag(R.id.guide_img);
        if (guideImg != null) {
            params.putString("KEY_GUIDEIMG", guideImg.toString());
        }
    }
}
