/*
 * Writes XML events to a Writer as they arrive, keeping only the Writer, a flag for a start tag
 * still open, and a stack of open element names for getDepth and getName. setOutput must come
 * before any other write call, since it installs the Writer and resets the flag and stack.
 * Attributes must follow their startTag before any content, as attribute writes without checking
 * the flag. Namespace arguments are ignored, and setting prefixes, features or properties throws.
 */
package com.telvanex.core.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * A small XmlSerializer that writes straight to a Writer: no namespace handling, no indenting.
 * An open start tag is closed with ">" as soon as content follows or flush() is called, and with
 * "/>" when its end tag comes first.
 */
public class FastXmlSerializer implements XmlSerializer {
    private Writer writer;
    /**
     * True from startTag until closeStartTag or endTag writes that tag's closing bracket.
     */
    private boolean inTag;
    /**
     * Open element names, innermost last; startTag pushes and endTag pops, so its size is the
     * depth.
     */
    private ArrayList<String> names = new ArrayList<String>();

    public FastXmlSerializer() {
    }

    private void closeStartTag() throws IOException {
        if (inTag) {
            writer.write('>');
            inTag = false;
        }
    }

    /**
     * Always escapes &, < and >, and double quotes only inside attribute values, where they would
     * end the value. Other control characters below space, apart from tab, LF and CR, become
     * decimal references, so char 1 is written as &#1;.
     */
    private void escape(String text, boolean attribute) throws IOException {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    writer.write("&amp;");
                    break;
                case '<':
                    writer.write("&lt;");
                    break;
                case '>':
                    writer.write("&gt;");
                    break;
                case '"':
                    writer.write(attribute ? "&quot;" : "\"");
                    break;
                default:
                    if (c < ' ' && c != '\t' && c != '\n' && c != '\r') {
                        writer.write("&#" + (int) c + ";");
                    } else {
                        writer.write(c);
                    }
            }
        }
    }

    @Override
    public XmlSerializer attribute(String namespace, String name, String value) throws IOException {
        writer.write(' ');
        writer.write(name);
        writer.write("=\"");
        // A null value is written as an empty attribute, name="".
        escape(value == null ? "" : value, true);
        writer.write('"');
        return this;
    }

    @Override
    public void cdsect(String text) throws IOException {
        // The text goes out unescaped between the CDATA markers.
        closeStartTag();
        writer.write("<![CDATA[");
        writer.write(text);
        writer.write("]]>");
    }

    @Override
    public void comment(String text) throws IOException {
        closeStartTag();
        writer.write("<!--");
        writer.write(text);
        writer.write("-->");
    }

    @Override
    public void docdecl(String text) throws IOException {
        // No open start tag is closed here, and text follows the keyword directly, so it must
        // begin with a space.
        writer.write("<!DOCTYPE");
        writer.write(text);
        writer.write('>');
    }

    @Override
    public void endDocument() throws IOException {
        // Only closes a pending start tag and flushes; elements still open are not ended.
        flush();
    }

    @Override
    public XmlSerializer endTag(String namespace, String name) throws IOException {
        // An element with no content collapses to a self-closing tag: startTag a then endTag a
        // gives <a/>.
        if (inTag) {
            writer.write("/>");
            inTag = false;
        } else {
            writer.write("</");
            writer.write(name);
            writer.write('>');
        }
        // The guarded pop lets an endTag with no open element pass without throwing; the name
        // written is the one passed in.
        if (!names.isEmpty()) {
            names.remove(names.size() - 1);
        }
        return this;
    }

    @Override
    public void entityRef(String text) throws IOException {
        closeStartTag();
        writer.write('&');
        writer.write(text);
        writer.write(';');
    }

    @Override
    public void flush() throws IOException {
        closeStartTag();
        writer.flush();
    }

    @Override
    public int getDepth() {
        return names.size();
    }

    @Override
    public boolean getFeature(String name) {
        return false;
    }

    @Override
    public String getName() {
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }

    @Override
    public String getNamespace() {
        return null;
    }

    @Override
    public String getPrefix(String namespace, boolean generatePrefix) {
        return null;
    }

    @Override
    public Object getProperty(String name) {
        return null;
    }

    @Override
    public void ignorableWhitespace(String text) throws IOException {
        closeStartTag();
        writer.write(text);
    }

    @Override
    public void processingInstruction(String text) throws IOException {
        closeStartTag();
        writer.write("<?");
        writer.write(text);
        writer.write("?>");
    }

    @Override
    public void setFeature(String name, boolean state) {
        throw new UnsupportedOperationException(name);
    }

    @Override
    public void setOutput(OutputStream os, String encoding) throws IOException {
        // A null encoding means UTF-8; an unknown name throws UnsupportedEncodingException from
        // the writer's constructor.
        setOutput(new OutputStreamWriter(os, encoding == null ? "UTF-8" : encoding));
    }

    @Override
    public void setOutput(Writer writer) {
        this.writer = writer;
        inTag = false;
        names.clear();
    }

    @Override
    public void setPrefix(String prefix, String namespace) {
        throw new UnsupportedOperationException(prefix);
    }

    @Override
    public void setProperty(String name, Object value) {
        throw new UnsupportedOperationException(name);
    }

    @Override
    public void startDocument(String encoding, Boolean standalone) throws IOException {
        // With encoding null and standalone true this writes <?xml version='1.0' encoding='utf-8'
        // standalone='yes' ?> and a newline.
        writer.write("<?xml version='1.0' encoding='" + (encoding == null ? "utf-8" : encoding) + "'");
        if (standalone != null) {
            writer.write(" standalone='" + (standalone ? "yes" : "no") + "'");
        }
        writer.write(" ?>\n");
    }

    @Override
    public XmlSerializer startTag(String namespace, String name) throws IOException {
        // A parent still open is closed with > first, so nesting b in a gives <a><b.
        closeStartTag();
        writer.write('<');
        writer.write(name);
        inTag = true;
        names.add(name);
        return this;
    }

    @Override
    public XmlSerializer text(char[] buf, int start, int len) throws IOException {
        return text(new String(buf, start, len));
    }

    @Override
    public XmlSerializer text(String text) throws IOException {
        closeStartTag();
        escape(text, false);
        return this;
    }
}
