/*
 * Feeds the GridView an internal adapter that puts header cells ahead of the caller's items. Each
 * header takes a whole row: the internal adapter counts columns() cells per header, returns the
 * header at the row's first cell and a new Spacer for the rest. Changes in the caller's adapter
 * reach the grid through a relaying observer. Changes to the header list or the column count
 * trigger notifyDataSetChanged themselves.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header rows above the items. Each header fills the first cell of its
 * own row and is measured across the whole grid; the other cells of that row are empty spacers.
 * Positions handed to listeners and getAdapter().getItem() count these cells, and getItem returns
 * null for them.
 */
public class HeaderGridView extends GridView {
    /**
     * Holds the FullWidthRow wrappers, not the views passed in. The list index is the header's row
     * number.
     */
    private final List<View> headers = new ArrayList<View>();
    /**
     * The caller's adapter. Grid position headerCells() maps to its position 0.
     */
    private ListAdapter items;
    private int numColumns;
    private final HeaderAdapter adapter = new HeaderAdapter();
    /**
     * Relays the caller's adapter events, because the grid only observes the internal adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            adapter.notifyDataSetInvalidated();
        }
    };

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        FrameLayout row = new FullWidthRow(getContext());
        row.addView(view);
        headers.add(row);
        // Re-counts cells so the new header row shows, whether or not setAdapter has already run.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter listAdapter) {
        // Detaches from the previous adapter so its events no longer refresh this grid.
        if (items != null)
            items.unregisterDataSetObserver(observer);
        items = listAdapter;
        if (items != null)
            items.registerDataSetObserver(observer);
        // The grid always gets the internal adapter; the caller's adapter is reached only through
        // it.
        super.setAdapter(adapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
        // GridView's constructor can call this while applying XML attributes, before this class's
        // field initialisers have set adapter.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    private int columns() {
        // Prefers the count given to setNumColumns. Otherwise it uses what GridView reports, and a
        // non-positive report such as auto-fit before layout counts as 1.
        return numColumns > 0 ? numColumns : Math.max(getNumColumns(), 1);
    }

    private int headerCells() {
        // For example, 2 headers in 3 columns take 6 cells before the first item.
        return headers.size() * columns();
    }

    /** Lays its header across the full inner width of the grid. */
    private final class FullWidthRow extends FrameLayout {
        FullWidthRow(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Forces the header to the grid's inner width, so it spans every column although the
            // grid measures it as one cell.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /** Empty cell beside a header, as tall as that header. */
    private static final class Spacer extends View {
        final View header;

        Spacer(Context context, View header) {
            super(context);
            this.header = header;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Matches the height the header was last measured at, so the row's cells line up.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    private final class HeaderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return headerCells() + (items == null ? 0 : items.getCount());
        }

        @Override
        public Object getItem(int position) {
            int header = headerCells();
            // With 6 header cells, position 6 maps to the caller's item 0.
            return position < header ? null : items.getItem(position - header);
        }

        @Override
        public long getItemId(int position) {
            int header = headerCells();
            return position < header ? -1 : items.getItemId(position - header);
        }

        @Override
        public boolean isEnabled(int position) {
            int header = headerCells();
            return position >= header && items.isEnabled(position - header);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are disabled, so the grid must ask isEnabled for each position.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // At least one type. Header cells add no type because they report
            // ITEM_VIEW_TYPE_IGNORE.
            return items == null ? 1 : Math.max(items.getViewTypeCount(), 1);
        }

        @Override
        public int getItemViewType(int position) {
            int header = headerCells();
            // ITEM_VIEW_TYPE_IGNORE keeps headers and spacers out of view recycling, so they are
            // never handed back as convertView for an item.
            return position < header ? ITEM_VIEW_TYPE_IGNORE : items.getItemViewType(position - header);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int header = headerCells();
            if (position >= header)
                return items.getView(position - header, convertView, parent);
            // Integer division finds the header row: in 3 columns, position 4 is header 1 in
            // column 1, so a Spacer is returned.
            View row = headers.get(position / columns());
            return position % columns() == 0 ? row : new Spacer(getContext(), row);
        }
    }
}
