/*
 * Handles a new-post notification for a circle. It parses the JSON body and picks a display label
 * from its "t" field. For bodies tied to a circle or private id, it adds one to the circle's
 * in-memory new-post count. It then refreshes the circle's popup text, requests an unread-count
 * refresh and adds one to the persisted show_num_mapping counter. After this, it broadcasts
 * refresh commands to the main and SNS screens. Bodies mentioning groupid are skipped entirely,
 * and any exception is printed and swallowed.
 */
package com.telvanex.main.listener.business;

import android.app.Application;
import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.manager.ShowNumManager;
import com.telvanex.framework.mapp.ShowNumMapping;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.ShowNumMappingDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.popup.CirclePopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.sns.Circle;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewTrendListener implements BMListener{
    /**
     * 处理业务消息
     *
     * @param packet 收到的数据包
     * @param businessMessage 业务消息
     */
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        addNewConvNum(businessMessage);
    }


    /*
	 * 添加指定圈子动态数量
	 */
    private void addNewConvNum(BusinessMessage businessMessage) {
        String body = businessMessage.getBody();
        Application app = WeApp.get();
        SnsManager snsManager = SnsManager.getInstance(app);
        SQLiteManager sqliteManager = SQLiteManager.getInstance(app);
        PopupManager popupManager = PopupManager.getInstance(app);
        try {
            // The body must hold a JSON object. An array or plain value fails the cast, and the
            // exception is caught at the end of the method.
            JSONTokener jsonTokenner = new JSONTokener(body);
            JSONObject jsonObject = (JSONObject) jsonTokenner.nextValue();
            String convType = jsonObject.optString("t");
            // For a "t" value other than trend, ask, vote or together, the label stays empty, so
            // the popup text ends without a kind.
            String type ="";
            if("trend".equals(convType)){
                type = app.getString(R.string.txt_write_conv);
            }else if("ask".equals(convType)){
                type = app.getString(R.string.txt_write_ask);
            }else if("vote".equals(convType)){
                type = app.getString(R.string.txt_write_vote);
            }else if("together".equals(convType)){
                type = app.getString(R.string.txt_write_active);
            }
            // These checks search the raw body text, not the JSON keys. Any body containing
            // "groupid" anywhere skips all updates, including the broadcasts at the end.
            if (!body.contains("groupid")) {
                if (body.contains("circleid") || body.contains("privateid")) {
                    String circleId = "";
                    if (body.contains("circleid")) {
                        circleId = jsonObject.optString("circleid");
                    }
                    // When both ids are present, privateid is checked second and overwrites
                    // circleid.
                    if (body.contains("privateid")) {
                        circleId = jsonObject.optString("privateid");
                    }
                    // An empty id returns before any update or broadcast.
                    if (WeUtils.isEmptyOrNull(circleId)) {
                        return;
                    }
                    Circle circle = snsManager.getCircle(circleId);
                    // When the circle is not in SnsManager, the in-memory count and the
                    // show_num_mapping counter are skipped, but the popup is still refreshed.
                    if (circle != null) {
                        circle.setNewConvNum(circle.getNewConvNum() + 1);
                    }

                    Popup popup = popupManager.findPopup(circleId,

                            Popup.getType(CirclePopup.class));
                    // Only an existing circle popup is updated. No popup is created for a circle
                    // that lacks one.
                    if (popup != null) {

                        // The text is the sender name, then the txt_send_conv string, then the
                        // kind label chosen above.
                        popup.setContentText(businessMessage.getSendername()+app.getString(R.string.txt_send_conv)+ type);

                        popup.setDate(System.currentTimeMillis());
                        popup.setOperationTime(System.currentTimeMillis());

                        sqliteManager.save(PopupDao.class, popup);
                        popupManager.addPopup(popup);
                        popupManager.notifyDataSetChanged();
                    }

                    snsManager.notifyUnReadConvNum("9999");

                    if (circle != null) {
                        Class<ShowNumMappingDao> clazz = ShowNumMappingDao.class;
                        // The same four arguments are used both to find the counter row and to
                        // update it, so the lookup and the update always address the same row.
                        String[] whereArgs = new String[]{"circle_newtrend", "", "circleid", circleId};
                        String selection = "type=? and caption=? and param_name=? and param_value=?";

                        Object obj = sqliteManager.querySingle(clazz, selection, whereArgs);

                        if (obj instanceof ShowNumMapping) {
                            int num = ((ShowNumMapping) obj).getNum();
                            num++;

                            // The incremented count is written directly into the SQL string. A
                            // stored num of 4 produces "set num=5".
                            sqliteManager.execSQL("update show_num_mapping set num=" + num + " where type=? and caption=? and param_name=? and param_value=?", whereArgs);
                        } else {
                            // The first new post for a circle creates its counter row with num 1.
                            ShowNumMapping showNumMapping = new ShowNumMapping();
                            showNumMapping.setType("circle_newtrend");
                            showNumMapping.setCaption("");
                            showNumMapping.setParamName("circleid");
                            showNumMapping.setParamValue(circleId);
                            showNumMapping.setNum(1);

                            sqliteManager.save(clazz, showNumMapping);
                        }

                        // ShowNumManager listeners are told only about this circleid and circleId
                        // pair.
                        ShowNumManager.getInstance(app).notify("circleid", circleId);
                    }

                }

                // These broadcasts also go out for bodies with neither circleid nor privateid, as
                // long as "groupid" is absent.
                Intent intent = WeUtils.getCMDIntent(
                        "com.telvanex.main.ACTION_MSGTO_MAIN", 29);
                WeUtils.sendBroadcast(intent);

                WeUtils.sendBroadcast(WeUtils.getCMDIntent(
                        "com.telvanex.main.ACTION_MSGTO_SNS", 31));

                popupManager.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Exceptions are only printed, so any updates made before the failure stay in place.
            e.printStackTrace();
        }
    }
}
