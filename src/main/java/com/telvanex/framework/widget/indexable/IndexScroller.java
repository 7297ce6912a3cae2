package com.telvanex.framework.widget.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.telvanex.core.common.Utils;

/**
 * Utility class for fast scrolling of a listview. If the listview's adapter
 * implements SectionIndexer, an index of fixed width will be shown from within
 * which any character can be selected, and activating any item in this index
 * will cause the listview to jump to a specific part of the list. This index,
 * and the popup showing which character has been selected, are controlled by
 * this class. A list view client would create one of these objects, passing it
 * a reference to their list view. All touch handling is passed on to this
 * object by the client.
 */
public class IndexScroller {
	private Context context;

	private float density;

	private float scaledDensity;

	private float columnWidth; // size of index column

	private float padding; // space around each item

	private float bubblePadding; // extra space around text of popup bubble

	private RectF indexBounds; // rectangle the index column is bounded by

	private int selectedIndex = -1; // index of selected section

	private float scaleFactor = 1.f; // set to 1.5 while dragging

	private boolean dragging = false;

	private String[] sections = null; // reference to section objects in

	// adapter

	private ListView listView = null; // parent listview

	private SectionIndexer sectionIndexer = null;

	private int viewHeight;

	private int viewWidth;

	/**
	 * Sizes are in dp scaled by density. For example, at density 2 the column is 40 px wide with 4
	 * px padding.
	 */
	public IndexScroller(Context context, ListView lv) {
		this.context = context;
		density = context.getResources().getDisplayMetrics().density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

		listView = lv;
		setAdapter(listView.getAdapter());

		columnWidth = 20 * density;
		padding = 2 * density;
		bubblePadding = 5 * density;
	}

	// returns the index of the section at the given y coordinate
	private int sectionAt(float y) {
		// With no sections, section 0 is returned and indexBounds is never read.
		if (null == sections || 0 == sections.length) {
			return 0;
		}
		// Touches in the top or bottom padding snap to the first or last section. For example,
		// with top 10, height 300, padding 4 and 26 sections, each slot is 292 / 26 ≈ 11.2, so y
		// 60 gives (60 - 14) / 11.2 ≈ 4.1, which is section 4.
		if (y < indexBounds.top + padding) {
			return 0;
		} else if (y >= indexBounds.top + indexBounds.height() - padding) {
			return sections.length - 1;
		} else {
			float totalDisplacement = indexBounds.height() - 2 * padding;
			float sectionSize = totalDisplacement / sections.length;
			return (int) ((y - indexBounds.top - padding) / sectionSize);
		}
	}

	/**
	 * Only the left edge is checked horizontally, so any x at or right of the column's left edge
	 * counts as inside.
	 */
	private boolean isInside(float x, float y) {
		return x >= indexBounds.left && y >= indexBounds.top && y <= indexBounds.top + indexBounds.height();
	}

	/**
	 * Draws the popup for the selected section and the index bar.
	 */
	public void draw(Canvas canvas) {
		if (sections != null && sections.length > 0) {
			// draw the popup box with the selected section
			if (selectedIndex >= 0) {
				final float bubblePadding = this.bubblePadding;
				final float sideLength = 50 * scaledDensity;
				Paint bubblePaint = new Paint();
				bubblePaint.setColor(0xFF000000);
				bubblePaint.setAlpha(0x60);
				bubblePaint.setAntiAlias(true);
				bubblePaint.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

				Paint textPaint = new Paint();
				textPaint.setColor(0xFFFFFFFF);
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(sideLength);

				float textWidth = textPaint.measureText(sections[selectedIndex]);

				// the bubble is a square sized by the text height
				float bubbleWidth = 2 * bubblePadding + textPaint.descent() - textPaint.ascent();
				float textHeight = textPaint.descent() - textPaint.ascent();
				float bubbleHeight = bubblePadding + textHeight + bubblePadding;
				RectF bubble = new RectF((viewWidth - bubbleWidth) / 2, (viewHeight - bubbleHeight) / 2, (viewWidth - bubbleWidth) / 2 + bubbleWidth, (viewHeight - bubbleHeight) / 2 + bubbleHeight);
				canvas.drawRoundRect(bubble, density * 5, density * 5, bubblePaint);
				float textX = bubble.left + ((bubbleWidth - textWidth) / 2) - 1f;
				float textY = bubble.top + bubblePadding - textPaint.ascent() + 1f;
				canvas.drawText(sections[selectedIndex], textX, textY, textPaint);
			}

			// draw the index bar
			if (indexBounds == null) {
				onSizeChanged(listView.getWidth(), listView.getHeight(), 0, 0);
			}
			Paint indexPaint = new Paint();
			indexPaint.setColor(Color.parseColor("#999999"));
			indexPaint.setAntiAlias(true);
			indexPaint.setTextSize(Utils.spToPx(context, 14));

			// Every section gets an equal slot, and each label is centered in its slot both
			// vertically and horizontally.
			float sectionHeight = (indexBounds.height() - 2 * padding) / sections.length;
			float paddingTop = (sectionHeight - (indexPaint.descent() - indexPaint.ascent())) / 2;
			for (int i = 0; i < sections.length; i++) {
				float paddingLeft = (columnWidth - indexPaint.measureText(sections[i])) / 2;
				canvas.drawText(sections[i], paddingLeft + indexBounds.left, indexBounds.top + padding + i * sectionHeight + paddingTop - indexPaint.ascent(), indexPaint);
			}
		}
	}

	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// calculate rectangle for drawing index
		viewWidth = w;
		viewHeight = h;
		// indexBounds is set only here, so draw and touch handling depend on a size change having
		// happened first. The column sits against the right edge, inset by padding.
		indexBounds = new RectF(w - padding - columnWidth, padding, w - padding, h - padding);
	}

	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (sectionIndexer != null && isInside(ev.getX(), ev.getY())) {
				scaleFactor = 1.5f;
				dragging = true;
				selectedIndex = sectionAt(ev.getY());
				// The list jumps as soon as the bar is pressed, not only on release.
				listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				if (isInside(ev.getX(), ev.getY())) {
					selectedIndex = sectionAt(ev.getY());
					listView.setSelection(sectionIndexer.getPositionForSection(selectedIndex));
				}
				// While dragging, a move outside the bar is still consumed but keeps the last
				// selection.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				selectedIndex = -1;
				scaleFactor = 1.f;
				// Redraws the list so the popup disappears.
				listView.invalidate();
			}
			break;
		}
		return false;
	}

	/**
	 * Sets the adapter the index is représenting. Must implement SectionIndexer
	 * for the index to work.
	 */
	public void setAdapter(Adapter adapter) {
		// When the list has headers or footers, the adapter is wrapped, so the indexer is taken
		// from the inner adapter. getSections must return a String[]. An adapter with no indexer
		// leaves the previous one in place.
		if (adapter instanceof HeaderViewListAdapter
				&& ((HeaderViewListAdapter) adapter).getWrappedAdapter() instanceof SectionIndexer) {
			sectionIndexer = (SectionIndexer) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			sections = (String[]) sectionIndexer.getSections();
		} else if (adapter instanceof SectionIndexer) {
			sectionIndexer = (SectionIndexer) adapter;
			sections = (String[]) sectionIndexer.getSections();
		}
	}

}
