/*
 * Serializable record of one tracked event: who sent it (device, channel, user), when (a long
 * timestamp) and what happened (event type, page, action and free-form extra text), exposed
 * through getters and setters.
 */
package org.jz.virtual.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and changing the
 * members breaks reading earlier serialized records.
 */
public class StatisticsBean implements Serializable {

    private String deviceId;

    private String channel;

    private String userId;

    /**
     * Primitive long, so an unset timestamp reads as 0 while unset String fields read as null.
     */
    private long timestamp;

    private String eventType;

    private String page;

    private String action;

    /**
     * Free-form text; any structure inside it is left to whoever writes and reads it.
     */
    private String extra;


    public String getDeviceId() {
        return deviceId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }
}
