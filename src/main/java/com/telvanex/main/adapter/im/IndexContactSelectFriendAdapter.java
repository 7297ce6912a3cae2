/*
 * Lists contacts by alphabetical section so the user can pick friends. The contacts are reloaded
 * from WeContactsManager, sorted and stripped of AppManager's bare address, both on construction
 * and on every notifyDataSetChanged. Only two view types exist: rows that start a section and
 * ordinary rows. The caller-owned selected list of adapter positions decides the state of each
 * row's select_bnt, which setViewCss applies recursively through that view's children.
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
import com.telvanex.main.common.StringMatcher;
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
public class IndexContactSelectFriendAdapter extends BaseAdapter<WeContact> implements SectionIndexer, ListPreloader.PreloadModelProvider<WeContact> {

	private static final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
	/**
	 * Assigned in the constructor before initData runs, because initData reads it to reach the
	 * managers.
	 */
	private Context mContext;
	private DrawableRequestBuilder<WeContact> glideRequest;
	private ViewPreloadSizeProvider<WeContact> preloadSizeProvider;
	private Map<String, Component> mComponents;
	private Comparator<WeContact> comparator;
	private ListView listView;
	/**
	 * Held by reference rather than copied, so positions the caller adds or removes show up on the
	 * next bind; entries are row positions, not contacts.
	 */
	private List<Integer> selected;

	public IndexContactSelectFriendAdapter(Context context, Map<String, Component> components, ListView listView, DrawableRequestBuilder<WeContact> glideRequest, ViewPreloadSizeProvider<WeContact> preloadSizeProvider, List<Integer> selected) {
		super(context);
		this.mContext = context;
		this.listView = listView;
		this.glideRequest = glideRequest;
		this.preloadSizeProvider = preloadSizeProvider;
		this.mComponents = components == null ? new HashMap<String, Component>() : components;
		this.comparator = new WeContact.ComparatorIndexContact();
		this.selected = selected;
		initData();
	}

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
		TextView txtUserName = helper.getView(Utils.generateId("contactname"));
		TextView indexTxt = helper.getView(Utils.generateId("groupindex"));
		TextView select_bnt = helper.getView(Utils.generateId("select_bnt"));
		// The avatar, the name and the avatar load are each guarded here, so a layout may leave
		// out the contactimg or contactname view.
		if (convertView == null && imgHead != null) {
			preloadSizeProvider.setView(imgHead);
		}
		helper.setText(Utils.generateId("login_account"), item.getBareAddr());
		int index = getSectionForPosition(helper.getPosition());
		char ch = ' ';
		if (index >= 0 && index < mSections.length()) {
			ch = mSections.charAt(index);
		}
		if (indexTxt != null) {
			indexTxt.setText(String.format("%s", ch));
		}
		if (txtUserName != null) {
			txtUserName.setText(item.getChName());
		}
		if (imgHead != null) {
			glideRequest.load(item).into(imgHead);
		}
		// The button is reset to NORMAL first because rows are recycled; without the reset, a
		// reused row would keep the ACTIVE look of the contact it showed before.
		setViewCss(select_bnt, Component.State.NORMAL);
		if (selected.contains(position)) {
			setViewCss(select_bnt, Component.State.ACTIVE);
		}
	}

	/**
	 * Type 1 inflates listbody_index and every other type inflates listbody. A missing component
	 * leaves an empty LinearLayout instead of being dereferenced. The context must be an Activity
	 * because of the cast.
	 */
	@Override
	protected View genConvertView(int viewType, int position, ViewGroup parent) {
		LinearLayout ll;
		View newView = null;
		InflaterManager mInflaterManager = InflaterManager.getInstance(mContext);
		if (viewType == 1) {
			ll = new LinearLayout(mContext);
			Component mComponent = mComponents.get("listbody_index");
			if (mComponent != null) {
				Component component = mComponent.getChildCmp("list");
				mInflaterManager.inflate((Activity) mContext, component, mComponent.getAppId(), ll, null);
			}
			newView = ll;
		} else {
			ll = new LinearLayout(mContext);
			Component mComponent = mComponents.get("listbody");
			if (mComponent != null) {
				Component component = mComponent.getChildCmp("list");
				mInflaterManager.inflate((Activity) mContext, component, mComponent.getAppId(), ll, null);
			}
			newView = ll;
		}
		return newView;
	}

	/**
	 * Applies a state to a view, and for containers to every descendant. WeIconfont is tested
	 * before ViewGroup so icon widgets switch their font directly, while other leaf views get a
	 * CSS class from InflaterManager. Example: a LinearLayout holding a WeIconfont and a TextView
	 * makes the icon call setFontActive and gives the text the ACTIVE CSS class.
	 */
	protected final void setViewCss(View view, Component.State state) {
		if (view instanceof WeIconfont) {
			WeIconfont icon = (WeIconfont) view;
			
			if (Component.State.ACTIVE.equals(state)) {
				icon.setFontActive();
			} else {
				icon.setFontNormal();
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			final int count = viewGroup.getChildCount();
			for (int i = 0; i < count; i++) {
				setViewCss(viewGroup.getChildAt(i), state);
			}
		} else {
			InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
			inflaterManager.setCssClass(view, state);
		}
	}

	/**
	 * Reloads before notifying so rows reflect WeContactsManager; entries in selected remain the
	 * same positions even if the reload changes row order.
	 */
	@Override
	public synchronized void notifyDataSetChanged() {
		initData();
		super.notifyDataSetChanged();
	}

	/**
	 * Returns 1 for position 0 and for any row whose section differs from the previous row's,
	 * otherwise 0; getViewTypeCount must stay 2 to cover both values.
	 */
	@Override
	public int getItemViewType(int position) {
		int index = getSectionForPosition(position);
		if (position == 0) {
			return 1;
		} else {
			int beforeIndex = getSectionForPosition(position - 1);
			if (beforeIndex != index)
				return 1;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object[] getSections() {
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	/**
	 * Searches downward from the requested section for the first matching row, offset by the
	 * ListView header count. Index 0 looks for a leading digit, and the header count alone is
	 * returned when nothing matches.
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
	 * Returns the first matching section index for the contact's first pinyin character, or 0 when
	 * none matches, so the result is always in 0..26.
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
	 * One-item preload window; a position past the end gets an empty list.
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
