/*
 * Pairs a device contact's mobile number, display name and photo id with the app account fields
 * (account, jid, nick name) matched to it. Identity is the phone number: equals and hashCode both
 * use it, so the number-only constructor can look up or dedupe entries in lists and hash
 * collections.
 */
package com.telvanex.main.model;

/**
 * A mobile number from the device contacts, with the app account (login name, jid, nick
 * name) the server found for it, if any.
 */
public class PhoneContact {

    private String id;
    private String displayName;
    private String phoneNumber;
    /**
     * The photo id is a long and stays 0 until setPhotoId is called.
     */
    private long photoId;
    private String account;
    private String jid;
    private String nickName;

    public PhoneContact() {
    }

    /**
     * Builds a lookup probe: contacts are equal when their phone numbers are.
     */
    public PhoneContact(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneContact)) {
            return false;
        }
        String other = ((PhoneContact) o).phoneNumber;
        // Two contacts with null numbers are equal, and a null number never matches a non-null
        // one.
        return phoneNumber == null ? other == null : phoneNumber.equals(other);
    }

    @Override
    public int hashCode() {
        // The hash comes from the same phone number as equals, and a null number hashes to 0.
        return phoneNumber == null ? 0 : phoneNumber.hashCode();
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
