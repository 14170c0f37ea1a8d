package com.ixlera.sdk.client.model.client;

/**
 * The client's marketing agreements, as sign-in requests send them and the account information
 * gives them.
 */
public class Agreements {
}
