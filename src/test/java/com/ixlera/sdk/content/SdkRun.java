package com.ixlera.sdk.content;

import static org.junit.Assert.fail;

import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.net.IApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.error.ApiError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.sdk.SdkServer;

/** Builds the SDK against the SDK backend stand-in for the content and promotions tests, and runs its calls to their end. */
public final class SdkRun {

    public static SdkServer server;

    /** Robolectric keeps static state between tests: each build starts from a fresh process's SDK. */
    public static void build() throws Exception {
        if (server == null) {
            server = SdkServer.start(0);
        }
        String[][] fields = {{"com.ixlera.sdk.core.Ixlera", "initialized"}, {"com.ixlera.sdk.content.Content", "api"},
                {"com.ixlera.sdk.promotions.Promotions", "api"}, {"com.ixlera.sdk.injector.Injector", "delegate"}};
        for (String[] field : fields) {
            set(field[0], field[1], field[1].equals("initialized") ? false : null);
        }
        for (String type : new String[]{"content.repository.ContentRepositoryImpl", "promotions.net.service.PromotionsService",
                "client.session2.ClientSession", "client.session2.SessionStore", "core.storage.db.DatabaseHelper",
                "client.session.storage.PreferenceTokenStorage", "client.account.AccountManager", "client.account.service.AccountServiceImpl",
                "core.net.service.client.ClientServiceImpl", "core.net.client.RetrofitFactory", "event.net.service.EventRequestsImpl"}) {
            set("com.ixlera.sdk." + type, "instance", null);
        }
        Ixlera.Builder.with(RuntimeEnvironment.getApplication(), "content-test-key", "shop").baseUrl(server.baseUrl()).build();
    }

    private static void set(String type, String name, Object value) throws Exception {
        Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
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
