package pl.com.dorratec.kochamwino;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.ixlera.sdk.FreshSdk;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Globals;
import stubs.club.ClubServer;
import stubs.sdk.SdkServer;

/**
 * Test support: the Application of the app's Robolectric tests (src/test/resources/robolectric.properties;
 * the SDK's tests keep a plain Application, com/ixlera/sdk/robolectric.properties).
 * Robolectric makes one per test but keeps static state; so before App.onCreate this starts the
 * two stand-ins once per JVM, points the app at them, and clears what a new process would not
 * have: the SDK (FreshSdk.reset), the app's static state (Globals, DataContainer,
 * DorratecUtils.activityHashMap) and the libraries' default instances (EventBus, Picasso).
 */
public class TestApp extends App {

    /** The club backend stand-in (Consts.API_URL) and the SDK backend stand-in (ixlera.baseUrl). */
    public static ClubServer club;
    public static SdkServer sdk;

    /** Each static field's first value, as a new process has it. */
    private static final Map<Field, Object> FIRST = new LinkedHashMap<>();

    @Override
    public void onCreate() {
        try {
            if (club == null) {
                club = ClubServer.start(0);
                sdk = FreshSdk.server();
                pointAt(club, sdk);
                for (Class<?> type : new Class<?>[] {Globals.class, DataContainer.class, DorratecUtils.class, EventBus.class, Picasso.class}) {
                    for (Field field : type.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            FIRST.put(field, field.get(null));
                        }
                    }
                }
            }
            FreshSdk.reset();
            // Strings and nulls are kept as they were, arrays copied, containers and data made anew.
            for (Map.Entry<Field, Object> first : FIRST.entrySet()) {
                Object value = first.getValue();
                first.getKey().set(null, value == null || value instanceof String || value instanceof Number
                        || value instanceof Boolean ? value
                        : value.getClass().isArray() ? ((Object[]) value).clone() : value.getClass().newInstance());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    /** Points the app at the stand-ins through its own settings (also the start's). */
    static void pointAt(ClubServer club, SdkServer sdk) {
        Consts.API_URL = club.baseUrl();
        // The images too are asked of this machine (the stand-in has none: the placeholders show).
        Consts.API_IMAGE_BASE_URL = club.baseUrl() + "/img/260/";
        Consts.API_ARTICLE_IMAGE_BASE_URL = club.baseUrl() + "/img/";
        System.setProperty("ixlera.baseUrl", sdk.baseUrl());
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        FreshSdk.waitFor(condition);
    }

    /** The screen that from starts next (waited for), checked to be of type next, created and shown. */
    public static <T extends Activity> T next(Activity from, Class<T> next) throws InterruptedException {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    /** The text of the popup shown last (DorratecActivity's and DorratecFragment's popups), or "". */
    public static String popup() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.tvMessage);
        return message == null ? "" : message.getText().toString();
    }

    /** The map of the map screen, once ready (its fragment hands on the map it gave the screen). */
    public static GoogleMap readyMap(MapsActivityPlaces screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        ShadowLooper.idleMainLooper();
        return map[0];
    }
}
