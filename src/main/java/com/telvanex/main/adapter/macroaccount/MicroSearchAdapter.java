/*
 * Shows account search results as list rows built from one component. Each bind puts a rounded
 * default head picture in place, then asks UILHelper to load the account's picture by bare id,
 * using the rounded default as the placeholder, and sets the account name.
 */
package com.telvanex.main.adapter.macroaccount;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.MicroAccount;

public class MicroSearchAdapter extends BaseAdapter<MicroAccount> {
    private Component component;

    public MicroSearchAdapter(Context context, Component component) {
        super(context);
        this.component = component;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, MicroAccount item, ViewGroup parent) {
        // Rows whose layout has no headpic skip the picture.
        WeImage head = (WeImage) helper.getView(Utils.generateId("headpic"));
        if (head != null) {
            // The default is decoded and rounded on every bind, and the same rounded bitmap serves
            // as the image shown at once and as the placeholder drawable.
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_public_head);
            Bitmap cornerBitmap = WeUtils.getRoundedCornerBitmap(bitmap, UILHelper.roundPixels);
            head.setImageBitmap(cornerBitmap);
            UILHelper.displayStaffImage(item.getBareid(), head, new BitmapDrawable(cornerBitmap), true);
        }
        helper.setText(Utils.generateId("name"), item.getActName());
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        FrameLayout layout = new FrameLayout(mContext);
        layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        InflaterManager.getInstance(mContext).inflate((Activity) mContext, component, component.getAppId(), layout, null);
        // Blocking focus on descendants keeps focusable children in the inflated layout from
        // taking the row's focus from the list.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // The row's table fires its click without the row's data, so the tap is left to the list,
        // whose item click passes the account.
        layout.findViewById(Utils.generateId("list_item")).setClickable(false);
        return layout;
    }
}
