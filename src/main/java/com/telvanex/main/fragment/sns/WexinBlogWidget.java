/*
 * Shows the blog-style SNS list as a widget, with row taps disabled and all interaction routed
 * through adapter callbacks into the inherited comment bar, like, reply and delete handling. The
 * adapter's item components are built by merging a bundled default XML with this component's own
 * "widgetcustom" children. Both kinds are stamped with the current app id.
 */
package com.telvanex.main.fragment.sns;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.main.R;
import com.telvanex.main.adapter.sns.WexinBlogAdapter;
import com.telvanex.main.adapter.sns.WexinBlogWidgetAdapter;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Reply;

import java.util.HashMap;
import java.util.Map;

public class WexinBlogWidget extends WexinBlogFragment {

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		// Clearing the listener means tapping a row does nothing; actions come only from the
		// adapter's buttons.
		lvContents.setOnItemClickListener(null);
	}

	@Override
	protected WexinBlogWidgetAdapter genWexinBlogAdapter() {
		Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		// Defaults are put into the map first and the custom components second, both keyed by
		// their "id" attribute. A custom component therefore replaces a default with the same id,
		// and ids found only in the defaults keep the default.
		Component[] defalutWidgetCustoms = MappParser.parseComponent(getResources().getXml(R.xml.default_wexinblog_item)).getChildCmps("widgetcustom");
		Map<String, Component> components =  new HashMap<String, Component>();
		for (Component cmp : defalutWidgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}

		WexinBlogWidgetAdapter wexinBlogAdapter = new WexinBlogWidgetAdapter(getActivity(), components, getArguments());
		wexinBlogAdapter.setICommentCallback(new WexinBlogAdapter.ICommentCallback() {
			@Override
			public void onComment(Conversation conversation) {
				// Prepares the comment bar: the emoji button is shown, the keyboard button hidden
				// and an open emoji panel closed. The bar is tagged with the conversation and a
				// null reply, so the comment targets the conversation itself with an empty hint,
				// and the soft keyboard is forced open on the input.
				btnKeyboard.setVisibility(View.GONE);
				btnEmotes.setVisibility(View.VISIBLE);
				if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
					emoView.setVisibility(View.GONE);
				}

				llCommentBar.setTag(R.id.key_conversation, conversation);
				llCommentBar.setTag(R.id.key_reply, null);
				recoverReply(conversation, null);
				etxContent.setHint("");
				llCommentBar.setVisibility(View.VISIBLE);

				etxContent.requestFocus();
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
		wexinBlogAdapter.setILikeCallback(new WexinBlogAdapter.ILikeCallback() {
			@Override
			public void onLike(final Conversation conversation) {
				// The Like is built from the logged-in account, and contains depends on Like
				// equality. like receives whether the conversation's likes already include one for
				// this account.
				Like like = new Like(AppManager.getInstance(getActivity()).getLoginAccount());
				like(conversation, conversation.getLikes().contains(like));
			}
		});
		wexinBlogAdapter.setIReplyToCallback(new WexinBlogAdapter.IReplyToCallback() {
			@Override
			public void onComment(Conversation conversation, final Reply replyTo) {
				btnKeyboard.setVisibility(View.GONE);
				btnEmotes.setVisibility(View.VISIBLE);
				if (emoView != null && emoView.getVisibility() == View.VISIBLE) {
					emoView.setVisibility(View.GONE);
				}

				llCommentBar.setTag(R.id.key_conversation, conversation);
				// Same setup as a plain comment, except the bar is tagged with the reply being
				// answered and the hint names that reply's author.
				llCommentBar.setTag(R.id.key_reply, replyTo);
				recoverReply(conversation, replyTo);
				etxContent.setHint(getString(R.string.tex_reply_to,
						replyTo.getReplyStaffObj().getNickName()));
				llCommentBar.setVisibility(View.VISIBLE);

				etxContent.requestFocus();
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});

		wexinBlogAdapter.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				final Reply reply = (Reply) v.getTag(R.id.key_reply);
				// The dialog offers copy and delete only for replies whose staff equals the
				// logged-in account, and copy alone for others. Index 0 copies and index 1
				// deletes. Returning true consumes the long press.
				if (reply.getReplyStaff().equals(AppManager.getInstance(getActivity()).getLoginAccount())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					String[] items = new String[] { "复制", "删除" };
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
								case 0:
									copyReply(v, reply);
									break;
								case 1:
									delReply(reply);
									break;
							}
						}
					}).show().setCanceledOnTouchOutside(true);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					String[] items = new String[] { "复制" };
					builder.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								copyReply(v, reply);
							}
						}
					}).show().setCanceledOnTouchOutside(true);
				}
				return true;
			}
		});

		wexinBlogAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Conversation conv = (Conversation)v.getTag();
				// A view with no Conversation tag is ignored. On confirm the dialog is dismissed
				// and the conversation is deleted with the type SnsUtil derives from its type id.
				if (conv != null) {
					final DialogSure dialog = new DialogSure(getActivity());
					dialog.setTipMsg(getString(R.string.tip_del_conv));
					dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dimissDialog();
						}
					});
					dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dimissDialog();
							int type = SnsUtil.getConversationType(conv.getConvTypeId());
							delete(conv, type);
						}
					});
				}
			}
		});
		return wexinBlogAdapter;
	}


}
