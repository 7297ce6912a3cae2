/*
 * Message for shared content that carries image, bizdata and androidclass strings as plain
 * properties. Only the guid is set at construction, so all three start as null.
 */
package com.telvanex.main.model.immessage;

public class SnsShareMessage extends BaseMessage {


    private String image;

    private String bizdata;

    private String androidclass;

    public SnsShareMessage(String guid) {
        super(guid);
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBizdata() {
        return bizdata;
    }

    public void setBizdata(String bizdata) {
        this.bizdata = bizdata;
    }

    public String getAndroidclass() {
        return androidclass;
    }

    public void setAndroidclass(String androidclass) {
        this.androidclass = androidclass;
    }

}
