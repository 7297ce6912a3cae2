/*
 * Inline image span that draws a drawable in place of its text range, sized by the drawable's
 * bounds. The image comes from a drawable or bitmap given up front, a content URI or a resource
 * id; getSize and draw both fetch it through a weakly held cache that reloads via getDrawable once
 * the cached one is collected.
 */
package com.telvanex.framework.widget.emoj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ReplacementSpan;
import android.util.Log;

import java.io.InputStream;
import java.lang.ref.WeakReference;

public class IconSpan extends ReplacementSpan {

	private Context context;

	private Drawable drawable;

	private int resId;

	private Uri uri;

	private String source;

	/**
	 * A drawable passed in stays reachable through the drawable field, but URI and resource images
	 * are held only here and may be reloaded.
	 */
	private WeakReference<Drawable> drawableCache;

	public IconSpan(Context context, int resId) {
		this.context = context;
		this.resId = resId;
	}

	public IconSpan(Bitmap b) {
		this(null, b);
	}

	public IconSpan(Context c, Bitmap b) {
		this.context = c;
		if (c != null) {
			drawable = new BitmapDrawable(c.getResources(), b);
		} else {
			drawable = new BitmapDrawable(b);
		}
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Negative intrinsic sizes are clamped to 0 so the bounds never go negative.
		drawable.setBounds(0, 0, w > 0 ? w : 0, h > 0 ? h : 0);
	}

	public IconSpan(Context c, Uri uri) {
		this.context = c;
		this.uri = uri;
		this.source = uri.toString();

	}

	public IconSpan(Drawable d) {
		drawable = d;
	}

	public IconSpan(Drawable d, String source) {
		drawable = d;
		this.source = source;
	}

	private Drawable getCachedDrawable() {
		WeakReference<Drawable> wr = drawableCache;
		Drawable d = null;

		if (wr != null)
			d = wr.get();

		if (d == null) {
			d = getDrawable();
			drawableCache = new WeakReference<Drawable>(d);
		}

		return d;
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

		Drawable d = getCachedDrawable();
		canvas.save();

		// Centres the icon vertically in the line; for example, top 0, bottom 40 and a 20 px tall
		// drawable give (40 - 20) / 2 = 10.
		int transY = (bottom - (d.getBounds().bottom - top)) / 2;

		canvas.translate(x, transY);
		d.draw(canvas);
		canvas.restore();
	}

	/**
	 * Uses the first available source: the held drawable, then the URI, then resId. URI and
	 * resource loads set bounds to the intrinsic size; on any exception the error is logged and
	 * null is returned.
	 */
	public Drawable getDrawable() {
		Drawable d = null;

		if (drawable != null) {
			d = drawable;
		} else if (uri != null) {
			try {
				InputStream is = context.getContentResolver().openInputStream(uri);
				Bitmap b = BitmapFactory.decodeStream(is);
				d = new BitmapDrawable(context.getResources(), b);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				is.close();
			} catch (Exception e) {
				Log.e("sms", "Failed to loaded content " + uri, e);
			}
		} else {
			try {
				d = context.getResources().getDrawable(resId);
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			} catch (Exception e) {
				Log.e("sms", "Unable to find resource: " + resId);
			}
		}

		return d;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Drawable d = getCachedDrawable();
		Rect rect = d.getBounds();

		if (fm != null) {
			// Reserves the icon's full height above the baseline and none below, so the line is at
			// least as tall as the icon; the width reported is the bounds' right edge.
			fm.ascent = -rect.bottom;
			fm.descent = 0;

			fm.top = fm.ascent;
			fm.bottom = 0;
		}

		return rect.right;
	}

	/**
	 * Returns the source string of this icon.
	 */
	public String getSource() {
		return source;
	}
}
