/*
 * Maps the parameter-source tokens used in mapp markup to enum constants and back, with NOTHING as
 * the fallback.
 */
package com.telvanex.framework.mapp;

public enum ParamType {
    CONTROL("controlvalue"),PARAM("paramvalue"),DS("dsvalue"),CONST("constvalue"),EXP("expvalue"),NOTHING("nothing");
    private String value;
    ParamType(String value){
        this.value = value;
    }

    /**
     * Unknown tokens give NOTHING, and parse(t.toString()) returns t for every constant; param
     * must not be null, because a switch on a null String throws NullPointerException.
     */
    public static ParamType parse(String param){
        ParamType type = NOTHING;
        switch (param){
            case "controlvalue":
                type = CONTROL;
                break;
            case "paramvalue":
                type = PARAM;
                break;
            case "dsvalue":
                type = DS;
                break;
            case "constvalue":
                type = CONST;
                break;
            case "expvalue":
                type = EXP;
                break;
        }
        return type;
    }

    @Override
    public final String toString(){
        return value;
    }
}
