/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import javax.net.SocketFactory;

/**
 * Where and how to connect: host, port, XMPP service name, socket factory and TLS policy. The
 * debugger, trust store and reconnection settings are kept but not used: stanzas are logged when
 * Connection.DEBUG_ENABLED is set, TLS uses the platform's trust store, and callers reconnect
 * themselves.
 */
public class ConnectionConfiguration {
    private final String host;
    private final int port;
    private final String serviceName;
    private SocketFactory socketFactory = null;
    private SecurityMode securityMode = SecurityMode.enabled;
    private boolean debuggerEnabled = false;
    private boolean rosterLoadedAtLogin = true;
    private boolean reconnectionAllowed = true;
    private String truststoreType;
    private String truststorePath;

    public ConnectionConfiguration(String host, int port, String serviceName) {
        this.host = host;
        this.port = port;
        this.serviceName = serviceName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public SocketFactory getSocketFactory() {
        return socketFactory;
    }

    public void setSocketFactory(SocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public SecurityMode getSecurityMode() {
        return securityMode;
    }

    /** disabled: never STARTTLS; enabled: when the server offers it; required: fail without it. */
    public void setSecurityMode(SecurityMode securityMode) {
        this.securityMode = securityMode;
    }

    public void setDebuggerEnabled(boolean debuggerEnabled) {
        this.debuggerEnabled = debuggerEnabled;
    }

    public boolean isRosterLoadedAtLogin() {
        return rosterLoadedAtLogin;
    }

    public void setRosterLoadedAtLogin(boolean rosterLoadedAtLogin) {
        this.rosterLoadedAtLogin = rosterLoadedAtLogin;
    }

    public void setReconnectionAllowed(boolean reconnectionAllowed) {
        this.reconnectionAllowed = reconnectionAllowed;
    }

    public void setTruststoreType(String truststoreType) {
        this.truststoreType = truststoreType;
    }

    public void setTruststorePath(String truststorePath) {
        this.truststorePath = truststorePath;
    }

    public enum SecurityMode {
        required, enabled, disabled
    }
}
