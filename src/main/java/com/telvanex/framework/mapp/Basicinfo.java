/*
 * XML element named basicinfo that exposes app id, root, theme, type, version, jid and a login
 * flag as child element text, plus a lazily selected auth child.
 */
package com.telvanex.framework.mapp;

import com.telvanex.core.xml.dom.Element;

public class Basicinfo extends Element {

    public final static String ELEMENT = "basicinfo";

    private Auth auth;

    public Basicinfo(){
        super();
        setTagName(ELEMENT);
    }

    public String getAppId(){
        return getSingleElementValue("appid");
    }

    public String getAppRootId(){
        return getSingleElementValue("approotid");
    }

    public String getAppThemeId(){
        return getSingleElementValue("appthemeid");
    }

    public String getAppType(){
        return getSingleElementValue("apptype");
    }

    public String getAppVersion(){
        return getSingleElementValue("appversion");
    }

    public Auth getAuth(){
        // The auth child is cached only once it is found; while it is missing, each call selects
        // it again.
        if(auth != null){
            return auth;
        }
        auth = (Auth) selectSingleElement("auth");
        return auth;
    }

    public String getJid(){
        return getSingleElementValue("jid");
    }

    public boolean getNeedLogin(){
        // Only the exact text true counts, so a missing element or TRUE gives false, unlike
        // Function.getNeedLogin.
        return "true".equals(getSingleElementValue("needlogin"));
    }
}
