/*
 * Part of the local stand-in for the app's servers (see StubServer): a tiny XML element with a
 * reader for an XMPP stream (stream header, then one complete stanza at a time) and a writer.
 */
package stubserver;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {
    String name;
    final Map<String, String> attrs = new LinkedHashMap<>();
    final List<Xml> kids = new ArrayList<>();
    String text = "";

    Xml(String name, String... kv) {
        this.name = name;
        for (int i = 0; i + 1 < kv.length; i += 2) attr(kv[i], kv[i + 1]);
    }

    Xml attr(String k, String v) {
        if (v == null) attrs.remove(k); else attrs.put(k, v);
        return this;
    }

    String attr(String k) { return attrs.get(k); }

    String ns() { return attrs.get("xmlns"); }

    Xml add(Xml k) { if (k != null) kids.add(k); return this; }

    Xml text(String t) { text = t == null ? "" : t; return this; }

    Xml child(String n) {
        for (Xml k : kids) if (n == null || k.name.equals(n)) return k;
        return null;
    }

    String childText(String n) { Xml k = child(n); return k == null ? null : k.text; }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("<").append(name);
        for (Map.Entry<String, String> a : attrs.entrySet())
            b.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
        if (text.isEmpty() && kids.isEmpty()) return b.append("/>").toString();
        b.append('>').append(esc(text));
        for (Xml k : kids) b.append(k);
        return b.append("</").append(name).append('>').toString();
    }

    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&apos;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    static String unesc(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int e = c == '&' ? s.indexOf(';', i) : -1;
            if (e < 0) { b.append(c); continue; }
            String n = s.substring(i + 1, e);
            if (n.equals("lt")) b.append('<');
            else if (n.equals("gt")) b.append('>');
            else if (n.equals("amp")) b.append('&');
            else if (n.equals("quot")) b.append('"');
            else if (n.equals("apos")) b.append('\'');
            else if (n.startsWith("#x")) b.appendCodePoint(Integer.parseInt(n.substring(2), 16));
            else if (n.startsWith("#")) b.appendCodePoint(Integer.parseInt(n.substring(1)));
            else b.append('&').append(n).append(';');
            i = e;
        }
        return b.toString();
    }

    /** Reads one stream: next() gives the stream header, then each stanza, then null at the end. */
    static final class In {
        private final Reader r;
        private boolean closed;

        In(Reader r) { this.r = r; }

        Xml next() throws IOException {
            while (true) {
                int c = r.read();
                if (c < 0) return null;
                if (c != '<') continue;
                c = r.read();
                // Between stanzas a comment or declaration is skipped only up to its first '>', so
                // a comment containing '>' is cut short, unlike a conforming XML parser, which
                // reads to the closing "-->".
                if (c == '?' || c == '!') { skipTo('>'); continue; }
                if (c == '/') { skipTo('>'); return null; }
                Xml e = tag(c);
                if (e.name.equals("stream:stream") || e.name.equals("stream")) return e;
                if (!closed) body(e);
                return e;
            }
        }

        private void body(Xml e) throws IOException {
            StringBuilder t = new StringBuilder();
            while (true) {
                int c = r.read();
                if (c < 0) throw new IOException("end of stream inside <" + e.name + ">");
                if (c != '<') { t.append((char) c); continue; }
                c = r.read();
                if (c == '/') { skipTo('>'); e.text = unesc(t.toString()); return; }
                if (c == '?') { skipTo('>'); continue; }
                if (c == '!') { t.append(bang()); continue; }
                Xml k = tag(c);
                e.kids.add(k);
                if (!closed) body(k);
            }
        }

        private String bang() throws IOException {
            StringBuilder s = new StringBuilder();
            while (true) {
                int c = r.read();
                if (c < 0) throw new IOException("eof");
                s.append((char) c);
                if (s.toString().startsWith("[CDATA[") && s.toString().endsWith("]]>"))
                    return Xml.esc(s.substring(7, s.length() - 3));
                if (!s.toString().startsWith("[CDATA[") && s.length() > 1 && c == '>'
                        && (!s.toString().startsWith("--") || s.toString().endsWith("-->"))) return "";
            }
        }

        private Xml tag(int c) throws IOException {
            StringBuilder n = new StringBuilder();
            while (c >= 0 && c != '>' && c != '/' && !Character.isWhitespace(c)) { n.append((char) c); c = r.read(); }
            Xml e = new Xml(n.toString());
            closed = false;
            while (true) {
                while (c >= 0 && Character.isWhitespace(c)) c = r.read();
                if (c < 0) throw new IOException("eof in tag");
                if (c == '>') return e;
                if (c == '/') { skipTo('>'); closed = true; return e; }
                StringBuilder k = new StringBuilder();
                while (c != '=' && c >= 0 && !Character.isWhitespace(c)) { k.append((char) c); c = r.read(); }
                while (c != '"' && c != '\'' && c >= 0) c = r.read();
                int q = c;
                StringBuilder v = new StringBuilder();
                for (c = r.read(); c != q && c >= 0; c = r.read()) v.append((char) c);
                e.attrs.put(k.toString(), unesc(v.toString()));
                c = r.read();
            }
        }

        private void skipTo(char end) throws IOException {
            int c;
            do { c = r.read(); } while (c >= 0 && c != end);
        }
    }
}
