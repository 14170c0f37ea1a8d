package com.ixlera.sdk;

import static org.junit.Assert.fail;

import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.events.Notifier;
import com.ixlera.sdk.core.net.IApiCall;
import com.ixlera.sdk.core.net.IDataApiCall;
import com.ixlera.sdk.core.settings.Settings;
import com.ixlera.sdk.error.ApiError;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubs.sdk.SdkServer;

/**
 * Test support. Robolectric keeps static state between the tests of one JVM, while the SDK may be
 * built once per process: {@link #reset()} gives the next test the SDK of a fresh process (its
 * singletons, init-once flags and notifier listeners cleared), all against one SDK backend
 * stand-in.
 */
public final class FreshSdk {

    private static final Set<String> SINGLETONS = new HashSet<>(Arrays.asList("instance", "delegate", "api",
            "manager", "dispatcher", "schedulerProvider", "onInjectorListener", "key"));
    private static SdkServer server;

    private FreshSdk() {
    }

    /** The SDK backend stand-in of this JVM, started on first use. */
    public static SdkServer server() throws Exception {
        if (server == null) {
            server = SdkServer.start(0);
        }
        return server;
    }

    /** Clears the SDK's process-wide state, as a new process would find it. */
    public static void reset() throws Exception {
        // An SDK that was never built is fresh, and reading its fields would start classes that need a build.
        Field built = Ixlera.class.getDeclaredField("initialized");
        built.setAccessible(true);
        if (!built.getBoolean(null)) {
            return;
        }
        for (Class<?> type : sdkClasses(new File("target/classes/com/ixlera/sdk"), "com.ixlera.sdk")) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || field.getType().isPrimitive() && !field.getName().equals("initialized")) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (value instanceof Notifier) {
                    Field listeners = Notifier.class.getDeclaredField("listeners");
                    listeners.setAccessible(true);
                    ((List<?>) listeners.get(value)).clear();
                } else if (Modifier.isFinal(modifiers)) {
                    continue;
                } else if (field.getName().equals("initialized")) {
                    field.set(null, false);
                } else if (SINGLETONS.contains(field.getName())) {
                    field.set(null, null);
                }
            }
        }
        Ixlera.settings = Settings.getInstance();
    }

    /** A Builder for a fresh process's SDK against the stand-in; the caller may change settings, then build. */
    public static Ixlera.Builder builder(String apiKey) throws Exception {
        Ixlera.Builder builder = Ixlera.Builder.with(RuntimeEnvironment.getApplication(), apiKey, "shop").baseUrl(server().baseUrl());
        reset();
        return builder;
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

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            fail("timed out");
        }
    }

    private static List<Class<?>> sdkClasses(File dir, String pkg) throws ClassNotFoundException {
        List<Class<?>> types = new java.util.ArrayList<>();
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                types.addAll(sdkClasses(file, pkg + "." + name));
            } else if (name.endsWith(".class") && !name.equals("R.class") && !name.startsWith("R$")) {
                types.add(Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
                        FreshSdk.class.getClassLoader()));
            }
        }
        return types;
    }
}
