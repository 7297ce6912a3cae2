/*
 * Binds chat messages to list rows, using one of five row layouts per message. getItemViewType
 * picks the layout from whether the message carries a FafaMsg extension and from that extension's
 * type. genConvertView inflates the matching component from the map given to the constructor.
 * convert then fills the row with titles, images, HTML summaries and click handlers that open a
 * link in WebLinkActivity, passing the intent through WeUtils.setAppId with the shared cmp and
 * bundle. Images typed CODE are loaded from a file in the receive directory, and each row shows a
 * send date unless the row above falls in the same minute.
 */
package com.telvanex.main.adapter.macroaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.core.xmpp.extension.microapp.HeadItem;
import com.telvanex.core.xmpp.extension.microapp.Item;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ButtonAtion;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.activity.WebLinkActivity;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.service.MainService;
import com.telvanex.main.xmppex.ImMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

/**
 * Messages are kept in mData from BaseAdapter; get and remove find them by building a probe
 * ImMessage from the id, so both rely on ImMessage.equals matching on that id.
 */
public class MicroMsgAdapter extends BaseAdapter<ImMessage> {
    /**
     * These values index the list's view recycling, so adding a row kind also means raising the
     * count returned by getViewTypeCount.
     */
    private final static int LAYOUT_TYPE_NORMAL_SELF = 0;
    private final static int LAYOUT_TYPE_NORMAL_NOTSELF = 1;
    private final static int LAYOUT_TYPE_TEXT = 2;
    private final static int LAYOUT_TYPE_PICTURE = 3;
    private final static int LAYOUT_TYPE_TEXTPICTURE = 4;

    /**
     * Layout components by name: genConvertView reads publicmsglist_multi, publicmsglist_single
     * and publicmsglist_single_text, and genImageTxtItemView reads items. A null map becomes an
     * empty one, so a lookup returns null instead of failing on the map itself.
     */
    private Map<String, Component> mComponents;
    private InflaterManager instance;
    /**
     * cmp and bundle take no part in drawing; every link intent built here is passed to
     * WeUtils.setAppId with them.
     */
    private Component cmp;
    private Bundle bundle;

    public MicroMsgAdapter(Context context, Map<String, Component> mComponents, Component cmp, Bundle bundle) {
        super(context);
        this.mComponents = mComponents == null ? new HashMap<String, Component>() : mComponents;
        instance = InflaterManager.getInstance(mContext);
        this.cmp = cmp;
        this.bundle = bundle;
    }

    /**
     * Returns the stored message equal to a new ImMessage(id), or null when indexOf finds none.
     */
    public ImMessage get(String id) {
        ImMessage im = null;
        int index = mData.indexOf(new ImMessage(id));
        if (index >= 0)
            im = mData.get(index);

        return im;
    }

    /**
     * Removes the first message equal to a new ImMessage(id); nothing happens when there is none.
     */
    public void remove(String id) {
        mData.remove(new ImMessage(id));
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, final ImMessage item, ViewGroup parent) {
        if (itemViewType == LAYOUT_TYPE_NORMAL_SELF || itemViewType == LAYOUT_TYPE_NORMAL_NOTSELF) {
            // A plain chat message (the user's own, or one without an extension) shows its text as
            // a text message's summary.
            WeText summary = (WeText) helper.getView(Utils.generateId("publicmsglist_list_summary"));
            summary.setText(item.getMsgText());
        } else if (itemViewType == LAYOUT_TYPE_TEXTPICTURE) {
            FafaMsg fafa = item.getExtendElement() == null ? null : (FafaMsg) item.getExtendElement();
            final HeadItem hItem = fafa.getTextPictureMsg().getHeadItem();
            WeImage miImage = (WeImage) helper.getView(Utils.generateId("multi_list_img"));
            final WeText miTitle = (WeText) helper.getView(Utils.generateId("multi_list_headtitle_muti"));
            final WeSpan items = (WeSpan) helper.getView(Utils.generateId("img_txt_items"));
            // The default logo is set first because rows are recycled; without it, a message with
            // no image or a missing file would keep the previous message's picture.
            miImage.setImageResource(R.drawable.default_app_logo);
            if (hItem.getImage() != null && hItem.getImage().getImageValue() != null) {
                // A CODE image names a file under the receive directory; any other type is handed
                // to the widget as a value.
                if ("CODE".equals(hItem.getImage().getType())) {
                    showImage(hItem.getImage().getImageValue(), item.getJidFrom(), miImage);
                } else {
                    miImage.setValue(hItem.getImage().getImageValue());
                }
            }
            miTitle.setValue(hItem.getTitle());
            // Listeners are cleared because the row may be recycled, so a message without a link
            // cannot open the link of an earlier row.
            miTitle.setOnClickListener(null);
            miImage.setOnClickListener(null);
            final String link = hItem.getLink();
            final String title = hItem.getTitle();
            if (!WeUtils.isEmptyOrNull(link)) {
                miImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", title);
                        mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                    }
                });
                miTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", title);
                        mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                    }
                });
            }
            // The sub-items are rebuilt into the span on every bind, replacing whatever it held
            // before.
            List<Item> itemList = fafa.getTextPictureMsg().getItems();
            genImageTxtItemView(items, itemList, item);


        } else if (itemViewType == LAYOUT_TYPE_PICTURE) {
            FafaMsg fafa = item.getExtendElement() == null ? null : (FafaMsg) item.getExtendElement();

            HeadItem hItem = fafa.getPictureMsg().getHeadItem();
            WeText title = (WeText) helper.getView(Utils.generateId("publicmsglist_list_title"));
            WeImage listImg = (WeImage) helper.getView(Utils.generateId("publicmsglist_list_img"));
            WeText summary = (WeText) helper.getView(Utils.generateId("publicmsglist_list_summary"));
            WeText more = (WeText) helper.getView(Utils.generateId("publicmsglist_list_more"));
            title.setText(hItem.getTitle());
            listImg.setImageResource(R.drawable.default_app_logo);
            if (hItem.getImage() != null && hItem.getImage().getImageValue() != null) {
                if ("CODE".equals(hItem.getImage().getType())) {
                    showImage(hItem.getImage().getImageValue(), item.getJidFrom(), listImg);
                } else {
                    listImg.setValue(hItem.getImage().getImageValue());
                }
            }
            // The content is trimmed and then rendered as HTML markup, not shown as raw text.
            summary.setText(Html.fromHtml(hItem.getContent().trim()));
            more.setOnClickListener(null);
            // The row is made visible again because a recycled row may have been hidden; it is
            // hidden again below when the link is empty.
            more.setVisibility(View.VISIBLE);
            final String link = hItem.getLink();
            final String imgTitle = hItem.getTitle();
            if (!WeUtils.isEmptyOrNull(link)) {
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", imgTitle);
                        mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                    }
                });
            } else {
                more.setVisibility(View.GONE);
            }
        } else if (itemViewType == LAYOUT_TYPE_TEXT) {
            FafaMsg fafa = item.getExtendElement() == null ? null : (FafaMsg) item.getExtendElement();
            List<Item> items = fafa.getTextMsg().getItems();
            WeText title = (WeText) helper.getView(Utils.generateId("publicmsglist_list_title"));
            WeText summary = (WeText) helper.getView(Utils.generateId("publicmsglist_list_summary"));
            // Only the first item is shown. With an empty list both fields are blanked, so text
            // from a recycled row does not stay.
            if (items.size() > 0) {
                title.setValue(items.get(0).getTitle());
                summary.setText(Html.fromHtml(items.get(0).getContent()));
            } else {
                title.setText("");
                summary.setText("");
            }
        }

        // Only layouts that contain publicmsglist_senddate get a date; when the lookup returns
        // null, no date is shown.
        TextView date = (TextView) helper.getView(Utils.generateId("publicmsglist_senddate"));
        if (date != null) {
            showDate(helper.getPosition(), item, date);
        }
    }


    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        View v = null;
        // Plain chat rows (LAYOUT_TYPE_NORMAL_SELF and _NOTSELF) take the text message's layout, below.
        if (itemViewType == LAYOUT_TYPE_TEXTPICTURE) {
            v = new LinearLayout(mContext);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            v.setId(Utils.generateId("item"));
            Component mulimsg = mComponents.get("publicmsglist_multi");
            instance.inflate((Activity) mContext, mulimsg, mulimsg.getAppId(), (LinearLayout) v, null);
        } else if (itemViewType == LAYOUT_TYPE_PICTURE) {
            v = new LinearLayout(mContext);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            v.setId(Utils.generateId("item"));
            Component singlemsg = mComponents.get("publicmsglist_single");
            // The picture layout and the text layout inflate only the list child of their
            // component; the multi layout inflates the whole component.
            instance.inflate((Activity) mContext, singlemsg.getChildCmp("list"), singlemsg.getAppId(), (LinearLayout) v, null);
        } else {
            v = new LinearLayout(mContext);
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            v.setId(Utils.generateId("item"));
            Component singlemsg = mComponents.get("publicmsglist_single_text");
            instance.inflate((Activity) mContext, singlemsg.getChildCmp("list"), singlemsg.getAppId(), (LinearLayout) v, null);
        }
        return v;
    }

    /**
     * Clears the span and adds one vertical column with a row per Item, each inflated from the
     * table child of the items component; an empty list leaves an empty column.
     */
    private void genImageTxtItemView(final WeSpan view, List<Item> list, final ImMessage im) {
        view.removeAllViews();
        LinearLayout linear = new LinearLayout(mContext);
        linear.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linear.setOrientation(LinearLayout.VERTICAL);
        Component cmp = mComponents.get("items");
        for (Item item : list) {
            View m = instance.inflate((Activity) mContext, cmp.getChildCmp("table"), cmp.getAppId(), null);
            WeImage imgview = (WeImage) m.findViewById(Utils.generateId("img_muti"));
            final WeText title = (WeText) m.findViewById(Utils.generateId("title_muti"));
            title.setText(item.getTitle());
            // When an item has no image, the view keeps what the inflated layout gives it.
            if (item.getImage() != null && "CODE".equals(item.getImage().getType())) {
                showImage(item.getImage().getImageValue(), im.getJidFrom(), imgview);
            } else if (item.getImage() != null) {
                imgview.setValue(item.getImage().getImageValue());
            }
            final String link = item.getLink();
            final String mtitle = item.getTitle();
            if (!WeUtils.isEmptyOrNull(link)) {
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", mtitle);
                        // MicroMsgAdapter.this.cmp is spelled out because the local cmp, the items
                        // component, hides the field inside this method.
                        mContext.startActivity(WeUtils.setAppId(intent, MicroMsgAdapter.this.cmp, bundle));
                    }
                });
                imgview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", mtitle);
                        mContext.startActivity(WeUtils.setAppId(intent, MicroMsgAdapter.this.cmp, bundle));
                    }
                });
            }
            linear.addView(m);
        }

        view.addView(linear);
    }

    /**
     * Dates are compared by whole minutes since the epoch, not by a 60-second gap. For example,
     * 125000 and 170000 ms both give 2, so the date is hidden, while 119999 and 120000 give 1 and
     * 2, so it is shown even though they are 1 ms apart. The first row always shows its date.
     */
    private void showDate(int currentPostiion, ImMessage im, TextView txtDate) {
        boolean show = false;
        int lastPostion = currentPostiion - 1;
        if (lastPostion > -1) {
            ImMessage lastIm = getItem(lastPostion);
            // hide the date when the previous message was sent in the same minute
            if (!((im.getMsgTime() / 60000) == (lastIm.getMsgTime() / 60000))) {
                show = true;
            }
        } else {
            show = true;
        }

        if (show) {
            txtDate.setVisibility(View.VISIBLE);
            txtDate.setText(WeUtils.formatDate(im.getMsgTime()));
        } else {
            txtDate.setVisibility(View.GONE);
        }
    }

    /**
     * The values returned here must stay within 0 to 4 to match getViewTypeCount. Messages without
     * an extension split into self and other by getSelf() equal to TYPE_SELF. Any extension type besides
     * PICTURE and TEXTPICTURE is treated as TEXT.
     */
    @Override
    public int getItemViewType(int position) {
        // A null item falls back to the not-self plain layout.
        int type = LAYOUT_TYPE_NORMAL_NOTSELF;
        ImMessage im = getItem(position);
        if (im != null) {
            // The cast assumes that any extension element on these messages is a FafaMsg.
            FafaMsg fafaMsg = (FafaMsg) im.getExtendElement();
            if (fafaMsg == null) {
                type = ImMessage.TYPE_SELF.equals(im.getSelf()) ? LAYOUT_TYPE_NORMAL_SELF : LAYOUT_TYPE_NORMAL_NOTSELF;
            } else {
                type = ("PICTURE".equals(fafaMsg.getType())) ? LAYOUT_TYPE_PICTURE : ("TEXTPICTURE".equals(fafaMsg.getType())) ? LAYOUT_TYPE_TEXTPICTURE : LAYOUT_TYPE_TEXT;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Sends a packet to the message's sender carrying a ButtonAtion with the url; a
     * RemoteException from the service is printed and dropped.
     */
    private void sendMessage(ImMessage im, String url) {
        Message msg = new Message(im.getJidFrom());
        ButtonAtion atom = new ButtonAtion();
        atom.setUrl(url);
        msg.addExtension(atom);
        try {
            MainService.getService().sendPacket(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves imagePath against the receive directory for AppManager's jid and decodes the file
     * scaled to 300 dp in both dimensions. If the path leaves that directory or the file does not
     * exist, nothing is set and the view keeps its current image.
     */
    private void showImage(String imagePath, String jid, ImageView iv) {
        DirManager dirManager = DirManager.getInstance(mContext);
        String receiveDir = dirManager.getPath(AppManager.getInstance(mContext).getJid(), "receive");
        String filepath = String.format("%s/%s", receiveDir, imagePath);
        File ff = new File(filepath);
        if (isInsideDir(new File(receiveDir), ff) && ff.exists()) {
            Bitmap bm = WeUtils.loadImage(filepath, (int) (Utils.dipToPx(mContext, 300.0F)), (int) (Utils.dipToPx(mContext, 300.0F)));
            iv.setImageBitmap(bm);
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix check, so an
     * imagePath of ../x.png ends up outside the directory and fails. A separator is appended to
     * the base so that a sibling such as /data/receive2 does not pass as inside /data/receive. An
     * IOException counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
