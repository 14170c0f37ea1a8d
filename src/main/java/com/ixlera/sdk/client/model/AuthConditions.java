package com.ixlera.sdk.client.model;

import java.util.ArrayList;

/**
 * Outcome of a conditional sign-in: its status and the conditions the backend still sets.
 */
public class AuthConditions {
    private final ConditionalAuthenticationStatus status;
    private final ArrayList<Object> conditions;

    public AuthConditions(ConditionalAuthenticationStatus status, ArrayList<Object> conditions) {
        this.status = status;
        this.conditions = conditions;
    }
}
