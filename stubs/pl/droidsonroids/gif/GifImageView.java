/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifImageView: the library decodes
 * through a native library built for Android devices only, which cannot load on this host. This
 * one shows its drawable as a plain ImageView does (no animation).
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
