/*
 * Adapter that renders each JSON item of a list by inflating the list's item component. When that
 * component has a case expression, each item maps to a view type, and the component's children are
 * rebuilt from the matching branch before inflation. A new row is wrapped in a SwipeLayout when
 * the item component has a "swiper" child. Every row, new or recycled, then gets its data bound
 * and its item styling reset and re-applied for its position.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.daimajia.swipe.SwipeLayout;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.exp.Case;
import com.telvanex.framework.mapp.exp.CaseItem;

import java.util.List;

import org.json.JSONObject;

final class ListAdapter2 extends BaseAdapter {
	final WeList list;

    ListAdapter2(WeList list) {
		this.list = list;
	}

	private JSONObject getItemData(int position) {
		return list.mData.get(position);
	}

	@Override
	public int getCount() {
		return list.mData.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemData(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		JSONObject data = getItemData(position);
		if (data == null) {
			throw new IllegalArgumentException("the item is null, position="
					+ position);
		}

		int type = 0;
		// With a case, the type comes from evaluating the case against this item's data. Otherwise
		// the base adapter's value of 0 is used.
		if (list.cmpListItem != null && list.cmpListItem.getCase() != null) {
			type = MappUtils.getCaseItemType(list.getActivity(),
					list.cmpListItem, list.mComponent, data);
		} else {
			type = super.getItemViewType(position);
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = getItemData(position);
		if (data == null) {
			throw new IllegalArgumentException("the item is null, position="
					+ position);
		}

		Component component = list.cmpListItem;

		if (list.cmpListItem != null && list.cmpListItem.getCase() != null) {
			// The shared item component is cleared and refilled on every call, so its children
			// match this position's branch when a new row is inflated.
			component.removeAllChildNodes();
			Case cas = list.cmpListItem.getCase();
			List<CaseItem> items = cas.getCaseItems();
			int type = getItemViewType(position);

			Component[] cpts = null;
			// A type past the last branch selects the default branch, or an empty component if
			// there is no default. Example: with 2 branches, type 2 falls to the default.
			if (type < items.size()) {
				cpts = items.get(type).getChildCmps();
			} else if (cas.getDefault() != null) {
				cpts = cas.getDefault().getChildCmps();
			} else {
				cpts = new Component[] { new Component() };
			}

			for (Component val : cpts) {
				component.addChild(val);
			}

			// The branch's click is added only for a real branch, never for the default or the
			// empty fallback.
			if (type < items.size() && items.get(type).getClick() != null) {
				Click ck = items.get(type).getClick();
				component.addChild(ck);
			}
		}

		View ret = null;
		WeList.GroupHolder holder = null;
		// Inflation and wrapping happen only for a new row. A recycled view keeps the holder
		// stored in its tag, and rows are recycled only within the same view type.
		if (convertView == null) {
			holder = list.new GroupHolder();
			View container = null;
			InflaterManager inflater = InflaterManager.getInstance(list
					.getActivity());
			if (component != null) {
				container =
                        inflater.inflate(list.getActivity(),
								component, list.mAppId, list.getChildFragmentManager());
			} else {
				container =
						inflater.inflate(list.getActivity(),
								list.cmpListItem, list.mAppId, list.getChildFragmentManager());
			}
			ret = container;
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			// With a "swiper" child, its inflated views go into a LinearLayout that is added to
			// the SwipeLayout ahead of the row. The SwipeLayout then becomes both the returned
			// view and the holder's container, and it takes the list layout params.
			Component swiper = list.cmpListItem.getChildCmp("swiper");
			if (swiper != null) {
				SwipeLayout swipeLayout = new SwipeLayout(list.getActivity());
				LinearLayout linearLayout = new LinearLayout(list.getActivity());
				inflater.inflate(list.getActivity(), swiper, list.mAppId, linearLayout, list.getChildFragmentManager());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				swipeLayout.addView(linearLayout, params);
				swipeLayout.addView(container);
				swipeLayout.setLayoutParams(layoutParams);
				holder.container = swipeLayout;
				ret = swipeLayout;
				ret.setTag(holder);
			} else {
				container.setLayoutParams(layoutParams);
				holder.container = (ViewGroup) container;
				ret.setTag(holder);
			}
		} else {
			ret = convertView;
			holder = (WeList.GroupHolder) ret.getTag();
		}
		// Styles are reset before this position's active styles are applied. This runs for
		// recycled rows too, so a reused row does not keep the styles of the position it last
		// showed.
		MappUtils.setValue(holder.container, data);
		list.resetItemCss(holder.container);
		list.activeItemCss(holder.container, position);
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		int viewTypeCount = 1;
		if (list.cmpListItem != null && list.cmpListItem.getCase() != null) {
			// There is one type per case branch, plus one for the default or empty fallback.
			// Example: 2 branches give types 0 to 2.
			viewTypeCount = list.cmpListItem.getCase().getCaseItems().size() + 1;
		} else {
			viewTypeCount = super.getViewTypeCount();
		}
		return viewTypeCount;
	}

}
