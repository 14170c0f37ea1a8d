package com.ixlera.sdk.error;

/**
 * Kind of HTTP failure behind an {@link ApiError}. Failures that carry no HTTP status, such as a
 * lost connection, and statuses without their own constant are OTHER.
 */
public enum HttpErrorCategory {
    NOT_FOUND,
    OTHER
}
