package com.ixlera.sdk.client.model.password;

/**
 * Body of the password reset request.
 */
public class PasswordResetRequest {
}
