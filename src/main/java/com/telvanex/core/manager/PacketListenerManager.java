package com.telvanex.core.manager;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * 管理将所有注册的PacketListener<br/>
 * 并通知相应的事件的映射 Listener回调方法
 */
public class PacketListenerManager {
    private static volatile PacketListenerManager instance = null;

    /**
     * Static but filled in the constructor, so it stays null until the first getInstance. It is
     * keyed by listener, so adding the same listener again replaces its filter. ConcurrentHashMap
     * lets adds and removes happen during iteration.
     */
    private static Map<PacketListener, ListenerWrapper> listeners; // packet listeners
    
    private PacketListenerManager(){
        listeners = new ConcurrentHashMap<PacketListener, ListenerWrapper>();
    }
    
    /**
     * Empties the shared map and drops the instance. The next getInstance then makes a fresh map.
     */
    public static void clearup(){
        if(listeners!=null){
            listeners.clear();
        }
        instance = null;
    }
    
    public static PacketListenerManager getInstance(){
        if(instance == null){
            synchronized (PacketListenerManager.class) {
                if(instance == null){
                    instance = new PacketListenerManager();
                }
            }
        }
        return instance;
    }
    
    public void addPacketListener(PacketListener listener,PacketFilter filter){
        if(listener == null){
            // Checked here for a clear message. ConcurrentHashMap would also reject a null key.
            throw new NullPointerException("Packet listener is null.");
        }
        ListenerWrapper wrapper = new ListenerWrapper(listener, filter);
        listeners.put(listener, wrapper);
    }
    
    /**
     * True if any listener's filter accepts the packet, and a null filter accepts everything.
     * False when no listener is registered.
     */
    public boolean isAccept(Packet packet){
        boolean result = false;
        Iterator<ListenerWrapper> it = listeners.values().iterator();
        while(it.hasNext()){
            ListenerWrapper wrapper = it.next();
            result = wrapper.isAccept(packet);
            if(result){
                break;
            }
        }
        return result;
    }
    
    /**
     * Calls every listener whose filter accepts the packet, on the calling thread, in map order
     * rather than registration order.
     */
    public void notifyListener(Packet packet){
        Iterator<ListenerWrapper> it = listeners.values().iterator();
        while(it.hasNext()){
            ListenerWrapper wrapper = it.next();
            wrapper.notifyListener(packet);
        }
    }
    
    public void removePacketListener(PacketListener listener){
        listeners.remove(listener);
    }
    
    /**
     * 对Listener进行包装，并根据PacketFilter过滤相应的返回值
     */
    protected static class ListenerWrapper{

        private PacketListener listener;
        private PacketFilter filter;
        
        /**
         * Wraps a packet listener with the specified packet filter. The
         * listener will be invoked only when a packet passes the filter.
         *
         * @param packetListener the packet listener to notify of new packets.
         * @param packetFilter   the packet filter to use.
         */
        public ListenerWrapper(PacketListener packetListener, PacketFilter packetFilter) {
            this.listener = packetListener;
            this.filter = packetFilter;
        }
        
        /**
         * Checks whether the packet passes the filter.
         * 
         * @param packet the packet to check.
         * @return whether package is accepted
         */
        public boolean isAccept(Packet packet){
            return (filter == null || filter.accept(packet));
        }
        
        /**
         * Notifies the listener of a new received packet if it passes the filter.
         * 
         * @param packet the received packet.
         */
        public void notifyListener(Packet packet) {
            if (filter == null || filter.accept(packet)) {
                listener.processPacket(packet);
            }
        }
    }

}
