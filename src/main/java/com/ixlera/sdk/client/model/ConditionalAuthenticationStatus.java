/*
 * Lists the outcomes of a conditional authentication: success, unauthorized, or a required further
 * step.
 */
package com.ixlera.sdk.client.model;

public enum ConditionalAuthenticationStatus {

    SUCCESS,

    UNAUTHORIZED,

    ACTIVATION_REQUIRED,

    REGISTRATION_REQUIRED,

    APPROVAL_REQUIRED,

    TERMS_ACCEPTANCE_REQUIRED,

    MFA_REQUIRED

}
