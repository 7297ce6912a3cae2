/*
 * Represents a group-chat entry in the popup list, keyed by the group id. Its icon comes from the
 * group logo known to ChatGroupManager, and its default intent opens ChatGroupActivity for that
 * group.
 */
package com.telvanex.main.model.popup;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.im.ChatGroupManager;

public class ChatGroupPopup extends Popup {

	public ChatGroupPopup() {
	}
	
	public ChatGroupPopup(String id) {
		super(id);
	}

	public ChatGroupPopup(String id, String s) {
		super(id,s);
	}

	@Override
	public void setIcon(ImageView imageView) {
		// The default head is set first so the view shows something when the group is unknown or
		// has no logo. A successful logo load then replaces it.
		imageView.setImageResource(R.drawable.default_group_head);
		GroupItem mGroupItem = ChatGroupManager.getInstance(WeApp.get()).getGroup(getId());
		if (mGroupItem != null && !TextUtils.isEmpty(mGroupItem.getGroupLogo())) {
			UILHelper.displayHeadImage(mGroupItem.getGroupLogo(), imageView, R.drawable.default_group_head, true);
		}
	}

	@Override
	public Intent createDefaultIntent() {
		Intent intent = new Intent();
		intent.setClass(WeApp.get(), ChatGroupActivity.class);
		intent.putExtra("chat_id", getId());
		return intent;
	}

    @Override
    public void delete() {
        super.delete();
    }
	
}
