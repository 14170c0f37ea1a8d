package com.ixlera.sdk.client.model.password;

/**
 * Body of the password reset confirmation.
 */
public class PasswordResetConfirmation {
}
