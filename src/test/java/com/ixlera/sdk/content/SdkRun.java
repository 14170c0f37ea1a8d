package com.ixlera.sdk.content;

import static com.ixlera.sdk.FreshSdk.waitFor;
import static org.junit.Assert.fail;

import com.ixlera.sdk.FreshSdk;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.net.IApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.error.ApiError;

import org.robolectric.RuntimeEnvironment;

import stubs.sdk.SdkServer;

/** Builds the SDK of a fresh process against the SDK backend stand-in for the content and promotions tests, and runs its calls to their end. */
public final class SdkRun {

    public static SdkServer build() throws Exception {
        Ixlera.Builder builder = Ixlera.Builder.with(RuntimeEnvironment.getApplication(), "content-test-key", "shop").baseUrl(FreshSdk.server().baseUrl());
        // After with(): reset() loads SDK classes whose static fields read the application.
        FreshSdk.reset();
        builder.build();
        return FreshSdk.server();
    }

    /** The call's data; fails on its error. */
    public static <T> T result(IDataApiCall<T> call) throws InterruptedException {
        Object[] result = new Object[1];
        call.execute(data -> result[0] = data, error -> result[0] = error);
        waitFor(() -> result[0] != null);
        if (result[0] instanceof ApiError) {
            fail("call failed: " + ((ApiError) result[0]).getHttpErrorCategory());
        }
        @SuppressWarnings("unchecked") T data = (T) result[0];
        return data;
    }

    /** Runs the call to its end: null on success, else its error. */
    public static ApiError run(IApiCall<?> call) throws InterruptedException {
        ApiError[] error = new ApiError[1];
        boolean[] done = new boolean[1];
        call.execute(() -> done[0] = true, e -> {
            error[0] = e;
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return error[0];
    }
}
