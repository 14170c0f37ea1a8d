package com.ixlera.sdk.client.model.client;

/**
 * Body of the client activation request.
 */
public class ActivateClient {
}
