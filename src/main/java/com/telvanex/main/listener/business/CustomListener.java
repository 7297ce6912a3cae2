/*
 * Shows messages from custom sources as popups, one popup per caption. The JSON body supplies the
 * title, summary, logo, five spare fields and an optional date. The popup count is raised, and the
 * popup is shown, saved and announced in the notification bar. A body that does not parse leaves
 * everything unchanged.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.CustomPopup;
import com.telvanex.main.model.popup.Popup;

import java.util.Date;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class CustomListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage bm) {
        PopupManager pm = PopupManager.getInstance(WeApp.get());
        // The caption serves as the popup id, so each distinct caption keeps its own running
        // count.
        Popup pop = pm.findPopup(bm.getCaption(), Popup.getType(CustomPopup.class));
        if (pop == null) {
            pop = new CustomPopup(bm.getCaption(), Popup.getType(CustomPopup.class));
        }

        // A body that does not parse gives null here, and the whole update is skipped, including
        // any popup just created.
        JSONObject jo = Utils.tryParse(bm.getBody());
        if (jo != null) {
            pop.setNum(pop.getNum() + 1);
            pop.setContentTitle(jo.optString("title"));
            pop.setContentText(jo.optString("summary"));
            ((CustomPopup) pop).setLogo(jo.optString("headpic"));
            ((CustomPopup) pop).setExt1(jo.optString("ext1","")); //添加预留字段
            ((CustomPopup) pop).setExt2(jo.optString("ext2",""));
            ((CustomPopup) pop).setExt3(jo.optString("ext3",""));
            ((CustomPopup) pop).setExt4(jo.optString("ext4",""));
            ((CustomPopup) pop).setExt5(jo.optString("ext5",""));
            String dateStr = jo.optString("date");
            // An empty or missing date falls back to the arrival time.
            Date date = WeUtils.isEmptyOrNull(dateStr) ? new Date() : WeUtils.formatDate(dateStr);
            pop.setDate(date.getTime());
            pop.setOperationTime(System.currentTimeMillis());
            pm.addPopup(pop);
            pm.showPopup(pop);
            SQLiteManager.getInstance(WeApp.get()).save(PopupDao.class, pop);
            pm.notifyDataSetChanged();

            // 通知到通知栏
            WeUtils.notifyBusinessMessage(packet, bm);
        }
    }
}
