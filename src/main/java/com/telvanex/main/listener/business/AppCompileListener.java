/*
 * Reports app compile results for apps that callers have registered. Callers register an
 * AppCompileInfo per app id with putMap, and process parses each message body into a new info.
 * When the parsed app id is registered and its Android or iOS compile status equals the registered
 * one, process sends a local compile-result broadcast and a notification-bar entry. The registry
 * is one HashMap held by a lazily created singleton, so registrations made through getInstance are
 * visible to process.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;
import android.os.Bundle;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.AppCompileInfo;

import java.util.HashMap;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class AppCompileListener implements BMListener {

    /**
     * volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile AppCompileListener instance;


    private HashMap<String, AppCompileInfo> map = new HashMap<String, AppCompileInfo>();

    private AppCompileListener(){}

    public static AppCompileListener getInstance(){
        if (instance == null) {
            synchronized (AppCompileListener.class) {
                if (instance == null) {
                    instance = new AppCompileListener();
                }
            }
        }
        return instance;
    }

    /**
     * Holds the info parsed from the most recent message and is overwritten on every call to
     * process.
     */
    private AppCompileInfo tempInfo;
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        JSONObject data = Utils.tryParse(businessMessage.getBody());
        tempInfo = WeUtils.convertJsonToAppCompileInfo(data);
        if(tempInfo != null && map.size()>0 && map.get(tempInfo.getAppid()) != null){
            AppCompileInfo appCompileInfo = map.get(tempInfo.getAppid());
            // Android status is compared first; e.g. registered "2" and incoming "2" broadcast,
            // while an empty registered Android status falls through to the iOS check.
            if(!WeUtils.isEmptyOrNull(appCompileInfo.getCompileStatusAndroid()) && appCompileInfo.getCompileStatusAndroid().equals(tempInfo.getCompileStatusAndroid())){
                sendBroadcast(packet, businessMessage, data);
            }else if(!WeUtils.isEmptyOrNull(appCompileInfo.getCompileStatusIos()) && appCompileInfo.getCompileStatusIos().equals(tempInfo.getCompileStatusIos())){
                sendBroadcast(packet, businessMessage, data);
            }
        }
    }

    private void sendBroadcast(Packet packet, BusinessMessage businessMessage, JSONObject data){
        Bundle bundle = new Bundle();
        // optString yields an empty string for a missing key, so each of the seven extras is
        // always present in the bundle.
        bundle.putString("appname",data.optString("appname"));
        bundle.putString("androidcode",data.optString("androidcode"));
        bundle.putString("androidmsg",data.optString("androidmsg"));
        bundle.putString("ioscode",data.optString("ioscode"));
        bundle.putString("iosmsg",data.optString("iosmsg"));
        bundle.putString("version", data.optString("version"));
        bundle.putString("iosversion", data.optString("iosversion"));
        Intent intent = new Intent("com.telvanex.main.action.ACTION_COMPILE_RESULT");
        intent.putExtra("compile_result_key", bundle);
        WeUtils.sendBroadcast(intent);

        // 通知到通知栏
        WeUtils.notifyCompileResultMessage(packet, businessMessage);
    }

    public void putMap(AppCompileInfo appCompileInfo){
        if(map != null){
            // A second put with the same app id replaces the earlier entry.
            map.put(appCompileInfo.getAppid(), appCompileInfo);
        }
    }

    public AppCompileInfo getMapItem(String appid){
        return map!= null ? map.get(appid) : null;
    }

    public boolean isContainsItem(String appid){
        return map.containsKey(appid);
    }

}
