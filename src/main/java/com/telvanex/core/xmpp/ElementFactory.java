/*
 * Maps each tag and namespace pair the app understands to the Element subclass that models it, and
 * uses that mapping both to build elements while parsing and to set up Smack's parsers. The static
 * block fills the map and the parallel names list once, when the class loads, so both are complete
 * before getElement or registerXmppProvider can run. getElement looks classes up in the map.
 * registerXmppProvider walks names to give each pair the common extension and IQ providers, then
 * adds specific providers that take over some of those keys, since Smack keeps one provider per
 * element and namespace.
 */
package com.telvanex.core.xmpp;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.ElementType;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.core.xmpp.extension.NickNameExtension;
import com.telvanex.core.xmpp.extension.QueryMediaServer;
import com.telvanex.core.xmpp.extension.dept.DeptItem;
import com.telvanex.core.xmpp.extension.dept.QueryDept;
import com.telvanex.core.xmpp.extension.employee.EmployeeItem;
import com.telvanex.core.xmpp.extension.employee.EmployeeRoleItem;
import com.telvanex.core.xmpp.extension.employee.QueryEmployee;
import com.telvanex.core.xmpp.extension.employee.QueryEmployeeRole;
import com.telvanex.core.xmpp.extension.employee.friend.AgreeFriend;
import com.telvanex.core.xmpp.extension.employee.friend.DeleteFriend;
import com.telvanex.core.xmpp.extension.employee.friend.FriendResult;
import com.telvanex.core.xmpp.extension.employee.friend.RejectFriend;
import com.telvanex.core.xmpp.extension.employee.friend.RequestFriend;
import com.telvanex.core.xmpp.extension.group.CreateGroup;
import com.telvanex.core.xmpp.extension.group.DeleteGroup;
import com.telvanex.core.xmpp.extension.group.FeedbackInvite;
import com.telvanex.core.xmpp.extension.group.GroupChat;
import com.telvanex.core.xmpp.extension.group.GroupInfo;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.extension.group.GroupMember;
import com.telvanex.core.xmpp.extension.group.InviteMember;
import com.telvanex.core.xmpp.extension.group.QueryGroup;
import com.telvanex.core.xmpp.extension.group.QueryMember;
import com.telvanex.core.xmpp.extension.group.RawQuit;
import com.telvanex.core.xmpp.extension.group.RawRequest;
import com.telvanex.core.xmpp.extension.group.RemoveMember;
import com.telvanex.core.xmpp.extension.group.SearchGroup;
import com.telvanex.core.xmpp.extension.group.UpdateGroup;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.core.xmpp.extension.microapp.HeadItem;
import com.telvanex.core.xmpp.extension.microapp.Image;
import com.telvanex.core.xmpp.extension.microapp.Item;
import com.telvanex.core.xmpp.extension.microapp.PictureMsg;
import com.telvanex.core.xmpp.extension.microapp.ShareItem;
import com.telvanex.core.xmpp.extension.microapp.SnsShareMsg;
import com.telvanex.core.xmpp.extension.microapp.TextMsg;
import com.telvanex.core.xmpp.extension.microapp.TextPictureMsg;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.BizCall;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ButtonAtion;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ClientAction;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.InputboxState;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyClickMenuItem;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyMenu;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyMenuItem;
import com.telvanex.core.xmpp.iq.QueryMediaServerIQ;
import com.telvanex.core.xmpp.iq.QueryUserRoleIQ;
import com.telvanex.core.xmpp.iq.VCardIQ;
import com.telvanex.core.xmpp.provider.ChildElementProvider;
import com.telvanex.core.xmpp.provider.CommonElementProvider;
import com.telvanex.core.xmpp.provider.CommonIQProvider;
import com.telvanex.core.xmpp.provider.FriendGroupProvider;
import com.telvanex.core.xmpp.provider.NickNameProvider;
import com.telvanex.core.xmpp.provider.QueryMediaServerProvider;
import com.telvanex.core.xmpp.provider.QueryUserRoleProvider;
import com.telvanex.core.xmpp.provider.StreamInitiationProvider;
import com.telvanex.core.xmpp.provider.VCardIQProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.provider.ProviderManager;

/**
 * Knows which Element class stands for each tag in each of the app's namespaces, and registers
 * the app's parsers with Smack.
 */
public class ElementFactory {
    /**
     * Each tag is keyed together with one of these namespaces, so the same tag, such as item, can
     * map to different classes in different namespaces.
     */
    private static final String NS_GROUP = "http://im.fafacn.com/namespace/group";
    private static final String NS_EMPLOYEE = "http://im.fafacn.com/namespace/employee";
    private static final String NS_DEPT = "http://im.fafacn.com/namespace/dept";
    private static final String NS_MESSAGE = "http://im.fafacn.com/namespace/message";
    private static final String NS_WEBIZPROXY = "http://im.fafacn.com/namespace/webizproxy";
    private static final String NS_OFFLINEFILE = "http://im.fafacn.com/namespace/offlinefile";

    /**
     * Keyed by ElementType(name, namespace).toString(); names keeps each {name, namespace}.
     */
    private static Map<String, Class<?>> elementClasses = new HashMap<String, Class<?>>();
    /**
     * Holds the same pairs as the map, in registration order; registerXmppProvider reads them from
     * here.
     */
    private static List<String[]> names = new ArrayList<String[]>();

    static {
        // Group namespace: the queries and commands about groups, plus the group info and member
        // elements that come back.
        registerElement(QueryGroup.ELEMENT, NS_GROUP, QueryGroup.class);
        registerElement(QueryMember.ELEMENT, NS_GROUP, QueryMember.class);
        registerElement(CreateGroup.ELEMENT, NS_GROUP, CreateGroup.class);
        registerElement(DeleteGroup.ELEMENT, NS_GROUP, DeleteGroup.class);
        registerElement(UpdateGroup.ELEMENT, NS_GROUP, UpdateGroup.class);
        registerElement(InviteMember.ELEMENT, NS_GROUP, InviteMember.class);
        registerElement(RemoveMember.ELEMENT, NS_GROUP, RemoveMember.class);
        registerElement(RawRequest.ELEMENT, NS_GROUP, RawRequest.class);
        registerElement(RawQuit.ELEMENT, NS_GROUP, RawQuit.class);
        registerElement(SearchGroup.ELEMENT, NS_GROUP, SearchGroup.class);
        registerElement(FeedbackInvite.ELEMENT, NS_GROUP, FeedbackInvite.class);
        registerElement(GroupChat.ELEMENT, NS_GROUP, GroupChat.class);
        registerElement(GroupInfo.ELEMENT, NS_GROUP, GroupInfo.class);
        // an item directly under groupinfo; groupmember's items are made by its own provider
        registerElement(GroupItem.ELEMENT, NS_GROUP, GroupItem.class);
        // Only the groupmember element itself comes from this map; its item children are built by
        // the ChildElementProvider set up in registerXmppProvider.
        registerElement(GroupMember.ELEMENT, NS_GROUP, GroupMember.class);

        // Employee namespace: employee and role queries with their items, and the friend request,
        // answer and result elements.
        registerElement(QueryEmployee.ELEMENT, NS_EMPLOYEE, QueryEmployee.class);
        registerElement(EmployeeItem.ELEMENT, NS_EMPLOYEE, EmployeeItem.class);
        registerElement(QueryEmployeeRole.ELEMENT, NS_EMPLOYEE, QueryEmployeeRole.class);
        registerElement(EmployeeRoleItem.ELEMENT, NS_EMPLOYEE, EmployeeRoleItem.class);
        registerElement(RequestFriend.ELEMENT, NS_EMPLOYEE, RequestFriend.class);
        registerElement(AgreeFriend.ELEMENT, NS_EMPLOYEE, AgreeFriend.class);
        registerElement(RejectFriend.ELEMENT, NS_EMPLOYEE, RejectFriend.class);
        registerElement(DeleteFriend.ELEMENT, NS_EMPLOYEE, DeleteFriend.class);
        registerElement(FriendResult.ELEMENT, NS_EMPLOYEE, FriendResult.class);

        registerElement(QueryDept.ELEMENT, NS_DEPT, QueryDept.class);
        registerElement(DeptItem.ELEMENT, NS_DEPT, DeptItem.class);

        // Message namespace: the message kinds and the parts they contain; nested classes such as
        // Item.Button are keyed by their own tag.
        registerElement(FafaMsg.ELEMENT, NS_MESSAGE, FafaMsg.class);
        registerElement(TextMsg.ELEMENT, NS_MESSAGE, TextMsg.class);
        registerElement(PictureMsg.ELEMENT, NS_MESSAGE, PictureMsg.class);
        registerElement(TextPictureMsg.ELEMENT, NS_MESSAGE, TextPictureMsg.class);
        registerElement(SnsShareMsg.ELEMENT, NS_MESSAGE, SnsShareMsg.class);
        registerElement(Item.ELEMENT, NS_MESSAGE, Item.class);
        registerElement(Item.Button.ELEMENT, NS_MESSAGE, Item.Button.class);
        registerElement(HeadItem.ELEMENT, NS_MESSAGE, HeadItem.class);
        registerElement(ShareItem.ELEMENT, NS_MESSAGE, ShareItem.class);
        registerElement(Image.ELEMENT, NS_MESSAGE, Image.class);

        // Web business proxy namespace: calls, client actions, menus, menu items, input box state
        // and button actions.
        registerElement(BizCall.ELEMENT, NS_WEBIZPROXY, BizCall.class);
        registerElement(ClientAction.ELEMENT, NS_WEBIZPROXY, ClientAction.class);
        registerElement(WeBizProxyMenu.ELEMENT, NS_WEBIZPROXY, WeBizProxyMenu.class);
        registerElement(WeBizProxyMenuItem.ELEMENT, NS_WEBIZPROXY, WeBizProxyMenuItem.class);
        registerElement(WeBizProxyClickMenuItem.ELEMENT, NS_WEBIZPROXY, WeBizProxyClickMenuItem.class);
        registerElement(InputboxState.ELEMENT, NS_WEBIZPROXY, InputboxState.class);
        registerElement(ButtonAtion.ELEMENT, NS_WEBIZPROXY, ButtonAtion.class);

        // These classes carry their namespace as a constant of their own, so the key here follows
        // any change to it.
        registerElement(BusinessMessage.ELEMENT, BusinessMessage.NAMESPACE, BusinessMessage.class);
        registerElement(BusinessMessage.Button.ELEMENT, BusinessMessage.NAMESPACE, BusinessMessage.Button.class);

        // The QueryMediaServer constructor writes the offlinefile namespace as a literal, which
        // must stay equal to NS_OFFLINEFILE for the two to match.
        registerElement(QueryMediaServer.ELEMENT, NS_OFFLINEFILE, QueryMediaServer.class);
        registerElement(NickNameExtension.ELEMENT, NickNameExtension.NAMESPACE, NickNameExtension.class);
    }

    /**
     * Registering the same pair twice keeps the later class in the map but leaves two entries in
     * names, so its providers would be added twice.
     */
    private static void registerElement(String name, String namespace, Class<?> clazz) {
        elementClasses.put(new ElementType(name, namespace).toString(), clazz);
        names.add(new String[]{name, namespace});
    }

    /**
     * A new instance of the class registered for name in namespace, or a plain Element named name
     * when there is none or it cannot be made. A non-empty prefix is set on the element.
     */
    public static Element getElement(String prefix, String name, String namespace) {
        Element element = null;
        // A null namespace is looked up as empty. Every pair registered above has a non-empty
        // namespace, so such a tag always comes back as a plain Element.
        Class<?> clazz = elementClasses.get(new ElementType(name, namespace == null ? "" : namespace).toString());
        if (clazz != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor. A class without
                // one, or one that is not an Element, throws here, and the exception is caught
                // below.
                element = (Element) clazz.newInstance();
                // The caller sets the namespace the parser gives; the xmlns attribute that the
                // constructor wrote would then come out twice.
                element.removeAttribute("xmlns");
            } catch (Exception e) {
                // The failure is only printed; the fallback below still gives the caller an
                // element, so this method never returns null.
                e.printStackTrace();
            }
        }
        if (element == null) {
            // Unregistered tags keep the name the parser saw but get no typed accessors.
            element = new Element(name);
        }
        // A null or empty prefix leaves the element unprefixed.
        if (prefix != null && prefix.length() > 0) {
            element.setPrefix(prefix);
        }
        return element;
    }

    /**
     * Every registered element is parsed into its class, both as a stanza extension and as the
     * child of an IQ (the IQ then carries it as its extension). The IQs with parsers of their own
     * answer with their own IQ classes.
     */
    public static void registerXmppProvider() {
        // Smack's ProviderManager is a single shared registry, so these registrations apply to
        // every connection made afterwards.
        ProviderManager pm = ProviderManager.getInstance();
        // One instance of each common provider serves every registered pair.
        CommonElementProvider elementProvider = new CommonElementProvider();
        CommonIQProvider iqProvider = new CommonIQProvider();
        for (String[] type : names) {
            // Each pair gets both registrations, so the same tag is parsed into its class whether
            // it arrives inside a message or presence, or as the child of an IQ.
            pm.addExtensionProvider(type[0], type[1], elementProvider);
            pm.addIQProvider(type[0], type[1], iqProvider);
        }
        // groupmember's items share the tag "item" with groupinfo's but are GroupMember.Item
        ChildElementProvider groupMemberProvider = new ChildElementProvider();
        // Maps the item tag inside groupmember to GroupMember.Item, instead of the GroupItem that
        // the map gives for item in the group namespace.
        groupMemberProvider.add(GroupMember.Item.ELEMENT, GroupMember.Item.class);
        // Added after the loop, so this replaces the common extension provider that the loop
        // registered for groupmember.
        pm.addExtensionProvider(GroupMember.ELEMENT, NS_GROUP, groupMemberProvider);
        // Likewise replaces the common provider for nick with a parser of its own.
        pm.addExtensionProvider(NickNameExtension.ELEMENT, NickNameExtension.NAMESPACE, new NickNameProvider());

        // No Element class is registered for queryfriendgroup, so it is parsed only as an IQ, by
        // this provider.
        pm.addIQProvider("queryfriendgroup", NS_EMPLOYEE, new FriendGroupProvider());
        // If any of these pairs is also in names, this later call replaces the common IQ provider
        // for it.
        pm.addIQProvider(QueryUserRoleIQ.ELEMENT, QueryUserRoleIQ.NAMESPACE, new QueryUserRoleProvider());
        pm.addIQProvider(VCardIQ.ELEMENT, VCardIQ.NAMESPACE, new VCardIQProvider());
        pm.addIQProvider(QueryMediaServerIQ.ELEMENT, QueryMediaServerIQ.NAMESPACE, new QueryMediaServerProvider());
        // Stream initiation, the standard protocol for offering a file transfer, is parsed by its
        // own provider.
        pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
    }
}
