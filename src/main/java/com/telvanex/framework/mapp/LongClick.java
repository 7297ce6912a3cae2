/*
 * Click variant bound to the longclick tag that inherits all click parsing and firing.
 */
package com.telvanex.framework.mapp;

public class LongClick extends Click {

    public final static String ELEMENT = "longclick";

    public LongClick(){
        super();
        setTagName(ELEMENT);
    }
}
