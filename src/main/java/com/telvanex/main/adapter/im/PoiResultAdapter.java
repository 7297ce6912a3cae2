/*
 * Shows AMap PoiItem search results, each with title and snippet, and marks the one chosen result
 * with a visible check box.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.services.core.PoiItem;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;

public class PoiResultAdapter extends BaseAdapter<PoiItem> {

    private LayoutInflater mInflater;
    private PoiItem mChoosePoiResult;

    public PoiResultAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Null is ignored, so once a result is chosen this method cannot clear it. It does not redraw
     * the list either, so callers notify the adapter to move the check box.
     */
    public void setChoosePoiResult(PoiItem choosePoiResult) {
        if (choosePoiResult != null) {
            mChoosePoiResult = choosePoiResult;
        }
    }

    public PoiItem getChoosePoiResult() {
        return mChoosePoiResult;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, PoiItem data, ViewGroup parent) {
        helper.setText(R.id.addrName, data.getTitle());
        helper.setText(R.id.addrDesc, data.getSnippet());
        // The check box is set on every bind because rows are reused. The chosen row is found by
        // PoiItem.equals, not by position.
        if (mChoosePoiResult != null && mChoosePoiResult.equals(data)) {
            helper.setVisible(R.id.cbBox, true);
        } else {
            helper.setVisible(R.id.cbBox, false);
        }
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        // Inflated against parent without attaching, so the layout's own root parameters apply.
        return mInflater.inflate(R.layout.layout_poi_result_item, parent, false);
    }

}
