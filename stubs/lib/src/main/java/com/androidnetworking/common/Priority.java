package com.androidnetworking.common;

/**
 * Stand-in for the com.androidnetworking request priority. Every request runs at once, so the
 * value is not read.
 */
public enum Priority {
    MEDIUM
}
