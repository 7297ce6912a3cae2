/*
 * Turns an error-free chat message that carries the fafamsg extension into a stored message, an
 * updated popup entry, a broadcast and a new-message notification. The sender's staff record comes
 * from the local cache or is fetched. onFafaMsg then runs with that record, or with null when the
 * fetch fails, in which case the popup title falls back to the bare address. The same packet also
 * starts a micro account lookup when none is cached for the sender.
 */
package com.telvanex.main.listener.packet;

import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.core.xmpp.extension.microapp.Item;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.ImReceivedMessageDao;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.listener.LoadDataCallback;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.FafaMsgPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.xmppex.ImMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class FafaMsgListener extends WePacketListener {
    @Override
    public void process(Packet packet) {
        if (packet instanceof Message && (packet.getError() == null)) {
            final Message message = (Message) packet;
            final PacketExtension pe = message.getExtension("fafamsg", "http://im.fafacn.com/namespace/message");
            if (pe == null || !(pe instanceof FafaMsg)) {
                return;
            }

            // The resource part of the sender address is stripped so the cache lookups match
            // stored bare ids.
            String bareId = StringUtils.parseBareAddress(message.getFrom());

            SQLiteManager sqm = SQLiteManager.getInstance(WeApp.get());
            Object o = sqm.querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{bareId});
            // A locally cached staff record is used straight away; otherwise the record is fetched
            // and the message is handled in the callback, without the record if the fetch fails.
            if (o != null) {
                StaffFull sf = (StaffFull) o;
                onFafaMsg(message, (FafaMsg) pe, sf);

            } else {
                WeUtils.getStaffFull(bareId, new LoadStaffFullListener() {
                    @Override
                    public void onError() {
                        onFafaMsg(message, ((FafaMsg) pe), null);
                    }

                    @Override
                    public void onSuccess(StaffFull staffFull) {
                        onFafaMsg(message, ((FafaMsg) pe), staffFull);
                    }
                });
            }

            // A local row matches when either its bareid or its account column equals the sender's
            // bare id; the remote lookup starts only when neither does.
            Object ma = sqm.querySingle(MicroAccountDao.class, "bareid=? or account=?", new String[]{bareId, bareId});
            if (ma == null) {
                WeUtils.getMicroAccountById(bareId, new LoadDataCallback() {
                    @Override
                    public void onSuccess(Object obj) {

                    }

                    @Override
                    public void onFailed(Object obj) {
                    }
                });
            }
        }
    }

    private void onFafaMsg(Message xms, FafaMsg fm, StaffFull sf) {
        ImMessage im = WeUtils.parseImMessage(xms, fm);
        // Deduplication uses the guid of the parsed message, so a repeat is dropped before
        // anything is stored or shown.
        if (WeUtils.isMsgRepeat(im.getGuid())) return;

        SQLiteManager sqm = SQLiteManager.getInstance(WeApp.get());
        PopupManager pm = PopupManager.getInstance(WeApp.get());

        sqm.save(ImMessageDao.class, im);
        sqm.save(ImReceivedMessageDao.class, im.getGuid());

        // There is one popup per sender bare id and popup type: the first message creates and
        // registers it, and later messages update it.
        Popup pop = pm.findPopup(im.getMsgBareId(), Popup.getType(FafaMsgPopup.class));
        if (pop == null) {
            pop = new FafaMsgPopup(im.getMsgBareId());
            pm.addPopup(pop);
        }

        pop.setContentTitle(sf != null ? sf.getNickName() : im.getMsgBareId());
        // The preview text depends on the message type. PICTURE and TEXTPICTURE use the title of
        // their head item; any other type uses the first text item's title, or that item's content
        // when the title is empty or null.
        if (fm != null) {
            if ("PICTURE".equals(fm.getType())) {
                pop.setContentText(fm.getPictureMsg().getHeadItem().getTitle());
            } else if ("TEXTPICTURE".equals(fm.getType())) {
                pop.setContentText(fm.getTextPictureMsg().getHeadItem().getTitle());
            } else {
                String title = ((Item) fm.getTextMsg().getItems().get(0)).getTitle();
                if (!WeUtils.isEmptyOrNull(title))
                    pop.setContentText(title);
                else
                    pop.setContentText(((Item) fm.getTextMsg().getItems().get(0)).getContent());
            }
        }
        pop.setDate(im.getMsgTime());
        pop.setOperationTime(System.currentTimeMillis());
        // Each handled message adds one to the popup's count, so a count of 2 becomes 3 on the
        // third message from the same sender.
        pop.setNum(pop.getNum() + 1);
        pm.notifyDataSetChanged();

        // The popup row is saved with the updated title, text, times and count.
        sqm.save(PopupDao.class, pop);

        // The broadcast carries the parsed message as an extra keyed by the ImMessage class name.
        Intent intent = new Intent("com.telvanex.main.action.NEW_FAFAMSG");
        intent.putExtra(ImMessage.class.getName(), im);

        WeApp.get().sendBroadcast(intent);

        WeUtils.notifyNewMessage(im);
    }
}
