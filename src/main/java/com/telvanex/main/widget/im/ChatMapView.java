/*
 * Shows a location message as a title line and an address line, inflated from layout_chat_map.
 * initData resets both texts and their line and size settings. It then picks one of two layouts:
 * the title and address on their own lines when both are present, or a single title view when
 * either is missing. The message is kept for getMapMessage and hashCode.
 */
package com.telvanex.main.widget.im;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.immessage.MapMessage;

public class ChatMapView extends RelativeLayout {
    private TextView title;
    private TextView addrName;
    private MapMessage mapMessage;

    public ChatMapView(Context context) {
        super(context);
        init();
    }

    public ChatMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapMessage getMapMessage() {
        return mapMessage;
    }

    public void setMapMessage(MapMessage mapMessage) {
        this.mapMessage = mapMessage;
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_map, this, true);
        title = (TextView)view.findViewById(R.id.title);
        addrName = (TextView)view.findViewById(R.id.addrName);
    }

    /**
     * mapMessage must not be null. Text, single-line mode and 16 sp size are reset on each call,
     * so a reused view does not keep the previous message's layout.
     */
    public void initData(MapMessage mapMessage) {
        this.mapMessage = mapMessage;
        title.setText("");
        addrName.setText("");
        title.setSingleLine(true);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addrName.setSingleLine(true);
        // Either value being empty or null takes this branch. For example, title "Park" with no
        // address shows "Park" in title. An address alone is shown in title as multi-line text
        // with addrName hidden. With both empty, both views stay blank.
        if( WeUtils.isEmptyOrNull(mapMessage.getTitle()) || WeUtils.isEmptyOrNull(mapMessage.getAddress())){
            // addrName's visibility is not changed when the address is empty, so it keeps whatever
            // the last call set.
            if (!WeUtils.isEmptyOrNull(mapMessage.getTitle())){
                title.setText(mapMessage.getTitle());
            }
            if (!WeUtils.isEmptyOrNull(mapMessage.getAddress())){
                addrName.setVisibility(View.GONE);
                title.setText(mapMessage.getAddress());
                title.setSingleLine(false);
            }
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 );
        }
        else {
            // Both values are present, so addrName is made visible again in case a previous call
            // hid it.
            addrName.setVisibility(View.VISIBLE);
            title.setText(mapMessage.getTitle());
            addrName.setText(mapMessage.getAddress());
        }
    }

    @Override
    public int hashCode(){
        // Adds the map message hash to the view's own hash, or uses the view hash alone when none
        // is set.
        return mapMessage == null ? super.hashCode() : mapMessage.hashCode() + super.hashCode();
    }

}
