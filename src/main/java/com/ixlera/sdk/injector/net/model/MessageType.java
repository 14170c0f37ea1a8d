package com.ixlera.sdk.injector.net.model;

/**
 * The kind of message a push is, as named by its message-type value.
 */
public enum MessageType {
    STATIC_CONTENT("static-content"),
    UNKNOWN(null);

    private final String type;

    MessageType(String type) {
        this.type = type;
    }

    /**
     * @return the message type of that name, or UNKNOWN for null and any other name
     */
    public static MessageType getByType(String type) {
        for (MessageType messageType : values()) {
            if (messageType.type != null && messageType.type.equals(type)) {
                return messageType;
            }
        }
        return UNKNOWN;
    }
}
