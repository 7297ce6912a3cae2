/*
 * Base XML element for UI components. Each child getter lazily selects and caches a child such as
 * click, longclick, case or shownum, and CSS comes from the class, class_active and inline style
 * attributes resolved against a Style's rules. appId and funId are not read from XML but set by
 * callers; together with id and bindId they are written to and read back from a Parcel after the
 * superclass state. Views implementing Mapp.IDefine expose a Component, which Click and
 * ClickWithLogin use to find the tap behaviour.
 */
package com.telvanex.framework.mapp;

import android.os.Parcel;
import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;
import com.telvanex.framework.mapp.css.CSSParser;
import com.telvanex.framework.mapp.css.Rule;
import com.telvanex.framework.mapp.css.Selector;
import com.telvanex.framework.mapp.exp.Case;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Component extends Element {

    public static enum State {
        NORMAL("normal"),ACTIVE("active");

        private String label;

        private State(String label) {
            this.label = label;
        }

        @Override
        public final String toString() {
            return label;
        }
    }

    private String appId;
    private Case smCase;
    private String funId;
    private String id;
    private String bindId;
    private Click click;
    private LongClick longClick;
    private List<Rule> cssClasses;
    private List<Rule> cssClassesActive;
    private Rule cmpStyleRule;
    private ShowNum showNum;

    /**
     * Splits a semicolon-separated list of class names and appends each rule the style defines,
     * skipping unknown names. For a;b;c where b has no rule, the rules for a and c are added in
     * that order. A null style or an empty value adds nothing.
     */
    private static void collectRules(Style style, String attrValue, List<Rule> rules) {
        if (!TextUtils.isEmpty(attrValue)) {
            String[] classes = attrValue.split(";");
            if (classes.length > 0 && style != null) {
                for (String cs : classes) {
                    Rule r = style.getRule(cs);
                    if (r != null) {
                        rules.add(r);
                    }
                }
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getBindId() {
        if (TextUtils.isEmpty(bindId)) {
            bindId = getAttribute("bindid");
        }
        return bindId;
    }

    public Case getCase() {
        if (smCase == null) {
            smCase = (Case) selectSingleElement("case");
        }
        return smCase;
    }

    public Component getChildCmp(String cmpName) {
        Element element = selectSingleElement(cmpName);
        if (element != null) {
            return (Component) element;
        }
        return null;
    }

    public Component[] getChildCmps() {
        return getChildCmps(null);
    }

    /**
     * A null or empty name selects every Component child by class. Otherwise children are selected
     * by element name and kept only if their component name matches. The array is sized to the
     * number of selected nodes.
     */
    public Component[] getChildCmps(String cmpName) {
        boolean isGetAll = TextUtils.isEmpty(cmpName);
        Node[] nodes;
        if (isGetAll) {
            nodes = selectElements(com.telvanex.framework.mapp.Component.class).toArray();
        } else {
            nodes = selectElements(cmpName).toArray();
        }
        Component[] results = new Component[nodes.length];
        int maxLength = nodes.length;
        int i = 0;
        for (int j = 0; j < maxLength; j++) {
            Component component = (Component) nodes[j];
            if (isGetAll || component.getCmpName().equals(cmpName)) {
                results[i++] = component;
            }
        }
        return results;
    }

    public Click getClick() {
        if (click == null) {
            click = (Click) selectSingleElement("click");
        }
        return click;
    }

    public String getCmpName() {
        return getElementName();
    }

    /**
     * Wraps the inline style in a pseudo rule so CSSParser can read it; for example, color:red
     * becomes style{color:red;}, and the rule whose selector is style is kept. An empty attribute
     * or a parse exception leaves null, and only a found rule is cached.
     */
    public Rule getCmpStyle() {
        if (cmpStyleRule != null) {
            return cmpStyleRule;
        }
        String style = getAttribute("style");
        if (TextUtils.isEmpty(style)) {
            return cmpStyleRule;
        }
        try {
            if(!style.endsWith(";")) {
                style = String.format("%s;", style);
            }
            style = String.format("style{%s}", style);
            Iterator<Rule> iterator = CSSParser.parse(style).iterator();
            while (iterator.hasNext()) {
                Rule rule = iterator.next();
                if (rule.hasSelector(new Selector("style"))) {
                    cmpStyleRule = rule;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmpStyleRule;
    }

    /**
     * The list is filled on the first call only, so the style passed then decides the result and
     * later style arguments are ignored.
     */
    public List<Rule> getCssClass(Style style) {
        String attrValue = getAttribute("class");
        if (cssClasses == null) {
            cssClasses = new ArrayList<>();
            collectRules(style, attrValue, cssClasses);
        }
        return cssClasses;
    }

    /**
     * Same once-only caching as getCssClass, applied to the class_active attribute.
     */
    public List<Rule> getCssClassActive(Style style) {
        String attrValue = getAttribute("class_active");
        if (cssClassesActive == null) {
            cssClassesActive = new ArrayList<>();
            collectRules(style, attrValue, cssClassesActive);
        }
        return cssClassesActive;
    }

    public String getFunId() {
        return funId;
    }

    /**
     * Cached only when non-empty, so a missing id attribute is read again on each call.
     */
    public String getId() {
        if (TextUtils.isEmpty(id)) {
            id = getAttribute("id");
        }
        return id;
    }

    public LongClick getLongClick() {
        if (longClick == null) {
            longClick = (LongClick) selectSingleElement("longclick");
        }
        return longClick;
    }

    public ShowNum getShowNum() {
        if (showNum == null) {
            showNum = (ShowNum) selectSingleElement("shownum");
        }
        return showNum;
    }

    /**
     * Reads the four strings in the same order writeToParcel writes them; changing either order
     * mixes up the restored fields.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        appId = parcel.readString();
        funId = parcel.readString();
        id = parcel.readString();
        bindId = parcel.readString();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFunId(String funId) {
        this.funId = funId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appId);
        dest.writeString(funId);
        dest.writeString(id);
        dest.writeString(bindId);
    }
}
