/*
 * Shows device phone contacts with their photo, name and number. Once the caller marks the check
 * finished, each row also gets one action: add, invite or chat. Row views come from the
 * "contact_list" component's "list" child, and the action area is filled from the
 * "contact_item_add", "contact_item_invite" or "contact_item_chat" component. Every action view
 * gets the row's PhoneContact as its tag and the single listener set through setOnClickListener,
 * so that listener tells rows apart by the tag.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.PhoneContact;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class PhoneContactAdapter extends BaseAdapter<PhoneContact> {
	private Map<String, Component> components;
	private View.OnClickListener onClickListener;
	private WeContactsManager cm;
	private InflaterManager inflaterManager;
	/**
	 * Until this is true, convert leaves each row's action area empty; the setter does not refresh
	 * the list itself.
	 */
	private boolean isCheckFinish;
	public PhoneContactAdapter(Context context, Map<String, Component> components) {
		super(context);
		this.components = components;
		inflaterManager = InflaterManager.getInstance(mContext);
		cm = WeContactsManager.getInstance(mContext);
	}

	public void setIsCheckFinish(boolean isCheckFinish) {
		this.isCheckFinish = isCheckFinish;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	@Override
	protected void convert(int itemViewType, ViewHolderHelper helper, PhoneContact item, ViewGroup parent) {
		WeImage image = (WeImage) helper.getView(Utils.generateId("head_pic"));
		// A photo id above zero means the contact has a stored photo. The photo is opened through
		// the contacts provider by the contact's id, which must parse as a long.
		if (image != null && item.getPhotoId() > 0) {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
					Long.parseLong(item.getId()));
			InputStream input = ContactsContract.Contacts
					.openContactPhotoInputStream(mContext.getContentResolver(),uri);
			Bitmap headBitmap;
			try {
				headBitmap = BitmapFactory.decodeStream(input);
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
					}
				}
			}
			image.setImageBitmap(headBitmap);
		} else if (image != null){
			image.setImageResource(R.drawable.default_person_head);
		}
		helper.setText(Utils.generateId("name"), item.getDisplayName());
		helper.setText(Utils.generateId("mobile"), item.getPhoneNumber());
		WeSpan span = (WeSpan) helper.getView(Utils.generateId("contact_item_oper"));
		if(span != null) {
			View view;
			// Rows are recycled, so the previous row's action view is removed before a new one is
			// inflated.
			span.removeAllViews();
			if (isCheckFinish) {
				// Example: a contact with a jid who is not yet a friend gets the add action, one
				// without a jid gets invite, and one with a jid who is already a friend gets chat.
				if (!WeUtils.isEmptyOrNull(item.getJid()) && cm.getFriend(item.getJid()) == null) {
					Component addCmp = components.get("contact_item_add");
					inflaterManager.inflate((Activity) mContext, addCmp, addCmp.getAppId(), span, null);
					view = span.findViewById(Utils.generateId("add"));
					if (view != null) {
						view.setTag(item);
						view.setOnClickListener(onClickListener);
					}
				} else if (WeUtils.isEmptyOrNull(item.getJid())) {
					Component inviteCmp = components.get("contact_item_invite");
					inflaterManager.inflate((Activity) mContext, inviteCmp, inviteCmp.getAppId(), span, null);
					view = span.findViewById(Utils.generateId("invite"));
					if (view != null) {
						view.setTag(item);
						view.setOnClickListener(onClickListener);
					}
				} else if (!WeUtils.isEmptyOrNull(item.getJid()) && cm.getFriend(item.getJid()) != null) {
					Component chatCmp = components.get("contact_item_chat");
					inflaterManager.inflate((Activity) mContext, chatCmp, chatCmp.getAppId(), span, null);
					view = span.findViewById(Utils.generateId("chat"));
					if (view != null) {
						view.setTag(item);
						view.setOnClickListener(onClickListener);
					}
				}
			}
		}
	}

	@Override
	protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(mContext);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);
		layout.setLayoutParams(params);
		Component component = components.get("contact_list");
		Component item = component.getChildCmp("list");
		// Gives the row component its parent's app id before inflating, because the inflate call
		// below reads the id from the row component.
		item.setAppId(component.getAppId());
		// Keeps the row's child views from taking focus.
		layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		inflaterManager.inflate((Activity) mContext, item, item.getAppId(), layout, null);
		return layout;
	}
}
