package com.ixlera.sdk.injector.net.model;

/**
 * The kind of content a push carries, as named by its content-type value.
 */
public enum ContentType {
    SIMPLE_PUSH("simple-push"),
    TEMPLATE_BANNER("template-banner"),
    SILENT_SDK_COMMAND("silent-sdk-command"),
    SILENT_COMMAND("silent-command"),
    UNKNOWN(null);

    private final String type;

    ContentType(String type) {
        this.type = type;
    }

    /**
     * @return the content type of that name, or UNKNOWN for null and any other name
     */
    public static ContentType getByType(String type) {
        for (ContentType contentType : values()) {
            if (contentType.type != null && contentType.type.equals(type)) {
                return contentType;
            }
        }
        return UNKNOWN;
    }
}
