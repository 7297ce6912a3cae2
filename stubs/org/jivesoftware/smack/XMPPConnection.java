/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A client connection over a TCP socket (RFC 6120): connect() opens the stream (with STARTTLS
 * when the server offers it and the configuration allows it); login() authenticates with SASL
 * DIGEST-MD5 or PLAIN, binds the resource, opens the session, then starts the reader thread that
 * parses incoming stanzas and hands them to collectors and, on a listener thread, to listeners.
 */
public class XMPPConnection extends Connection {
    private static final String TAG = "SMACK";
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final ConnectionConfiguration config;
    private final Roster roster;
    private final List<ListenerWrapper> listeners = new CopyOnWriteArrayList<ListenerWrapper>();
    private final List<ListenerWrapper> internalListeners = new CopyOnWriteArrayList<ListenerWrapper>();
    private final List<PacketCollector> collectors = new CopyOnWriteArrayList<PacketCollector>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    private final Object writeLock = new Object();

    private Socket socket;
    private Reader reader;
    private Writer writer;
    private volatile XmlPullParser parser;
    private ExecutorService listenerExecutor;
    private volatile boolean connected = false;
    private volatile boolean authenticated = false;
    private volatile boolean usingTLS = false;
    private volatile boolean done = false;
    private String user;

    // what the server's last stream features offered
    private final List<String> mechanisms = new ArrayList<String>();
    private boolean startTLSOffered, startTLSRequired, sessionOffered;

    public XMPPConnection(ConnectionConfiguration config) {
        this.config = config;
        this.roster = new Roster(this);
    }

    public String getServiceName() {
        return config.getServiceName();
    }

    /** The full JID the server bound, once logged in. */
    public String getUser() {
        return user;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public boolean isUsingTLS() {
        return usingTLS;
    }

    public boolean isUsingCompression() {
        return false;
    }

    public Roster getRoster() {
        return roster;
    }

    /**
     * Opens the socket and the stream. A socket failure is reported with the remote-server-error
     * (or, for an unknown host, remote-server-timeout) condition.
     */
    public synchronized void connect() throws XMPPException {
        String host = config.getHost();
        int port = config.getPort();
        String where = host + ":" + port;
        try {
            SocketFactory factory = config.getSocketFactory() != null ? config.getSocketFactory() : SocketFactory.getDefault();
            socket = factory.createSocket(host, port);
        } catch (UnknownHostException e) {
            String msg = "Could not connect to " + where + ".";
            throw new XMPPException(msg, new XMPPError(504, "cancel", "remote-server-timeout", msg), e);
        } catch (IOException e) {
            String msg = "XMPPError connecting to " + where + ".";
            throw new XMPPException(msg, new XMPPError(502, "cancel", "remote-server-error", msg), e);
        }
        try {
            done = false;
            authenticated = false;
            usingTLS = false;
            initStreams();
            openStream();
            if (startTLSOffered && config.getSecurityMode() != ConnectionConfiguration.SecurityMode.disabled)
                startTLS();
            else if (config.getSecurityMode() == ConnectionConfiguration.SecurityMode.required)
                throw new XMPPException("TLS required by client but not offered by server");
            else if (startTLSRequired)
                throw new XMPPException("TLS required by server but disabled by client");
            connected = true;
        } catch (XMPPException e) {
            closeSocket();
            throw e;
        } catch (Exception e) {
            closeSocket();
            String msg = "XMPPError connecting to " + where + ".";
            throw new XMPPException(msg, new XMPPError(502, "cancel", "remote-server-error", msg), e);
        }
    }

    /**
     * Authenticates, binds the resource and opens the session, then starts reading stanzas, loads
     * the roster if configured and sends the initial presence. A rejected password gives an
     * XMPPException "SASL authentication failed using mechanism ...".
     */
    public synchronized void login(String username, String password, String resource) throws XMPPException {
        if (!connected)
            throw new IllegalStateException("Not connected to server.");
        if (authenticated)
            throw new IllegalStateException("Already logged in to server.");
        String mechanism = mechanisms.contains("DIGEST-MD5") ? "DIGEST-MD5" : mechanisms.contains("PLAIN") ? "PLAIN" : null;
        if (mechanism == null)
            throw new XMPPException("SASL authentication failed: no supported mechanism in " + mechanisms);
        try {
            authenticate(mechanism, username, password);
            openStream();
            String jid = readIQReply("<iq type=\"set\" id=\"bind_1\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\">"
                    + (resource != null ? "<resource>" + StringUtils.escapeForXML(resource) + "</resource>" : "")
                    + "</bind></iq>", "Resource binding");
            if (jid == null)
                throw new XMPPException("Resource binding failed: no JID returned");
            if (sessionOffered)
                readIQReply("<iq type=\"set\" id=\"sess_1\"><session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/></iq>",
                        "Session establishment");
            user = jid;
        } catch (XMPPException e) {
            throw e;
        } catch (Exception e) {
            throw new XMPPException("Login failed: " + e.getMessage(), e);
        }
        authenticated = true;
        startReader();
        if (config.isRosterLoadedAtLogin())
            roster.reload();
        sendPacket(new Presence(Presence.Type.available));
    }

    /** Sends a packet; fails with IllegalStateException when not connected or the socket fails. */
    public void sendPacket(Packet packet) {
        if (!connected)
            throw new IllegalStateException("Not connected to server.");
        if (packet == null)
            throw new NullPointerException("Packet is null.");
        String xml = packet.toXML();
        if (DEBUG_ENABLED)
            Log.d(TAG, "SENT: " + xml);
        try {
            write(xml);
        } catch (IOException e) {
            closeSocket(); // the reader thread then reports the error
            throw new IllegalStateException("Cannot send packet: " + e.getMessage(), e);
        }
    }

    /** Sends a single space, which keeps the stream and intermediaries from timing out. */
    public void keepAlive() {
        if (!authenticated)
            return;
        try {
            write(" ");
        } catch (IOException e) {
            closeSocket();
        }
    }

    /** Sends unavailable presence, closes the stream and the socket, and tells the listeners. */
    public void disconnect() {
        if (socket == null)
            return;
        if (connected) {
            try {
                write(new Presence(Presence.Type.unavailable).toXML());
                write("</stream:stream>");
            } catch (IOException e) {
                // the socket is closed below anyway
            }
        }
        boolean notify = !done;
        shutdown();
        if (notify) {
            for (ConnectionListener listener : connectionListeners) {
                try {
                    listener.connectionClosed();
                } catch (Exception e) {
                    Log.e(TAG, "Error in connection listener", e);
                }
            }
        }
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null && !connectionListeners.contains(listener))
            connectionListeners.add(listener);
    }

    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    public void addPacketListener(PacketListener listener, PacketFilter filter) {
        if (listener == null)
            throw new NullPointerException("Packet listener is null.");
        listeners.add(new ListenerWrapper(listener, filter));
    }

    public void removePacketListener(PacketListener listener) {
        for (ListenerWrapper wrapper : listeners) {
            if (wrapper.listener == listener)
                listeners.remove(wrapper);
        }
    }

    /**
     * A listener run on the reader thread before collectors see the packet: the roster's, so that
     * a roster push is applied before the reply that follows it is handed out.
     */
    void addInternalListener(PacketListener listener, PacketFilter filter) {
        internalListeners.add(new ListenerWrapper(listener, filter));
    }

    /** A collector for incoming packets the filter accepts; create it before sending a request. */
    public PacketCollector createPacketCollector(PacketFilter filter) {
        PacketCollector collector = new PacketCollector(this, filter);
        collectors.add(collector);
        return collector;
    }

    void removePacketCollector(PacketCollector collector) {
        collectors.remove(collector);
    }

    // ---- stream set-up (on the caller's thread, before the reader starts) ----

    private void initStreams() throws IOException {
        reader = new InputStreamReader(socket.getInputStream(), UTF8);
        writer = new OutputStreamWriter(socket.getOutputStream(), UTF8);
    }

    private void write(String xml) throws IOException {
        synchronized (writeLock) {
            if (writer == null)
                throw new IOException("Not connected");
            writer.write(xml);
            writer.flush();
        }
    }

    /** Sends a stream header and reads the server's header and stream features. */
    private void openStream() throws Exception {
        write("<stream:stream to=\"" + StringUtils.escapeForXML(config.getServiceName())
                + "\" xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" version=\"1.0\">");
        XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
        p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        p.setInput(reader);
        parser = p;
        nextStartTag();
        if (!"stream".equals(parser.getName()))
            throw new XMPPException("Not an XMPP stream: " + parser.getName());
        nextStartTag();
        if ("error".equals(parser.getName()))
            throw streamError();
        if (!"features".equals(parser.getName()))
            throw new XMPPException("Expected stream features, got " + parser.getName());
        mechanisms.clear();
        startTLSOffered = startTLSRequired = sessionOffered = false;
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            String name = parser.getName();
            if ("starttls".equals(name)) {
                startTLSOffered = true;
                int d = parser.getDepth();
                while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == d)) {
                    if (parser.getEventType() == XmlPullParser.START_TAG && "required".equals(parser.getName()))
                        startTLSRequired = true;
                }
            } else if ("mechanism".equals(name)) {
                mechanisms.add(parser.nextText().trim());
            } else if ("session".equals(name)) {
                sessionOffered = true;
            }
        }
    }

    private void nextStartTag() throws Exception {
        int event;
        do {
            event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && "stream".equals(parser.getName())))
                throw new EOFException("The server closed the stream");
        } while (event != XmlPullParser.START_TAG);
    }

    private XMPPException streamError() throws Exception {
        XMPPError error = PacketParserUtils.parseError(parser);
        String msg = "stream:error (" + error.getCondition() + ")" + (error.getMessage() != null ? " text: " + error.getMessage() : "");
        return new XMPPException(msg, error, null);
    }

    private void startTLS() throws Exception {
        write("<starttls xmlns=\"urn:ietf:params:xml:ns:xmpp-tls\"/>");
        nextStartTag();
        if (!"proceed".equals(parser.getName()))
            throw new XMPPException("TLS negotiation failed");
        SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault())
                .createSocket(socket, config.getHost(), config.getPort(), true);
        ssl.startHandshake();
        socket = ssl;
        usingTLS = true;
        initStreams();
        openStream();
    }

    private void authenticate(String mechanism, String username, String password) throws Exception {
        if ("PLAIN".equals(mechanism)) {
            String token = "\u0000" + username + "\u0000" + password;
            write("<auth xmlns=\"" + SASL_NS + "\" mechanism=\"PLAIN\">" + base64(token.getBytes(UTF8)) + "</auth>");
        } else {
            write("<auth xmlns=\"" + SASL_NS + "\" mechanism=\"" + mechanism + "\"/>");
        }
        while (true) {
            nextStartTag();
            String name = parser.getName();
            if ("challenge".equals(name)) {
                String challenge = new String(Base64.decode(parser.nextText().trim(), Base64.DEFAULT), UTF8);
                String response = challenge.contains("rspauth=") ? "" : base64(digestResponse(challenge, username, password).getBytes(UTF8));
                write("<response xmlns=\"" + SASL_NS + "\">" + response + "</response>");
            } else if ("success".equals(name)) {
                PacketParserUtils.skipElement(parser);
                return;
            } else if ("failure".equals(name)) {
                XMPPError error = PacketParserUtils.parseError(parser);
                throw new XMPPException("SASL authentication failed using mechanism " + mechanism,
                        new XMPPError(401, "auth", error.getCondition(), error.getMessage()), null);
            } else if ("error".equals(name)) {
                throw streamError();
            } else {
                PacketParserUtils.skipElement(parser);
            }
        }
    }

    /** The DIGEST-MD5 response (RFC 2831) to a server challenge, with qop=auth. */
    private String digestResponse(String challenge, String username, String password) throws Exception {
        Map<String, String> directives = new HashMap<String, String>();
        Matcher m = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|([^,]*))").matcher(challenge);
        while (m.find())
            directives.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3).trim());
        String realm = directives.containsKey("realm") ? directives.get("realm") : config.getServiceName();
        String nonce = directives.get("nonce");
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String cnonce = hex(random);
        String digestUri = "xmpp/" + config.getServiceName();
        String nc = "00000001";
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        ByteArrayOutputStream a1 = new ByteArrayOutputStream();
        a1.write(md5.digest((username + ":" + realm + ":" + password).getBytes(UTF8)));
        a1.write((":" + nonce + ":" + cnonce).getBytes(UTF8));
        String ha1 = hex(md5.digest(a1.toByteArray()));
        String ha2 = hex(md5.digest(("AUTHENTICATE:" + digestUri).getBytes(UTF8)));
        String response = hex(md5.digest((ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":auth:" + ha2).getBytes(UTF8)));
        return "username=\"" + username + "\",realm=\"" + realm + "\",nonce=\"" + nonce + "\",cnonce=\"" + cnonce
                + "\",nc=" + nc + ",qop=auth,digest-uri=\"" + digestUri + "\",response=" + response + ",charset=utf-8";
    }

    /** Sends an IQ set during login and reads its reply: the text of a jid child, if any. */
    private String readIQReply(String request, String what) throws Exception {
        write(request);
        nextStartTag();
        if ("error".equals(parser.getName()))
            throw streamError();
        String type = parser.getAttributeValue("", "type");
        String jid = null;
        XMPPError error = null;
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            if ("jid".equals(parser.getName()))
                jid = parser.nextText().trim();
            else if ("error".equals(parser.getName()))
                error = PacketParserUtils.parseError(parser);
        }
        if (!"result".equals(type))
            throw new XMPPException(what + " failed" + (error != null ? ": " + error : ""), error, null);
        return jid;
    }

    private static String base64(byte[] data) {
        return data.length == 0 ? "=" : Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static String hex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data)
            buf.append(String.format("%02x", b & 0xff));
        return buf.toString();
    }

    // ---- after login: the reader thread ----

    private void startReader() {
        listenerExecutor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "Smack Listener Processor");
            t.setDaemon(true);
            return t;
        });
        final XmlPullParser p = parser;
        Thread readerThread = new Thread(() -> readPackets(p), "Smack Packet Reader");
        readerThread.setDaemon(true);
        readerThread.start();
    }

    private boolean isCurrent(XmlPullParser p) {
        return !done && p == parser;
    }

    private void readPackets(XmlPullParser p) {
        try {
            while (isCurrent(p)) {
                int event = p.next();
                if (event == XmlPullParser.START_TAG) {
                    String name = p.getName();
                    int depth = p.getDepth();
                    if ("error".equals(name))
                        throw streamError();
                    Packet packet = null;
                    try {
                        if ("message".equals(name))
                            packet = PacketParserUtils.parseMessage(p);
                        else if ("iq".equals(name))
                            packet = PacketParserUtils.parseIQ(p);
                        else if ("presence".equals(name))
                            packet = PacketParserUtils.parsePresence(p);
                        else
                            PacketParserUtils.skipElement(p);
                    } catch (IOException | XmlPullParserException e) {
                        throw e;
                    } catch (Exception e) {
                        // a provider failed on this stanza: drop it and go on with the next one
                        Log.e(TAG, "Cannot parse " + name, e);
                        while (!(p.getEventType() == XmlPullParser.END_TAG && p.getDepth() == depth))
                            p.next();
                    }
                    if (packet != null)
                        processPacket(packet);
                } else if (event == XmlPullParser.END_TAG && "stream".equals(p.getName())) {
                    if (isCurrent(p)) {
                        disconnect();
                    }
                    return;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    throw new EOFException("Connection closed by the server");
                }
            }
        } catch (Exception e) {
            if (isCurrent(p)) {
                shutdown();
                for (ConnectionListener listener : connectionListeners) {
                    try {
                        listener.connectionClosedOnError(e);
                    } catch (Exception ex) {
                        Log.e(TAG, "Error in connection listener", ex);
                    }
                }
            }
        }
    }

    private void processPacket(final Packet packet) {
        if (DEBUG_ENABLED) {
            try {
                Log.d(TAG, "RCV: " + packet.toXML());
            } catch (RuntimeException e) {
                Log.d(TAG, "RCV: " + packet.getClass().getName() + " " + packet.getPacketID());
            }
        }
        for (ListenerWrapper wrapper : internalListeners)
            wrapper.notifyListener(packet);
        for (PacketCollector collector : collectors)
            collector.processPacket(packet);
        try {
            listenerExecutor.execute(() -> {
                for (ListenerWrapper wrapper : listeners)
                    wrapper.notifyListener(packet);
            });
        } catch (RuntimeException e) {
            // the connection is shutting down
        }
    }

    private synchronized void shutdown() {
        done = true;
        connected = false;
        authenticated = false;
        closeSocket();
        if (listenerExecutor != null)
            listenerExecutor.shutdown();
    }

    private void closeSocket() {
        synchronized (writeLock) {
            writer = null;
        }
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static final class ListenerWrapper {
        final PacketListener listener;
        final PacketFilter filter;

        ListenerWrapper(PacketListener listener, PacketFilter filter) {
            this.listener = listener;
            this.filter = filter;
        }

        void notifyListener(Packet packet) {
            try {
                if (filter == null || filter.accept(packet))
                    listener.processPacket(packet);
            } catch (Exception e) {
                Log.e(TAG, "Error in packet listener", e);
            }
        }
    }
}
