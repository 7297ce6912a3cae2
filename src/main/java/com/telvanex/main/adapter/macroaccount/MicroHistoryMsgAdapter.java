/*
 * Binds a list of history messages to list rows, using one row layout that holds three sections:
 * plain text, a single picture article, and a picture set with a headline plus up to three
 * sub-items. Callers fill the shared listHistory through the add and clear methods. The list view
 * then calls getView, which picks a section from the entry's type string, hides the other two, and
 * fills the text and images. Rows with a link get click listeners that open WebLinkActivity with
 * an absolute URL built by genAbsoluteUrlLink and app data added by WeUtils.setAppId.
 */
package com.telvanex.main.adapter.macroaccount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.activity.WebLinkActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.history.HistoryBase;
import com.telvanex.main.model.history.HistoryPicture;
import com.telvanex.main.model.history.HistoryPureText;
import com.telvanex.main.model.history.HistoryTextPicture;
import com.telvanex.main.widget.UCollapsibleTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MicroHistoryMsgAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Backing store for every row. It starts empty and changes through the add, addAll and clear
	 * methods, or through the reference returned by getHistoryListData.
	 */
	private List<HistoryBase> listHistory;
	/**
	 * cmp and bundle are read only to pass them to WeUtils.setAppId when a link is opened.
	 */
	private Component cmp;
	private Bundle bundle;

	public MicroHistoryMsgAdapter(Context context, Component cmp, Bundle bundle) {
		this.listHistory = new ArrayList<HistoryBase>();
		this.mContext = context;
		// Looked up once here and reused each time getView inflates a new row.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.cmp = cmp;
		this.bundle = bundle;
	}

	/**
	 * Returns the live list, not a copy, so caller edits change what the adapter shows. As with
	 * the mutators below, the list view only redraws after notifyDataSetChanged is called.
	 */
	public List<HistoryBase> getHistoryListData() {
		return listHistory;
	}

	public void addItem(HistoryBase listObj) {
		listHistory.add(listObj);
	}

	public void addAll(List<HistoryBase> listObj) {
		listHistory.addAll(listObj);
	}

	/**
	 * Inserts before the given index. For example, inserting 3 entries at index 0 moves the old
	 * entry 0 to index 3. An index outside 0..size throws IndexOutOfBoundsException.
	 */
	public void addAll(int position, List<HistoryBase> listObj) {
		listHistory.addAll(position, listObj);
	}

	public void clear() {
		listHistory.clear();
	}

	@Override
	public int getCount() {
		return listHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return listHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an entry's id shifts when entries are inserted ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		HistoryBase historyBase = listHistory.get(position);
		// Views are looked up once per inflated row and stored in the tag. Recycled rows skip the
		// findViewById calls and reuse the holder.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.layout_item, null);
			viewHolder.timetext = (TextView) convertView.findViewById(R.id.txtMessageDate);
			viewHolder.textmsg = (LinearLayout) convertView.findViewById(R.id.textmsg);
			viewHolder.txttitle = (TextView) convertView.findViewById(R.id.txttitle);
			viewHolder.textcontent = (UCollapsibleTextView) convertView.findViewById(R.id.txtcontent);

			viewHolder.onlypicturemsg = (LinearLayout) convertView.findViewById(R.id.onlypicture);
			viewHolder.picturetitle = (TextView) convertView.findViewById(R.id.picturetitle);
			viewHolder.pictureimg = (ImageView) convertView.findViewById(R.id.pictureimg);
			viewHolder.picturecontent = (UCollapsibleTextView) convertView.findViewById(R.id.pictureContent);
			viewHolder.llshowall = (LinearLayout) convertView.findViewById(R.id.llShowAll);

			viewHolder.textpicturemsg = (LinearLayout) convertView.findViewById(R.id.textpicturemsg);
			viewHolder.ivheadline = (ImageView) convertView.findViewById(R.id.ivHeadline);
			viewHolder.txtheadline = (TextView) convertView.findViewById(R.id.txtHeadline);

			viewHolder.item1 = convertView.findViewById(R.id.item1);
			viewHolder.item2 = convertView.findViewById(R.id.item2);
			viewHolder.item3 = convertView.findViewById(R.id.item3);
			viewHolder.txtitemtitle = (TextView) viewHolder.item1.findViewById(R.id.txtTitle);
			viewHolder.imgitem = (ImageView) viewHolder.item1.findViewById(R.id.ivTitle);
			viewHolder.txtitemtitle2 = (TextView) viewHolder.item2.findViewById(R.id.txtitemtitle2);
			viewHolder.imgitem2 = (ImageView) viewHolder.item2.findViewById(R.id.ivitemtitle2);
			viewHolder.txtitemtitle3 = (TextView) viewHolder.item3.findViewById(R.id.txtitemtitle3);
			viewHolder.imgitem3 = (ImageView) viewHolder.item3.findViewById(R.id.ivitemtitle3);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The type string selects both the section and the cast, so an entry typed "TEXT" must be
		// a HistoryPureText or the cast throws ClassCastException. Rows are recycled, so each
		// branch sets the visibility of all three sections, not just the one it shows.
		if ("TEXT".equals(historyBase.getType())) {
			final HistoryPureText hpt = (HistoryPureText) historyBase;
			viewHolder.textmsg.setVisibility(View.VISIBLE);
			viewHolder.onlypicturemsg.setVisibility(View.GONE);
			viewHolder.textpicturemsg.setVisibility(View.GONE);
			viewHolder.timetext.setText(getMsgTime(hpt.getDate()));
			viewHolder.txttitle.setText(hpt.getTitle());
			viewHolder.textcontent.setText(hpt.getContent());
		} else if ("PICTURE".equals(historyBase.getType())) {
			final HistoryPicture hp = (HistoryPicture) historyBase;
			viewHolder.textmsg.setVisibility(View.GONE);
			viewHolder.onlypicturemsg.setVisibility(View.VISIBLE);
			viewHolder.textpicturemsg.setVisibility(View.GONE);
			// Copied into final locals so the listener created below keeps this entry's values
			// even after the row is rebound.
			final String link = hp.getLink();
			final String title = hp.getTitle();
			viewHolder.timetext.setText(getMsgTime(hp.getDate()));
			viewHolder.picturetitle.setText(title);
			UILHelper.loadImageUrl(hp.image.getValue(), viewHolder.pictureimg, R.drawable.default_app_logo);
			viewHolder.picturecontent.setText(hp.getContent());
			// The listener is replaced on every bind. When the link is empty, the whole "show all"
			// row is hidden, so a listener left over from a previous message cannot be reached.
			if (!WeUtils.isEmptyOrNull(hp.getLink())) {
				viewHolder.llshowall.setVisibility(View.VISIBLE);
				viewHolder.llshowall.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The extras carry the absolute URL under "link" and the title under
						// "key_title". setAppId then adds data from cmp and bundle before the
						// activity starts.
						Intent intent = new Intent(mContext, WebLinkActivity.class);
						intent.putExtra("link", genAbsoluteUrlLink(link));
						intent.putExtra("key_title", title);
						mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));

					}
				});
			} else {
				viewHolder.llshowall.setVisibility(View.GONE);
			}

		} else if ("TEXTPICTURE".equals(historyBase.getType())) {
			final HistoryTextPicture htp = (HistoryTextPicture) historyBase;
			viewHolder.textmsg.setVisibility(View.GONE);
			viewHolder.onlypicturemsg.setVisibility(View.GONE);
			viewHolder.textpicturemsg.setVisibility(View.VISIBLE);
			final String title = htp.headItem.getTitle();
			final String link = htp.headItem.getLink();
			viewHolder.timetext.setText(getMsgTime(htp.getDate()));
			UILHelper.loadImageUrl(htp.headItem.image.getValue(), viewHolder.ivheadline, R.drawable.default_app_logo);
			viewHolder.txtheadline.setText(title);
			// Clears listeners left from the row's previous binding. Without this, a headline or
			// slot with an empty link would still open the earlier message's link.
			viewHolder.ivheadline.setOnClickListener(null);
			viewHolder.item1.setOnClickListener(null);
			viewHolder.item2.setOnClickListener(null);
			viewHolder.item3.setOnClickListener(null);
			if (!WeUtils.isEmptyOrNull(link)) {
				viewHolder.ivheadline.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, WebLinkActivity.class);
						intent.putExtra("link", genAbsoluteUrlLink(link));
						intent.putExtra("key_title", title);
						mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
					}
				});
			}

			// The sub-item count decides how many slots show: 1 shows slot one, 2 shows slots one
			// and two, and 3 or more shows all three. For example, with 5 entries only list
			// indexes 0 to 2 are displayed and indexes 3 and 4 are not shown.
			int size = htp.list.size();
			if (size == 1) {
				viewHolder.item1.setVisibility(View.VISIBLE);
				viewHolder.item2.setVisibility(View.GONE);
				viewHolder.item3.setVisibility(View.GONE);
				final String title1 = htp.list.get(0).getTitle();
				final String link1 = htp.list.get(0).getLink();
				viewHolder.txtitemtitle.setText(title1);
				UILHelper.loadImageUrl(htp.list.get(0).image.getValue(), viewHolder.imgitem, R.drawable.default_app_logo);
				// Listeners for slots two and three were already cleared above, and those slots
				// are hidden, so only slot one can react here.
				if (!WeUtils.isEmptyOrNull(link1)) {
					viewHolder.item1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebLinkActivity.class);
							intent.putExtra("link", genAbsoluteUrlLink(link1));
							intent.putExtra("key_title", title1);
							mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
						}
					});
				}
			} else if (size == 2) {
				viewHolder.item1.setVisibility(View.VISIBLE);
				viewHolder.item2.setVisibility(View.VISIBLE);
				viewHolder.item3.setVisibility(View.GONE);
				final String title1 = htp.list.get(0).getTitle();
				final String link1 = htp.list.get(0).getLink();
				final String title2 = htp.list.get(1).getTitle();
				final String link2 = htp.list.get(1).getLink();
				viewHolder.txtitemtitle.setText(htp.list.get(0).getTitle());
				UILHelper.loadImageUrl(htp.list.get(0).image.getValue(), viewHolder.imgitem, R.drawable.default_app_logo);
				viewHolder.txtitemtitle2.setText(title2);
				UILHelper.loadImageUrl(htp.list.get(1).image.getValue(), viewHolder.imgitem2, R.drawable.default_app_logo);

				if (!WeUtils.isEmptyOrNull(link1)) {
					viewHolder.item1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebLinkActivity.class);
							intent.putExtra("link", genAbsoluteUrlLink(link1));
							intent.putExtra("key_title", title1);
							mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
						}
					});
				}

				if (!WeUtils.isEmptyOrNull(link2)) {
					viewHolder.item2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebLinkActivity.class);
							intent.putExtra("link", genAbsoluteUrlLink(link2));
							intent.putExtra("key_title", title2);
							mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
						}
					});
				}
			} else if (size >= 3) {
				viewHolder.item1.setVisibility(View.VISIBLE);
				viewHolder.item2.setVisibility(View.VISIBLE);
				viewHolder.item3.setVisibility(View.VISIBLE);
				final String title1 = htp.list.get(0).getTitle();
				final String link1 = htp.list.get(0).getLink();
				final String title2 = htp.list.get(1).getTitle();
				final String link2 = htp.list.get(1).getLink();
				final String title3 = htp.list.get(2).getTitle();
				final String link3 = htp.list.get(2).getLink();
				viewHolder.txtitemtitle.setText(htp.list.get(0).getTitle());
				UILHelper.loadImageUrl(htp.list.get(0).image.getValue(), viewHolder.imgitem, R.drawable.default_app_logo);
				viewHolder.txtitemtitle2.setText(htp.list.get(1).getTitle());
				UILHelper.loadImageUrl(htp.list.get(1).image.getValue(), viewHolder.imgitem2, R.drawable.default_app_logo);
				viewHolder.txtitemtitle3.setText(title3);
				UILHelper.loadImageUrl(htp.list.get(2).image.getValue(), viewHolder.imgitem3, R.drawable.default_app_logo);

				// Each slot gets a listener only when its own link is non-empty. Slots with empty
				// links keep the null listener set before the size check.
				if (!WeUtils.isEmptyOrNull(link3)) {
					viewHolder.item3.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebLinkActivity.class);
							intent.putExtra("link", genAbsoluteUrlLink(link3));
							intent.putExtra("key_title", title3);
							mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
						}
					});
				}
				if (!WeUtils.isEmptyOrNull(link1)) {
					viewHolder.item1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebLinkActivity.class);
							intent.putExtra("link", genAbsoluteUrlLink(link1));
							intent.putExtra("key_title", title1);
							mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
						}
					});
				}
				if (!WeUtils.isEmptyOrNull(link2)) {
					viewHolder.item2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebLinkActivity.class);
							intent.putExtra("link", genAbsoluteUrlLink(link2));
							intent.putExtra("key_title", title2);
							mContext.startActivity(WeUtils.setAppId(intent, cmp, bundle));
						}
					});
				}
			}

		}

		return convertView;
	}

	/**
	 * Caches the views of one inflated row for its three sections. Which fields matter for a bind
	 * depends on the entry's type.
	 */
	private static class ViewHolder {
		TextView timetext;

		LinearLayout textmsg;
		TextView txttitle;
		UCollapsibleTextView textcontent;

		/**
		 * 单独文章
		 */
		LinearLayout onlypicturemsg;
		TextView picturetitle;
		ImageView pictureimg;
		UCollapsibleTextView picturecontent;
		LinearLayout llshowall;

		/**
		 * 图文集
		 */
		LinearLayout textpicturemsg;
		ImageView ivheadline;
		TextView txtheadline;
		/**
		 * Containers for the first three sub-items of a picture set. Their title and image views
		 * are found inside each container rather than across the whole row.
		 */
		View item1;
		View item2;
		View item3;

		TextView txtitemtitle;// 子文章标题
		ImageView imgitem;

		TextView txtitemtitle2;// 子文章标题
		ImageView imgitem2;

		TextView txtitemtitle3;// 子文章标题
		ImageView imgitem3;
	}

	/**
	 * Parses the stored date string with WeUtils.formatDate, then formats it back from its
	 * millisecond value. When parsing returns null, the current time is shown instead, so the date
	 * label is never left unset by a bad date.
	 */
	private String getMsgTime(String str) {
		Date d = WeUtils.formatDate(str);
		if (d != null) {
			return WeUtils.formatDate(d.getTime());
		} else {
			return WeUtils.formatDate(new Date().getTime());
		}
	}

	/**
	 * Puts the raw link after the fixed path "/api/http/getpagepath/" and lets
	 * WeUtils.getAbsoluteUrl make it absolute. For example, link "abc" becomes
	 * getAbsoluteUrl("/api/http/getpagepath/abc").
	 */
	private String genAbsoluteUrlLink(String link) {
		return WeUtils.getAbsoluteUrl("/api/http/getpagepath/" + link);
	}

}
