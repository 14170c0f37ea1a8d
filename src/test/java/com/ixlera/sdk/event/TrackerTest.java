/*
 * Builds the SDK with auto tracking turned on before build, and turns it off again after each
 * test. It records how many events the server already held, so each test inspects only newer ones.
 * One test checks the automatic app-started and visited-screen events, and that AutoTracker drops
 * a fragment manager when its activity is destroyed. The other checks debouncing: sent events stay
 * queued until none has arrived for the flush timeout, then go out together with their params and
 * custom identifier.
 */
package com.ixlera.sdk.event;

import static com.ixlera.sdk.FreshSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;
import com.ixlera.sdk.FreshSdk;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.event.model.CustomEvent;
import com.ixlera.sdk.event.model.session.LoggedInEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import stubs.sdk.SdkServer;

/** Events sent through the Tracker reach the SDK backend stand-in, queued and POSTed together. */
@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Replaced in each setup by the server FreshSdk returns.
     */
    private static SdkServer server;
    /** The events that arrived before this test. */
    private int seen;

    /** A screen with content, for the auto tracker to see. */
    public static class Screen extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Gives the screen a content view.
            setContentView(new TextView(this));
        }
    }

    @Before
    public void buildSdk() throws Exception {
        server = FreshSdk.server();
        Ixlera.Builder builder = FreshSdk.builder("tracker-test-key");
        // Counted before build, so events sent during build still count as this test's.
        seen = server.events().size();
        // The setting is turned on before build so the SDK is built with auto tracking on.
        Ixlera.settings.tracker.autoTracking.enabled = true;
        builder.build();
    }

    @After
    public void autoTrackingOff() {
        // The settings are static, so this reset keeps auto tracking off for later tests.
        Ixlera.settings.tracker.autoTracking.enabled = false;
    }

    private List<JsonObject> eventsOfType(String type) {
        // Only events past the count taken in setup, filtered by their "type" field.
        return server.events().subList(seen, server.events().size()).stream().filter(e -> type.equals(e.get("type").getAsString())).collect(Collectors.toList());
    }

    @Test
    public void appStartedAndVisitedScreenAreSentWhenAutoTrackingIsOn() throws Exception {
        Robolectric.buildActivity(Screen.class).setup();
        // Idling for the flush timeout lets the queued automatic events be posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Ixlera.settings.tracker.autoFlushTimeout));

        waitFor(() -> !eventsOfType("application-started").isEmpty()
                && eventsOfType("visited-screen").stream().anyMatch(e -> Screen.class.getName().equals(e.get("label").getAsString())));
        JsonObject started = eventsOfType("application-started").get(0);
        assertEquals("AppStarted", started.get("label").getAsString());
        assertEquals("APP_STARTED", started.getAsJsonObject("params").get("origin").getAsString());
        // The app-started params report the SDK version, here 3.8.8.
        assertEquals("3.8.8", started.getAsJsonObject("params").get("currentSDKVersion").getAsString());

        // The fragment manager watched since the screen's resume is let go when the screen is destroyed.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentManager fragments = screen.get().getSupportFragmentManager();
        // The static list is read by reflection to see which fragment managers AutoTracker holds.
        Field attached = AutoTracker.class.getDeclaredField("attachedFragmentManagers");
        attached.setAccessible(true);
        assertTrue(((List<?>) attached.get(null)).contains(fragments));
        screen.pause().stop().destroy();
        assertFalse(((List<?>) attached.get(null)).contains(fragments));
    }

    @Test
    public void eventsAreQueuedUntilNoneCameForTheTimeoutThenPostedWithTheirParams() throws Exception {
        Tracker.setCustomIdentifier("2000123");
        Tracker.send(new CustomEvent("Screen.Click", "Logowanie", new TrackerParams.Builder()
                .add("Przycisk", "Zaloguj").add("Pozycja", 3).build()));
        // The second event is sent 3000 ms after the first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Tracker.send(new LoggedInEvent("LOGIN", null));
        // Each event restarts the timer: nothing is sent 5 s after the first one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        // A real pause gives any post that had started time to reach the server before the test
        // checks that nothing arrived.
        Thread.sleep(300);
        assertTrue(eventsOfType("custom").isEmpty());

        // After 4999 ms of idling, this last millisecond reaches 5000 ms since the second event,
        // so both queued events are posted together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitFor(() -> eventsOfType("custom").size() == 1 && eventsOfType("logged-in").size() == 1);
        JsonObject custom = eventsOfType("custom").get(0);
        assertEquals("Screen.Click", custom.get("action").getAsString());
        assertEquals("Logowanie", custom.get("label").getAsString());
        // Params keep their insertion order, and 3 stays a JSON number.
        assertEquals("{\"Przycisk\":\"Zaloguj\",\"Pozycja\":3}", custom.get("params").toString());
        // The identifier set earlier is sent as customId in each event's client object.
        assertEquals("2000123", custom.getAsJsonObject("client").get("customId").getAsString());
        assertNotNull(custom.get("time"));
        assertEquals("LOGIN", eventsOfType("logged-in").get(0).get("label").getAsString());
    }
}
