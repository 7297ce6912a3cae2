/*
 * Part of the local stand-in for the app's servers (see StubServer): the XMPP side, RFC 6120/6121
 * over plain TCP (no TLS offered), SASL PLAIN against the data's users, resource binding and
 * session, roster and presence, chat routed between users (kept while the user is offline), and
 * the app's own IQs in the namespaces under NS, answered in the form its providers parse; the
 * micro-accounts answer disco#info with their menus and keep the chat sent to them.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static stubserver.StubServer.put;

final class XmppServer implements Runnable {
    static final String NS = "http://im.fafacn.com/namespace/";
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";

    private final StubServer srv;
    private final ServerSocket ss;
    private final Set<Session> all = ConcurrentHashMap.newKeySet();
    private final Map<String, Session> online = new ConcurrentHashMap<>(); // full jid -> session
    private final Map<String, List<String>> offline = new HashMap<>();    // bare jid -> stanzas
    private final Map<String, String> requests = new HashMap<>();         // "from|to" -> group name
    private int seq;

    XmppServer(StubServer srv, InetAddress bind, int port) throws IOException {
        this.srv = srv;
        ss = new ServerSocket(port, 50, bind);
        Thread t = new Thread(this, "stub-xmpp");
        t.setDaemon(true);
        t.start();
    }

    int port() { return ss.getLocalPort(); }

    public void run() {
        while (!ss.isClosed()) {
            try {
                Session s = new Session(ss.accept());
                all.add(s);
                Thread t = new Thread(s, "stub-xmpp-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void close() {
        try { ss.close(); } catch (IOException ignored) { }
        for (Session s : all) s.close();
    }

    private final String run = Long.toString(System.currentTimeMillis(), 36);

    private String id() { return run + "-" + (++seq); }

    static String bare(String jid) {
        if (jid == null) return null;
        int i = jid.indexOf('/');
        return i < 0 ? jid : jid.substring(0, i);
    }

    private List<Session> sessions(String bare) {
        List<Session> l = new ArrayList<>();
        for (Session s : online.values()) if (s.bare.equals(bare)) l.add(s);
        return l;
    }

    /** Sends x to the full jid, or to every resource of the bare jid; keeps it when nobody is there. */
    boolean route(String to, Xml x, boolean keep) {
        x.attr("to", to);
        Session one = online.get(to);
        List<Session> l = one != null ? java.util.Collections.singletonList(one) : sessions(bare(to));
        for (Session s : l) s.send(x);
        if (l.isEmpty() && keep && srv.user(bare(to)) != null) {
            x.add(new Xml("delay", "xmlns", "urn:xmpp:delay", "from", srv.domain, "stamp", stamp(new Date())));
            offline.computeIfAbsent(bare(to), k -> new ArrayList<>()).add(x.toString());
        }
        return !l.isEmpty();
    }

    private static String sasl(String name, String data) {
        return "<" + name + " xmlns='" + SASL + "'>" + Base64.getEncoder().encodeToString(data.getBytes(StandardCharsets.UTF_8)) + "</" + name + ">";
    }

    private static String digest(Map<String, String> d, String pw, String a2) {
        try {
            java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            java.io.ByteArrayOutputStream a1 = new java.io.ByteArrayOutputStream();
            a1.write(md5.digest((d.get("username") + ":" + d.getOrDefault("realm", "") + ":" + pw).getBytes(StandardCharsets.UTF_8)));
            a1.write((":" + d.get("nonce") + ":" + d.get("cnonce")).getBytes(StandardCharsets.UTF_8));
            String ha1 = hex(md5.digest(a1.toByteArray())), ha2 = hex(md5.digest((a2 + d.get("digest-uri")).getBytes(StandardCharsets.UTF_8)));
            return hex(md5.digest((ha1 + ":" + d.get("nonce") + ":" + d.get("nc") + ":" + d.get("cnonce") + ":" + d.get("qop") + ":" + ha2)
                    .getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    static String stamp(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private Xml message(String from, Xml ext) {
        return new Xml("message", "from", from, "id", id()).add(ext);
    }

    /** A business message (the "business" extension) from the server, or from a user when given. */
    void business(String toBare, String fromJid, String type, String caption, JSONObject body) {
        JSONObject u = srv.user(fromJid);
        Xml b = new Xml("business", "xmlns", NS + "business").add(new Xml("caption").text(caption)).add(new Xml("type").text(type))
                .add(new Xml("sendername").text(u != null ? u.optString("nick_name") : srv.domain))
                .add(new Xml("body").text(body.toString())).add(new Xml("link"));
        route(toBare, message(fromJid != null ? fromJid : srv.domain, b), true);
    }

    /** A reply to a user's post: a system message naming the post (convid, and link) with a button that opens it. */
    void trendReply(String toBare, String fromJid, String convId, String text) {
        JSONObject u = srv.user(fromJid);
        Xml b = new Xml("business", "xmlns", NS + "business").add(new Xml("caption").text("trend-reply")).add(new Xml("type").text("system-message"))
                .add(new Xml("sendername").text(u.optString("nick_name"))).add(new Xml("body").text(text)).add(new Xml("link").text(convId))
                .add(new Xml("convid").text(convId)).add(new Xml("button", "text", "查看", "code", "", "value", "", "link", ""));
        route(toBare, message(fromJid, b), true);
    }

    /** A post or reply that names a user: an "atme" notice naming the post (convid). */
    void atme(String toBare, String fromJid, String convId, String text) {
        JSONObject u = srv.user(fromJid);
        Xml b = new Xml("business", "xmlns", NS + "business").add(new Xml("caption").text("atme")).add(new Xml("type").text("at_me"))
                .add(new Xml("sendername").text(u.optString("nick_name"))).add(new Xml("body").text(text)).add(new Xml("link").text(convId))
                .add(new Xml("convid").text(convId));
        route(toBare, message(fromJid, b), true);
    }

    /** A micro-account message (the "fafamsg" extension) from the micro-account to a user. */
    void fafamsg(String to, JSONObject ma, JSONObject m) {
        Xml item = new Xml("item").add(new Xml("title").text(m.optString("title")))
                .add(new Xml("content").text(m.optString("content"))).add(new Xml("link").text(m.optString("link")));
        route(to, message(ma.optString("bareid"), new Xml("fafamsg", "xmlns", NS + "message", "type", m.optString("type", "TEXT"),
                "sendtime", m.optString("date"), "sendername", ma.optString("act_name")).add(new Xml("textmsg").add(item))), true);
    }

    /** A micro-account's menus from its data, as WeBizProxyMenu reads them: items of items. */
    private static Xml menuItems(Xml parent, JSONArray items) {
        for (JSONObject it : StubServer.list(items))
            parent.add(menuItems(new Xml("webizproxymenuitem", "id", it.optString("id"), "text", it.optString("text")), it.optJSONArray("items")));
        return parent;
    }

    /** A message to a micro-account: kept in its data ("chats"), for the account's side to read. */
    private void toMicroAccount(JSONObject ma, Session s, Xml x) {
        String body = x.childText("body");
        StubServer.arr(ma, "chats").put(put(new JSONObject(), "from", s.bare, "body", body == null ? "" : body, "date", stamp(new Date())));
    }

    // ---- roster ----

    private static JSONArray roster(JSONObject u) {
        return StubServer.arr(u, "roster");
    }

    private JSONObject item(JSONObject u, String jid, boolean create) {
        JSONArray r = roster(u);
        for (int i = 0; i < r.length(); i++)
            if (r.optJSONObject(i).optString("jid").equals(jid)) return r.optJSONObject(i);
        if (!create) return null;
        JSONObject o = put(new JSONObject(), "jid", jid, "subscription", "none");
        JSONObject other = srv.user(jid);
        if (other != null) put(o, "name", other.optString("nick_name"));
        r.put(o);
        return o;
    }

    private static void removeItem(JSONObject u, String jid) {
        JSONArray r = roster(u);
        for (int i = r.length() - 1; i >= 0; i--) if (r.optJSONObject(i).optString("jid").equals(jid)) r.remove(i);
    }

    private static String sub(String cur, String bit, boolean on) {
        boolean to = cur.equals("to") || cur.equals("both"), from = cur.equals("from") || cur.equals("both");
        if (bit.equals("to")) to = on; else from = on;
        return to && from ? "both" : to ? "to" : from ? "from" : "none";
    }

    private static boolean has(JSONObject item, String bit) {
        String s = item.optString("subscription");
        return s.equals("both") || s.equals(bit);
    }

    private static Xml itemXml(JSONObject o, boolean removed) {
        Xml x = new Xml("item", "jid", o.optString("jid"), "name", o.optString("name", null),
                "subscription", removed ? "remove" : o.optString("subscription", "none"), "ask", o.optString("ask", null));
        if (!removed && o.has("group")) x.add(new Xml("group").text(o.optString("group")));
        return x;
    }

    private void push(String ownerBare, JSONObject item, boolean removed) {
        for (Session s : sessions(ownerBare))
            s.send(new Xml("iq", "type", "set", "id", id(), "to", s.full)
                    .add(new Xml("query", "xmlns", "jabber:iq:roster").add(itemXml(item, removed))));
    }

    /** Makes a and b friends both ways and tells both; each keeps the given group. */
    private void befriend(String a, String ga, String b, String gb) {
        JSONObject ua = srv.user(a), ub = srv.user(b);
        JSONObject ia = put(item(ua, b, true), "subscription", "both", "group", ga);
        JSONObject ib = put(item(ub, a, true), "subscription", "both", "group", gb);
        ia.remove("ask");
        ib.remove("ask");
        push(a, ia, false);
        push(b, ib, false);
        exchangePresence(a, b);
        exchangePresence(b, a);
    }

    private void exchangePresence(String from, String to) {
        for (Session f : sessions(from))
            if (f.avail) for (Session t : sessions(to)) t.send(f.presence.attr("to", t.full));
    }

    private void onPresence(Session s, Xml p) {
        String type = p.attr("type"), to = p.attr("to");
        p.attr("from", s.full);
        JSONObject me = srv.user(s.bare);
        if (to == null) {
            boolean first = !s.avail;
            s.avail = !"unavailable".equals(type);
            s.presence = p;
            JSONArray r = roster(me);
            for (int i = 0; i < r.length(); i++) {
                JSONObject it = r.optJSONObject(i);
                if (has(it, "from")) for (Session c : sessions(it.optString("jid"))) c.send(p.attr("to", c.full));
            }
            for (Session o : sessions(s.bare)) if (o != s) o.send(p.attr("to", o.full));
            p.attr("to", null);
            if (first && s.avail) {
                for (int i = 0; i < r.length(); i++) {
                    JSONObject it = r.optJSONObject(i);
                    if (has(it, "to")) exchangePresence(it.optString("jid"), s.bare);
                }
                List<String> kept = offline.remove(s.bare);
                if (kept != null) for (String x : kept) s.send(x);
            }
            return;
        }
        String other = bare(to);
        JSONObject ou = srv.user(other);
        if (type == null || ou == null || !type.startsWith("sub") && !type.startsWith("unsub")) {
            route(to, p, false);
            return;
        }
        p.attr("from", s.bare);
        JSONObject mine = item(me, other, true), theirs = item(ou, s.bare, true);
        if (type.equals("subscribe")) {
            put(mine, "ask", "subscribe");
        } else if (type.equals("subscribed")) {
            put(mine, "subscription", sub(mine.optString("subscription"), "from", true));
            put(theirs, "subscription", sub(theirs.optString("subscription"), "to", true)).remove("ask");
        } else if (type.equals("unsubscribe")) {
            put(mine, "subscription", sub(mine.optString("subscription"), "to", false)).remove("ask");
            put(theirs, "subscription", sub(theirs.optString("subscription"), "from", false));
        } else {
            put(mine, "subscription", sub(mine.optString("subscription"), "from", false));
            put(theirs, "subscription", sub(theirs.optString("subscription"), "to", false)).remove("ask");
        }
        push(s.bare, mine, false);
        if (!type.equals("subscribe")) push(other, theirs, false);
        route(other, p, true);
        if (type.equals("subscribed")) exchangePresence(s.bare, other);
    }

    // ---- iq ----

    private void reply(Session s, Xml iq, Xml child) {
        s.send(new Xml("iq", "type", "result", "id", iq.attr("id"), "to", s.full,
                "from", iq.attr("to") != null ? iq.attr("to") : srv.domain).add(child));
    }

    private void error(Session s, Xml iq, String cond) {
        s.send(new Xml("iq", "type", "error", "id", iq.attr("id"), "to", s.full, "from", srv.domain)
                .add(new Xml("error", "type", "cancel").add(new Xml(cond, "xmlns", STANZAS))));
    }

    private void onIq(Session s, Xml iq) {
        String type = iq.attr("type"), to = iq.attr("to");
        Xml q = iq.child(null);
        String ns = q == null ? "" : String.valueOf(q.ns());
        boolean mine = ns.startsWith(NS) || ns.equals("jabber:iq:roster") || ns.equals("vcard-temp")
                || ns.startsWith("urn:ietf:params:xml:ns:xmpp-") || ns.equals("urn:xmpp:ping");
        JSONObject ma = srv.microAccount(to);
        if (ma != null && ns.equals("http://jabber.org/protocol/disco#info") && "get".equals(type)) {
            // a micro-account answers for itself, and sends its menus to the asking client
            reply(s, iq, new Xml("query", "xmlns", ns).add(new Xml("identity", "category", "client", "type", "bot", "name", ma.optString("act_name"))));
            route(s.full, message(ma.optString("bareid"), menuItems(new Xml("webizproxymenu", "xmlns", NS + "webizproxy"), ma.optJSONArray("menus"))), false);
            return;
        }
        if (to != null && !to.equals(srv.domain) && !bare(to).equals(s.bare) && (!mine || "result".equals(type) || "error".equals(type))) {
            iq.attr("from", s.full);
            if (!route(to, iq, false) && ("get".equals(type) || "set".equals(type))) error(s, iq, "service-unavailable");
            return;
        }
        if (q == null || "result".equals(type) || "error".equals(type)) return;
        JSONObject me = srv.user(s.bare);
        String n = q.name;
        if (ns.equals("urn:ietf:params:xml:ns:xmpp-session") || ns.equals("urn:xmpp:ping")) {
            reply(s, iq, null);
        } else if (ns.equals("jabber:iq:roster")) {
            if ("get".equals(type)) {
                Xml r = new Xml("query", "xmlns", "jabber:iq:roster");
                JSONArray a = roster(me);
                for (int i = 0; i < a.length(); i++) r.add(itemXml(a.optJSONObject(i), false));
                reply(s, iq, r);
                return;
            }
            for (Xml x : q.kids) {
                String jid = bare(x.attr("jid"));
                if ("remove".equals(x.attr("subscription"))) {
                    JSONObject it = item(me, jid, false);
                    if (it == null) continue;
                    removeItem(me, jid);
                    push(s.bare, it, true);
                    JSONObject ou = srv.user(jid);
                    JSONObject theirs = ou == null ? null : item(ou, s.bare, false);
                    if (theirs != null) {
                        put(theirs, "subscription", "none").remove("ask");
                        push(jid, theirs, false);
                    }
                } else {
                    JSONObject it = item(me, jid, true);
                    if (x.attr("name") != null) put(it, "name", x.attr("name"));
                    if (x.childText("group") != null) put(it, "group", x.childText("group"));
                    push(s.bare, it, false);
                }
            }
            reply(s, iq, null);
        } else if (ns.equals("vcard-temp")) {
            JSONObject u = srv.user(to == null || to.equals(srv.domain) ? s.bare : bare(to));
            if (u == null) { error(s, iq, "item-not-found"); return; }
            if ("set".equals(type)) {
                if (q.childText("NICKNAME") != null) put(u, "nick_name", q.childText("NICKNAME"));
                reply(s, iq, null);
                return;
            }
            JSONObject st = srv.staff(u);
            if (n.equals("vCardSearch")) {
                Xml v = new Xml("vCardSearch", "xmlns", "vcard-temp");
                String[][] f = {{"nickname", "nick_name"}, {"fn", "nick_name"}, {"xsex", "sex_id"}, {"bday", "birthday"},
                        {"orgname", "ename"}, {"orgunit", "dept_name"}, {"photo", "photo_path"}, {"desc", "self_desc"}, {"photourl", "photo_path_big"}};
                for (String[] p : f) v.add(new Xml(p[0]).text(st.optString(p[1])));
                reply(s, iq, v);
            } else {
                reply(s, iq, new Xml("vCard", "xmlns", "vcard-temp").add(new Xml("FN").text(st.optString("nick_name")))
                        .add(new Xml("NICKNAME").text(st.optString("nick_name")))
                        .add(new Xml("ORG").add(new Xml("ORGNAME").text(st.optString("ename"))).add(new Xml("ORGUNIT").text(st.optString("dept_name"))))
                        .add(new Xml("DESC").text(st.optString("self_desc"))));
            }
        } else if (ns.startsWith(NS)) {
            Xml r = own(s, me, iq, q, ns.substring(NS.length()), to == null ? null : bare(to));
            if (r == null) error(s, iq, "feature-not-implemented");
            else reply(s, iq, r.name.isEmpty() ? null : r);
        } else if (ns.startsWith("http://jabber.org/protocol/disco#")) {
            Xml r = new Xml("query", "xmlns", ns);
            if (ns.endsWith("info")) r.add(new Xml("identity", "category", "server", "type", "im", "name", "stub"))
                    .add(new Xml("feature", "var", "http://jabber.org/protocol/disco#info"));
            reply(s, iq, r);
        } else {
            error(s, iq, "feature-not-implemented");
        }
    }

    private static final Xml NONE = new Xml("");

    /** The app's own IQs; returns the child of the result (NONE for an empty one), null if unknown. */
    private Xml own(Session s, JSONObject me, Xml iq, Xml q, String area, String to) {
        String n = q.name, x = NS + area;
        JSONObject other = to == null ? null : srv.user(to);
        String ver = String.valueOf(srv.version);
        switch (n) {
            case "queryfriendgroup": {
                Xml r = new Xml(n, "xmlns", x);
                java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<>();
                JSONArray fg = me.optJSONArray("friendgroups"), ro = roster(me);
                for (int i = 0; fg != null && i < fg.length(); i++) names.add(fg.optString(i));
                for (int i = 0; i < ro.length(); i++) if (ro.optJSONObject(i).has("group")) names.add(ro.optJSONObject(i).optString("group"));
                for (String g : names) r.add(new Xml("friendgroupitem", "loginname", s.bare, "groupname", g));
                return r;
            }
            case "addfriendgroup": case "delfriendgroup": case "renamefriendgroup": {
                JSONArray fg = StubServer.arr(me, "friendgroups");
                for (int i = fg.length() - 1; i >= 0; i--)
                    if (fg.optString(i).equals(q.attr(n.startsWith("rename") ? "oldgroupname" : "groupname"))) fg.remove(i);
                if (!n.startsWith("del")) fg.put(q.attr("groupname"));
                return NONE;
            }
            case "queryemployeerole": {
                Xml r = new Xml(n, "xmlns", x);
                JSONArray roles = srv.d.optJSONArray("roles");
                for (int i = 0; roles != null && !me.optString("eno").isEmpty() && i < roles.length(); i++)
                    r.add(new Xml("employeeroleitem", "employeeid", s.bare, "roleid", roles.optString(i)));
                return r;
            }
            case "query": {
                Xml r = new Xml("query", "xmlns", x, "ver", ver);
                if (area.equals("dept")) {
                    String pid = q.attr("pid") != null ? q.attr("pid") : "-10000";
                    r.attr("pid", pid);
                    // the root query (no pid) also brings the first level under the root, which the org screens list at once
                    java.util.Set<String> roots = new java.util.HashSet<>();
                    for (JSONObject d : StubServer.list(srv.d.optJSONArray("depts")))
                        if (d.optString("pid").equals("-10000")) roots.add(d.optString("deptid"));
                    for (JSONObject d : StubServer.list(srv.d.optJSONArray("depts")))
                        if (d.optString("pid").equals(pid) || q.attr("pid") == null && roots.contains(d.optString("pid")))
                            r.add(new Xml("item", "deptid", d.optString("deptid"), "deptname", d.optString("deptname"),
                                    "pid", d.optString("pid"), "noorder", d.optString("noorder", "0"), "manager", d.optString("manager"),
                                    "empcount", String.valueOf(srv.staffOf(d.optString("deptid")).size())));
                } else {
                    r.attr("deptid", q.attr("deptid")).attr("scope", q.attr("scope"));
                    for (JSONObject u : srv.staffOf(q.attr("deptid")))
                        r.add(new Xml("item", "deptid", u.optString("dept_id"), "employeeid", u.optString("staff_id"),
                                "employeename", u.optString("nick_name"), "loginname", u.optString("jid")));
                }
                return r;
            }
            case "requestfriend":
                if (other == null) return null;
                requests.put(s.bare + "|" + to, q.attr("groupname"));
                route(to, message(s.bare, new Xml("friend", "xmlns", x, "action", "request",
                        "desc", q.attr("auth_desc"), "groupname", q.attr("groupname"))), true);
                return NONE;
            case "agreefriend": case "rejectfriend": case "deletefriend": {
                if (other == null) return null;
                String action = n.substring(0, n.length() - 6);
                if (action.equals("agree")) {
                    String g = requests.remove(to + "|" + s.bare);
                    befriend(to, g != null ? g : q.attr("groupname"), s.bare, q.attr("groupname"));
                } else if (action.equals("reject")) {
                    requests.remove(to + "|" + s.bare);
                } else {
                    JSONObject a = item(me, to, false), b = item(other, s.bare, false);
                    removeItem(me, to);
                    removeItem(other, s.bare);
                    if (a != null) push(s.bare, a, true);
                    if (b != null) push(to, b, true);
                }
                route(to, message(s.bare, new Xml("friend", "xmlns", x, "action", action)), true);
                return NONE;
            }
            case "querygroup": case "searchgroup": {
                Xml r = new Xml("groupinfo", "xmlns", x, "ver", ver);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject g : StubServer.list(srv.d.optJSONArray("groups"))) {
                    boolean hit = n.equals("querygroup") ? members(g).contains(s.bare)
                            : q.attr("groupid") != null ? g.optString("groupid").equals(q.attr("groupid"))
                            : g.optString("groupname").contains(q.attr("groupname") == null ? "" : q.attr("groupname"))
                              && (q.attr("groupclass") == null || g.optString("groupclass").equals(q.attr("groupclass")));
                    if (hit) found.add(g);
                }
                int start = StubServer.num(q.attr("start"), 0), count = StubServer.num(q.attr("count"), found.size());
                for (int i = start; i < found.size() && i < start + count; i++) r.add(groupItem(found.get(i)));
                return r;
            }
            case "querygroupmember": {
                JSONObject g = srv.group(q.attr("groupid"));
                if (g == null) return null;
                Xml r = new Xml("groupmember", "xmlns", x, "ver", ver);
                for (String m : members(g)) r.add(memberItem(g, m, null));
                return r;
            }
            case "creategroup": case "updategroup": case "deletegroup": {
                Xml it = q.child("item");
                JSONObject g = n.equals("creategroup") ? null : srv.group(it == null ? null : it.attr("groupid"));
                if (g == null && !n.equals("creategroup")) return null;
                if (n.equals("deletegroup")) {
                    srv.remove(srv.d.optJSONArray("groups"), g);
                    for (String m : members(g))
                        route(m, message(srv.domain, new Xml("deletegroup", "xmlns", x)
                                .add(new Xml("item", "groupid", g.optString("groupid")))), true);
                    return NONE;
                }
                if (g == null) {
                    g = put(new JSONObject(), "groupid", String.valueOf(srv.nextId()), "creator", s.bare, "managers", s.bare,
                            "max_number", "200", "isstart", "1", "logo", "", "members", new JSONArray().put(s.bare));
                    srv.d.optJSONArray("groups").put(g);
                }
                for (String k : new String[]{"groupname", "groupclass", "groupdesc", "grouppost", "add_member_method"})
                    if (it != null && it.attr(k) != null) put(g, k, it.attr(k));
                srv.version++;
                Xml info = new Xml("groupinfo", "xmlns", x, "ver", String.valueOf(srv.version)).add(groupItem(g));
                if (n.equals("creategroup")) return info;
                for (String m : members(g)) if (!m.equals(s.bare)) route(m, message(srv.domain, info), true);
                return NONE;
            }
            case "invitegroupmember": case "removegroupmember": {
                JSONObject g = srv.group(q.attr("groupid"));
                String who = bare(q.attr("employeeid"));
                if (g == null || srv.user(who) == null) return null;
                boolean add = n.startsWith("invite");
                List<String> before = members(g);
                if (add && !before.contains(who)) g.optJSONArray("members").put(who);
                if (!add) srv.remove(g.optJSONArray("members"), who);
                srv.version++;
                Xml gm = new Xml("groupmember", "xmlns", x, "ver", String.valueOf(srv.version))
                        .add(memberItem(g, who, add ? "add" : "delete"));
                java.util.Set<String> tell = new java.util.LinkedHashSet<>(before);
                tell.add(who);
                for (String m : tell) if (!m.equals(s.bare)) route(m, message(srv.domain, gm), true);
                return NONE;
            }
            case "groupchat": {
                JSONObject g = srv.group(q.attr("groupid"));
                if (g == null || !members(g).contains(s.bare)) return null;
                for (String m : members(g))
                    if (!m.equals(s.bare)) {
                        Xml c = new Xml("groupchat", "xmlns", x, "groupid", q.attr("groupid"), "nickname", q.attr("nickname"),
                                "sendtime", q.attr("sendtime")).add(new Xml("text").text(q.childText("text")));
                        route(m, message(s.full, c), true);
                    }
                return NONE;
            }
            case "rawrequest": case "rawquit": case "feedbackinvite": case "bizcall":
                return NONE;
            case "querymediaserver":
                return new Xml(n, "xmlns", x, "type", q.attr("type"), "groupid", q.attr("groupid"),
                        "server", srv.imHost, "port", String.valueOf(srv.httpPort()));
            default:
                return null;
        }
    }

    static List<String> members(JSONObject g) { return StubServer.strings(g.optJSONArray("members")); }

    private static Xml groupItem(JSONObject g) {
        Xml i = new Xml("item", "groupid", g.optString("groupid"), "number", String.valueOf(members(g).size()));
        for (String k : new String[]{"groupname", "groupclass", "grouppost", "logo", "managers", "creator", "groupdesc",
                "isstart", "max_number", "add_member_method"}) i.attr(k, g.optString(k));
        return i;
    }

    private Xml memberItem(JSONObject g, String jid, String state) {
        JSONObject u = srv.user(jid);
        String role = jid.equals(g.optString("creator")) ? "owner" : g.optString("managers").contains(jid) ? "manager" : "normal";
        return new Xml("item", "groupid", g.optString("groupid"), "groupname", g.optString("groupname"), "employeeid", jid,
                "employeenick", u == null ? jid : u.optString("nick_name"), "grouprole", role, "employeenote", "", "state", state);
    }

    // ---- one client connection ----

    final class Session implements Runnable {
        final Socket sock;
        Writer out;
        String bare = "", full = "";
        boolean avail;
        Xml presence;

        Session(Socket sock) { this.sock = sock; }

        synchronized void send(Object x) {
            try {
                out.write(x.toString());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try { sock.close(); } catch (IOException ignored) { }
        }

        public void run() {
            boolean authed = false;
            try {
                out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
                Xml.In in = new Xml.In(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
                for (Xml x; (x = in.next()) != null; ) {
                    if (x.name.endsWith("stream")) {
                        Xml f = new Xml("stream:features");
                        if (!authed) f.add(new Xml("mechanisms", "xmlns", SASL).add(new Xml("mechanism").text("DIGEST-MD5"))
                                .add(new Xml("mechanism").text("PLAIN")));
                        else f.add(new Xml("bind", "xmlns", "urn:ietf:params:xml:ns:xmpp-bind"))
                                .add(new Xml("session", "xmlns", "urn:ietf:params:xml:ns:xmpp-session"));
                        send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                                + " id='" + Integer.toHexString(System.identityHashCode(this)) + "' from='" + srv.domain + "' version='1.0'>" + f);
                    } else if (!authed) {
                        authed = x.name.equals("auth") && auth(x, in);
                    } else if (full.isEmpty()) {
                        synchronized (srv) { bind(x); }
                    } else {
                        synchronized (srv) {
                            if (x.name.equals("iq")) onIq(this, x);
                            else if (x.name.equals("presence")) onPresence(this, x);
                            else if (x.name.equals("message") && srv.microAccount(x.attr("to")) != null)
                                toMicroAccount(srv.microAccount(x.attr("to")), this, x);
                            else if (x.name.equals("message") && x.attr("to") != null)
                                route(x.attr("to"), x.attr("from", full), true);
                        }
                    }
                }
                send("</stream:stream>");
            } catch (IOException | RuntimeException e) {
                if (!sock.isClosed() && !(e instanceof java.net.SocketException)) e.printStackTrace();
            } finally {
                synchronized (srv) {
                    if (online.get(full) == this) {
                        online.remove(full);
                        if (avail) onPresence(this, new Xml("presence", "type", "unavailable"));
                    }
                }
                all.remove(this);
                close();
            }
        }

        /** SASL PLAIN or DIGEST-MD5 (RFC 2831, qop auth) against the data's users, plain or DES password. */
        private boolean auth(Xml x, Xml.In in) throws IOException {
            JSONObject u = null;
            if ("PLAIN".equals(x.attr("mechanism"))) {
                String t = x.text.trim();
                String[] p = new String(t.equals("=") ? new byte[0] : Base64.getMimeDecoder().decode(t),
                        StandardCharsets.UTF_8).split("\u0000", -1);
                synchronized (srv) {
                    u = p.length < 3 ? null : srv.user(p[1]);
                    if (u != null && !srv.passwordOk(u, p[2])) u = null;
                }
            } else if ("DIGEST-MD5".equals(x.attr("mechanism"))) {
                String nonce = Long.toHexString(new java.security.SecureRandom().nextLong());
                send(sasl("challenge", "realm=\"" + srv.domain + "\",nonce=\"" + nonce + "\",qop=\"auth\",charset=utf-8,algorithm=md5-sess"));
                Xml r = in.next();
                Map<String, String> dv = new HashMap<>();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|([^,]*))")
                        .matcher(r == null ? "" : new String(Base64.getMimeDecoder().decode(r.text.trim()), StandardCharsets.UTF_8));
                while (m.find()) dv.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3).trim());
                String rspauth = null;
                synchronized (srv) {
                    u = nonce.equals(dv.get("nonce")) ? srv.user(dv.get("username")) : null;
                    for (String pw : u == null ? new String[0] : new String[]{u.optString("password"), StubServer.des(u.optString("password"))})
                        if (pw != null && digest(dv, pw, "AUTHENTICATE:").equals(dv.get("response"))) rspauth = digest(dv, pw, ":");
                    if (rspauth == null) u = null;
                }
                if (u != null) {
                    send(sasl("challenge", "rspauth=" + rspauth));
                    in.next();
                }
            }
            if (u == null) {
                send("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                return false;
            }
            bare = u.optString("jid");
            send("<success xmlns='" + SASL + "'/>");
            return true;
        }

        private void bind(Xml iq) {
            Xml b = iq.child("bind");
            if (b == null) { error(this, iq, "not-authorized"); return; }
            String res = b.childText("resource");
            full = bare + "/" + (res == null || res.isEmpty() ? "r" + id() : res);
            Session old = online.put(full, this);
            if (old != null) {
                old.send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/>"
                        + "<text xmlns='urn:ietf:params:xml:ns:xmpp-streams'>Replaced by new connection</text></stream:error></stream:stream>");
                old.close();
            }
            send(new Xml("iq", "type", "result", "id", iq.attr("id"))
                    .add(new Xml("bind", "xmlns", "urn:ietf:params:xml:ns:xmpp-bind").add(new Xml("jid").text(full))));
        }
    }
}
