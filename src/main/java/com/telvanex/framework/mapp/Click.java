/*
 * XML click element describing what a tap on a component does: its type and target attributes,
 * function id, params, datasource id, notify values and an optional choose condition. fire
 * resolves the type and either hands a BusinessEvent or SubmitEvent to the hosting BaseActivity
 * through mappClick, or builds and fires a NativeEvent, PreviewEvent or FunctionEvent itself.
 * Child lookups and parsed attributes are cached in fields once they are non-null, so later edits
 * to the element tree are not seen by those getters.
 */
package com.telvanex.framework.mapp;

import android.text.TextUtils;
import android.view.View;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.mapp.condition.Choose;
import com.telvanex.framework.mapp.data.NotifyValue;
import com.telvanex.framework.mapp.event.BusinessEvent;
import com.telvanex.framework.mapp.event.FunctionEvent;
import com.telvanex.framework.mapp.event.IEvent;
import com.telvanex.framework.mapp.event.NativeEvent;
import com.telvanex.framework.mapp.event.PreviewEvent;
import com.telvanex.framework.mapp.event.SubmitEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Click extends Element {

    public final static String ELEMENT = "click";

    private Params params;
    private ClickType type;
    private ClickTarget target;
    private String bindId;
    private Element functionElement;
    public String flag;
    private List<NotifyValue> notifyValues;
    private Choose choose;
    public boolean isImagePick;
    public Click() {
        super();
        setTagName(ELEMENT);
    }

    /**
     * The view must implement IDefine and return a non-null component, otherwise
     * IllegalArgumentException is thrown. Its context must be a BaseActivity or the cast fails,
     * and json is passed on to whichever event is built.
     */
    public void fire(View view, JSONObject json) {
        if (!(view instanceof Mapp.IDefine)) {
            throw new IllegalArgumentException("this view is not implements IDefine.");
        }
        Component component = ((Mapp.IDefine) view).getComponent();
        if (component == null) {
            throw new IllegalArgumentException("this view is not implements IDefine.");
        }
        BaseActivity context = (BaseActivity) view.getContext();
        IEvent event;
        switch (getType()) {
            case BUSINESS:
                context.mappClick(getType(), new BusinessEvent(view, json));
                break;
            case SUBMIT:
                context.mappClick(getType(), new SubmitEvent(view, component, this, json));
                break;
            case NATIVE:
                event = new NativeEvent(view, this, component, json);
                event.fire();
                break;
            case PREVIEW:
                event = new PreviewEvent(view, this, json);
                event.fire();
                break;
            // Every remaining type, including FUNCTION, PORTAL, FEATURE, H5 and WEB, goes through
            // FunctionEvent.
            default:
                event = new FunctionEvent(view, component, this, json);
                event.fire();
                break;
        }
    }

    /**
     * Cached only when non-empty, so an absent bindid attribute is read again on every call.
     */
    public String getBindId() {
        if (TextUtils.isEmpty(bindId)) {
            bindId = getAttribute("bindid");
        }
        return bindId;
    }

    public Choose getChoose() {
        if (choose == null) {
            choose = (Choose) selectSingleElement(Choose.class);
        }
        return choose;
    }

    public String getDsid() {
        return getSingleElementValue("dsid");
    }

    public String getFunId() {
        if (functionElement == null) {
            functionElement = selectSingleElement("functionid");
        }
        // Returns an empty string rather than null when there is no functionid child; otherwise
        // the value is trimmed.
        return functionElement == null ? "" : functionElement.getValue().trim();
    }

    public List<NotifyValue> getNotifyValues() {
        if (notifyValues != null) {
            return notifyValues;
        }
        // Built once from the NotifyValue children; an element with none yields a cached empty
        // list.
        notifyValues = new ArrayList<>();
        Node[] nodes = selectElements(NotifyValue.class).toArray();
        for (Node node : nodes) {
            notifyValues.add((NotifyValue) node);
        }

        return notifyValues;
    }

    public Params getParams() {
        if (params == null) {
            params = (Params) selectSingleElement("params");
        }
        return params;
    }

    public ClickTarget getTarget() {
        if (target == null) {
            target = ClickTarget.parse(getAttribute("target").trim());
        }
        return target;
    }

    /**
     * Parsed from the type attribute on the first call; an unrecognized label becomes FUNCTION
     * through ClickType.parse.
     */
    public ClickType getType() {
        if (type == null) {
            type = ClickType.parse(getAttribute("type").trim());
        }
        return type;
    }

    public String getUpdateValue() {
        return getSingleElementValue("updatevalue");
    }

    public boolean hasNotifyValues() {
        return getNotifyValues().size() > 0;
    }

}
