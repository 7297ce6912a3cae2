/*
 * Fans out business messages to registered listeners, each paired with an optional filter. A
 * process-wide singleton holds a concurrent map keyed by listener, and notifyListener walks every
 * wrapper in it. Each wrapper then decides whether to call its listener. clearup empties the map
 * and drops the instance, so the next getInstance builds a fresh one.
 */
package com.telvanex.main.manager;

import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.listener.business.BMListener;
import com.telvanex.main.listener.business.filter.BMFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.packet.Packet;

public class BMListenerManager {

	/**
	 * Static, yet the constructor assigns it. After clearup, the next getInstance replaces it with
	 * a new empty map.
	 */
	private static Map<BMListener, ListenerWrapper> filters;
	private static volatile BMListenerManager sManager = null;

	private BMListenerManager() {
		filters = new ConcurrentHashMap<BMListener, ListenerWrapper>();
	}

	public static BMListenerManager getInstance() {
		if (sManager == null) {
			synchronized (BMListenerManager.class) {
				if (sManager == null) {
					sManager = new BMListenerManager();
				}
			}
		}
		return sManager;
	}

	public static void clearup() {
		if (filters != null) {
			filters.clear();
		}
		sManager = null;
	}

	public void addPacketListener(BMListener dML, BMFilter dMFilter) {
		if (dML == null) {
			throw new NullPointerException("BusinessMessage listener is null.");
		}
		ListenerWrapper wrapper = new ListenerWrapper(dML, dMFilter);
		// The map is keyed by listener, so registering the same listener again overwrites its
		// earlier filter rather than adding a second entry.
		filters.put(dML, wrapper);
	}

	public void removePacketListener(BMListener dML) {
		filters.remove(dML);
	}

	public void notifyListener(Packet packet, BusinessMessage businessMessage) {
		// ConcurrentHashMap iteration tolerates listeners being added or removed during the loop
		// without throwing, and the call order is unspecified.
		for (ListenerWrapper listenerWrapper : filters.values()) {
			listenerWrapper.notifyListener(packet, businessMessage);
		}
	}

	protected static class ListenerWrapper {
		private BMListener bmListener;
		private BMFilter filter;

		public ListenerWrapper(BMListener dml, BMFilter dmFilter) {
			this.bmListener = dml;
			this.filter = dmFilter;
		}

		/**
		 * Passes the message to the listener when there is no filter or the filter accepts it.
		 */
		public void notifyListener(Packet packet,
				BusinessMessage businessMessage) {
			if (filter == null || (filter != null && filter.accept(businessMessage))) {
				bmListener.process(packet, businessMessage);
			}
		}

	}

}
