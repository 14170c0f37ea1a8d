package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

/**
 * Stand-in for the com.androidnetworking HTTP library: the entry points the app calls. Requests go
 * out through OkHttp and need no initialisation.
 */
public class AndroidNetworking {

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }
}
