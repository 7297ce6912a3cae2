package org.jivesoftware.smackx.packet;

import org.jivesoftware.smack.packet.IQ;

/**
 * IQ (Info/Query) get packet carrying an XMPP ping element:
 *
 * <pre>
 * &lt;ping xmlns='urn:xmpp:ping'/&gt;
 * </pre>
 */
public class Ping extends IQ {
	
	/**
     * Creates a ping packet.
     */
	public Ping() {
        super();
        this.setType(IQ.Type.GET);
        this.setPacketID(getPacketID());
    }
	
	/**
     * Creates a ping packet.
     * 
     * @param from
     *            JID
     * @param to
     *            JID
     */
	public Ping(String from, String to) {
        super();
        this.setTo(to);
        this.setFrom(from);
        // Both constructors set type get, as a ping request requires.
        this.setType(IQ.Type.GET);
        this.setPacketID(getPacketID());
    }
	
	@Override
	public String getChildElementXML() {
		// The ping has no content; its urn:xmpp:ping namespace alone marks it as a ping.
		return "<ping xmlns='urn:xmpp:ping'/>";
	}
}
