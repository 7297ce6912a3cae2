/*
 * Applies a profile-change business message from a staff member to the local caches, database
 * tables and UI listeners. process decides which staff record to update. If the sender is the
 * logged-in user it uses the login settings copy and broadcasts a self-update afterwards.
 * Otherwise it uses the locally stored staff row, or fetches the staff over the network when none
 * exists. updateStaff then reads optional path, self_desc, nick_name and oldjid/newjid fields from
 * the JSON body and applies each one that is present. Each change is pushed to contacts, popups,
 * organisation nodes, stored messages and broadcasts.
 */
package com.telvanex.main.listener.business;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.im.EmployeeDao;
import com.telvanex.main.data.dao.im.ImWeContactDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.data.dao.sns.WeStaffObjDao;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.Node;
import com.telvanex.main.model.popup.ChatPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.sns.StaffFull;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class StaffChangeInfoListener implements BMListener{

    /**
     * Shared key-value store; it holds the current user's NICK_NAME so a nickname change can be
     * compared against the stored value.
     */
    ConstManager constManager = ConstManager.getInstance(WeApp.get());

    @Override
    public void process(Packet packet, BusinessMessage bm) {
        final SQLiteManager slm = SQLiteManager.getInstance(WeApp.get());
        // Bare address of the sender, which is the key for every lookup below: the own-account
        // check, staff, contacts, popups and organisation nodes.
        final String fromBare = WeUtils.jidToBareAddr(packet.getFrom());
        final StaffFull staff1;
        if (AppManager.getInstance(WeApp.get()).getBareAddress().equals(fromBare)) {
            staff1 = AppManager.getInstance(WeApp.get()).getLoginSettings().getStaffFull();
            // The self-update broadcast is sent only after updateStaff returns, so its receivers
            // see the already-changed staff data.
            updateStaff(bm, slm, fromBare, staff1);
            Intent updateSelfstaff = new Intent("com.telvanex.main.action.UPDATE_SELF_STAFF");
            WeApp.get().sendBroadcast(updateSelfstaff);
        } else {
            StaffFull staff = (StaffFull) slm.querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{fromBare});
            if (staff == null) {
                // With no local staff row the update waits for an asynchronous fetch; onError does
                // nothing, so on failure the message's changes are not applied at all.
                WeUtils.getStaffFull(fromBare, new LoadStaffFullListener() {

                    @Override
                    public void onSuccess(StaffFull staffFull) {
                        updateStaff(bm, slm, fromBare, staffFull);

                    }

                    @Override
                    public void onError() {

                    }
                });
            } else {
                updateStaff(bm, slm, fromBare, staff);

            }
        }
    }

    /**
     * Each body field is handled independently, and empty fields are skipped, so one message may
     * change any subset of photo, description, nickname and jid. A body that does not parse as
     * JSON changes nothing. The staff argument may be null; then only the contact, node and jid
     * parts can apply.
     */
    private void updateStaff(BusinessMessage bm, final SQLiteManager slm, final String fromBare, StaffFull staff) {
        JSONObject object = Utils.tryParse(bm.getBody());
        if (object == null) return;
        String photoPath = object.optString("path");
        String selfdesc = object.optString("self_desc");
        final String nickName = object.optString("nick_name");
        String oldjid = object.optString("oldjid");
        String newjid = object.optString("newjid");
        oldjid = WeUtils.jidToBareAddr(oldjid);
        // Both jids are reduced to bare addresses before use, so the contact lookups below match
        // on the bare form.
        newjid = WeUtils.jidToBareAddr(newjid);

        if (!WeUtils.isEmptyOrNull(photoPath)) {
            // Only the file name after the last slash is kept, e.g. "a/b/x.jpg" becomes "x.jpg";
            // with no slash, lastIndexOf gives -1, so the whole string is kept.
            photoPath = photoPath.substring(photoPath.lastIndexOf("/") + 1);

            if (staff != null) {
                // The cached image is refreshed only when the file name actually changed; the old
                // name is passed so the previous image can be replaced.
                if (!staff.getPhotoPathBig().equals(photoPath)) {
                    String old = staff.getPhotoPathBig();
                    staff.setPhotoPathBig(photoPath);
                    UILHelper.refreshStaffImage(staff.getFafaJid(), old, staff, null, 0, true);
                } else {
                    staff.setPhotoPathBig(photoPath);
                }
                Intent intent = new Intent("com.telvanex.main.action.ACTION_FRIEND_STAFF_CHANGE");
                intent.putExtra("key_stafffull", staff);
                WeUtils.sendBroadcast(intent);
                slm.save(WeStaffDao.class, staff);
                ContentValues contentValues = new ContentValues();
                contentValues.put("photo_path", photoPath);
                // The photo name is copied into the second staff table, whose rows are keyed by
                // login account rather than jid.
                slm.update(WeStaffObjDao.class, contentValues, "login_account=?", new String[]{staff.getLoginAccount()});
            }
        }
        if (!WeUtils.isEmptyOrNull(selfdesc)) {
            // The signature is updated on the friend contact and on the staff record separately,
            // since each is stored in its own table.
            WeContact c = WeContactsManager.getInstance(WeApp.get()).getFriend(fromBare);
            if (c != null) {
                c.setSignature(selfdesc);
                WeApp.get().sendBroadcast(new Intent("com.telvanex.main.action.CONTACT_CHANGED"));
                slm.save(ImWeContactDao.class, c);
            }
            if (staff != null) {
                staff.setSelfDesc(selfdesc);
                slm.save(WeStaffDao.class, staff);
            }
        }

        if (!WeUtils.isEmptyOrNull(nickName)) {
            WeContact c = WeContactsManager.getInstance(WeApp.get()).getFriend(fromBare);
            if (c != null) {
                c.setChName(nickName);
                // The pinyin form is regenerated from the new name so that sorting and search by
                // pinyin stay in step with it.
                c.setPinYin(WeUtils.pinyinConvert(nickName));

                WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CONTACT_CHANGED"));

                // An open chat popup for this sender shows the nickname as its title, so it is
                // renamed and its list refreshed.
                Popup pop = PopupManager.getInstance(WeApp.get()).findPopup(fromBare, Popup.getType(ChatPopup.class));
                if (pop != null) {
                    pop.setContentTitle(nickName);
                    slm.save(PopupDao.class, pop);
                    PopupManager.getInstance(WeApp.get()).notifyDataSetChanged();
                }
                slm.save(ImWeContactDao.class, c);

            }

            // The organisation tree node is renamed in memory and in the employee table, and the
            // current department view is asked to refresh.
            Node node = OrganNodeManager.getInstance(WeApp.get()).getEmployee(fromBare);
            if (node != null) {
                node.setNodeName(nickName);
                Intent intent1 = new Intent("com.telvanex.main.ACTION_REFRESH_CURRENT_DEPT");
                WeUtils.sendBroadcast(intent1);
                ContentValues contentValues = new ContentValues();
                contentValues.put("employee_name", nickName);
                slm.update(EmployeeDao.class, contentValues, "login_name=?", new String[]{fromBare});
            }

            if (staff != null) {
                // Past messages are renamed by prefix match, so any from_id that starts with the
                // staff jid is covered, e.g. a jid followed by a resource suffix.
                slm.execSQL("update im_message set from_name=? where from_id like ?", new Object[]{nickName, staff.getFafaJid() + "%"});
            }

            if (staff != null) {
                staff.setNickName(nickName);
                slm.save(WeStaffDao.class, staff);
            }
            // Only for the user's own account: the stored NICK_NAME is updated, and bound clients
            // are notified, only when the name actually differs.
            if (AppManager.getInstance(WeApp.get()).getBareAddress().equals(fromBare)) {
                String nickNameOld = constManager.getConst("NICK_NAME");
                if (!nickNameOld.equals(nickName)) {
                    constManager.addConst("NICK_NAME", nickName);
                    // notifyBinder runs on the thread whose looper the handler was created with,
                    // not on the calling thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BindManager.getInstance(WeApp.get()).notifyBinder("nickname", nickName);
                        }
                    });
                }
            }

        }

        // A jid change needs both old and new values; the old contact row is always deleted from
        // the database first.
        if (!WeUtils.isEmptyOrNull(oldjid) && !WeUtils.isEmptyOrNull(newjid)) {
            WeContactsManager wm = WeContactsManager.getInstance(WeApp.get());
            WeContact oldWe = wm.getFriend(oldjid);
            WeContact newWe = wm.getFriend(newjid);

            if (oldWe != null) {
                SQLiteManager sqLiteManager = SQLiteManager.getInstance(WeApp.get());
                sqLiteManager.delete(ImWeContactDao.class, "bareid=?", new String[]{oldjid});

                if (newWe != null) {
                    // When a contact already exists under the new jid, the old one is just removed
                    // from the in-memory list.
                    wm.remove(oldWe);
                } else {
                    // Otherwise the old contact is re-keyed to the new jid and saved as a new row.
                    oldWe.setBareAddr(newjid);
                    sqLiteManager.save(ImWeContactDao.class, oldWe);

                }

            }
        }
    }

    /**
     * Created when the listener is constructed and bound to that thread's looper; field
     * initializers run at construction regardless of where they appear in the class.
     */
    private final Handler mHandler = new Handler();

}
