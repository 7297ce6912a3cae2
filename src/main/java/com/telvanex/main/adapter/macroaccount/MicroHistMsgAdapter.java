/*
 * Turns a list of HistoryBase message records into list rows of three kinds: plain text, a single
 * picture with a summary, and a head picture followed by a list of sub-articles. getItemViewType
 * picks the kind from each item's type string. genConvertView makes an empty LinearLayout and
 * inflates into it the Component stored under a fixed key in the components map. convert then
 * fills the views it finds by generated ids. Rows whose link is non-empty open WebLinkActivity
 * with that link and title, passing the intent through WeUtils.setAppId with the cmp and bundle
 * given to the constructor.
 */
package com.telvanex.main.adapter.macroaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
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
import com.telvanex.main.model.history.HistoryBase;
import com.telvanex.main.model.history.HistoryHeadItem;
import com.telvanex.main.model.history.HistoryPicture;
import com.telvanex.main.model.history.HistoryPureText;
import com.telvanex.main.model.history.HistorySonList;
import com.telvanex.main.model.history.HistoryTextPicture;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MicroHistMsgAdapter extends BaseAdapter<HistoryBase> {
    /**
     * Field initializers run after the superclass constructor returns, so this reads whatever
     * mContext the BaseAdapter constructor set.
     */
    private InflaterManager instance = InflaterManager.getInstance(mContext);
    private Component cmp;
    private Bundle bundle;

    public MicroHistMsgAdapter(Context context, Map<String, Component> components, Component cmp, Bundle bundle) {
        super(context);
        // A null map becomes an empty HashMap, so mComponents itself is never null when
        // genConvertView and genImageTxtItemView look up their keys.
        mComponents = components == null ? new HashMap<String, Component>() : components;
        this.cmp = cmp;
        this.bundle = bundle;
    }

    /**
     * Keys read from this map are "publicmsglist_multi", "publicmsglist_single",
     * "publicmsglist_single_text" and "items".
     */
    private Map<String, Component> mComponents;

    //通常
    private final static int LAYOUT_TYPE_NORMAL_SELF = 0;
    //通常(接收)
    private final static int LAYOUT_TYPE_NORMAL_NOTSELF = 1;
    //纯文本
    private final static int LAYOUT_TYPE_TEXT = 2;
    //图文
    private final static int LAYOUT_TYPE_PICTURE = 3;
    //多图文
    private final static int LAYOUT_TYPE_TEXTPICTURE = 4;

    @Override
    protected void convert(int itemViewType, ViewHolderHelper holder, HistoryBase item, ViewGroup viewGroup) {
        // Rows are recycled, so each branch first resets what a previous item may have set (image,
        // listeners, visibility) before applying this item's values.
        if (itemViewType == LAYOUT_TYPE_TEXTPICTURE) {
            HistoryTextPicture htp = (HistoryTextPicture) item;
            final HistoryHeadItem headItem = htp.headItem;
            WeImage img = (WeImage) holder.getView(Utils.generateId("multi_list_img"));
            WeText headTitle = (WeText) holder.getView(Utils.generateId("multi_list_headtitle_muti"));
            WeSpan imgTxtItems = (WeSpan) holder.getView(Utils.generateId("img_txt_items"));
            // The default logo is set first so a recycled row does not keep the previous item's
            // picture when this item has no image value.
            img.setImageResource(R.drawable.default_app_logo);
            if (headItem.image != null && headItem.image.getValue() != null) {
                img.setValue(headItem.image.getValue());
            }
            headTitle.setValue(headItem.getTitle());
            // Listeners are cleared here because a reused row could otherwise still open the
            // previous item's link when this item has none.
            headTitle.setOnClickListener(null);
            img.setOnClickListener(null);
            final String link = headItem.getLink();
            final String title = headItem.getTitle();
            if (!WeUtils.isEmptyOrNull(link)) {
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", title);
                        mContext.startActivity(WeUtils.setAppId(intent, MicroHistMsgAdapter.this.cmp, bundle));
                    }
                });
                headTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", title);
                        mContext.startActivity(WeUtils.setAppId(intent, MicroHistMsgAdapter.this.cmp, bundle));
                    }
                });
            }
            // The sub-article list is rebuilt on every bind rather than reused, since its length
            // varies per item.
            genImageTxtItemView(imgTxtItems, ((HistoryTextPicture) item).list, item);
        } else if (itemViewType == LAYOUT_TYPE_PICTURE) {
            HistoryPicture hm = (HistoryPicture) item;
            WeText title = (WeText) holder.getView(Utils.generateId("publicmsglist_list_title"));
            WeImage listImg = (WeImage) holder.getView(Utils.generateId("publicmsglist_list_img"));
            WeText summary = (WeText) holder.getView(Utils.generateId("publicmsglist_list_summary"));
            WeText more = (WeText) holder.getView(Utils.generateId("publicmsglist_list_more"));
            title.setText(hm.getTitle());
            listImg.setImageResource(R.drawable.default_app_logo);
            if (hm.image != null && hm.image.getValue() != null) {
                listImg.setValue(hm.image.getValue());
            }
            // The content is trimmed before HTML parsing, so leading or trailing whitespace in the
            // raw text does not end up in the summary.
            summary.setText(Html.fromHtml(hm.getContent().trim()));
            more.setOnClickListener(null);
            // Visibility is reset to VISIBLE because an earlier item bound to this row may have
            // hidden the button.
            more.setVisibility(View.VISIBLE);
            final String link = hm.getLink();
            final String imgTitle = hm.getTitle();
            if (!WeUtils.isEmptyOrNull(link)) {
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", imgTitle);
                        mContext.startActivity(WeUtils.setAppId(intent, MicroHistMsgAdapter.this.cmp, bundle));
                    }
                });
            } else {
                more.setVisibility(View.GONE);
            }

        } else if (itemViewType == LAYOUT_TYPE_TEXT) {
            HistoryPureText hpt = (HistoryPureText) item;
            WeText title = (WeText) holder.getView(Utils.generateId("publicmsglist_list_title"));
            WeText summary = (WeText) holder.getView(Utils.generateId("publicmsglist_list_summary"));
            title.setValue(hpt.getTitle());
            summary.setText(Html.fromHtml(hpt.getContent()));
        }
        // The date view is looked up for every row type; the null check skips rows whose inflated
        // layout has no such id.
        TextView date = (TextView) holder.getView(Utils.generateId("publicmsglist_senddate"));
        if(date != null){
            showDate(holder.getPosition(), item, date);
        }
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        LinearLayout parent1;
        if (itemViewType == LAYOUT_TYPE_NORMAL_SELF) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setId(Utils.generateId("item"));
            parent1 = layout;
        } else if (itemViewType == LAYOUT_TYPE_NORMAL_NOTSELF) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setId(Utils.generateId("item"));
            parent1 = layout;
        } else if (itemViewType == LAYOUT_TYPE_TEXTPICTURE) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setId(Utils.generateId("item"));
            Component component = mComponents.get("publicmsglist_multi");
            // Unlike the single and text layouts, the multi layout inflates the whole component
            // rather than its "list" child.
            instance.inflate((Activity) mContext, component, component.getAppId(), layout, null);
            parent1 = layout;
        } else if (itemViewType == LAYOUT_TYPE_PICTURE) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setId(Utils.generateId("item"));
            Component component = mComponents.get("publicmsglist_single");
            instance.inflate((Activity) mContext, component.getChildCmp("list"), component.getAppId(), layout, null);
            parent1 = layout;
        } else {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layout.setId(Utils.generateId("item"));
            Component component = mComponents.get("publicmsglist_single_text");
            instance.inflate((Activity) mContext, component.getChildCmp("list"), component.getAppId(), layout, null);
            parent1 = layout;
        }
        return parent1;
    }

    /**
     * Fills the span with one inflated "table" row per sub-article, stacked in a new vertical
     * LinearLayout; an empty list adds just the empty container.
     */
    private void genImageTxtItemView(WeSpan layout, List<HistorySonList> list, HistoryBase item) {
        // Clearing first keeps rebinding a recycled row from stacking a second copy of the
        // sub-article rows.
        layout.removeAllViews();
        LinearLayout ll = new LinearLayout(mContext);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        Component component = mComponents.get("items");
        for (HistorySonList his : list) {
            // Each row is inflated without a parent and is only attached by the addView below.
            View inflate = instance.inflate((Activity) mContext, component.getChildCmp("table"), component.getAppId(), null);
            WeImage img = (WeImage) inflate.findViewById(Utils.generateId("img_muti"));
            WeText title = (WeText) inflate.findViewById(Utils.generateId("title_muti"));
            title.setText(his.getTitle());
            // Unlike the head item, sub-articles get no default logo and no null check on image
            // before its value is set.
            img.setValue(his.image.getValue());
            final String link = his.getLink();
            final String title1 = his.getTitle();
            if (!WeUtils.isEmptyOrNull(link)) {
                title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", title1);
                        mContext.startActivity(WeUtils.setAppId(intent, MicroHistMsgAdapter.this.cmp, bundle));
                    }
                });
                img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebLinkActivity.class);
                        intent.putExtra("link", link);
                        intent.putExtra("key_title", title1);
                        mContext.startActivity(WeUtils.setAppId(intent, MicroHistMsgAdapter.this.cmp, bundle));
                    }
                });
            }
            ll.addView(inflate);
        }
        layout.addView(ll);
        return;
    }

    // Hides the date when it falls in the same minute as the previous item's date
    private void showDate(int position, HistoryBase item, TextView txtDate) {
        // The stored date string is parsed with this fixed pattern; the previous item's date is
        // parsed the same way so both compare on one scale.
        Date date = WeUtils.formatDate(item.getDate(), "yyyy-MM-dd HH:mm:ss");
        // Position 0 has no previous item, so its date is always shown.
        if (position - 1 > -1) {
            HistoryBase item1 = getItem(position - 1);
            Date date1 = WeUtils.formatDate(item1.getDate(), "yyyy-MM-dd HH:mm:ss");
            // Both times are cut to whole minutes since the epoch, so 10:15:05 and 10:15:50 match
            // and the date is hidden, while 10:15:59 and 10:16:00 differ by one second yet fall in
            // different minutes and both show.
            if (date.getTime() / 60000 == date1.getTime() / 60000) {
                txtDate.setVisibility(View.GONE);
                return;
            }
        }
        txtDate.setVisibility(View.VISIBLE);
        // The date is shown again in the display form produced by WeUtils.formatDate(long), not in
        // the parsing pattern.
        txtDate.setText(WeUtils.formatDate(date.getTime()));
    }

    @Override
    public int getItemViewType(int position) {
        HistoryBase item = getItem(position);
        // "PICTURE" gives 3, "TEXTPICTURE" gives 4, and any other value, including null (equals is
        // called on the literal), gives LAYOUT_TYPE_TEXT (2).
        return "PICTURE".equals(item.getType()) ? LAYOUT_TYPE_PICTURE : "TEXTPICTURE".equals(item.getType()) ? LAYOUT_TYPE_TEXTPICTURE:LAYOUT_TYPE_TEXT;
    }

    @Override
    public int getViewTypeCount() {
        // Five types cover the ids 0 to 4 declared above; a list view requires every id returned
        // by getItemViewType to be below this count.
        return 5;
    }
}
