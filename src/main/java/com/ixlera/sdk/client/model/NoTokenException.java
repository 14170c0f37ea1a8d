package com.ixlera.sdk.client.model;

/**
 * The session holds no client token where one was asked for.
 */
public class NoTokenException extends Exception {
}
