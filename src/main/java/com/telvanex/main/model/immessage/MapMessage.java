/*
 * Keeps a location message's place details beside the chat fields that BaseMessage copies from the
 * ImMessage. The constructor sets only those inherited fields. Title, address and image stay null
 * and the coordinates stay 0.0 until the setters fill them, so readers must not assume a position
 * was set.
 */
package com.telvanex.main.model.immessage;

import com.telvanex.main.xmppex.ImMessage;

/**
 * A shared location: title, address, coordinates and a map snapshot image.
 */
public class MapMessage extends BaseMessage {

    private String title;
    private String address;
    /**
     * Degrees as doubles; nothing in this class checks their range.
     */
    private double latitude;
    private double longitude;
    private String image;

    public MapMessage(String guid, ImMessage imMessage) {
        super(guid, imMessage);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
