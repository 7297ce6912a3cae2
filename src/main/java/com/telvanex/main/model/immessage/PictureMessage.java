/*
 * Picture message built on BaseMessage. It adds a file id and two attachment strings, one for
 * successful and one for failed attachments, set at construction or later. The attachment getters
 * never return null: a null or empty value reads back as "".
 */
package com.telvanex.main.model.immessage;

import android.text.TextUtils;

import com.telvanex.main.xmppex.ImMessage;

/**
 * 图片消息类
 * 
 */
public class PictureMessage extends BaseMessage {

    private String fileId;
    
    private String successAttachs;

    private String errorAttachs;

	public PictureMessage(String guid) {
		super(guid);
	}

    /**
     * The constructors take either an ImMessage or the individual header fields. fileId stays null
     * until setFileId is called.
     */
    public PictureMessage(String guid, ImMessage imMessage, String successAttachs, String errorAttachs) {
        super(guid, imMessage);
        this.successAttachs = successAttachs;
        this.errorAttachs = errorAttachs;
    }

    public PictureMessage(String guid,String msgBareId, String from, String fromName, long msgTime,
						  String self, String flag, String successAttachs, String errorAttachs) {
        super(guid,msgBareId, from, fromName, msgTime, self, flag);
        this.successAttachs = successAttachs;
        this.errorAttachs = errorAttachs;
    }
    
    
    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getSuccessAttachs() {
        return TextUtils.isEmpty(successAttachs) ? "" : successAttachs;
    }

    public void setSuccessAttachs(String attachs) {
        this.successAttachs = attachs;
    }


    public String getErrorAttachs() {
        return TextUtils.isEmpty(errorAttachs) ? "" : errorAttachs;
    }

    public void setErrorAttachs(String errorAttachs) {
        this.errorAttachs = errorAttachs;
    }

}
