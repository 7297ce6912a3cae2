/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.provider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the parsers for IQ child elements and packet extensions, keyed by element name and
 * namespace. A provider is an IQProvider / PacketExtensionProvider instance, or a Class of one.
 */
public class ProviderManager {
    private static final ProviderManager INSTANCE = new ProviderManager();

    private final Map<String, Object> iqProviders = new ConcurrentHashMap<String, Object>();
    private final Map<String, Object> extensionProviders = new ConcurrentHashMap<String, Object>();

    private ProviderManager() {
    }

    public static ProviderManager getInstance() {
        return INSTANCE;
    }

    private static String key(String elementName, String namespace) {
        return elementName + '\u0000' + namespace;
    }

    public void addIQProvider(String elementName, String namespace, Object provider) {
        iqProviders.put(key(elementName, namespace), provider);
    }

    public Object getIQProvider(String elementName, String namespace) {
        return iqProviders.get(key(elementName, namespace));
    }

    public void addExtensionProvider(String elementName, String namespace, Object provider) {
        extensionProviders.put(key(elementName, namespace), provider);
    }

    public Object getExtensionProvider(String elementName, String namespace) {
        return extensionProviders.get(key(elementName, namespace));
    }
}
