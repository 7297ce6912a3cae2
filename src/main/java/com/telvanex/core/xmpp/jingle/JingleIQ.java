/*
 * Models a Jingle session-control IQ as a tree of DOM Element subclasses and carries it through
 * Smack and Android parcels. Each nested class sets its own tag name and namespace in its
 * constructor and exposes attributes as plain strings, so values such as ports and priorities are
 * never parsed or checked here. Single-child slots (a content's description and transport, a
 * jingle's content and reason, each reason kind) are filled by setters that first remove a
 * matching child and then add the new one. The outer IQ holds one Jingle root in a public field,
 * and both serialization and parceling go through that field.
 */
package com.telvanex.core.xmpp.jingle;

import android.os.Parcel;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.ElementList;
import com.telvanex.core.xml.dom.Node;

import org.jivesoftware.smack.packet.IQ;

public class JingleIQ extends IQ {
    /**
     * Empty marker in the core Jingle namespace, placed inside a Reason through setBusy; Cancel,
     * Decline and Success follow the same pattern.
     */
    public static class Busy extends Element {
        public Busy() {
            super();
            setTagName("busy");
            setNamespace("urn:xmpp:jingle:1");
        }
    }

    public static class Cancel extends Element {
        public Cancel() {
            super();
            setTagName("cancel");
            setNamespace("urn:xmpp:jingle:1");
        }
    }

    /**
     * Transport candidate in the stub transports namespace, the same one Transport uses. Every
     * attribute, numeric ones included, goes in and out as a raw string, so a port set as "5060"
     * comes back as "5060" with no range check; Transport.GetCandidate matches candidates by the
     * id attribute.
     */
    public static class Candidate extends Element {
        public Candidate() {
            super();
            setTagName("candidate");
            setNamespace("urn:xmpp:jingle:transports:stub:0");
        }

        public String getAddress() {
            return this.getAttribute("address");
        }

        public String getId() {
            return this.getAttribute("id");
        }

        public String getPort() {
            return this.getAttribute("port");
        }

        public String getPriority() {
            return this.getAttribute("priority");
        }

        public String getProtocol() {
            return this.getAttribute("protocol");
        }

        public String getProxyAddr() {
            return this.getAttribute("proxyaddr");
        }

        public String getProxyPort() {
            return this.getAttribute("proxyport");
        }

        public String getType() {
            return this.getAttribute("type");
        }

        public void setAddress(String value) {
            this.setAttribute("address", value);
        }

        public void setId(String value) {
            this.setAttribute("id", value);
        }

        public void setPort(String value) {
            this.setAttribute("port", value);
        }

        public void setPriority(String value) {
            this.setAttribute("priority", value);
        }

        public void setProtocol(String value) {
            this.setAttribute("protocol", value);
        }

        public void setProxyAddr(String value) {
            this.setAttribute("proxyaddr", value);
        }

        public void setProxyPort(String value) {
            this.setAttribute("proxyport", value);
        }

        public void setType(String value) {
            this.setAttribute("type", value);
        }
    }

    /**
     * Carries creator and name attributes, plus at most one Description and one Transport when
     * they are filled through the setters below.
     */
    public static class Content extends Element {
        public Content() {
            super();
            setTagName("content");
            setNamespace("urn:xmpp:jingle:1");
        }

        public String getCreator() {
            return this.getAttribute("creator");
        }

        /**
         * Finds the Description child by class through selectSingleElement; the setters below
         * treat a null lookup as meaning no such child exists.
         */
        public Description getDescription() {
            return (Description)this.selectSingleElement(Description.class);
        }

        public String getName() {
            return this.getAttribute("name");
        }

        public Transport getTransport() {
            return (Transport)this.selectSingleElement(Transport.class);
        }

        public void setCreator(String value) {
            this.setAttribute("creator", value);
        }

        /**
         * Replaces rather than appends, so any existing Description is removed first. If remove
         * throws, the exception is only printed and the new child is added regardless.
         */
        public void setDescription(Description description) {
            Element existing = this.selectSingleElement(Description.class);
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(description);
        }

        public void setName(String value) {
            this.setAttribute("name", value);
        }

        /**
         * Uses the same remove-then-add order as setDescription, for the single Transport child.
         */
        public void setTransport(Transport transport) {
            Element existing = this.selectSingleElement(Transport.class);
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(transport);
        }
    }

    public static class Decline extends Element {
        public Decline() {
            super();
            setTagName("decline");
            setNamespace("urn:xmpp:jingle:1");
        }
    }

    /**
     * Media description in the stub apps namespace; its payload types are kept as children keyed
     * by their id attribute.
     */
    public static class Description extends Element {
        public Description() {
            super();
            setTagName("description");
            setNamespace("urn:xmpp:jingle:apps:stub:0");
        }

        /**
         * Keyed by id: an entry with the same id is removed before the new one is added, so adding
         * id "8" twice leaves one entry for "8", not two. A failure in remove is printed and
         * ignored.
         */
        public void AddPayloadType(PayloadType payloadType) {
            PayloadType existing = this.GetPayloadType(payloadType.getId());
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(payloadType);
        }

        /**
         * Linear scan that returns the first payload type whose id equals the argument. found is
         * reset to null after each miss, so a scan with no match returns null. For ids "0", "8",
         * "18" and a query of "8", the loop breaks on the second entry and returns it. getId() is
         * dereferenced on each stored entry, so every payload type needs an id.
         */
        public PayloadType GetPayloadType(String id) {
            PayloadType found = null;
            PayloadType[] payloadTypes = this.GetPayloadTypes();
            int length = payloadTypes.length;
            int i;
            for(i = 0; i < length; ++i) {
                found = payloadTypes[i];
                if(found.getId().equals(id)) {
                    break;
                }

                found = null;
            }

            return found;
        }

        /**
         * Copies the PayloadType children into a typed array sized by list.count() and filled from
         * list.toArray(), so the two must agree. Each node is cast to PayloadType, and index
         * always equals i. An empty description yields a zero-length array, not null.
         */
        public PayloadType[] GetPayloadTypes() {
            ElementList list = this.selectElements(PayloadType.class);
            PayloadType[] payloadTypes = new PayloadType[list.count()];
            Node[] nodes = list.toArray();
            int length = nodes.length;
            int index = 0;
            int i = 0;
            while(i < length) {
                payloadTypes[index] = (PayloadType)nodes[i];
                ++index;
                ++i;
            }

            return payloadTypes;
        }

        public String getMedia() {
            return this.getAttribute("media");
        }

        public void setMedia(String value) {
            this.setAttribute("media", value);
        }
    }

    /**
     * Root jingle element with action, initiator and sid attributes, plus at most one content and
     * one reason when they are set through the setters.
     */
    public static class Jingle extends Element {
        public Jingle() {
            super();
            setTagName("jingle");
            setNamespace("urn:xmpp:jingle:1");
        }

        public String getAction() {
            return this.getAttribute("action");
        }

        /**
         * Looks the child up by the tag name "content" and casts the result, whereas setContent
         * finds the existing child by the argument's runtime class; getReason does the same by
         * name for "reason".
         */
        public Content getContent() {
            return (Content)this.selectSingleElement("content");
        }

        public String getInitiator() {
            return this.getAttribute("initiator");
        }

        public Reason getReason() {
            return (Reason)this.selectSingleElement("reason");
        }

        public String getSid() {
            return this.getAttribute("sid");
        }

        public void setAction(String value) {
            this.setAttribute("action", value);
        }

        /**
         * The lookup uses content.getClass(), so a null argument throws NullPointerException
         * before anything is removed.
         */
        public void setContent(Content content) {
            Element existing = this.selectSingleElement(content.getClass());
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(content);
        }

        public void setInitiator(String value) {
            this.setAttribute("initiator", value);
        }

        /**
         * Follows the same remove-then-add order as setContent, keyed by reason.getClass(); a null
         * reason throws at that call.
         */
        public void setReason(Reason reason) {
            Element existing = this.selectSingleElement(reason.getClass());
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(reason);
        }

        public void setSid(String value) {
            this.setAttribute("sid", value);
        }
    }

    /**
     * Codec entry in the stub apps namespace. id is the key Description uses for lookup and
     * replacement, and channels and clockrate stay unparsed strings.
     */
    public static class PayloadType extends Element {
        public PayloadType() {
            super();
            setTagName("payload-type");
            setNamespace("urn:xmpp:jingle:apps:stub:0");
        }

        public String getChannels() {
            return this.getAttribute("channels");
        }

        public String getClockRate() {
            return this.getAttribute("clockrate");
        }

        public String getId() {
            return this.getAttribute("id");
        }

        public String getName() {
            return this.getAttribute("name");
        }

        public void setChannels(String value) {
            this.setAttribute("channels", value);
        }

        public void setClockRate(String value) {
            this.setAttribute("clockrate", value);
        }

        public void setId(String value) {
            this.setAttribute("id", value);
        }

        public void setName(String value) {
            this.setAttribute("name", value);
        }
    }

    /**
     * Holds termination-reason markers as children. Each setter replaces only a child of its own
     * kind, so calling setBusy and then setCancel leaves both a busy and a cancel child; switching
     * kinds means removing the old marker separately.
     */
    public static class Reason extends Element {
        public Reason() {
            super();
            setTagName("reason");
            setNamespace("urn:xmpp:jingle:1");
        }

        public Busy getBusy() {
            return (Busy)this.selectSingleElement(Busy.class);
        }

        public Cancel getCancel() {
            return (Cancel)this.selectSingleElement(Cancel.class);
        }

        public Decline getDecline() {
            return (Decline)this.selectSingleElement(Decline.class);
        }

        public Success getSuccess() {
            return (Success)this.selectSingleElement(Success.class);
        }

        public void setBusy(Busy busy) {
            Element existing = this.selectSingleElement(Busy.class);
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(busy);
        }

        public void setCancel(Cancel cancel) {
            Element existing = this.selectSingleElement(Cancel.class);
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(cancel);
        }

        public void setDecline(Decline decline) {
            Element existing = this.selectSingleElement(Decline.class);
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(decline);
        }

        public void setSuccess(Success success) {
            Element existing = this.selectSingleElement(Success.class);
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(success);
        }
    }

    public static class Success extends Element {
        public Success() {
            super();
            setTagName("success");
            setNamespace("urn:xmpp:jingle:1");
        }
    }

    /**
     * Transport in the stub transports namespace with method and sid attributes. Its candidates
     * are children keyed by their id attribute, in the same way Description keeps payload types.
     */
    public static class Transport extends Element {
        public Transport() {
            super();
            setTagName("transport");
            setNamespace("urn:xmpp:jingle:transports:stub:0");
        }

        /**
         * Removes any candidate with the same id before adding, so ids stay unique for candidates
         * added only through this method. A failure in remove is printed, and the new candidate is
         * added anyway.
         */
        public void AddCandidate(Candidate candidate) {
            Candidate existing = this.GetCandidate(candidate.getId());
            if(existing != null) {
                try {
                    existing.remove();
                }
                catch(Exception e) {
                    e.printStackTrace();
                }
            }

            this.addChild(candidate);
        }

        /**
         * First-match linear scan by id, with found reset on each miss; no match, or no candidates
         * at all, returns null.
         */
        public Candidate GetCandidate(String id) {
            Candidate found = null;
            Candidate[] candidates = this.GetCandidates();
            int length = candidates.length;
            int i;
            for(i = 0; i < length; ++i) {
                found = candidates[i];
                if(found.getId().equals(id)) {
                    break;
                }

                found = null;
            }

            return found;
        }

        /**
         * Same copy as GetPayloadTypes: the array is sized from count(), filled from toArray(),
         * and each node is cast to Candidate; with no candidates it is zero-length.
         */
        public Candidate[] GetCandidates() {
            ElementList list = this.selectElements(Candidate.class);
            Candidate[] candidates = new Candidate[list.count()];
            Node[] nodes = list.toArray();
            int length = nodes.length;
            int index = 0;
            int i = 0;
            while(i < length) {
                candidates[index] = (Candidate)nodes[i];
                ++index;
                ++i;
            }

            return candidates;
        }

        public String getMethod() {
            return this.getAttribute("method");
        }

        /**
         * Reads the same "sid" attribute name that Jingle.getSid reads on the root element.
         */
        public String getSId() {
            return this.getAttribute("sid");
        }

        public void setMethod(String value) {
            this.setAttribute("method", value);
        }

        public void setSId(String value) {
            this.setAttribute("sid", value);
        }
    }

    /**
     * Root payload. It stays null until a caller builds the tree and assigns it here directly.
     */
    public Jingle jingle;

    public JingleIQ() {
        super();
        this.jingle = null;
    }

    /**
     * Returns null when no jingle is set, and Smack's IQ serialization then writes the IQ with no
     * child element; otherwise the whole tree is rendered by Jingle.toXML.
     */
    public String getChildElementXML() {
        return this.jingle == null ? null : this.jingle.toXML();
    }

    /**
     * Must mirror writeToParcel: the base IQ fields are read first, then the jingle parcelable,
     * using Jingle's class loader. Changing the order in one method but not the other misreads the
     * parcel.
     */
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.jingle = (Jingle)parcel.readParcelable(Jingle.class.getClassLoader());
    }

    /**
     * Writes the base IQ state before the jingle element; a null jingle is written as a null
     * parcelable and reads back as null.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeParcelable(this.jingle, flags);
    }
}
