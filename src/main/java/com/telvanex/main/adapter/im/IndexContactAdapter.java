/*
 * Builds an alphabetically indexed contact list for a ListView. initData loads every contact from
 * WeContactsManager, sorts them and drops the entry for AppManager's bare address, and
 * notifyDataSetChanged repeats that reload each time it is called. A row's section is the index in
 * mSections whose letter StringMatcher matches against the first character of the contact's
 * pinyin. getItemViewType combines "starts a new section" with "has an empty signature" into four
 * view types, genConvertView inflates one layout component per type, and convert fills it. The
 * Glide preload methods reuse the same request builder that convert uses.
 */
package com.telvanex.main.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.util.ViewPreloadSizeProvider;
import com.telvanex.core.common.Utils;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.core.common.StatusUtils;
import com.telvanex.main.common.StringMatcher;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人adapter
 * 
 */
public class IndexContactAdapter extends BaseAdapter<WeContact> implements SectionIndexer, ListPreloader.PreloadModelProvider<WeContact> {

	/**
	 * Section letters A to Z followed by '#', 27 entries in all; a character's position in this
	 * string is the section number used by SectionIndexer, so index 26 is '#'.
	 */
	private static final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	private DrawableRequestBuilder<WeContact> glideRequest;
	private ViewPreloadSizeProvider<WeContact> preloadSizeProvider;
	private Map<String, Component> mComponents;
	private Comparator<WeContact> comparator;
	private ListView listView;

	public IndexContactAdapter(Context context, Map<String, Component> components, ListView listView, DrawableRequestBuilder<WeContact> glideRequest, ViewPreloadSizeProvider<WeContact> preloadSizeProvider) {
		super(context);
		this.listView = listView;
		this.glideRequest = glideRequest;
		this.preloadSizeProvider = preloadSizeProvider;
		// A null map becomes an empty one, but genConvertView still dereferences the looked-up
		// components, so callers must supply the listbody entries.
		this.mComponents = components == null ? new HashMap<String, Component>() : components;
		this.comparator = new WeContact.ComparatorIndexContact();
		// The list is loaded in the constructor so the adapter already has rows when the ListView
		// first queries it.
		initData();
	}

	/**
	 * Rebuilds the contents from scratch. Sorting happens before insertion so that contacts
	 * sharing a section end up next to each other, which getItemViewType needs in order to place
	 * one header per run of equal sections. The last step removes the contact built from
	 * AppManager's bare address.
	 */
	private void initData() {
		WeContactsManager cm = WeContactsManager.getInstance(mContext);
		List<WeContact> list = cm.getAll();
		Collections.sort(list, comparator);
		clear();
		addAll(list);
		remove(new WeContact(AppManager.getInstance(mContext).getBareAddress()));
	}

	@Override
	protected void convert(int viewType, ViewHolderHelper helper, WeContact item, ViewGroup parent, View convertView, int position) {
		ImageView imgHead = helper.getView(Utils.generateId("contactimg"));
		View imgStatus = helper.getView(Utils.generateId("contactsource"));
		TextView txtUserName = helper.getView(Utils.generateId("contactname"));
		TextView txtSignature = helper.getView(Utils.generateId("contactsign"));
		TextView indexTxt = helper.getView(Utils.generateId("groupindex"));
		// Only freshly inflated rows hand their avatar view to the preload size provider, which
		// needs just one view to learn the target size; recycled rows skip this.
		if (convertView == null) {
			preloadSizeProvider.setView(imgHead);
		}
		helper.setText(Utils.generateId("login_account"), item.getBareAddr());
		// getSectionForPosition always returns 0..26, so the header letter always comes from
		// mSections; the blank default is never used in practice.
		int index = getSectionForPosition(helper.getPosition());
		char ch = ' ';
		if (index >= 0 && index < mSections.length()) {
			ch = mSections.charAt(index);
		}
		if (indexTxt != null) {
			indexTxt.setText(String.format("%s", ch));
		}
		txtUserName.setText(item.getChName());
		String resource=item.getPriorityResource();
		if (imgStatus != null) {
			if (imgStatus instanceof WeIconfont) {
				// When getStatusType() is TYPE_OFFLINE, the status icon is cleared instead of showing
				// the device icon for the resource.
				if (item.getStatusType() == StatusUtils.TYPE_OFFLINE) {
					((WeIconfont) imgStatus).setText("");
				} else {
					((WeIconfont) imgStatus).setValue(StatusUtils.getDeviceFontId(resource));
				}

			} else if (imgStatus instanceof ImageView) {
				if (item.getStatusType() == StatusUtils.TYPE_OFFLINE) {
					((ImageView) imgStatus).setImageDrawable(null);
				} else {
					((ImageView) imgStatus).setImageResource(StatusUtils.getDeviceImg(resource));
				}
			}
		}
		// Uses the same builder that getPreloadRequestBuilder returns, so preloading and display
		// issue identically configured loads for a contact.
		glideRequest.load(item).into(imgHead);
		if (txtSignature != null) {
			// Types 1 and 3 are the rows that getItemViewType assigns to contacts with an empty or
			// null signature, so the signature line is hidden instead of showing blank text.
			if (viewType == 1 || viewType == 3) {
				txtSignature.setVisibility(View.GONE);
			} else {
				txtSignature.setVisibility(View.VISIBLE);
				txtSignature.setText(item.getSignature());
			}

		}
	}

	/**
	 * Maps view type 1 to listbody_empty_sign, 3 to listbody_empty_sign_index, 2 to listbody_index
	 * and any other value to listbody, then inflates that component's "list" child into a new
	 * LinearLayout. The context must be an Activity because of the cast, and each key must exist
	 * in mComponents because the lookup result is used unchecked.
	 */
	@Override
	protected View genConvertView(int viewType, int position, ViewGroup parent) {
		LinearLayout ll;
		View newView = null;
		if (viewType == 1) {
			ll = new LinearLayout(mContext);
			Component mComponent = mComponents.get("listbody_empty_sign");
			Component component = mComponent.getChildCmp("list");
			InflaterManager.getInstance(mContext).inflate((Activity) mContext, component, mComponent.getAppId(), ll, null);
			newView = ll;
		} else if (viewType == 3) {
			ll = new LinearLayout(mContext);
			Component mComponent = mComponents.get("listbody_empty_sign_index");
			Component component = mComponent.getChildCmp("list");
			InflaterManager.getInstance(mContext).inflate((Activity) mContext, component, mComponent.getAppId(), ll, null);
			newView = ll;
		} else if (viewType == 2) {
			ll = new LinearLayout(mContext);
			Component mComponent = mComponents.get("listbody_index");
			Component component = mComponent.getChildCmp("list");
			InflaterManager.getInstance(mContext).inflate((Activity) mContext, component, mComponent.getAppId(), ll, null);
			newView = ll;
		} else {
			ll = new LinearLayout(mContext);
			Component mComponent = mComponents.get("listbody");
			Component component = mComponent.getChildCmp("list");
			InflaterManager.getInstance(mContext).inflate((Activity) mContext, component, mComponent.getAppId(), ll, null);
			newView = ll;
		}
		return newView;
	}

	/**
	 * Each notification first reloads and resorts the whole list from WeContactsManager, so the
	 * ListView always redraws from the manager's current data.
	 */
	@Override
	public synchronized void notifyDataSetChanged() {
		initData();
		super.notifyDataSetChanged();
	}

	/**
	 * Example: rows 0 and 1 are in section 0 and row 2 is in section 1, and only row 1 has a
	 * signature. Row 0 gets type 3 (first row, no signature), row 1 gets type 0 and row 2 gets
	 * type 3 (new section, no signature).
	 */
	@Override
	public int getItemViewType(int position) {
		WeContact cmp = getItem(position);
		int type = 0;
		int index = getSectionForPosition(position);
		if (position == 0) {
			type = WeUtils.isEmptyOrNull(cmp.getSignature()) ? 3 : 2;
		} else {
			int beforeIndex = getSectionForPosition(position - 1);
			if (beforeIndex != index)
				type = WeUtils.isEmptyOrNull(cmp.getSignature()) ? 3 : 2;
			else
				type = WeUtils.isEmptyOrNull(cmp.getSignature()) ? 1 : 0;
		}

		return type;
	}

	/**
	 * Must stay 4 because getItemViewType returns values 0 through 3.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * Walks downward from the requested section and returns the first row matching that section,
	 * offset by the ListView header count. At index 0 it looks for a leading digit 0 to 9 instead
	 * of the letter at index 0. Example: a request for section 3 with no matching rows, but with
	 * rows matching section 1, returns the header count plus the first such row. If nothing
	 * matches at all, it returns just the header count.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = section; i >= 0; i--) {
			for (int j = 0; j < getCount(); j++) {
				if (i == 0) {
					// For numeric section
					for (int k = 0; k <= 9; k++) {
						if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)), String.valueOf(k))) {
							return listView.getHeaderViewsCount() + j;
						}
					}
				} else {
					if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)), String.valueOf(mSections.charAt(i)))) {
						return listView.getHeaderViewsCount() + j;
					}
				}
			}
		}
		return listView.getHeaderViewsCount();
	}

	/**
	 * Returns the first index whose letter StringMatcher matches against the contact's first
	 * pinyin character, or 0 when none matches. The pinyin must be non-empty because charAt(0) is
	 * called unchecked.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < mSections.length(); i++) {
			if (StringMatcher.match(String.valueOf(getItem(position).getPinYin().charAt(0)), String.valueOf(mSections.charAt(i)))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Gives the ListPreloader one item per position. With 5 rows, position 4 yields subList(4, 5)
	 * and position 5 yields an empty list; the sublist is a view backed by mData.
	 */
	@Override
	public List<WeContact> getPreloadItems(int position) {
		return position > mData.size() - 1 ? new ArrayList<WeContact>(0) : mData.subList(position, position + 1);
	}

	@Override
	public GenericRequestBuilder getPreloadRequestBuilder(WeContact item) {
		return glideRequest.load(item);
	}

}
