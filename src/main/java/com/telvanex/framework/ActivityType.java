/*
 * Maps the text labels carried in an intent extra to a small set of activity kinds. toString
 * returns the label, and parse turns a label back into its constant, sending any unknown label to
 * NONE.
 */
package com.telvanex.framework;

public enum ActivityType {

    NONE("none"),
    FUNCTION("function"),
    AUTH("auth"),
    NATIVE("native"),
    NATIVE_WEB("native-web");

    private String label;

    private ActivityType(String label) {
        this.label = label;
    }

    @Override
    public final String toString() {
        return label;
    }

    /**
     * Matches the exact label text, so "Native" or "native " yields NONE. A null param throws
     * NullPointerException from the string switch.
     */
    public static ActivityType parse(String param) {
        ActivityType activityType;
        switch (param) {
            case "function":
                activityType = FUNCTION;
                break;
            case "auth":
                activityType = AUTH;
                break;
            case "native":
                activityType = NATIVE;
                break;
            case "native-web":
                activityType = NATIVE_WEB;
                break;
            default:
                activityType = NONE;
                break;
        }
        return activityType;
    }
}
