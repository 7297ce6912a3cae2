/*
 * Builds a tree of Element objects from an XmlPullParser stream, picking the Java class for each
 * tag from a static registry keyed by tag name and namespace. The static block fills the registry
 * once. Then parseMapp and parseComponent both call parseChildren, which reads events recursively,
 * asks createElement for an instance per start tag, copies the tag name, namespace and attributes
 * onto it and attaches it to its parent. Tags absent from the registry, or whose class cannot be
 * instantiated, become plain Element nodes, so unknown markup is kept in the tree. The parser is
 * consumed from its current position onward.
 */
package com.telvanex.framework.mapp;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.ElementType;
import com.telvanex.framework.mapp.condition.Choose;
import com.telvanex.framework.mapp.condition.Otherwise;
import com.telvanex.framework.mapp.condition.When;
import com.telvanex.framework.mapp.data.NotifyValue;
import com.telvanex.framework.mapp.exp.Case;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.mapp.exp.DefaultItem;
import com.telvanex.framework.mapp.exp.Expression;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class MappParser {
    /**
     * Maps the string form of an ElementType (tag name plus namespace) to the class createElement
     * instantiates; each registered class needs a public no-argument constructor because it is
     * built through newInstance.
     */
    private static Map<String, Class<?>> elementClasses = new HashMap<String, Class<?>>();

    static {
        // A later registration of the same name and namespace replaces the earlier class, since
        // HashMap.put overwrites. One class may serve several tags: addvalue and updatevalue both
        // build NotifyValue.
        registerElement("mapp", "http://im.fafacn.com/namespace/mapp", Mapp.class);
        registerElement("basicinfo", "http://im.fafacn.com/namespace/mapp", Basicinfo.class);
        registerElement(Style.ELEMENT, "http://im.fafacn.com/namespace/mapp", Style.class);
        registerElement("function", "http://im.fafacn.com/namespace/mapp", Function.class);
        registerElement(Template.ELEMENT, "http://im.fafacn.com/namespace/mapp", Template.class);
        registerElement("click", "http://im.fafacn.com/namespace/mapp", Click.class);
        registerElement("longclick", "http://im.fafacn.com/namespace/mapp", LongClick.class);
        registerElement("addvalue", "http://im.fafacn.com/namespace/mapp", NotifyValue.class);
        registerElement("updatevalue", "http://im.fafacn.com/namespace/mapp", NotifyValue.class);
        registerElement("datasource", "http://im.fafacn.com/namespace/mapp", Datasource.class);
        registerElement("dsitem", "http://im.fafacn.com/namespace/mapp", Datasource.Item.class);
        registerElement(Params.ELEMENT, "http://im.fafacn.com/namespace/mapp", Params.class);
        registerElement(Params.Item.ELEMENT, "http://im.fafacn.com/namespace/mapp", Params.Item.class);
        registerElement("auth", "http://im.fafacn.com/namespace/mapp", Auth.class);
        registerElement(ShowNum.ELEMENT, "http://im.fafacn.com/namespace/mapp", ShowNum.class);
        registerElement("expression", "http://im.fafacn.com/namespace/mapp", Expression.class);
        registerElement("case", "http://im.fafacn.com/namespace/mapp", Case.class);
        registerElement("caseitem", "http://im.fafacn.com/namespace/mapp", CaseItem.class);
        registerElement("default", "http://im.fafacn.com/namespace/mapp", DefaultItem.class);
        registerElement("const", "http://im.fafacn.com/namespace/mapp", Const.class);
        registerElement("choose", "http://im.fafacn.com/namespace/mapp", Choose.class);
        registerElement("when", "http://im.fafacn.com/namespace/mapp", When.class);
        registerElement("otherwise", "http://im.fafacn.com/namespace/mapp", Otherwise.class);

        // Layout and widget tags all map to the generic Component, and instances are told apart
        // only by the tag name parseChildren sets on them after construction.
        registerElement("header", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("body", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("footer", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("text", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("button", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("iconfont", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("title", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("line", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("back", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("nodata", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("img", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-text", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-password", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-number", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-email", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-date", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-time", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-textarea", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("input-barcode", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("richtext", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("nav", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("navitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("menu", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("menubody", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("menuitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("list", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("listitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("listheader", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("listfooter", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("swiper", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("grid", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("griditem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("gridheader", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("table", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("tabs", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("tabitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slides", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slideitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slidetitle", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("group", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("groupitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("widget", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("widgetcustom", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("webview", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("span", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("selectgroup", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("selectitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("selectdate", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("selecttime", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("wide", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("wideitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("ratingbar", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("switch", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("qrcode", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slidingmenu", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slidegroup", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slidegroupitem", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("videolive", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("videoplayer", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("colorbar", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("backtop", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("selectarea", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slidepages", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("slidepageitem", "http://im.fafacn.com/namespace/mapp", Component.class);

        registerElement("map", "http://im.fafacn.com/namespace/mapp", Component.class);
        registerElement("datetime", "http://im.fafacn.com/namespace/mapp", Component.class);
    }

    /**
     * Reads events until this call's closing tag (any end tag when element is null or empty) or
     * the end of the document, filling object and returning it. Each start tag recurses with that
     * tag's name, so the inner call consumes the child's whole subtree including its own end tag.
     * Example: for a body tag holding one text tag, the top call sees body and recurses with
     * "body", which sees text and recurses with "text"; that call returns on the text end tag, and
     * the "body" call returns on its own.
     */
    private static Element parseChildren(String element, Element object, XmlPullParser parser) {
        boolean bEnd = false;
        while (!bEnd) {
            try {
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.END_DOCUMENT:
                        bEnd = true;
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        String namespace = parser.getNamespace();
                        Element child = createElement(name, namespace);
                        // The name is set again because one registered class can serve many tags
                        // and a constructor may set a fixed name (Params sets params), so the
                        // parsed name must win.
                        child.setTagName(name);
                        child.setNamespace(namespace);
                        // Attributes are copied before recursing, so they are already on the child
                        // while its children and text are parsed.
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            String attributeName = parser.getAttributeName(i);
                            String attributeValue = parser.getAttributeValue(i);
                            child.setAttribute(attributeName, attributeValue);
                        }
                        // At the top level object is still null, so the first element read becomes
                        // the root and the returned value; inside a recursive call object is the
                        // parent and each parsed child is appended in document order.
                        if (object == null) {
                            object = parseChildren(name, child, parser);
                        } else {
                            object.addChild(parseChildren(name, child, parser));
                        }

                        break;
                    case XmlPullParser.END_TAG:
                        // An empty element means this is the top-level call, so any end tag stops
                        // it; otherwise only the matching end tag stops it, because end tags of
                        // children are consumed by their own recursive calls.
                        if (TextUtils.isEmpty(element) || element.equals(parser.getName())) {
                            bEnd = true;
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // next() also reports whitespace between child tags as TEXT, so setValue
                        // is called for that too; text at the top level before any start tag is
                        // dropped because object is still null.
                        if (object != null) {
                            object.setValue(parser.getText());
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return object;
            }
        }
        return object;
    }

    /**
     * Returns an instance of the registered class, or a plain Element carrying the tag name when
     * none is registered or construction fails; a null namespace is looked up as empty.
     */
    private static Element createElement(String name, String namespace) {
        if (namespace == null) {
            namespace = "";
        }
        ElementType type = new ElementType(name, namespace);
        Element element = null;
        Class<?> clazz = null;
        // The key is built by ElementType exactly as in registerElement, so a tag finds its class
        // only when both yield the same string for the name and namespace pair.
        clazz = elementClasses.get(type.toString());

        if (clazz != null) {

            try {
                element = (Element) clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (element == null) {
            element = new Element(name);
        }
        // parseChildren sets the namespace on the child again right after this returns, whatever
        // its value.
        if (!TextUtils.isEmpty(namespace)) {
            element.setNamespace(namespace);
        }
        return element;
    }

    /**
     * Called only from the static block, so the map is filled before any parse runs.
     */
    private static void registerElement(String element, String namespace, Class<?> clazz) {
        ElementType type = new ElementType(element, namespace);
        elementClasses.put(type.toString(), clazz);
    }

    /**
     * Parses from the parser's current position with no enclosing tag; the root tag must map to
     * Component or a subclass such as Template, or the cast throws ClassCastException, and a
     * stream with no start tag yields null.
     */
    public static Component parseComponent(XmlPullParser parser) {
        return (Component) parseChildren(null, null, parser);
    }

    /**
     * Same walk as parseComponent, but the root tag must map to Mapp for the cast to hold.
     */
    public static Mapp parseMapp(XmlPullParser parser) {
        return (Mapp) parseChildren(null, null, parser);
    }
}
