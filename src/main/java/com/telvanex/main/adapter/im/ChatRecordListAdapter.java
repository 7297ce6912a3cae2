/*
 * Backs an Android chat-record list. It holds a list of ImMessage objects and flattens each one
 * into BaseMessage rows, which are rebuilt every time notifyDataSetChanged runs. getView picks one
 * of fifteen layouts from the message class and from whether the current user sent it, then binds
 * content through ViewHolder.setData. It also wires long-click and click handlers, shows a time
 * header whenever the minute changes, and loads the avatar. After add or remove calls, callers
 * must call notifyDataSetChanged, because getCount and getItem read only the flattened list.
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
import com.telvanex.core.xmpp.IWeCoreService;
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
import com.telvanex.main.model.immessage.VideoMessage;
import com.telvanex.main.model.immessage.VoiceMessage;
import com.telvanex.main.model.immessage.WeShareMessage;
import com.telvanex.main.widget.im.ChatCardView;
import com.telvanex.main.widget.im.ChatFromShareView;
import com.telvanex.main.widget.im.ChatImageView;
import com.telvanex.main.widget.im.ChatMapView;
import com.telvanex.main.widget.im.ChatShareView;
import com.telvanex.main.widget.im.ChatVideoView;
import com.telvanex.main.widget.im.ChatVoiceView;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;

public class ChatRecordListAdapter extends BaseAdapter {

    /**
     * The layout type values must stay dense from 0 to 14. getViewTypeCount returns
     * LAYOUT_TYPE_GET_SHARE + 1, and ListView requires every value returned by getItemViewType to
     * fall below that count.
     */
    private final static int LAYOUT_TYPE_SEND_TEXT = 0;
    private final static int LAYOUT_TYPE_SEND_PICTURE = 1;
    private final static int LAYOUT_TYPE_SEND_VOICE = 2;
    private final static int LAYOUT_TYPE_SEND_VIDEO = 3;

    private final static int LAYOUT_TYPE_GET_TEXT = 4;
    private final static int LAYOUT_TYPE_GET_PICTURE = 5;
    private final static int LAYOUT_TYPE_GET_VOICE = 6;
    private final static int LAYOUT_TYPE_GET_VIDEO = 7;

    private final static int LAYOUT_TYPE_GET_SNSSHARE = 8;

    private final static int LAYOUT_TYPE_SEND_CARD = 9;
    private final static int LAYOUT_TYPE_GET_CARD = 10;

    private final static int LAYOUT_TYPE_SEND_MAP = 11;
    private final static int LAYOUT_TYPE_GET_MAP = 12;
    private final static int LAYOUT_TYPE_SEND_SHARE = 13;
    private final static int LAYOUT_TYPE_GET_SHARE = 14;
    private Context mContext;
    private LayoutInflater lif;
    /**
     * Holds the source messages. Edits to it reach the list only after refrenshBaseMessages
     * rebuilds baseMsgs.
     */
    private List<ImMessage> data;

    /**
     * Positions passed to getCount, getItem and getView index this flattened list. One ImMessage
     * can produce several rows, so a row position is not an index into data.
     */
    private List<BaseMessage> baseMsgs;// 具体消息列表，供显示用，非全部为ImMessage的内容
    private View.OnLongClickListener longClickListener;
    /**
     * Only the value "groupChat" is tested. In that mode, received rows show the sender's name.
     */
    private String ChatType;
    /**
     * Collects every PictureMessage across all loaded messages and is handed to each
     * ChatImageView.initData, so a picture row sees the whole set and not only its own image.
     */
    private List<PictureMessage> picMsgList = new CopyOnWriteArrayList<>();
    /**
     * cmp and bundle are given to video views when they are inflated and to WeUtils.setAppId for
     * intents started from card and map clicks.
     */
    private Component cmp;
    private Bundle bundle;


    /**
     * Starts with empty lists, so nothing shows until messages are added and notifyDataSetChanged
     * runs. The weCoreService argument is not stored.
     */
    public ChatRecordListAdapter(Context context, IWeCoreService weCoreService, String ChatType, Component cmp,
            Bundle bundle) {
        super();
        mContext = context;
        this.ChatType = ChatType;
        lif = LayoutInflater.from(context);
        data = new ArrayList<ImMessage>();
        baseMsgs = new CopyOnWriteArrayList<>();
        this.cmp = cmp;
        this.bundle = bundle;

    }

    /**
     * Removes the first element of data that equals a new ImMessage built from guid, so matching
     * depends on ImMessage.equals. baseMsgs keeps the old rows until the next refresh.
     */
    public void remove(String guid) {
        data.remove(new ImMessage(guid));
    }

    public void addAll(List<ImMessage> list) {
        data.addAll(list);
    }

    /**
     * Follows List.addAll(int, Collection): location must be between 0 and data.size(), or the
     * call throws. Passing 0 puts the new messages ahead of the ones already loaded.
     */
    public void addAll(int location, List<ImMessage> list) {
        data.addAll(location, list);
    }

    /**
     * Unlike remove and addAll, this empties baseMsgs at once, so getCount returns 0 even before
     * notifyDataSetChanged. picMsgList is left until the next refresh.
     */
    public void clear() {
        data.clear();
        baseMsgs.clear();
    }

    /**
     * Rebuilds the row list from data in order. genBaseMessages runs only for messages whose row
     * list is still empty, so rows already made are reused. For example, if the first ImMessage
     * yields a text and a picture row and the second yields a voice row, the rows become positions
     * 0, 1 and 2, and picMsgList holds the one picture.
     */
    public void refrenshBaseMessages() {
        baseMsgs.clear();
        // picMsgList belongs to this adapter instance. It is passed to every picture row in setData.
        picMsgList.clear();
        for (ImMessage imMessage : data) {
            if (imMessage.getBaseMessages().size() <= 0) {
                imMessage.genBaseMessages();
            }
            baseMsgs.addAll(imMessage.getBaseMessages());
            picMsgList.addAll(imMessage.getPicMsgs());
        }
    }

    /**
     * The rows must be rebuilt before the superclass tells the ListView to re-query getCount and
     * getView. Otherwise the list would read stale rows.
     */
    @Override
    public void notifyDataSetChanged() {
        refrenshBaseMessages();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return baseMsgs.size();
    }

    @Override
    public BaseMessage getItem(int position) {
        return baseMsgs.get(position);
    }

    /**
     * Looks up by guid in data, not in baseMsgs, so it returns the whole ImMessage. It returns
     * null when no element is equal.
     */
    public ImMessage getItem(String guid) {
        ImMessage msg = new ImMessage(guid);
        int index = data.indexOf(msg);
        return index == -1 ? null : data.get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across a refresh that inserts or
        // removes rows.
        return position;
    }

    /**
     * Builds or recycles the row for a position. ListView recycles views only within the same
     * getItemViewType value, so a non-null view already has a holder whose fields fit this type.
     */
    @Override
    public View getView(int position, View view, ViewGroup itemGroup) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();

            // SEND types inflate the *_from layouts and GET types inflate the *_to layouts. Only
            // GET layouts look up txtFromName, so it stays null on sent rows.
            if (type == LAYOUT_TYPE_SEND_TEXT) {
                view = lif.inflate(R.layout.layout_chat_record_item_from, null);
                holder.msgBody = (TextView) view.findViewById(R.id.msgBody);// 消息文本
            } else if (type == LAYOUT_TYPE_SEND_PICTURE) {
                view = lif.inflate(R.layout.layout_chat_record_item_from_pic, null);
                holder.chatImageLy = (ChatImageView) view.findViewById(R.id.act_chat_image);// 图片消息
            } else if (type == LAYOUT_TYPE_SEND_VOICE) {
                view = lif.inflate(R.layout.layout_chat_record_item_from_voice, null);
                holder.chatVoiceLy = (ChatVoiceView) view.findViewById(R.id.act_chat_voice);// 声音消息
            } else if (type == LAYOUT_TYPE_SEND_VIDEO) {
                view = lif.inflate(R.layout.layout_chat_record_item_from_video, null);
                holder.chatVideoLy = (ChatVideoView) view.findViewById(R.id.act_chat_video);// 视频消息
                // Video views get cmp and bundle once, at inflation, and keep them when the view
                // is recycled.
                holder.chatVideoLy.setCmp(cmp);
                holder.chatVideoLy.setBundle(bundle);

            } else if (type == LAYOUT_TYPE_SEND_CARD) {
                view = lif.inflate(R.layout.layout_chat_record_item_from_card, null);
                holder.chatCardView = (ChatCardView) view.findViewById(R.id.chatCard);
            } else if (type == LAYOUT_TYPE_SEND_MAP) {
                view = lif.inflate(R.layout.layout_chat_record_item_from_map, null);
                holder.chatMapView = (ChatMapView) view.findViewById(R.id.chatMap);
            }else if (type == LAYOUT_TYPE_SEND_SHARE) {
                view = lif.inflate(R.layout.layout_chat_record_item_from_share, null);
                holder.chatShareView = (ChatShareView) view.findViewById(R.id.chatShare);
                // identification tells setData which share view exists in this row: 1 for the sent
                // share view, 2 for the received one.
                holder.identification = 1;
            }else if (type == LAYOUT_TYPE_GET_TEXT) {
                view = lif.inflate(R.layout.layout_chat_record_item_to, null);
                holder.txtFromName = (TextView) view.findViewById(R.id.txtFromName);
                holder.msgBody = (TextView) view.findViewById(R.id.msgBody);// 消息文本

            } else if (type == LAYOUT_TYPE_GET_PICTURE) {
                view = lif.inflate(R.layout.layout_chat_record_item_to_pic, null);
                holder.txtFromName = (TextView) view.findViewById(R.id.txtFromName);
                holder.chatImageLy = (ChatImageView) view.findViewById(R.id.act_chat_image);// 图片消息

            } else if (type == LAYOUT_TYPE_GET_VOICE) {
                view = lif.inflate(R.layout.layout_chat_record_item_to_voice, null);
                holder.txtFromName = (TextView) view.findViewById(R.id.txtFromName);
                holder.chatVoiceLy = (ChatVoiceView) view.findViewById(R.id.act_chat_voice);// 声音消息

            } else if (type == LAYOUT_TYPE_GET_VIDEO) {
                view = lif.inflate(R.layout.layout_chat_record_item_to_video, null);
                holder.txtFromName = (TextView) view.findViewById(R.id.txtFromName);
                holder.chatVideoLy = (ChatVideoView) view.findViewById(R.id.act_chat_video);// 视频消息
                holder.chatVideoLy.setCmp(cmp);
                holder.chatVideoLy.setBundle(bundle);
            } else if (type == LAYOUT_TYPE_GET_CARD) {
                view = lif.inflate(R.layout.layout_chat_record_item_to_card, null);
                holder.txtFromName = (TextView) view.findViewById(R.id.txtFromName);
                holder.chatCardView = (ChatCardView) view.findViewById(R.id.chatCard);
            } else if (type == LAYOUT_TYPE_GET_MAP) {
                view = lif.inflate(R.layout.layout_chat_record_item_to_map, null);
                holder.txtFromName = (TextView) view.findViewById(R.id.txtFromName);
                holder.chatMapView = (ChatMapView) view.findViewById(R.id.chatMap);
            } else if (type == LAYOUT_TYPE_GET_SHARE) {
                view = lif.inflate(R.layout.layout_chat_record_item_to_share, null);
                holder.txtFromName = (TextView) view.findViewById(R.id.txtFromName);
                holder.chatFromShareView = (ChatFromShareView) view.findViewById(R.id.chatFromShare);
                holder.identification = 2;
            }
            // Every layout is read for imgHead and msgDate, and both are used unconditionally
            // below. Each layout must therefore contain these ids, or a NullPointerException
            // follows.
            holder.imgHead = (ImageView) view.findViewById(R.id.imgHead);// 头像
            holder.msgDate = (TextView) view.findViewById(R.id.msgDate);// 时间

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Content is bound on every call, new or recycled, so a reused view never keeps the
        // previous row's data.
        BaseMessage cm = getItem(position);
        holder.setData(mContext, cm);

        if (type == LAYOUT_TYPE_SEND_TEXT || type == LAYOUT_TYPE_GET_TEXT) {
            // The tag carries the row's BaseMessage, so the shared long-click listener can tell
            // which message was pressed from the view alone.
            holder.msgBody.setOnLongClickListener(longClickListener);
            holder.msgBody.setTag(cm);
        }
        if (type == LAYOUT_TYPE_SEND_PICTURE || type == LAYOUT_TYPE_GET_PICTURE) {
            holder.chatImageLy.setOnLongClickListener(longClickListener);
            holder.chatImageLy.setTag(cm);
        }
        if (type == LAYOUT_TYPE_SEND_VOICE || type == LAYOUT_TYPE_GET_VOICE) {
            holder.chatVoiceLy.setOnLongClickListener(longClickListener);
            holder.chatVoiceLy.setTag(cm);
        }
        if (type == LAYOUT_TYPE_SEND_VIDEO || type == LAYOUT_TYPE_GET_VIDEO) {
            holder.chatVideoLy.setOnLongClickListener(longClickListener);
            holder.chatVideoLy.setTag(cm);
        }

        if (type == LAYOUT_TYPE_GET_CARD || type == LAYOUT_TYPE_SEND_CARD) {
            final ChatCardView cardView = holder.chatCardView;
            cardView.setTag(cm);
            cardView.setOnLongClickListener(longClickListener);
            // The handler reads the tag at click time, not the captured cm, so a recycled view
            // always opens the message it now shows. The profile screen gets the card's jid as
            // login_account. FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
            // an Activity.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    if (object != null && object instanceof PersonalCardMessage) {
                        PersonalCardMessage personalCardMessage = (PersonalCardMessage) object;
                        // 跳转至个人资料页
                        Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                        intent.putExtra("login_account", personalCardMessage.getJid());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                    }
                }
            });

        }

        if (type == LAYOUT_TYPE_GET_MAP || type == LAYOUT_TYPE_SEND_MAP) {
            final ChatMapView chatMapView = holder.chatMapView;
            chatMapView.setTag(cm);
            chatMapView.setOnLongClickListener(longClickListener);
            chatMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object object = v.getTag();
                    // Builds a PoiItem from the message's latitude, longitude and address, with a
                    // fixed id and title, and passes it to LocationInfoActivity under the
                    // "location" key.
                    if (object != null && object instanceof MapMessage) {
                        MapMessage mapMessage = (MapMessage) object;
                        LatLonPoint latLonPoint = new LatLonPoint(mapMessage.getLatitude(), mapMessage.getLongitude());
                        PoiItem poiItem = new PoiItem("0", latLonPoint, "位置", mapMessage.getAddress());
                        Intent intent = new Intent(mContext, LocationInfoActivity.class);
                        intent.putExtra("location", poiItem);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                    }
                }
            });
        }
        if (type == LAYOUT_TYPE_SEND_SHARE) {
            final ChatShareView chatShareView = holder.chatShareView;
            chatShareView.setTag(cm);
            // identification is set again here as well as at inflation, so the holder's value
            // always matches this row's share view when setData runs next.
            holder.identification = 1;
            chatShareView.setOnLongClickListener(longClickListener);
            chatShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if(o instanceof WeShareMessage){
                        WeShareMessage weShareMsg = (WeShareMessage) o;
                        String appid = weShareMsg.getAppid();
                        String functionid = weShareMsg.getFunctionid();
                        JSONArray jsarray = weShareMsg.getParams();
                        // Starts the shared function through MappManager with the message's appid,
                        // functionid and JSON params. The instanceof check also guards against a
                        // null tag.
                        MappManager.getInstance(mContext).startFun(mContext, appid, functionid,jsarray);
                    }
                }
            });
        }else if (type == LAYOUT_TYPE_GET_SHARE) {
            final ChatFromShareView chatFromShareView = holder.chatFromShareView;
            chatFromShareView.setTag(cm);
            holder.identification = 2;
            chatFromShareView.setOnLongClickListener(longClickListener);
            chatFromShareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object o = v.getTag();
                    if(o instanceof WeShareMessage){
                        WeShareMessage weShareMsg = (WeShareMessage) o;
                        String appid = weShareMsg.getAppid();
                        String functionid = weShareMsg.getFunctionid();
                        JSONArray jsarray = weShareMsg.getParams();
                        MappManager.getInstance(mContext).startFun(mContext, appid, functionid,jsarray);
                    }
                }
            });
        }


        // Compares times in whole minutes by integer division of the millisecond timestamps by
        // 60000. For example, 10:00:05 and 10:00:55 fall in the same minute, so the header is
        // hidden, while 10:00:59 and 10:01:00 differ and the header is shown. The first row always
        // shows its date.
        int index = position - 1;
        BaseMessage cmBefore;

        if (index > -1) {
            cmBefore = getItem(index);
            if (cm.getMsgTime() / 60000 != cmBefore.getMsgTime() / 60000) {
                holder.msgDate.setVisibility(View.VISIBLE);
                holder.msgDate.setText(WeUtils.formatDate(cm.getMsgTime()));
            } else {
                holder.msgDate.setVisibility(View.GONE);
            }
        } else {
            holder.msgDate.setVisibility(View.VISIBLE);
            String s = WeUtils.formatDate(cm.getMsgTime());
            holder.msgDate.setText(s);
        }

        // The name is shown only for received rows in group chat. This uses the same TYPE_SELF
        // test as getItemViewType, so txtFromName is non-null here. Otherwise its visibility is
        // left as it was, so a recycled received row keeps whatever visibility it last had.
        if (!ImMessage.TYPE_SELF.equals(cm.getSelf()) && "groupChat".equals(ChatType)) {
            holder.txtFromName.setVisibility(View.VISIBLE);

            holder.txtFromName.setText(cm.getFromName());
        }

        // 显示头像
        holder.imgHead.setImageResource(R.drawable.default_person_head);
        UILHelper.displayStaffImage(StringUtils.parseBareAddress(cm.getFrom()), holder.imgHead, 0, true);
        return view;
    }

    /**
     * Choosing the layout checks the subclasses in a fixed order: picture, voice, video, card,
     * map, share. Any other BaseMessage falls back to the text layout. LAYOUT_TYPE_GET_SNSSHARE is
     * never returned here.
     */
    @Override
    public int getItemViewType(int position) {
        BaseMessage cm = getItem(position);
        // A message counts as sent only when getSelf is exactly TYPE_SELF; any other value, including
        // null, is treated as received.
        if (!ImMessage.TYPE_SELF.equals(cm.getSelf())) {// 接收
            if (cm instanceof PictureMessage) {
                return LAYOUT_TYPE_GET_PICTURE;
            }
            if (cm instanceof VoiceMessage) {
                return LAYOUT_TYPE_GET_VOICE;
            }
            if (cm instanceof VideoMessage) {
                return LAYOUT_TYPE_GET_VIDEO;
            }
            if (cm instanceof PersonalCardMessage) {
                return LAYOUT_TYPE_GET_CARD;
            }

            if (cm instanceof MapMessage) {
                return LAYOUT_TYPE_GET_MAP;
            }
            if (cm instanceof WeShareMessage){
                return LAYOUT_TYPE_GET_SHARE;
            }
            return LAYOUT_TYPE_GET_TEXT;

        } else {// 发送
            if (cm instanceof PictureMessage) {
                return LAYOUT_TYPE_SEND_PICTURE;
            }
            if (cm instanceof VoiceMessage) {
                return LAYOUT_TYPE_SEND_VOICE;
            }
            if (cm instanceof VideoMessage) {
                return LAYOUT_TYPE_SEND_VIDEO;
            }
            if (cm instanceof PersonalCardMessage) {
                return LAYOUT_TYPE_SEND_CARD;
            }

            if (cm instanceof MapMessage) {
                return LAYOUT_TYPE_SEND_MAP;
            }
            if (cm instanceof WeShareMessage){
                return LAYOUT_TYPE_SEND_SHARE;
            }
            return LAYOUT_TYPE_SEND_TEXT;
        }
    }

    @Override
    public int getViewTypeCount() {
        // This gives 15 view types, for values 0 through 14.
        return LAYOUT_TYPE_GET_SHARE + 1;
    }

    /**
     * getView applies the listener again on every bind, so a new listener reaches each row the
     * next time it is drawn.
     */
    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * There is one holder per inflated row. Fields that the row's layout does not use stay null,
     * so setData must only touch views matching the message class that chose the layout.
     */
    private class ViewHolder {
        ChatCardView chatCardView; // 个人名片
        ChatMapView chatMapView; // 地图

        TextView msgBody;// 消息文本
        ChatImageView chatImageLy;// 图片消息
        ChatVoiceView chatVoiceLy;// 声音消息
        ChatVideoView chatVideoLy;// 视频消息
        ChatShareView chatShareView; //发出的分享
        ChatFromShareView chatFromShareView;//接收的分享

        TextView txtFromName;
        ImageView imgHead;// 头像
        TextView msgDate;// 发送时间
        int     identification;

        /**
         * Dispatches on the same subclass order as getItemViewType, so each branch finds the view
         * its layout provides. For picture, voice and video rows, MsgFileManager.loadOrSend is
         * given the file id, whether the message was sent by the current user, the success and
         * error attachments, and the sender. It also gets a media-specific number and a
         * placeholder drawable, which is 0 for voice and video.
         */
        public void setData(Context context, BaseMessage baseMessage) {
            if (baseMessage instanceof PictureMessage) {
                PictureMessage pictureMessage = (PictureMessage) baseMessage;
                chatImageLy.initData(pictureMessage, picMsgList);
                MsgFileManager.getInstance(context).loadOrSend(pictureMessage.getFileId(), (ChatImageView) chatImageLy,
                        ImMessage.TYPE_SELF.equals(pictureMessage.getSelf()), 0, pictureMessage.getSuccessAttachs(),
                        pictureMessage.getErrorAttachs(), pictureMessage.getFrom(), R.drawable.public_head_loading);
            } else if (baseMessage instanceof VoiceMessage) {
                VoiceMessage voiceMessage = (VoiceMessage) baseMessage;
                chatVoiceLy.initData(voiceMessage);
                // Puts the voice duration from getTime into a fixed label format.
                chatVoiceLy.setText(String.format("语音消息：(%s'')", voiceMessage.getTime()));
                MsgFileManager.getInstance(context).loadOrSend(voiceMessage.getFileId(), (ChatVoiceView) chatVoiceLy,
                        ImMessage.TYPE_SELF.equals(voiceMessage.getSelf()), 1, voiceMessage.getSuccessAttachs(),
                        voiceMessage.getErrorAttachs(), voiceMessage.getFrom(), 0);
            } else if (baseMessage instanceof VideoMessage) {
                VideoMessage videoMessage = (VideoMessage) baseMessage;
                chatVideoLy.initData(videoMessage);
                MsgFileManager.getInstance(context).loadOrSend(videoMessage.getFileId(), (ChatVideoView) chatVideoLy,
                        ImMessage.TYPE_SELF.equals(videoMessage.getSelf()), 2, videoMessage.getSuccessAttachs(),
                        videoMessage.getErrorAttachs(), videoMessage.getFrom(), 0);
            } else if (baseMessage instanceof PersonalCardMessage) {
                PersonalCardMessage personalCardMessage = (PersonalCardMessage) baseMessage;
                chatCardView.initData(personalCardMessage);
            } else if (baseMessage instanceof MapMessage) {
                MapMessage mapMessage = (MapMessage) baseMessage;
                chatMapView.initData(mapMessage);
            }else if (baseMessage instanceof WeShareMessage){
                WeShareMessage weShareMsg = (WeShareMessage)baseMessage;
                // If identification is neither 1 nor 2, the share message is not bound.
                if(identification == 2){
                    chatFromShareView.initData(weShareMsg);
                }else if(identification == 1){
                    chatShareView.initData(weShareMsg);
                }
            } else {
                // Text rows convert the raw message into spans first, then add emoticon spans
                // sized to the view's current text size.
                EmotionParser parser = EmotionParser.getInstance(context);
                SpannableStringBuilder sp = XmppMessageDealUtils.dealMessageSpanned(baseMessage.getMsgText());
                msgBody.setText(parser.addSmileySpans(sp, (int) msgBody.getTextSize()));
            }
        }

    }
}
