/*
 * Plain holder for a type, caption, parameter name and value and a count, with no logic beyond its
 * getters and setters.
 */
package com.telvanex.framework.mapp;

public class ShowNumMapping {

    private String type;
    private String caption;
    private String paramName;
    private String paramValue;
    /**
     * Stays 0 until setNum is called.
     */
    private int num;

    public String getCaption() {
        return caption;
    }

    public int getNum() {
        return num;
    }

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }

    public String getType() {
        return type;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public void setType(String type) {
        this.type = type;
    }
}
