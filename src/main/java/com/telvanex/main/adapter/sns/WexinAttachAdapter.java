/*
 * Renders a conversation's attachments as tiles. Each tile is built from the "grid" child of a
 * Component through InflaterManager and then filled in by convert. Attachments whose extension
 * MimeType.getMimeType maps to 1 load a picture from the URL built by UILHelper.getURL. Every
 * other file gets an icon chosen by matching its extension against MimeType regexes, plus its file
 * name when it has one. When the parent is a GridView, each tile is made square, its side taken
 * from the grid's column width or from the parent width divided by the component's column count.
 * The context passed in must be an Activity, since genConvertView casts it.
 */
package com.telvanex.main.adapter.sns;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.model.sns.Conversation;

public class WexinAttachAdapter extends BaseAdapter<Attach> {

    private Conversation mConversation;
    private Component mComponent;

    public WexinAttachAdapter(Context context, Conversation conversation, Component component) {
        super(context);
        mConversation = conversation;
        mComponent = component;
    }

    public void setConversation(Conversation conversation) {
        this.mConversation = conversation;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    /**
     * Looks the attachment up by equals in the base adapter's mData and returns -1 when it is
     * absent, as List.indexOf does.
     */
    @Override
    public int indexOf(Attach attach) {
        return this.mData.indexOf(attach);
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, Attach attach, ViewGroup parent) {
        WeImage imageView = (WeImage) helper.getView(Utils.generateId("attach_pic_url"));
        if (parent instanceof GridView) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // GridView's private mColumnWidth field is read through WeUtils.getFieldValue; a null
            // result or a width of 0 falls back to setParams, which divides the parent width
            // instead.
            Object fv = WeUtils.getFieldValue(parent, GridView.class, "mColumnWidth");
            if (fv != null) {
                int w = (Integer) fv;
                if (w == 0) {
                    setParams(parent, lp);
                } else {
                    lp.width = w;
                    lp.height = w;
                }
            } else {
                setParams(parent, lp);
            }
            imageView.setLayoutParams(lp);
        }
        // CENTER_CROP fills the square tile and trims the overflow instead of letterboxing the
        // picture.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String fileExt = attach.getFileExt();
        int mimeType = MimeType.getMimeType(fileExt);
        if (imageView != null) {
            if (mimeType == 1) {
                imageView.setImageResource(R.drawable.public_head_loading);
                UILHelper.loadImageUrl(UILHelper.getURL(0, attach.getAttachId()), imageView, R.drawable.public_head_loading);
            } else {
                // The image drawable is cleared and the file icon is set as background, so a
                // recycled tile that showed a picture does not keep it.
                imageView.setImageDrawable(null);
                // The regexes are tried in order doc, pdf, ppt, xls, zip, media, and the first
                // match picks the icon; an extension matching none gets the generic icon.
                if (mimeType != 1 && fileExt.matches(MimeType.regDoc)) {//doc类型
                    imageView.setBackgroundResource(R.drawable.doc);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regPdf)) {//pdf类型
                    imageView.setBackgroundResource(R.drawable.pdf);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regPpt)) {//ppt类型
                    imageView.setBackgroundResource(R.drawable.ppt);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regXls)) {//xls类型
                    imageView.setBackgroundResource(R.drawable.xls);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regZip)) {//zip类型
                    imageView.setBackgroundResource(R.drawable.zip);
                } else if (mimeType != 1 && fileExt.matches(MimeType.regMedia)) {//media类型
                    imageView.setBackgroundResource(R.drawable.media);
                } else {
                    imageView.setBackgroundResource(R.drawable.otherfileicon);
                }
            }
        }
        // The file name label shows only for attachments that are not pictures and have a
        // non-empty name; picture tiles always hide it.
        if (mimeType != 1 && !WeUtils.isEmptyOrNull(attach.getFileName())) {
            helper.setVisible(Utils.generateId("attach_pic_name"), true);
            helper.setText(Utils.generateId("attach_pic_name"), attach.getFileName());
        } else {
            helper.setVisible(Utils.generateId("attach_pic_name"), false);
        }
    }

    /**
     * Splits the parent's current width evenly by the grid component's "columncount" attribute,
     * with 2 as the fallback given to Utils.tryParse. For example, a 720px parent with 3 columns
     * gives 240x240 tiles.
     */
    private void setParams(ViewGroup parent, ViewGroup.LayoutParams lp) {
        Component grid = mComponent.getChildCmp("grid");
        int columnCount = Utils.tryParse(grid.getAttribute("columncount"), 2);
        int width = parent.getWidth();
        int decWidth = (int) ((float) width / columnCount);
        lp.width = decWidth;
        lp.height = decWidth;
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        LinearLayout contentView = new LinearLayout(mContext);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp);

        InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
        // Inflates the "grid" component's layout into the wrapper LinearLayout; the cast requires
        // mContext to be an Activity.
        inflaterManager.inflate((Activity) mContext, mComponent.getChildCmp("grid"), mComponent.getAppId(), contentView, null);
        // Blocking descendant focus keeps children from taking focus, so the grid item itself
        // receives clicks and selection.
        contentView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        return contentView;
    }
}
