/*
 * Adapter that renders each JSON item of a grid by inflating the grid's item component. When that
 * component has a case expression, each item is mapped to a view type, and the component's
 * children are rebuilt from the matching case branch before inflation. Recycled cells keep their
 * inflated container and only have the item data re-applied.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.exp.Case;
import com.telvanex.framework.mapp.exp.CaseItem;

import java.util.List;

import org.json.JSONObject;

final class GridAdapter extends BaseAdapter {
	final WeGrid grid;

	GridAdapter(WeGrid grid) {
		this.grid = grid;
	}

	private JSONObject getItemData(int position) {
		return (JSONObject) grid.items.get(position);
	}

	@Override
	public int getCount() {
		return grid.items.size();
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
		// the base adapter's value of 0 is used, so every cell shares one type.
		if (grid.cmpGridItem != null && grid.cmpGridItem.getCase() != null) {
			type = MappUtils.getCaseItemType(grid.getActivity(),
                    grid.cmpGridItem, grid.mComponent, data);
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

		Component component = grid.cmpGridItem;

		if (grid.cmpGridItem != null && grid.cmpGridItem.getCase() != null) {
			// The shared item component is cleared and refilled on every call, so its children
			// match the branch chosen for this position when a new cell is inflated.
			component.removeAllChildNodes();
			Case cas = grid.cmpGridItem.getCase();
			List<CaseItem> items = cas.getCaseItems();
			int type = getItemViewType(position);

			Component[] cpts = null;
			// A type past the last branch selects the default branch, and with no default an empty
			// component is used. Example: with 3 branches, type 3 falls to the default.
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

			// The branch's click is added as a child only for a real branch, never for the default
			// or the empty fallback.
			if (type < items.size() && items.get(type).getClick() != null) {
				Click ck = items.get(type).getClick();
				component.addChild(ck);
			}
		}

		View ret = null;
		WeGrid.GridCell holder = null;
		// Inflation happens only for a new cell. A recycled view keeps the container it was built
		// with, and the list only recycles views of the same type.
		if (convertView == null) {
			holder = grid.new GridCell();
            View container =  InflaterManager.getInstance(grid.getActivity()).inflate
                    (grid.getActivity(), component, grid.mAppId, grid.getChildFragmentManager());
			container.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			ret = container;
			holder.container = (ViewGroup) container;
			ret.setTag(holder);
		} else {
			ret = convertView;
			holder = (WeGrid.GridCell) ret.getTag();
		}
		// Data binding runs for both new and recycled cells.
		MappUtils.setValue(holder.container, data);
		return ret;
	}

	@Override
	public int getViewTypeCount() {
		int viewTypeCount = 1;
		if (grid.cmpGridItem != null && grid.cmpGridItem.getCase() != null) {
			// There is one type per case branch, plus one for the default or empty fallback.
			// Example: 3 branches give types 0 to 3, which is 4 types.
			viewTypeCount = grid.cmpGridItem.getCase().getCaseItems().size() + 1;
		} else {
			viewTypeCount = super.getViewTypeCount();
		}
		return viewTypeCount;
	}
}
