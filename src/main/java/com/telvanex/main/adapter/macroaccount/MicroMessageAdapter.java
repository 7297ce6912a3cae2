/*
 * Feeds a ListView with the messages of one micro account conversation, picking one of five row
 * layouts for each message. getItemViewType maps each ImMessage to a layout: a plain chat bubble
 * split by sender when there is no FafaMsg extension, otherwise a picture card, a text-picture
 * card or a text card chosen by the extension type. getView inflates or reuses a row, resets its
 * optional parts, binds text, images and links, and wires buttons that either post a ButtonAtion
 * packet back to the sender through the core service or start an app plugin. Links open
 * WebLinkActivity tagged with the component and bundle given at construction. The list changes
 * only through add, addAll, remove and clear, and none of them refresh the view.
 */
package com.telvanex.main.adapter.macroaccount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.core.xmpp.extension.microapp.HeadItem;
import com.telvanex.core.xmpp.extension.microapp.Item;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ButtonAtion;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.activity.WebLinkActivity;
import com.telvanex.main.common.EmotesUtils;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.XmppMessageDealUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.widget.UCollapsibleTextView;
import com.telvanex.main.xmppex.ImMessage;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Message;

public class MicroMessageAdapter extends BaseAdapter {

    /**
     * Backing list for every position-based method. CopyOnWriteArrayList copies its array on each
     * change, so a reader iterating it never sees a concurrent modification, but each add or
     * remove costs a full copy.
     */
    private List<ImMessage> mData = new CopyOnWriteArrayList<>();
    private Context mContext;
    private EmotionParser mEmotionParser;
    private LayoutInflater mLayoutInflater;
    /**
     * Core service binder; sendMessage uses it to deliver button action packets.
     */
    private IWeCoreService mService;
    /**
     * Component and bundle are not read here except to pass them to WeUtils.setAppId each time a
     * web link is opened, so every launched WebLinkActivity carries the same app identity.
     */
    private Component cmp;
    private Bundle bundle;

    /**
     * Grabs the shared EmotionParser and an inflater from the context once, so getView does not
     * fetch them for every row.
     */
    public MicroMessageAdapter(Context context, IWeCoreService mService, Component cmp, Bundle bundle) {
        this.mContext = context;
        this.mService = mService;
        this.mEmotionParser = EmotionParser.getInstance(context);
        mLayoutInflater = LayoutInflater.from(context);
        this.cmp = cmp;
        this.bundle = bundle;
    }

    /**
     * Appends without calling notifyDataSetChanged; the caller has to refresh the list afterwards.
     * The same holds for the other mutators below.
     */
    public void add(ImMessage im) {
        mData.add(im);
    }

    public void addAll(List<ImMessage> data) {
        mData.addAll(data);
    }

    /**
     * Inserts the batch before the element at location, for example to prepend older history at
     * index 0. Indexes out of range throw IndexOutOfBoundsException.
     */
    public void addAll(int location, List<ImMessage> data) {
        mData.addAll(location, data);
    }

    public void clear() {
        mData.clear();
    }

    /**
     * Builds a probe ImMessage from the id and removes the first element equal to it. Which
     * elements match depends on ImMessage's equals.
     */
    public void remove(String msgId) {
        mData.remove(new ImMessage(msgId));
    }

    /**
     * Looks up by the same probe equality as remove. Returns null when nothing matches, so callers
     * must check.
     */
    public ImMessage get(String msgId) {
        int index = mData.indexOf(new ImMessage(msgId));
        return index >= 0 ? mData.get(index) : null;
    }

    /**
     * Row layout ids returned by getItemViewType. They must stay within 0 to getViewTypeCount()
     * minus one, because ListView uses them to index its recycled-view pools.
     */
    private static final int LAYOUT_TYPE_NORMAL_SELF = 0;
    private static final int LAYOUT_TYPE_NORMAL_NOTSELF = 1;
    private static final int LAYOUT_TYPE_TEXT = 2;
    private static final int LAYOUT_TYPE_PICTURE = 3;
    private static final int LAYOUT_TYPE_TEXTPICTURE = 4;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reads straight from the backing list; a position past the end throws rather than
        // returning null.
        final ImMessage im = getItem(position);
        if (im != null) {
            final int type = getItemViewType(position);
            // The extension element is cast to FafaMsg without a type check. When it is null the
            // message is a plain chat line and falls into the normal branch.
            final FafaMsg fm = im.getExtendElement() == null ? null : (FafaMsg) im
                    .getExtendElement();
            if (type == LAYOUT_TYPE_PICTURE) {
                final ViewHolderPicture holderPicture;
                // ListView only hands back a convertView of the same view type, so the tag cast in
                // the else branch always finds the holder that was built for this layout.
                if (convertView == null) {
                    holderPicture = new ViewHolderPicture();
                    // Inflated with a null parent, so layout params from the root of the XML are
                    // not applied.
                    convertView = mLayoutInflater.inflate(R.layout.layout_micromsg_picture_item, null);
                    holderPicture.txtMessageDate = (TextView) convertView.findViewById(R.id.txtMessageDate);
                    holderPicture.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
                    holderPicture.txtContent = (UCollapsibleTextView) convertView.findViewById(R.id.txtContent);
                    holderPicture.ivPicture = (ImageView) convertView.findViewById(R.id.ivPicture);
                    holderPicture.llShowAll = (LinearLayout) convertView.findViewById(R.id.llShowAll);
                    holderPicture.rlButton1 = convertView.findViewById(R.id.rlButton1);
                    holderPicture.rlButton2 = convertView.findViewById(R.id.rlButton2);
                    holderPicture.rlButton3 = convertView.findViewById(R.id.rlButton3);
                    holderPicture.button1 = (Button) convertView.findViewById(R.id.button1);
                    holderPicture.button2 = (Button) convertView.findViewById(R.id.button2);
                    holderPicture.button3 = (Button) convertView.findViewById(R.id.button3);
                    convertView.setTag(holderPicture);
                } else {
                    holderPicture = (ViewHolderPicture) convertView.getTag();
                }
                // A reused row keeps the button visibility of its last message, so all three
                // buttons are hidden first and then shown again only for the buttons this message
                // has.
                holderPicture.rlButton1.setVisibility(View.GONE);
                holderPicture.rlButton2.setVisibility(View.GONE);
                holderPicture.rlButton3.setVisibility(View.GONE);
                HeadItem hi = fm.getPictureMsg().getHeadItem();
                EmotesUtils.setHtmlString(holderPicture.txtTitle, hi.getTitle(), false, false);
                EmotesUtils.setHtmlString(holderPicture.txtContent, hi.getContent(), false, false);
                // An image of type "CODE" holds a file name that is looked up under the account's
                // receive directory. Any other type is treated as a URL and loaded asynchronously,
                // with the default app logo as a fallback.
                if ("CODE".equals(hi.getImage().getType())) {
                    showImage(hi.getImage().getImageValue(), im.getJidFrom(), holderPicture.ivPicture);
                } else {
                    UILHelper.loadImageUrl(hi.getImage().getImageValue(), holderPicture.ivPicture, R.drawable.default_app_logo);
                }
                // Drops any listener left from the recycled row before the link check decides
                // whether a new one is needed.
                holderPicture.llShowAll.setOnClickListener(null);
                holderPicture.llShowAll.setVisibility(View.VISIBLE);
                String link = hi.getLink();
                final String title = hi.getTitle();
                if (!WeUtils.isEmptyOrNull(link)) {
                    final String link2 = link;
                    holderPicture.llShowAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebLinkActivity.class);
                            intent.putExtra("link", link2);
                            intent.putExtra("key_title", title);
                            mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                        }
                    });
                } else {
                    // With no link there is nothing to open, so the "show all" strip is hidden
                    // entirely.
                    holderPicture.llShowAll.setVisibility(View.GONE);
                }

                // At most the first three buttons are shown. Each one sends its action URL back to
                // the sender as a ButtonAtion packet; buttons past the third are ignored.
                List<Item.Button> buttons = hi.getButtons();
                if (buttons != null && buttons.size() > 0) {
                    if (buttons.size() >= 1) {
                        String tle = buttons.get(0).getTitle();
                        final String actionurl = buttons.get(0).getActionUrl();
                        holderPicture.rlButton1.setVisibility(View.VISIBLE);
                        holderPicture.button1.setText(tle);
                        holderPicture.button1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendMessage(im, actionurl);
                            }
                        });
                    }
                    if (buttons.size() >= 2) {
                        String tle = buttons.get(1).getTitle();
                        final String actionurl = buttons.get(1).getActionUrl();
                        holderPicture.rlButton2.setVisibility(View.VISIBLE);
                        holderPicture.button2.setText(tle);
                        holderPicture.button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendMessage(im, actionurl);
                            }
                        });
                    }
                    if (buttons.size() >= 3) {
                        String tle = buttons.get(2).getTitle();
                        final String actionurl = buttons.get(2).getActionUrl();
                        holderPicture.rlButton3.setVisibility(View.VISIBLE);
                        holderPicture.button3.setText(tle);
                        holderPicture.button3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendMessage(im, actionurl);
                            }
                        });
                    }
                }
                // Each branch ends by deciding whether this row shows a timestamp, based on the
                // message just above it.
                showDate(position, im, holderPicture.txtMessageDate);
            } else if (type == LAYOUT_TYPE_TEXTPICTURE) {
                final ViewHolderTextPicture holderTextPicture;
                if (convertView == null) {
                    holderTextPicture = new ViewHolderTextPicture();
                    convertView = mLayoutInflater.inflate(R.layout.layout_micromsg_textpicture_item, null);
                    holderTextPicture.item1 = convertView.findViewById(R.id.item1);
                    holderTextPicture.item2 = convertView.findViewById(R.id.item2);
                    holderTextPicture.item3 = convertView.findViewById(R.id.item3);
                    holderTextPicture.txtMessageDate = (TextView) convertView.findViewById(R.id.txtMessageDate);

                    holderTextPicture.txtHeadline = (TextView) convertView.findViewById(R.id.txtHeadline);
                    holderTextPicture.ivHeadline = (ImageView) convertView.findViewById(R.id.ivHeadline);

                    holderTextPicture.txtTitle1 = (TextView) holderTextPicture.item1.findViewById(R.id.txtTitle);
                    holderTextPicture.txtTitle2 = (TextView) holderTextPicture.item2.findViewById(R.id.txtTitle);
                    holderTextPicture.txtTitle3 = (TextView) holderTextPicture.item3.findViewById(R.id.txtTitle);
                    holderTextPicture.ivTitle1 = (ImageView) holderTextPicture.item1.findViewById(R.id.ivTitle);
                    holderTextPicture.ivTitle2 = (ImageView) holderTextPicture.item2.findViewById(R.id.ivTitle);
                    holderTextPicture.ivTitle3 = (ImageView) holderTextPicture.item3.findViewById(R.id.ivTitle);
                    convertView.setTag(holderTextPicture);
                } else {
                    holderTextPicture = (ViewHolderTextPicture) convertView.getTag();
                }
                // Hides all three sub-item rows so a recycled view showing three items does not
                // keep stale rows when this message has fewer.
                holderTextPicture.item1.setVisibility(View.GONE);
                holderTextPicture.item2.setVisibility(View.GONE);
                holderTextPicture.item3.setVisibility(View.GONE);

                // The headline title and image come from the head item. The items below are bound
                // to at most three sub-rows.
                HeadItem hi = fm.getTextPictureMsg().getHeadItem();
                EmotesUtils.setHtmlString(holderTextPicture.txtHeadline, hi.getTitle(), false, false);
                if ("CODE".equals(hi.getImage().getType())) {
                    showImage(hi.getImage().getImageValue(), im.getJidFrom(), holderTextPicture.ivHeadline);
                } else {
                    UILHelper.loadImageUrl(hi.getImage().getImageValue(), holderTextPicture.ivHeadline, R.drawable.default_app_logo);
                }
                // Sub-rows are filled in order: one item shows item1, two items show item1 and
                // item2, three or more show all three.
                List<Item> items = fm.getTextPictureMsg().getItems();
                if (items.size() >= 1) {
                    holderTextPicture.item1.setVisibility(View.VISIBLE);
                    holderTextPicture.txtTitle1.setText(items.get(0).getTitle());
                    if (items.get(0).getImage() != null && "CODE".equals(items.get(0).getImage().getType())) {
                        showImage(items.get(0).getImage().getImageValue(), im.getJidFrom(), holderTextPicture.ivTitle1);
                    } else {
                        // When an item has no image, null is passed as the URL so the loader is
                        // left with the default logo.
                        UILHelper.loadImageUrl(items.get(0).getImage() == null ? null : items.get(0).getImage().getImageValue(), holderTextPicture.ivTitle1, R.drawable.default_app_logo);
                    }
                    // A listener is cleared before the link check so a recycled row never opens
                    // the previous message's link.
                    holderTextPicture.item1.setOnClickListener(null);
                    String link1 = items.get(0).getLink();
                    final String title1 = items.get(0).getTitle();
                    if (!WeUtils.isEmptyOrNull(link1)) {
                        final String link2 = link1;
                        holderTextPicture.item1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebLinkActivity.class);
                                intent.putExtra("link", link2);
                                intent.putExtra("key_title", title1);
                                mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                            }
                        });
                    }
                }
                if (items.size() >= 2) {
                    holderTextPicture.item2.setVisibility(View.VISIBLE);
                    holderTextPicture.txtTitle2.setText(items.get(1).getTitle());
                    if (items.get(1).getImage() != null && "CODE".equals(items.get(1).getImage().getType())) {
                        showImage(items.get(1).getImage().getImageValue(), im.getJidFrom(), holderTextPicture.ivTitle2);
                    } else {
                        UILHelper.loadImageUrl(items.get(1).getImage() == null ? null : items.get(1).getImage().getImageValue(), holderTextPicture.ivTitle2, R.drawable.default_app_logo);
                    }
                    holderTextPicture.item2.setOnClickListener(null);
                    String link2 = items.get(1).getLink();
                    final String title2 = items.get(1).getTitle();
                    if (!WeUtils.isEmptyOrNull(link2)) {
                        final String link3 = link2;
                        holderTextPicture.item2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebLinkActivity.class);
                                intent.putExtra("link", link3);
                                intent.putExtra("key_title", title2);
                                mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                            }
                        });
                    }
                }
                if (items.size() >= 3) {
                    holderTextPicture.item3.setVisibility(View.VISIBLE);
                    holderTextPicture.txtTitle3.setText(items.get(2).getTitle());
                    if (items.get(2).getImage() != null && "CODE".equals(items.get(2).getImage().getType())) {
                        showImage(items.get(2).getImage().getImageValue(), im.getJidFrom(), holderTextPicture.ivTitle3);
                    } else {
                        UILHelper.loadImageUrl(items.get(2).getImage() == null ? null : items.get(2).getImage().getImageValue(), holderTextPicture.ivTitle3, R.drawable.default_app_logo);
                    }
                    holderTextPicture.item3.setOnClickListener(null);
                    String link3 = items.get(2).getLink();
                    final String title3 = items.get(2).getTitle();
                    if (!WeUtils.isEmptyOrNull(link3)) {
                        final String link4 = link3;
                        holderTextPicture.item3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, WebLinkActivity.class);
                                intent.putExtra("link", link4);
                                intent.putExtra("key_title", title3);
                                mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                            }
                        });
                    }
                }
                // Only the headline image opens the head item's link; the headline text has no
                // click handler.
                holderTextPicture.ivHeadline.setOnClickListener(null);
                String link = hi.getLink();
                final String title = hi.getTitle();
                if (!WeUtils.isEmptyOrNull(link)) {
                    final String link2 = link;
                    holderTextPicture.ivHeadline.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebLinkActivity.class);
                            intent.putExtra("link", link2);
                            intent.putExtra("key_title", title);
                            mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                        }
                    });
                }
                showDate(position, im, holderTextPicture.txtMessageDate);
            } else if (type == LAYOUT_TYPE_TEXT) {
                final ViewHolderText holderText;
                if (convertView == null) {
                    holderText = new ViewHolderText();
                    convertView = mLayoutInflater.inflate(R.layout.layout_micromsg_text_item, null);
                    holderText.item1 = convertView.findViewById(R.id.item1);
                    holderText.item2 = convertView.findViewById(R.id.item2);
                    holderText.item3 = convertView.findViewById(R.id.item3);
                    holderText.txtMessageDate = (TextView) convertView.findViewById(R.id.txtMessageDate);
                    holderText.txtTitle1 = (TextView) holderText.item1.findViewById(R.id.txtTitle);
                    holderText.txtContent1 = (UCollapsibleTextView) holderText.item1.findViewById(R.id.txtContent);
                    holderText.txtTitle2 = (TextView) holderText.item2.findViewById(R.id.txtTitle);
                    holderText.txtContent2 = (UCollapsibleTextView) holderText.item2.findViewById(R.id.txtContent);
                    holderText.txtTitle3 = (TextView) holderText.item3.findViewById(R.id.txtTitle);
                    holderText.txtContent3 = (UCollapsibleTextView) holderText.item3.findViewById(R.id.txtContent);
                    holderText.rlButton1 = convertView.findViewById(R.id.rlButton1);
                    holderText.rlButton2 = convertView.findViewById(R.id.rlButton2);
                    holderText.rlButton3 = convertView.findViewById(R.id.rlButton3);
                    holderText.button1 = (Button) convertView.findViewById(R.id.button1);
                    holderText.button2 = (Button) convertView.findViewById(R.id.button2);
                    holderText.button3 = (Button) convertView.findViewById(R.id.button3);
                    convertView.setTag(holderText);
                } else {
                    holderText = (ViewHolderText) convertView.getTag();
                }
                // Everything optional is hidden up front: item rows, their titles and the button
                // strips. The code below turns back on only what this message fills.
                holderText.item1.setVisibility(View.GONE);
                holderText.item2.setVisibility(View.GONE);
                holderText.item3.setVisibility(View.GONE);
                holderText.txtTitle1.setVisibility(View.GONE);
                holderText.txtTitle2.setVisibility(View.GONE);
                holderText.txtTitle3.setVisibility(View.GONE);
                holderText.rlButton1.setVisibility(View.GONE);
                holderText.rlButton2.setVisibility(View.GONE);
                holderText.rlButton3.setVisibility(View.GONE);
                // Text cards bind up to three items. A title row appears only when its title is
                // non-empty, while the content is always set for each shown item.
                List<Item> items = fm.getTextMsg().getItems();
                if (items.size() >= 1) {
                    holderText.item1.setVisibility(View.VISIBLE);
                    String title1 = items.get(0).getTitle();
                    if (!WeUtils.isEmptyOrNull(title1)) {
                        holderText.txtTitle1.setVisibility(View.VISIBLE);
                        EmotesUtils.setHtmlString(holderText.txtTitle1, title1, false, false);
                    }
                    EmotesUtils.setHtmlString(holderText.txtContent1, items.get(0).getContent(), false, false);
                }
                if (items.size() >= 2) {
                    holderText.item2.setVisibility(View.VISIBLE);
                    String title2 = items.get(1).getTitle();
                    if (!WeUtils.isEmptyOrNull(title2)) {
                        holderText.txtTitle2.setVisibility(View.VISIBLE);
                        EmotesUtils.setHtmlString(holderText.txtTitle2, title2, false, false);
                    }
                    EmotesUtils.setHtmlString(holderText.txtContent2, items.get(1).getContent(), false, false);
                }
                // The third row needs exactly three items, so with four or more items only the
                // first two rows appear.
                if (items.size() == 3) {
                    holderText.item3.setVisibility(View.VISIBLE);
                    String title3 = items.get(2).getTitle();
                    if (!WeUtils.isEmptyOrNull(title3)) {
                        holderText.txtTitle3.setVisibility(View.VISIBLE);
                        EmotesUtils.setHtmlString(holderText.txtTitle3, title3, false, false);
                    }
                    EmotesUtils.setHtmlString(holderText.txtContent3, items.get(2).getContent(), false, false);
                }
                if (items.size() > 0) {
                    // Buttons are taken only from the first item and mapped in order onto the
                    // three button slots through parallel arrays.
                    if (items.get(0).getButtons() != null) {
                        View[] views = new View[]{holderText.rlButton1, holderText.rlButton2, holderText.rlButton3};
                        Button[] buts = new Button[]{holderText.button1, holderText.button2, holderText.button3};
                        List<Item.Button> buttons = items.get(0).getButtons();
                        int i = 0;
                        for (Item.Button button : buttons) {
                            // Stops once the three slots are filled, so extra buttons are ignored.
                            if (i >= views.length) {
                                break;
                            }
                            final String title = button.getTitle();
                            final String actionurl = button.getActionUrl();
                            final String hpluginid = button.getHPluginId();
                            final String hpluginver = button.getHPluginVer();
                            final String hpluginstartpage = button.getHPluginStartPage();
                            final String hplugindownurl = button.getHPluginDownUrl();
                            // Content and bizdata come from the first item and are passed
                            // unchanged to the plugin launcher. url holds the same action URL as
                            // actionurl.
                            final String content = items.get(0).getContent();
                            final String bizdata = items.get(0).getBizdata();
                            final String url = button.getActionUrl();
                            views[i].setVisibility(View.VISIBLE);
                            buts[i].setText(title);
                            buts[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Without a plugin id the button posts its action back to the sender
                                    if (WeUtils.isEmptyOrNull(hpluginid)) {
                                        sendMessage(im, actionurl);
                                    } else {
                                        WeUtils.startAppPlugin(mContext, hpluginstartpage, hpluginid, hpluginver, hplugindownurl, im.getJidFrom(), title, "", content, bizdata, url, false);
                                    }
                                }
                            });
                            // Advances the slot index only after a button has been bound, so slot
                            // i always matches the i-th button.
                            i++;
                        }
                    }
                }
                showDate(position, im, holderText.txtMessageDate);
            } else {
                // Plain chat rows share one holder type. Only the incoming layout has a head
                // image, so ivFriendHead stays null for outgoing rows and is read only when the
                // type is not self.
                final ViewHolderNormal holderNormal;
                if (convertView == null) {
                    holderNormal = new ViewHolderNormal();
                    if (type == LAYOUT_TYPE_NORMAL_SELF) {
                        convertView = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to, null);
                    } else {
                        convertView = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from, null);
                        holderNormal.ivFriendHead = (ImageView) convertView.findViewById(R.id.ivFriendHead);
                    }
                    holderNormal.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
                    holderNormal.txtDate = (TextView) convertView.findViewById(R.id.tvMessageDate);
                    convertView.setTag(holderNormal);
                } else {
                    holderNormal = (ViewHolderNormal) convertView.getTag();
                }

                if (type == LAYOUT_TYPE_NORMAL_NOTSELF) {
                    // A rounded copy of the default head is set at once and also given as the
                    // placeholder drawable while the account's own head image loads by bare id.
                    Bitmap bit = WeUtils.getRoundedCornerBitmap(
                            BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_public_head),
                            UILHelper.roundPixels);
                    holderNormal.ivFriendHead.setImageBitmap(bit);
                    UILHelper.displayMicroAccountImage(im.getMsgBareId(), holderNormal.ivFriendHead, R.drawable.default_public_head, new BitmapDrawable(
                            bit));
                }
                EmotionParser parser = EmotionParser.getInstance(mContext);
                // The raw message text is first turned into spans, then smiley images are added at
                // the TextView's current text size so they match the font.
                SpannableStringBuilder buf = XmppMessageDealUtils.dealMessageSpanned(im.getMsgText());
                holderNormal.txtMessage.setText(parser.addSmileySpans(buf, (int) holderNormal.txtMessage.getTextSize()));
                showDate(position, im, holderNormal.txtDate);
            }
        }
        return convertView;
    }

    /**
     * Shows a timestamp unless the previous row's message falls in the same whole minute. Times
     * are divided by 60000 ms: 120000 and 179999 both give 2, so the later one is hidden, while
     * 180000 gives 3 and is shown. The first row always shows its date.
     */
    private void showDate(int position, ImMessage im, TextView txtDate) {
        int pos = position - 1;
        if (pos > -1) {
            ImMessage before = getItem(pos);
            // Hide the date when the previous message falls in the same minute
            if (im.getMsgTime() / (1000 * 60) == before.getMsgTime() / (1000 * 60)) {
                txtDate.setVisibility(View.GONE);
                return;
            }
        }
        txtDate.setVisibility(View.VISIBLE);
        txtDate.setText(WeUtils.formatDate(im.getMsgTime()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ImMessage getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as an incoming bubble, which is also the result when the message is null.
        int type = LAYOUT_TYPE_NORMAL_NOTSELF;
        ImMessage im = getItem(position);
        if (im != null) {
            FafaMsg fm = (FafaMsg) im.getExtendElement();
            if (fm == null) {
                // With no extension, TYPE_SELF marks messages sent by this user; they use the
                // outgoing bubble layout.
                if (ImMessage.TYPE_SELF.equals(im.getSelf())) {
                    type = LAYOUT_TYPE_NORMAL_SELF;
                } else {
                    type = LAYOUT_TYPE_NORMAL_NOTSELF;
                }
            } else {
                if ("PICTURE".equals(fm.getType())) {
                    type = LAYOUT_TYPE_PICTURE;
                } else if ("TEXTPICTURE".equals(fm.getType())) {
                    type = LAYOUT_TYPE_TEXTPICTURE;
                } else {
                    type = LAYOUT_TYPE_TEXT;
                }
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 5;
    }

    /**
     * Addresses a new packet to the JID the message came from and attaches a ButtonAtion carrying
     * the action URL. A RemoteException from the service is printed and the send is dropped, with
     * no retry or feedback.
     */
    private void sendMessage(ImMessage im, String url) {
        Message msg = new Message(im.getJidFrom());
        ButtonAtion ba = new ButtonAtion();
        ba.setUrl(url);
        msg.addExtension(ba);
        try {
            mService.sendPacket(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holders cache findViewById results per row and are stored as the view tag so reused rows
     * skip the lookups.
     */
    private static class ViewHolderNormal {
        ImageView ivFriendHead;
        TextView txtMessage;
        TextView txtDate;
    }

    /**
     * rlButtonN are the container strips whose visibility is toggled. buttonN are the clickable
     * buttons inside them.
     */
    private static class ViewHolderPicture {
        TextView txtMessageDate;
        TextView txtTitle;
        UCollapsibleTextView txtContent;
        ImageView ivPicture;
        LinearLayout llShowAll;

        Button button1;
        Button button2;
        Button button3;
        View rlButton1;
        View rlButton2;
        View rlButton3;
    }

    /**
     * item1 to item3 are the sub-row containers. The title and image views are looked up inside
     * each one, since all three share the same child ids.
     */
    private static class ViewHolderTextPicture {
        TextView txtMessageDate;
        View item1, item2, item3;
        TextView txtHeadline, txtTitle1, txtTitle2, txtTitle3;
        ImageView ivHeadline, ivTitle1, ivTitle2, ivTitle3;
    }

    /**
     * Same item and button structure as the picture holder, but with three text items, each
     * holding a title and collapsible content.
     */
    private static class ViewHolderText {
        TextView txtMessageDate;
        View item1, item2, item3;
        TextView txtTitle1, txtTitle2, txtTitle3;
        UCollapsibleTextView txtContent1, txtContent2, txtContent3;

        Button button1;
        Button button2;
        Button button3;
        View rlButton1;
        View rlButton2;
        View rlButton3;
    }

    /**
     * Builds the path as "<receive dir>/<filename>" for the current account's JID. When the file
     * exists it is decoded with bounds of 300dp by 300dp; otherwise the default app logo is shown.
     * The from argument is not used.
     */
    private void showImage(String filename, String from, ImageView view) {
        String filepath = String.format("%s/%s", DirManager.getInstance(mContext).getPath(AppManager.getInstance(mContext).getJid(), "receive"), filename);
        File file = new File(filepath);
        if (file.exists()) {
            Bitmap bitmap = WeUtils.loadImage(filepath, (int) Utils.dipToPx(mContext, 300), (int) Utils.dipToPx(mContext, 300));
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(R.drawable.default_app_logo);
        }
    }
}
