/*
 * Turns a list of chat ImMessage objects into rows for a group chat list. Each ImMessage expands
 * into one or more BaseMessage rows, and only that flattened list is shown. The add, addAll and
 * remove methods change the source list mData. notifyDataSetChanged then rebuilds the rows, and
 * the picture list, from mData before the base class tells the list to redraw. getItemViewType
 * picks one of 13 layouts by sender side and message subclass. getView inflates or reuses a row,
 * ViewHolder.setData fills it, and click handlers open profile, location or shared-class screens
 * through intents passed through WeUtils.setAppId.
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
import com.telvanex.main.widget.im.ChatCardView;
import com.telvanex.main.widget.im.ChatFromCardView;
import com.telvanex.main.widget.im.ChatImageView;
import com.telvanex.main.widget.im.ChatMapView;
import com.telvanex.main.widget.im.ChatVideoView;
import com.telvanex.main.widget.im.ChatVoiceView;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.util.StringUtils;

public class ChatGroupAdapter extends BaseAdapter {
	/**
	 * Row layout kinds returned by getItemViewType; ListView uses them as recycle-bin indices, so
	 * every value must stay in 0..getViewTypeCount()-1, currently 0..12.
	 */
	private static final int LAYOUT_TYPE_SEND_TEXT = 0;
	private static final int LAYOUT_TYPE_SEND_PICTURE = 1;
	private static final int LAYOUT_TYPE_SEND_VOICE = 2;
	private static final int LAYOUT_TYPE_SEND_VIDEO=3;
	private static final int LAYOUT_TYPE_GET_TEXT = 4;
	private static final int LAYOUT_TYPE_GET_PICTURE = 5;
	private static final int LAYOUT_TYPE_GET_VOICE = 6;
	private static final int LAYOUT_TYPE_GET_VIDEO=7;
	private static final int LAYOUT_TYPE_GET_SNSSHARE = 8;
	private static final int LAYOUT_TYPE_SEND_CARD = 9;
	private static final int LAYOUT_TYPE_GET_CARD = 10;
    private static final int LAYOUT_TYPE_SEND_MAP = 11;
    private static final int LAYOUT_TYPE_GET_MAP = 12;

	/**
	 * Source conversation; its iterators walk a snapshot, so the for-each loops below do not throw
	 * ConcurrentModificationException if the list changes meanwhile.
	 */
	private List<ImMessage> mData;
	private LayoutInflater mLayoutInflater;
	private View.OnClickListener onClickListener;
	/**
	 * Flattened rows that getCount and getItem read; it only reflects mData after
	 * refrenshBaseMessages, which notifyDataSetChanged calls.
	 */
	private List<BaseMessage> baseMsgs;
	private Context mContext;
	private Comparator<ImMessage> comparator;
	
	private View.OnLongClickListener onLongClickListener;

	/**
	 * cmp and bundle are handed to each video view and to WeUtils.setAppId on every intent this
	 * adapter starts.
	 */
	private Component cmp;
	private Bundle bundle;
	
	public ChatGroupAdapter(Context context, Component cmp, Bundle bundle) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mData = new CopyOnWriteArrayList<ImMessage>();
        comparator = new ImMessage.ComparatorImMessage();
        baseMsgs = new CopyOnWriteArrayList<BaseMessage>();
        this.cmp = cmp;
        this.bundle = bundle;
	}

	/**
	 * Appends, sorts a plain copy with the ImMessage comparator, then replaces the contents, so
	 * each add re-sorts the whole conversation; rows are not rebuilt until notifyDataSetChanged.
	 */
	public void add(ImMessage cm) {
        mData.add(cm);
        List<ImMessage> messages = new ArrayList<>(mData);
        Collections.sort(messages, comparator);
        mData.clear();
        mData.addAll(messages);
	}
	
	public void setOnClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	
	public void setOnLongClickListener(View.OnLongClickListener onLongClickListener){
		this.onLongClickListener = onLongClickListener;
	}
	
	/**
	 * Builds a probe ImMessage from the guid; List.remove drops the first element that
	 * ImMessage.equals treats as equal, and does nothing if none matches.
	 */
	public void remove(String guid) {
		mData.remove(new ImMessage(guid));
	}
	
    /**
     * Unlike add, no sorting happens here, so the caller must supply messages already in display
     * order.
     */
    public void addAll(List<ImMessage> list) {
    	mData.addAll(list);
	}
    
    /**
     * Inserts the batch at location; List.addAll throws IndexOutOfBoundsException when location is
     * outside 0..size.
     */
    public void addAll(int location, List<ImMessage> list) {
    	mData.addAll(location, list);
	}
    
    /**
     * Every picture across the conversation, given to each ChatImageView.initData; rebuilt
     * together with baseMsgs.
     */
    private List<PictureMessage> picMsgList = new CopyOnWriteArrayList<PictureMessage>();
    /**
     * 初始化所有的basemessage
     */
    public void refrenshBaseMessages() {
    	// Both derived lists are emptied and refilled in mData order, so row order follows mData
    	// order.
    	baseMsgs.clear();
    	picMsgList.clear();
    	
    	for (ImMessage imMessage : mData) {
			// Base messages are generated lazily and kept on the ImMessage; the attachment setters
			// clear them first to force regeneration with new status.
			if(imMessage.getBaseMessages().size() <= 0){
				imMessage.genBaseMessages();
			}
			baseMsgs.addAll(imMessage.getBaseMessages());
			picMsgList.addAll(imMessage.getPicMsgs());
		}
    	
	}

    /**
     * getCount drops to zero at once, because it reads baseMsgs and not mData.
     */
    public void clear() {
    	mData.clear();
    	baseMsgs.clear();
	}
    
    /**
     * Attachment status is kept as concatenated id strings. When a message's text mentions fileid
     * and fileid is not yet in its success string, the id is appended to the success string and
     * every copy is stripped from the error string. Example: success "" and error "f1" with fileid
     * "f1" give success "f1" and error "".
     */
    public void setSuccessAttach(String fileid){
    	for (ImMessage imMessage : mData) {
    		String successStr = imMessage.getSuccessAttachs();
    		if(imMessage.getMsgText().indexOf(fileid) != -1 && successStr.indexOf(fileid) == -1){
    			String errorStr = imMessage.getErrorAttachs();
    			imMessage.setSuccessAttachs(successStr + fileid);
    			errorStr = errorStr.replace(fileid, "");
    			imMessage.setErrorAttachs(errorStr);
    			
    			// Regenerating rebuilds the message's rows so they pick up the new status. The
    			// notify runs once per matching message, and each call rebuilds every row.
    			imMessage.clearBaseMessages();
    			imMessage.genBaseMessages();
    			notifyDataSetChanged();
    		}
		}
    }
    
    /**
     * Mirrors setSuccessAttach but only appends the id to the error string; the success string is
     * left as is.
     */
    public void setErrorAttach(String fileid){
    	for (ImMessage imMessage : mData) {
    		String errorStr = imMessage.getErrorAttachs();
    		if(imMessage.getMsgText().indexOf(fileid) != -1 && errorStr.indexOf(fileid) == -1){
    			imMessage.setErrorAttachs(errorStr + fileid);
    			imMessage.clearBaseMessages();
    			imMessage.genBaseMessages();
    			notifyDataSetChanged();
    		}
		}
    	
    }
    
    /**
     * The rebuild must come before super, because the list queries getCount and getView after
     * being notified and would otherwise read stale rows.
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
	

	/**
	 * Returns null for out-of-range positions. getView and getItemViewType do not check, and rely
	 * on the list passing only valid positions.
	 */
	@Override
	public BaseMessage getItem(int position) {
		if(position >= 0 && position < baseMsgs.size()){
			return baseMsgs.get(position);
		}else{
			return null;
		}
	}
	
	/**
	 * The id is just the position, so ids change whenever rows are rebuilt or reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Looks up a whole ImMessage, not a row, by guid through equals; returns null when absent.
	 */
	public ImMessage getItem(String guid) {
		ImMessage message = new ImMessage(guid);
		int index = mData.indexOf(message);
		return index==-1?null:mData.get(index);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The type is computed first because the layout to inflate, and which holder fields exist,
		// depend on it.
		int type = getItemViewType(position);
		final BaseMessage cm = getItem(position);
		
		ViewHolder holder;
		
		// Each layout fills only its own subset of holder fields. Sent layouts get imgSend,
		// received layouts get txtFromName, and the rest stay null. Later code touches only the
		// fields that match the type.
		if (convertView == null) {
			holder = new ViewHolder();
			if (type == LAYOUT_TYPE_SEND_TEXT) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_to, null);

				holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
				holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			} else if (type == LAYOUT_TYPE_SEND_PICTURE) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_to_pic, null);

				holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
				holder.chatImageLy = (ChatImageView) convertView.findViewById(R.id.act_chat_image);
			} else if (type == LAYOUT_TYPE_SEND_VOICE) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_to_voice, null);
				
				holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
				holder.chatVoiceLy = (ChatVoiceView) convertView.findViewById(R.id.act_chat_voice);
			} else if (type == LAYOUT_TYPE_SEND_VIDEO) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_to_video, null);
				
				holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
				holder.chatVideoLy = (ChatVideoView) convertView.findViewById(R.id.act_chat_video);
				// Video views receive cmp and bundle once, at inflation, and keep them when
				// recycled.
				holder.chatVideoLy.setCmp(cmp);
				holder.chatVideoLy.setBundle(bundle);
			} else if (type == LAYOUT_TYPE_SEND_CARD) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_to_card, null);
				holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
				holder.chatCardView = (ChatCardView) convertView.findViewById(R.id.chatCard);
                // identification tells setData which card view to fill: 1 for the sent card, 2 for
                // the received card.
                holder.identification = 1;
            } else if (type == LAYOUT_TYPE_SEND_MAP) {
                convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_to_map, null);
                holder.imgSend = (ImageView) convertView.findViewById(R.id.imgSend);
                holder.chatMapView = (ChatMapView) convertView.findViewById(R.id.chatMap);
            } else if (type == LAYOUT_TYPE_GET_TEXT) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_from, null);
				
				holder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
				holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
			} else if (type == LAYOUT_TYPE_GET_PICTURE) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_from_pic, null);

				holder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
				holder.chatImageLy = (ChatImageView) convertView.findViewById(R.id.act_chat_image);
			} else if (type == LAYOUT_TYPE_GET_VOICE) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_from_voice, null);
				
				holder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
				holder.chatVoiceLy = (ChatVoiceView) convertView.findViewById(R.id.act_chat_voice);
			} else if (type == LAYOUT_TYPE_GET_VIDEO) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_from_video, null);
				
				holder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
				holder.chatVideoLy = (ChatVideoView) convertView.findViewById(R.id.act_chat_video);
				holder.chatVideoLy.setCmp(cmp);
				holder.chatVideoLy.setBundle(bundle);
			} else if (type == LAYOUT_TYPE_GET_SNSSHARE) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_from_sns_share, null);
				
				holder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
				holder.txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
				holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			} else if (type == LAYOUT_TYPE_GET_CARD) {
				convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_from_card, null);
				holder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
				holder.chatFromCardView = (ChatFromCardView) convertView.findViewById(R.id.chatCard);
                holder.identification = 2;
            } else if (type == LAYOUT_TYPE_GET_MAP) {
                convertView = mLayoutInflater.inflate(R.layout.layout_chat_group_item_from_map, null);
                holder.txtFromName = (TextView) convertView.findViewById(R.id.txtFromName);
                holder.chatMapView = (ChatMapView) convertView.findViewById(R.id.chatMap);
            }
			// Every layout has a head image and a date view, so these are looked up outside the
			// branches.
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.txtDate = (TextView) convertView.findViewById(R.id.tvChatGroupDate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For card and map rows, setData also overwrites the message text with a fixed label, so
		// anything later reading getMsgText from the tagged message sees that label.
		holder.setData(mContext, cm);
		
		if(type ==LAYOUT_TYPE_GET_TEXT || type == LAYOUT_TYPE_SEND_TEXT){
			// The tag carries the row's BaseMessage so the single shared long-click listener can
			// tell which message was pressed.
			holder.txtMessage.setOnLongClickListener(onLongClickListener);
			holder.txtMessage.setTag(cm);
		}

		if(type ==LAYOUT_TYPE_GET_PICTURE || type == LAYOUT_TYPE_SEND_PICTURE){
			holder.chatImageLy.setOnLongClickListener(onLongClickListener);
		}
		if(type ==LAYOUT_TYPE_GET_VIDEO || type == LAYOUT_TYPE_SEND_VIDEO){
			holder.chatVideoLy.setOnLongClickListener(onLongClickListener);
			holder.chatVideoLy.setTag(cm);
		}
		if(type ==LAYOUT_TYPE_GET_VOICE || type == LAYOUT_TYPE_SEND_VOICE){
			holder.chatVoiceLy.setOnLongClickListener(onLongClickListener);
			holder.chatVoiceLy.setTag(cm);
		}
		if(type == LAYOUT_TYPE_GET_CARD){
			holder.chatFromCardView.setTag(cm);
            holder.identification = 2;
			holder.chatFromCardView.setOnLongClickListener(onLongClickListener);
			// The message is read from the view tag; a card opens the personal home page for its
			// jid. FLAG_ACTIVITY_NEW_TASK is added because mContext is not necessarily an
			// Activity.
			holder.chatFromCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if(obj != null && obj instanceof PersonalCardMessage){
						PersonalCardMessage pCardMessage = (PersonalCardMessage)obj;
						Intent intent = new Intent(mContext,PersonalHomeActivity.class);
						intent.putExtra("login_account", pCardMessage.getJid());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
					}
				}
			});
		}
		if (type == LAYOUT_TYPE_SEND_CARD) {
			holder.chatCardView.setTag(cm);
            holder.identification = 1;
			holder.chatCardView.setOnLongClickListener(onLongClickListener);
			holder.chatCardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object obj = v.getTag();
					if(obj != null && obj instanceof PersonalCardMessage){
						PersonalCardMessage pCardMessage = (PersonalCardMessage)obj;
						Intent intent = new Intent(mContext,PersonalHomeActivity.class);
						intent.putExtra("login_account", pCardMessage.getJid());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));

					}
				}
			});
        }
        if (type == LAYOUT_TYPE_GET_MAP || type == LAYOUT_TYPE_SEND_MAP) {
            holder.chatMapView.setTag(cm);
            holder.chatMapView.setOnLongClickListener(onLongClickListener);
            holder.chatMapView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object obj = v.getTag();
                    // Ignores clicks unless the tag is a MapMessage. Otherwise it wraps the
                    // coordinates and address in a PoiItem with id "0" and a fixed title, passed
                    // as the "location" extra.
                    if (obj == null || !(obj instanceof MapMessage)) return;
                    MapMessage pCardMessage = (MapMessage) obj;
                    LatLonPoint latLonPoint = new LatLonPoint(pCardMessage.getLatitude(), pCardMessage.getLongitude());
                    PoiItem poiItem = new PoiItem("0", latLonPoint, "位置", pCardMessage.getAddress());
                    Intent intent = new Intent(mContext, LocationInfoActivity.class);
                    intent.putExtra("location", poiItem);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
                }
            });
        }
		
		// The row is clickable only when a target class name is present; the listener is cleared
		// otherwise, so a recycled row does not keep a previous share's listener.
		if (type == LAYOUT_TYPE_GET_SNSSHARE) {
			SnsShareMessage sm = (SnsShareMessage) cm;
			String cls = sm.getAndroidclass();
			if(WeUtils.isEmptyOrNull(cls)){
				convertView.setOnClickListener(null);
			}else{
				convertView.setOnClickListener(new ShareMessageClickListener(cls));
			}

		}
		
		// The date header shows only when this row falls in a different 3-minute bucket (180000
		// ms) from the previous row. Times 1000 and 179999 share bucket 0, so the header is
		// hidden. Times 179999 and 180001 fall in buckets 0 and 1, so it shows despite the 2 ms
		// gap. The first row always shows it.
		if(position - 1>-1){
			BaseMessage cmBefore = getItem(position - 1);
			if(cm.getMsgTime() / (60 * 3 * 1000) == cmBefore.getMsgTime() / (60 * 3 * 1000)) {
				holder.txtDate.setVisibility(View.GONE);
			}else{
				holder.txtDate.setVisibility(View.VISIBLE);
				holder.txtDate.setText(WeUtils.formatDate(cm.getMsgTime()));
			}
		}else{
			
			holder.txtDate.setVisibility(View.VISIBLE);
			holder.txtDate.setText(WeUtils.formatDate(cm.getMsgTime()));
		}
		// Avatar clicks open the sender's profile, keyed by the bare address without a resource
		// part; unlike the card and map clicks, no new-task flag is added.
		holder.imgHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PersonalHomeActivity.class);
				it.putExtra("login_account", WeUtils.jidToBareAddr(cm.getFrom()));
				mContext.startActivity(WeUtils.setAppId(it, cmp, bundle));
			}
		});
		
		
		// Reset to the default head before the asynchronous load, so a recycled row never shows
		// the previous sender's avatar while loading.
		holder.imgHead.setImageResource(R.drawable.default_person_head);
		UILHelper.displayStaffImage(StringUtils.parseBareAddress(cm.getFrom()), holder.imgHead, 0, true);
		
		// Received rows show the sender's name. Own rows use imgSend instead, tagged with the
		// position so the shared click listener knows the row. imgSend is hidden unless the flag
		// is "4".
		if(!ImMessage.TYPE_SELF.equals(cm.getSelf())){
			holder.txtFromName.setText(cm.getFromName());
		}else{
			if(onClickListener != null){
				holder.imgSend.setOnClickListener(onClickListener);
			}
			holder.imgSend.setTag(position);
			
            holder.imgSend.setVisibility(View.GONE);
			if (cm.getFlag().equals("4")) {
				holder.imgSend.setVisibility(View.VISIBLE);
			}
			if (cm.getFlag().equals("3")) {
				holder.imgSend.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	 /**
	  * Starts an activity by class name in the context's own package. Any exception, such as no
	  * matching activity, is caught and printed, so a bad name does not crash the list.
	  */
	 class ShareMessageClickListener implements View.OnClickListener{

			
			String cls = null;
			
			ShareMessageClickListener(String cls){
				this.cls = cls;
			}
			
			@Override
			public void onClick(View v) {
				try {
					Intent it = new Intent();
					it.setClassName(mContext, cls);
					mContext.startActivity(WeUtils.setAppId(it, cmp, bundle));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	 }

	 /**
	  * The sender side is decided by comparing against ImMessage.TYPE_SELF, then by subclass in
	  * the order shown; anything unmatched is text. A sent SnsShareMessage falls through to
	  * LAYOUT_TYPE_SEND_TEXT, since there is no sent share layout.
	  */
	 @Override
	public int getItemViewType(int position) {
		BaseMessage cm = getItem(position);
		if (!ImMessage.TYPE_SELF.equals(cm.getSelf())) {
			if(cm instanceof PictureMessage){
				return LAYOUT_TYPE_GET_PICTURE;
			}else if(cm instanceof VoiceMessage){
				return LAYOUT_TYPE_GET_VOICE;
			}else if(cm instanceof VideoMessage){
				return LAYOUT_TYPE_GET_VIDEO;
			}else if(cm instanceof SnsShareMessage){
				return LAYOUT_TYPE_GET_SNSSHARE;
			}else if(cm instanceof PersonalCardMessage){
				return LAYOUT_TYPE_GET_CARD;
			}else if (cm instanceof MapMessage) {
                return LAYOUT_TYPE_GET_MAP;
            }
			return LAYOUT_TYPE_GET_TEXT;
		} else {
			if(cm instanceof PictureMessage){
				return LAYOUT_TYPE_SEND_PICTURE;
			}else if(cm instanceof VoiceMessage){
				return LAYOUT_TYPE_SEND_VOICE;
			}else if(cm instanceof VideoMessage){
				return LAYOUT_TYPE_SEND_VIDEO;
			}else if(cm instanceof PersonalCardMessage){
				return LAYOUT_TYPE_SEND_CARD;
			}else if (cm instanceof MapMessage) {
                return LAYOUT_TYPE_SEND_MAP;
            }
			return LAYOUT_TYPE_SEND_TEXT;
		}
	}

	/**
	 * Must equal the number of layout constants, 0..12, or the list's recycler can index out of
	 * range.
	 */
	@Override
	public int getViewTypeCount() {
		return 13;
	}

	/**
	 * Caches a row's child views. It is an inner class so setData can read the adapter's
	 * picMsgList.
	 */
	private class ViewHolder {

		TextView txtFromName; // 发送人名
		TextView txtMessage; // 消息
		ChatCardView chatCardView;
		TextView txtDate;
		ImageView imgHead;
		ImageView imgSend;
		ImageView imgPic;
		ChatImageView chatImageLy;
		ChatVoiceView chatVoiceLy;
		ChatVideoView chatVideoLy;
		ChatFromCardView chatFromCardView;
        ChatMapView chatMapView;
        int identification;

		/**
		 * Dispatches by subclass. Picture, voice and video rows call initData, then
		 * MsgFileManager.loadOrSend with the file id, the view, whether the sender is self, the
		 * value 0, 1 or 2 respectively, both attachment status strings and the sender. Only
		 * pictures pass a loading drawable.
		 */
		public void setData(Context context, BaseMessage baseMessage){
			if(baseMessage instanceof PictureMessage){
				PictureMessage pm = (PictureMessage)baseMessage;
				
				chatImageLy.initData(pm, picMsgList);
				MsgFileManager.getInstance(context).loadOrSend(pm.getFileId(), chatImageLy,ImMessage.TYPE_SELF.equals(pm.getSelf()), 0, pm.getSuccessAttachs(), pm.getErrorAttachs(),pm.getFrom(), R.drawable.public_head_loading);
			}else if(baseMessage instanceof VoiceMessage){

				VoiceMessage pm = (VoiceMessage)baseMessage;
				
				chatVoiceLy.initData(pm);
				// Shows the duration in the form "(12'')" when getTime gives 12.
				chatVoiceLy.setText(String.format("(%s'')", pm.getTime()));
				MsgFileManager.getInstance(context).loadOrSend(pm.getFileId(), chatVoiceLy, ImMessage.TYPE_SELF.equals(pm.getSelf()), 1, pm.getSuccessAttachs(), pm.getErrorAttachs(), pm.getFrom(),0);
			}else if(baseMessage instanceof VideoMessage){

				VideoMessage pm = (VideoMessage)baseMessage;
				
				chatVideoLy.initData(pm);
				MsgFileManager.getInstance(context).loadOrSend(pm.getFileId(), chatVideoLy, ImMessage.TYPE_SELF.equals(pm.getSelf()), 2, pm.getSuccessAttachs(), pm.getErrorAttachs(), pm.getFrom(),0);
			}else{
				EmotionParser instance = EmotionParser.getInstance(context);
				if(baseMessage instanceof SnsShareMessage){
					// The text is first turned into spans, then smiley spans are added at the
					// current text size in pixels, so emoticons match the font height.
					SpannableStringBuilder buf = XmppMessageDealUtils.dealMessageSpanned(baseMessage.getMsgText());
					int smileSize = (int) txtMessage.getTextSize();
					CharSequence charSequence = instance.addSmileySpans(buf, smileSize);
					txtMessage.setText(charSequence);
					
					SnsShareMessage sm = (SnsShareMessage)baseMessage;
					// Guards against layouts without imgPic. An empty image URL hides the view, so
					// a recycled row never shows a stale picture.
					if(imgPic == null){
						return;
					}else if(WeUtils.isEmptyOrNull(sm.getImage())){
						imgPic.setVisibility(View.GONE);
					}else{
						imgPic.setVisibility(View.VISIBLE);
						UILHelper.loadImageUrl(sm.getImage(), imgPic, R.drawable.public_head_loading);
					}
				}else if(baseMessage instanceof PersonalCardMessage){
					PersonalCardMessage pm = (PersonalCardMessage)baseMessage;

                    // Only the card view that the current layout inflated is filled;
                    // identification was set for this row in getView before setData ran.
                    if(identification == 2){
                        chatFromCardView.initData(pm);
                    }else if(identification == 1){
                        chatCardView.initData(pm);
                    }

					// The label is written into the message itself after the card is drawn,
					// replacing its text for any later reader.
					pm.setMsgText("[名片分享]");

                }else if(baseMessage instanceof MapMessage){
                    MapMessage pm = (MapMessage)baseMessage;
                    chatMapView.initData(pm);

                    pm.setMsgText("[位置分享]");

                }else{
					SpannableStringBuilder buf = XmppMessageDealUtils.dealMessageSpanned(baseMessage.getMsgText());
					int smileSize = (int) txtMessage.getTextSize();
					CharSequence charSequence = instance.addSmileySpans(buf, smileSize);
					txtMessage.setText(charSequence);
				}
			}
		}
	}
}
