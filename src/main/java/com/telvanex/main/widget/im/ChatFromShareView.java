/*
 * Shows a share message as a logo picture, a title and a summary, inflated from
 * layout_chat_share_from. The constructors inflate and look up the three views. initData then
 * loads the logo from the message's logopath and sets the title and summary texts. The message is
 * kept for hashCode only.
 */
package com.telvanex.main.widget.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.immessage.WeShareMessage;

public class ChatFromShareView extends RelativeLayout {
    private WeShareMessage weShareMessage;
    private ImageView head;
    private TextView summary;
    private TextView title;

    public ChatFromShareView(Context context) {
        super(context);
        init();
    }

    public ChatFromShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_share_from, this, true);
        head = (ImageView)view.findViewById(R.id.head);
        summary = (TextView)view.findViewById(R.id.summary);
        // The title view is looked up by the id cardTitle, not title.
        title = (TextView)view.findViewById(R.id.cardTitle);
    }

    public void initData(WeShareMessage cardMessage) {
        this.weShareMessage = cardMessage;
        // Resets the logo to default_300_300 before loading, which clears a previous message's
        // logo; the same drawable is given to loadImageUrl as its fallback. cardMessage must not
        // be null.
        head.setImageResource(R.drawable.default_300_300);
        UILHelper.loadImageUrl(weShareMessage.getLogopath(), head, R.drawable.default_300_300);
        title.setText(weShareMessage.getTitle());
        summary.setText(weShareMessage.getSummary());
    }

    @Override
    public int hashCode(){
        // Adds the message hash to the view's own hash; without a message only the view hash is
        // used.
        return weShareMessage == null ? super.hashCode() : weShareMessage.hashCode() + super.hashCode();
    }
}
