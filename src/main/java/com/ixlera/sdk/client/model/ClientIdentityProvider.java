package com.ixlera.sdk.client.model;

/**
 * Who vouches for a client's identity at sign-in; the provider name goes in the request's
 * identityProvider field.
 */
public enum ClientIdentityProvider {
    IXLERA("IXLERA");

    private final String provider;

    ClientIdentityProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }
}
