/*
 * Backs a chat list view: it keeps ImMessage objects in mData, flattens each into one or more
 * BaseMessage rows in baseMsgs, and picks one of fifteen row layouts per row from the sender side
 * and the message class. Callers change the messages through add, addAll, remove or clear and then
 * call notifyDataSetChanged, which rebuilds the rows before the list redraws. getCount,
 * getItem(int) and getView all index the flattened rows, not mData. getView inflates or recycles a
 * layout through a ViewHolder, fills it in ViewHolder.setData, and rewires click handlers that
 * read the bound message from the view's tag. setSuccessAttach and setErrorAttach rewrite a
 * message's attachment status strings and regenerate its rows.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.LocationInfoActivity;
import com.telvanex.main.common.EmotionParser;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.XmppMessageDealUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.immessage.BaseMessage;
import com.telvanex.main.model.immessage.MapMessage;
import com.telvanex.main.model.immessage.PersonalCardMessage;
import com.telvanex.main.model.immessage.PictureMessage;
import com.telvanex.main.model.immessage.SnsShareMessage;
import com.telvanex.main.model.immessage.VideoMessage;
import com.telvanex.main.model.immessage.VoiceMessage;
import com.telvanex.main.model.immessage.WeShareMessage;
import com.telvanex.main.widget.im.ChatCardView;
import com.telvanex.main.widget.im.ChatFromCardView;
import com.telvanex.main.widget.im.ChatFromShareView;
import com.telvanex.main.widget.im.ChatImageView;
import com.telvanex.main.widget.im.ChatMapView;
import com.telvanex.main.widget.im.ChatShareView;
import com.telvanex.main.widget.im.ChatVideoView;
import com.telvanex.main.widget.im.ChatVoiceView;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;

public class ChatSingleAdapter extends BaseAdapter {

    /**
     * View type ids 0 to 14, returned by getItemViewType; every id must stay below the count from
     * getViewTypeCount, or the list's view recycling cannot hold the type.
     */
    private static final int LAYOUT_TYPE_SEND_TEXT = 0;
    private static final int LAYOUT_TYPE_SEND_PICTURE = 1;
    private static final int LAYOUT_TYPE_SEND_VOICE = 2;
    private static final int LAYOUT_TYPE_SEND_VIDEO = 3;
    private static final int LAYOUT_TYPE_GET_TEXT = 4;
    private static final int LAYOUT_TYPE_GET_PICTURE = 5;
    private static final int LAYOUT_TYPE_GET_VOICE = 6;
    private static final int LAYOUT_TYPE_GET_VIDEO = 7;
    private static final int LAYOUT_TYPE_GET_SNSSHARE = 8;
    private static final int LAYOUT_TYPE_SEND_CARD = 9;
    private static final int LAYOUT_TYPE_GET_CARD = 10;
    private static final int LAYOUT_TYPE_SEND_MAP = 11;
    private static final int LAYOUT_TYPE_GET_MAP = 12;
    private static final int LAYOUT_TYPE_SEND_SHARE = 13;
    private static final int LAYOUT_TYPE_GET_SHARE = 14;
    private View.OnClickListener onClickListener;
    private View.OnLongClickListener onLongClickListener;

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Whole messages in the order set by add's sort or by the caller of addAll; the source that
     * baseMsgs is rebuilt from.
     */
    private List<ImMessage> mData;
    private Comparator<ImMessage> comparator;
    /**
     * Flattened display rows; one ImMessage may add several entries, so a list position is an
     * index here and not into mData.
     */
    private List<BaseMessage> baseMsgs;
    /**
     * Passed with bundle to WeUtils.setAppId on every activity launch and to each video view.
     */
    private Component cmp;

    private Bundle bundle;

    /**
     * Every PictureMessage across all messages, rebuilt with baseMsgs and handed to each picture
     * view on bind.
     */
    private List<PictureMessage> picMsgList = new CopyOnWriteArrayList<>();

    public ChatSingleAdapter(Context context, Component cmp, Bundle bundle) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        mData = new CopyOnWriteArrayList<>();
        comparator = new ImMessage.ComparatorImMessage();
        baseMsgs = new CopyOnWriteArrayList<>();
        this.cmp = cmp;
        this.bundle = bundle;
    }

    /**
     * Appends, then sorts an ArrayList copy with ImMessage.ComparatorImMessage and writes it back,
     * so mData stays ordered; rows do not change until notifyDataSetChanged.
     */
    public void add(ImMessage cm) {
        mData.add(cm);
        List<ImMessage> msgs = new ArrayList<ImMessage>(mData);
        Collections.sort(msgs, comparator);
        mData.clear();
        mData.addAll(msgs);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    /**
     * Removes the first element equal to an ImMessage built from guid, so a match depends on
     * ImMessage.equals treating that instance as equal; nothing changes on screen until
     * notifyDataSetChanged.
     */
    public void remove(String guid) {
        mData.remove(new ImMessage(guid));
    }

    /**
     * Appends without sorting, so the caller must supply messages already in display order.
     */
    public void addAll(List<ImMessage> dat) {
        mData.addAll(dat);
    }

    /**
     * Inserts at location without sorting; location must be between 0 and the current size or the
     * list throws IndexOutOfBoundsException.
     */
    public void addAll(int location, List<ImMessage> dat) {
        mData.addAll(location, dat);
    }

    /**
     * Regenerates rows only for messages whose row list is empty, so existing rows are reused; a
     * message whose status changed must clear its rows first, as setSuccessAttach does.
     */
    public void refrenshBaseMessages() {
        baseMsgs.clear();
        picMsgList.clear();
        for (ImMessage item : mData) {
            if (item.getBaseMessages().size() <= 0) {          // 扩展之前的数据为空
                item.genBaseMessages();
            }
            // Rows are appended in mData order, so a message's rows stay together and keep the
            // message order.
            baseMsgs.addAll(item.getBaseMessages());
            picMsgList.addAll(item.getPicMsgs());
        }
    }

    /**
     * Leaves picMsgList as it is; the next notifyDataSetChanged rebuilds it from the now empty
     * mData.
     */
    public void clear() {
        baseMsgs.clear();
        mData.clear();
    }

    @Override
    public void notifyDataSetChanged() {   //在更新之前需要更新basemsgs的数据。
        // Must run before the super call so getCount and getItem already see the new rows when the
        // list asks for them.
        refrenshBaseMessages();
        super.notifyDataSetChanged();
    }

    /**
     * 标识当前文件已经上成功了。
     *
     * @param fileid
     */
    public void setSuccessAttach(String fileid) {
        for (ImMessage item : mData) {
            String successAttach = item.getSuccessAttachs();
            // Both checks are substring tests on the concatenated status strings, and the second
            // keeps a repeated call from appending the same id twice.
            if (item.getMsgText().indexOf(fileid) != -1 && successAttach.indexOf(fileid) == -1) {
                //标识当前的文件已经上传成功。
                String errorAttach = item.getErrorAttachs();
                item.setSuccessAttachs(successAttach + fileid);
                errorAttach = errorAttach.replace(fileid, "");
                item.setErrorAttachs(errorAttach);
                //删除
                item.clearBaseMessages();
                item.genBaseMessages();
                // Runs once per matching message, so several messages that contain the same id
                // each trigger a full rebuild.
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same matching as setSuccessAttach, but only appends fileid to errorAttachs; the success
     * string is left unchanged.
     */
    public void setErrorAttach(String fileid) {
        for (ImMessage item : mData) {
            String errorAttach = item.getErrorAttachs();
            if (item.getMsgText().indexOf(fileid) != -1 && errorAttach.indexOf(fileid) == -1) {
                //标识当前的文件上传失败。
                item.setErrorAttachs(errorAttach + fileid);
                item.clearBaseMessages();
                item.genBaseMessages();
                this.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getCount() {
        // Counts flattened rows, which can exceed the number of messages in mData.
        return baseMsgs.size();
    }

    @Override
    public BaseMessage getItem(int position) {
        // Returns null for any position outside 0 to size - 1 instead of throwing.
        return position >=0 && position < baseMsgs.size() ? baseMsgs.get(position) : null;
    }

    /**
     * Looks a whole message up by equality with an ImMessage built from guid; returns null when
     * none matches.
     */
    public ImMessage getItem(String guid){
        ImMessage cmpUnique = new ImMessage(guid);
        int location = mData.indexOf(cmpUnique);
        return location == -1 ? null : mData.get(location);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position itself, so ids change whenever rows are inserted above.
        return index;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        int type = getItemViewType(position);
        final BaseMessage cm = getItem(position);
        ViewHolder holder;
        // A recycled view only arrives for the same view type, so only the holder fields set for
        // that type in this branch are used later; the others stay null.
        if (view == null) {
            holder = new ViewHolder();
            if (type == LAYOUT_TYPE_SEND_TEXT) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to, null);
                holder.imgSend = (ImageView) view.findViewById(R.id.imgSend);
                holder.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            } else if (type == LAYOUT_TYPE_SEND_PICTURE) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to_pic, null);
                holder.imgSend = (ImageView) view.findViewById(R.id.imgSend);
                holder.chatImageLy = (ChatImageView) view.findViewById(R.id.act_chat_image);
            } else if (type == LAYOUT_TYPE_SEND_VOICE) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to_voice, null);
                holder.imgSend = (ImageView) view.findViewById(R.id.imgSend);
                holder.chatVoiceLy = (ChatVoiceView) view.findViewById(R.id.act_chat_voice);
            } else if (type == LAYOUT_TYPE_SEND_VIDEO) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to_video, null);
                holder.imgSend = (ImageView) view.findViewById(R.id.imgSend);
                holder.chatVideoLy = (ChatVideoView) view.findViewById(R.id.act_chat_video);
                // The video views get cmp and bundle once at inflation, since they do not change
                // per row.
                holder.chatVideoLy.setCmp(cmp);
                holder.chatVideoLy.setBundle(bundle);
            } else if (type == LAYOUT_TYPE_SEND_CARD) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to_card, null);
                holder.imgSend = (ImageView) view.findViewById(R.id.imgSend);
                holder.chatCardView = (ChatCardView) view.findViewById(R.id.chatCard);
                // identification records the card or share side: 1 for sent, 2 for received.
                // setData reads it to choose between the two view fields.
                holder.identification = 1;
            } else if (type == LAYOUT_TYPE_SEND_MAP) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to_map, null);
                holder.imgSend = (ImageView) view.findViewById(R.id.imgSend);
                holder.chatMapView = (ChatMapView) view.findViewById(R.id.chatMap);
            } else if (type == LAYOUT_TYPE_SEND_SHARE) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_to_share, null);
                holder.imgSend = (ImageView) view.findViewById(R.id.imgSend);
                holder.chatShareView = (ChatShareView) view.findViewById(R.id.chatShare);
                holder.identification = 1;
            } else if (type == LAYOUT_TYPE_GET_TEXT) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from, null);
                holder.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            } else if (type == LAYOUT_TYPE_GET_PICTURE) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from_pic, null);
                holder.chatImageLy = (ChatImageView) view.findViewById(R.id.act_chat_image);
            } else if (type == LAYOUT_TYPE_GET_VOICE) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from_voice, null);
                holder.chatVoiceLy = (ChatVoiceView) view.findViewById(R.id.act_chat_voice);
            } else if (type == LAYOUT_TYPE_GET_VIDEO) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from_video, null);
                holder.chatVideoLy = (ChatVideoView) view.findViewById(R.id.act_chat_video);
                holder.chatVideoLy.setCmp(cmp);
                holder.chatVideoLy.setBundle(bundle);
            } else if (type == LAYOUT_TYPE_GET_SNSSHARE) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from_sns_share, null);
                holder.txtMessage = (TextView) view.findViewById(R.id.txtMessage);
                holder.imgPic = (ImageView) view.findViewById(R.id.imgPic);
            } else if (type == LAYOUT_TYPE_GET_CARD) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from_card, null);
                holder.chatFromCardView = (ChatFromCardView) view.findViewById(R.id.chatCard);
                holder.identification = 2;
            } else if (type == LAYOUT_TYPE_GET_MAP) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from_map, null);
                holder.chatMapView = (ChatMapView) view.findViewById(R.id.chatMap);
            } else if (type == LAYOUT_TYPE_GET_SHARE) {
                view = mLayoutInflater.inflate(R.layout.layout_chat_single_item_from_share, null);
                holder.chatFromShareView = (ChatFromShareView) view.findViewById(R.id.chatFromShare);
                holder.identification = 2;
            }
            // Looked up for every layout, so each row layout must contain ivFriendHead and
            // tvMessageDate.
            holder.ivFriendHead = (ImageView) view.findViewById(R.id.ivFriendHead);
            holder.txtDate = (TextView) view.findViewById(R.id.tvMessageDate);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Binds content before the listeners below. A card or share holder's identification was
        // already set at inflation, so setData can read it here.
        holder.setData(mContext, cm);

        // Listeners and tags are reset on every bind because a recycled view may have shown
        // another message; the tag lets the shared long-click listener find the message it belongs
        // to.
        if (type == LAYOUT_TYPE_GET_TEXT || type == LAYOUT_TYPE_SEND_TEXT) {
            holder.txtMessage.setOnLongClickListener(onLongClickListener);
            holder.txtMessage.setTag(cm);
        }
        if (type == LAYOUT_TYPE_GET_PICTURE || type == LAYOUT_TYPE_SEND_PICTURE) {
            holder.chatImageLy.setOnLongClickListener(onLongClickListener);
            holder.chatImageLy.setTag(cm);
        }
        if (type == LAYOUT_TYPE_GET_VIDEO || type == LAYOUT_TYPE_SEND_VIDEO) {
            holder.chatVideoLy.setOnLongClickListener(onLongClickListener);
            holder.chatVideoLy.setTag(cm);
        }
        if (type == LAYOUT_TYPE_GET_VOICE || type == LAYOUT_TYPE_SEND_VOICE) {
            holder.chatVoiceLy.setOnLongClickListener(onLongClickListener);
            holder.chatVoiceLy.setTag(cm);
        }
        if (type == LAYOUT_TYPE_GET_CARD) {
            holder.chatFromCardView.setTag(cm);
            holder.identification = 2;
            holder.chatFromCardView.setOnLongClickListener(onLongClickListener);
            // The click handler reads the card from the view's tag, not from a captured variable,
            // so it always opens the profile of the currently bound card. FLAG_ACTIVITY_NEW_TASK
            // lets mContext start the activity even when it is not an Activity.
            holder.chatFromCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (null != tag && tag instanceof PersonalCardMessage) {
                        PersonalCardMessage cardmsg = (PersonalCardMessage) tag;
                        Intent it = new Intent(mContext, PersonalHomeActivity.class);
                        it.putExtra("login_account", cardmsg.getJid());
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(WeUtils.setAppId(it,cmp,bundle));
                    }
                }
            });
        } else if (type == LAYOUT_TYPE_SEND_CARD) {
            holder.chatCardView.setTag(cm);
            holder.identification = 1;
            holder.chatCardView.setOnLongClickListener(onLongClickListener);
            holder.chatCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (null != tag && tag instanceof PersonalCardMessage) {
                        PersonalCardMessage cardmsg = (PersonalCardMessage) tag;
                        Intent it = new Intent(mContext, PersonalHomeActivity.class);
                        it.putExtra("login_account", cardmsg.getJid());
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(WeUtils.setAppId(it,cmp,bundle));
                    }

                }
            });
        }

        if (type == LAYOUT_TYPE_GET_MAP || type == LAYOUT_TYPE_SEND_MAP) {
            holder.chatMapView.setTag(cm);
            holder.chatMapView.setOnLongClickListener(onLongClickListener);
            // Rebuilds a map point from the message's latitude, longitude, title and address, with
            // a fixed id of "0", and sends it to LocationInfoActivity as the "location" extra.
            holder.chatMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (null != tag && tag instanceof MapMessage) {
                        MapMessage mapMessage = (MapMessage) tag;
                        LatLonPoint latlng = new LatLonPoint(mapMessage.getLatitude(), mapMessage.getLongitude());
                        PoiItem item = new PoiItem("0", latlng, mapMessage.getTitle(), mapMessage.getAddress());
                        Intent it = new Intent(mContext, LocationInfoActivity.class);
                        it.putExtra("location", item);
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(WeUtils.setAppId(it,cmp,bundle));
                    }
                }
            });
        }
        // A recycled row may still carry an earlier row's listener, so the listener is cleared
        // explicitly when no target class is given.
        if (type == LAYOUT_TYPE_GET_SNSSHARE) {//朋友圈分享类型：有目标类时点击跳转。
            SnsShareMessage sm = (SnsShareMessage) cm;
            String androidclass = sm.getAndroidclass();
            if(WeUtils.isEmptyOrNull(androidclass)){
                view.setOnClickListener(null);
            }else{
                view.setOnClickListener(new ShareMessageClickListener(androidclass));
            }
        }

        if (type == LAYOUT_TYPE_SEND_SHARE) {
            holder.chatShareView.setTag(cm);
            holder.identification = 1;
            holder.chatShareView.setOnLongClickListener(onLongClickListener);
            // Starts the shared function through MappManager with the app id, function id and JSON
            // parameters stored on the message; tags of any other class are ignored.
            holder.chatShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if (o instanceof WeShareMessage) {
                        WeShareMessage weShareMessage = (WeShareMessage) o;
                        String appid = weShareMessage.getAppid();
                        String functionid = weShareMessage.getFunctionid();
                        JSONArray params = weShareMessage.getParams();
                        MappManager.getInstance(mContext).startFun(mContext, appid, functionid, params);
                    }
                }
            });
        } else if (type == LAYOUT_TYPE_GET_SHARE) {
            holder.chatFromShareView.setTag(cm);
            holder.identification = 2;
            holder.chatFromShareView.setOnLongClickListener(onLongClickListener);
            holder.chatFromShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if (o instanceof WeShareMessage) {
                        WeShareMessage weShareMessage = (WeShareMessage) o;
                        String appid = weShareMessage.getAppid();
                        String functionid = weShareMessage.getFunctionid();
                        JSONArray params = weShareMessage.getParams();
                        MappManager.getInstance(mContext).startFun(mContext, appid, functionid, params);
                    }
                }
            });
        }

        // Decides whether to show the time label by comparing this row with the one above it.
        int prePosition = position - 1;

        if (prePosition > -1) {
            BaseMessage preCmp = getItem(prePosition);
            // Both times are integer-divided by 3 * 60 * 1000, which is a three-minute window if
            // the times are milliseconds, and the label is hidden when the buckets match. For
            // example, 100000 and 170000 both give 0, so the label is hidden, while 170000 and
            // 190000 give 0 and 1, so it shows even though they are only 20000 apart.
            if (cm.getMsgTime() / (3 * 60 * 1000) == preCmp.getMsgTime() / (3 * 60 * 1000)) {
                holder.txtDate.setVisibility(View.GONE);
            } else {
                holder.txtDate.setVisibility(View.VISIBLE);
                holder.txtDate.setText(WeUtils.formatDate(cm.getMsgTime()));
            }
        } else {
            // The first row always shows its time because there is no row above to compare with.
            holder.txtDate.setVisibility(View.VISIBLE);
            holder.txtDate.setText(WeUtils.formatDate(cm.getMsgTime()));
        }
        // A new listener is made on each bind, capturing this row's cm, so the avatar opens the
        // sender's profile using the bare address from getFrom.
        holder.ivFriendHead.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(mContext, PersonalHomeActivity.class);
                it.putExtra("login_account", WeUtils.jidToBareAddr(cm.getFrom()));
                mContext.startActivity(WeUtils.setAppId(it, cmp, bundle));
            }
        });
        // Resetting to the default head first keeps a recycled row from showing the previous
        // sender's avatar until the new image is set.
        holder.ivFriendHead.setImageResource(R.drawable.default_person_head);
        UILHelper.displayStaffImage(cm.getFrom(), holder.ivFriendHead, 0, true);

        // Only sent rows use imgSend. Sent messages map only to SEND layouts, and every SEND
        // layout sets that field.
        if (ImMessage.TYPE_SELF.equals(cm.getSelf())) {
            if (onClickListener != null) {
                holder.imgSend.setOnClickListener(onClickListener);
            }
            // The position tag lets the single shared onClickListener know which row's imgSend was
            // tapped.
            holder.imgSend.setTag(position);
            // Hidden by default and shown only when the flag is "4"; flag "3" and any other value
            // leave it hidden.
            holder.imgSend.setVisibility(View.GONE);
            if (cm.getFlag().equals("4")) {
                holder.imgSend.setVisibility(View.VISIBLE);
            }
            if (cm.getFlag().equals("3")) {
                holder.imgSend.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Splits first on the sender side, then tests the message class in a fixed order, so the
        // first matching instanceof wins and anything unmatched uses the text layout.
        // SnsShareMessage has only a received layout, so a sent one falls through to the text
        // layout.
        BaseMessage cm = getItem(position);
        if (!ImMessage.TYPE_SELF.equals(cm.getSelf())) {
            if (cm instanceof PictureMessage) {
                return LAYOUT_TYPE_GET_PICTURE;
            } else if (cm instanceof VoiceMessage) {
                return LAYOUT_TYPE_GET_VOICE;
            } else if (cm instanceof VideoMessage) {
                return LAYOUT_TYPE_GET_VIDEO;
            } else if (cm instanceof SnsShareMessage) {
                return LAYOUT_TYPE_GET_SNSSHARE;
            } else if (cm instanceof PersonalCardMessage) {
                return LAYOUT_TYPE_GET_CARD;
            } else if (cm instanceof MapMessage) {
                return LAYOUT_TYPE_GET_MAP;
            } else if (cm instanceof WeShareMessage) {
                return LAYOUT_TYPE_GET_SHARE;
            } else {
                return LAYOUT_TYPE_GET_TEXT;
            }
        } else {
            if (cm instanceof PictureMessage) {
                return LAYOUT_TYPE_SEND_PICTURE;
            } else if (cm instanceof VoiceMessage) {
                return LAYOUT_TYPE_SEND_VOICE;
            } else if (cm instanceof VideoMessage) {
                return LAYOUT_TYPE_SEND_VIDEO;
            } else if (cm instanceof PersonalCardMessage) {
                return LAYOUT_TYPE_SEND_CARD;
            } else if (cm instanceof MapMessage) {
                return LAYOUT_TYPE_SEND_MAP;
            } else if (cm instanceof WeShareMessage) {
                return LAYOUT_TYPE_SEND_SHARE;
            } else {
                return LAYOUT_TYPE_SEND_TEXT;
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than the largest id from getItemViewType (14); 15 matches the ids 0 to
        // 14.
        return 15;
    }


    /**
     * Caches the child views of one row so a recycled row does not repeat findViewById; which
     * fields are set depends on the layout type it was inflated for.
     */
    private class ViewHolder {
        ImageView ivFriendHead;
        TextView txtMessage;
        TextView txtDate;
        ImageView imgSend;
        ChatVoiceView chatVoiceLy;
        ChatImageView chatImageLy;
        ChatVideoView chatVideoLy;
        ChatCardView chatCardView;
        ChatFromCardView chatFromCardView;
        ChatMapView chatMapView;
        ImageView imgPic;
        ChatShareView chatShareView;
        ChatFromShareView chatFromShareView;
        int identification;//名片的标识。用来判断是自己的名片还是对方的名片。
        //identification == 1 => 自己的 2=>对方的

        public void setData(Context context, BaseMessage baseMessage) {
            // Branches on the message class in the same kind of instanceof chain as
            // getItemViewType, so each branch touches only the views that layout inflated.
            if (baseMessage instanceof PictureMessage) {
                PictureMessage pm = (PictureMessage) baseMessage;
                // Gets the whole picMsgList along with the single picture, not just this message.
                chatImageLy.initData(pm, picMsgList);
                // The int argument differs per media kind: 0 for pictures, 1 for voice, 2 for
                // video. The sender side and the attachment status strings go along with the file
                // id.
                MsgFileManager.getInstance(context).loadOrSend(pm.getFileId(), chatImageLy, ImMessage.TYPE_SELF.equals(pm.getSelf()), 0, pm.getSuccessAttachs(), pm.getErrorAttachs(),
                        pm.getFrom(), R.drawable.public_head_loading);
            } else if (baseMessage instanceof VoiceMessage) {
                VoiceMessage pm = (VoiceMessage) baseMessage;
                chatVoiceLy.initData(pm);
                // Shows the duration in a fixed pattern; for example getTime() returning 5
                // displays "(5'')".
                chatVoiceLy.setText(String.format("(%s'')", pm.getTime()));
                MsgFileManager.getInstance(context).loadOrSend(pm.getFileId(), chatVoiceLy, ImMessage.TYPE_SELF.equals(pm.getSelf()), 1, pm.getSuccessAttachs(), pm.getErrorAttachs(),
                        pm.getFrom(), 0);
            } else if (baseMessage instanceof VideoMessage) {
                VideoMessage pm = (VideoMessage) baseMessage;
                chatVideoLy.initData(pm);
                MsgFileManager.getInstance(context).loadOrSend(pm.getFileId(), chatVideoLy, ImMessage.TYPE_SELF.equals(pm.getSelf()), 2, pm.getSuccessAttachs(), pm.getErrorAttachs(),
                        pm.getFrom(), 0);
            } else if (baseMessage instanceof SnsShareMessage) {
                EmotionParser parser = EmotionParser.getInstance(context);
                // Text is processed by dealMessageSpanned first, then smiley spans are added at
                // the TextView's current text size in pixels.
                SpannableStringBuilder buf = XmppMessageDealUtils.dealMessageSpanned(baseMessage.getMsgText());
                txtMessage.setText(parser.addSmileySpans(buf, (int) txtMessage.getTextSize()));
                SnsShareMessage sm = (SnsShareMessage) baseMessage;
                //进行图片加载的数据显示加载。
                if (imgPic == null) {
                    return;
                } else if (WeUtils.isEmptyOrNull(sm.getImage())) {
                    imgPic.setVisibility(View.GONE);
                } else {
                    imgPic.setVisibility(View.VISIBLE);
                    UILHelper.loadImageUrl(sm.getImage(), imgPic, R.drawable.public_head_loading);
                }
            } else if (baseMessage instanceof PersonalCardMessage) {
                PersonalCardMessage pm = (PersonalCardMessage) baseMessage;
                // Picks the view by the side recorded at inflation; any other identification value
                // binds neither view.
                if (identification == 2) {
                    chatFromCardView.initData(pm);
                } else if (identification == 1) {
                    chatCardView.initData(pm);
                }
                // After binding, the message text is replaced with a fixed string resource, and
                // the map and share branches do the same.
                pm.setMsgText(context.getString(R.string.txt_tip_card));
            } else if (baseMessage instanceof MapMessage) {
                MapMessage pm = (MapMessage) baseMessage;
                chatMapView.initData(pm);
                pm.setMsgText(context.getString(R.string.txt_tip_location));
            } else if (baseMessage instanceof WeShareMessage) {
                WeShareMessage shareMessage = (WeShareMessage) baseMessage;
                if (identification == 2) {
                    chatFromShareView.initData(shareMessage);
                } else if (identification == 1) {
                    chatShareView.initData(shareMessage);
                }
                shareMessage.setMsgText(context.getString(R.string.txt_tip_function_share));
            } else {
                // The fallback handles every class not matched above, using the same span and
                // smiley processing as the share branch.
                EmotionParser parser = EmotionParser.getInstance(context);
                SpannableStringBuilder buf = XmppMessageDealUtils.dealMessageSpanned(baseMessage.getMsgText());
                txtMessage.setText(parser.addSmileySpans(buf, (int) txtMessage.getTextSize()));
            }
        }
    }

    /**
     * Starts an activity named only by the class string taken from the message, with the app id
     * added by WeUtils.setAppId.
     */
    class ShareMessageClickListener implements View.OnClickListener{
        String cls;
        ShareMessageClickListener(String cls){
            this.cls = cls;
        }
        @Override
        public void onClick(View v) {
            // Any failure to resolve or start the named class is caught and printed, so a bad
            // class name does not crash the click.
            try {
                Intent it = new Intent();
                it.setClassName(mContext, cls);
                mContext.startActivity(WeUtils.setAppId(it,cmp,bundle));
            }catch (Exception exp){
                exp.printStackTrace();
            }
        }
    }
}
