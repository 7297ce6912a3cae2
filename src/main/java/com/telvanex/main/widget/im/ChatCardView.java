/*
 * Shows a personal card message as a head picture and a name, inflated from layout_chat_card. Both
 * constructors inflate the layout and look up the two child views, so initData can be called on
 * any instance. initData then fills those views from a PersonalCardMessage and keeps that message.
 * The kept message is what getPersonalCardMessage returns and what hashCode folds in.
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
import com.telvanex.main.model.immessage.PersonalCardMessage;

public class ChatCardView extends RelativeLayout {
    /**
     * The card last given to initData or setPersonalCardMessage; setPersonalCardMessage only
     * stores it and does not refresh head or name.
     */
    private PersonalCardMessage personalCardMessage;
    private ImageView head;
    private TextView name;

    public ChatCardView(Context context) {
        super(context);
        init();
    }

    public ChatCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PersonalCardMessage getPersonalCardMessage() {
        return personalCardMessage;
    }

    public void setPersonalCardMessage(PersonalCardMessage personalCardMessage) {
        this.personalCardMessage = personalCardMessage;
    }

    private void init() {
        // Passing this as root with attachToRoot true makes the layout's views children of this
        // view, so view here is this view itself.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_card, this, true);
        head = (ImageView)view.findViewById(R.id.head);
        name = (TextView)view.findViewById(R.id.name);
    }

    public void initData(PersonalCardMessage cardMessage) {
        this.personalCardMessage = cardMessage;
        // cardMessage must not be null, since getJid and getName are called on it; the head is
        // reset to the default picture before the jid's picture is requested, so the previous
        // card's picture is cleared first.
        head.setImageResource(R.drawable.default_person_head);
        UILHelper.displayStaffImage(cardMessage.getJid(), head, R.drawable.default_person_head, true);
        name.setText(cardMessage.getName());
    }

    @Override
    public int hashCode() {
        // With no message the view's own hash is used; otherwise the message hash is added to it,
        // and the int sum wraps on overflow.
        return personalCardMessage == null ? super.hashCode() : personalCardMessage.hashCode() + super.hashCode();
    }
}
