package com.ixlera.sdk.client;

import static com.ixlera.sdk.FreshSdk.run;
import static com.ixlera.sdk.FreshSdk.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.ixlera.sdk.client.model.GetAccountInformation;
import com.ixlera.sdk.client.model.client.ClientEventsQuery;
import com.ixlera.sdk.client.session.storage.PreferenceTokenStorage;
import com.ixlera.sdk.client.session.ClientSession;
import com.ixlera.sdk.client.session.SessionData;
import com.ixlera.sdk.FreshSdk;
import com.ixlera.sdk.content.Content;
import com.ixlera.sdk.core.Ixlera;
import com.ixlera.sdk.core.api.DefaultApiConfig;
import com.ixlera.sdk.core.events.SessionEndNotifier;
import com.ixlera.sdk.core.internal.crypto.Decryptor;
import com.ixlera.sdk.core.net.client.RetrofitFactory;
import com.ixlera.sdk.core.storage.db.DatabaseHelper;
import com.ixlera.sdk.core.storage.db.SqliteClientStore;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;
import com.ixlera.sdk.injector.Injector;
import com.ixlera.sdk.promotions.Promotions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyFactory;
import java.security.interfaces.ECPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import stubs.sdk.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/** Client against the SDK backend stand-in: session and token, push registration, API key change and account. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {

    private static SdkServer server;
    /**
     * Filled by the listener added in buildSdk. JUnit creates a new test instance for each test,
     * so each test starts with an empty list.
     */
    private final List<ClientSessionEndReason> endReasons = new ArrayList<>();
    /**
     * Incremented by the pushRegistrationRequired callback of every build. Tests zero it just
     * before the steps whose requests they count.
     */
    private int pushRequests;

    @Before
    public void buildSdk() throws Exception {
        server = FreshSdk.server();
        FreshSdk.reset();
        // Settings are changed only after reset, because reset replaces Ixlera.settings, and
        // before restart, so the build sees them.
        Ixlera.settings.sdk.minTokenRefreshInterval = 60;
        Ixlera.settings.sdk.shouldDestroySessionOnApiKeyChange = false;
        restart("key-1");
        // The banners that the build fetches have arrived: no request of the build is still running.
        waitFor(() -> !Injector.getBanners().isEmpty());
        // Added after the build and the wait, so only session ends caused by the test itself are
        // collected.
        SessionEndNotifier.getInstance().addListener((source, data) -> endReasons.add((ClientSessionEndReason) data.get(SessionEndNotifier.reasonKey)));
    }

    /** A start of the app with the given API key: the SDK is built again, its client session read anew. */
    private void restart(String apiKey) throws Exception {
        set(Ixlera.class, "initialized", false);
        set(Injector.class, "delegate", null);
        set(Content.class, "api", null);
        set(Promotions.class, "api", null);
        set(ClientSession.class, "instance", null);
        // Each build differs only in the API key; the lambda counts every push-registration
        // request that this build makes.
        Ixlera.Builder.with(RuntimeEnvironment.getApplication(), apiKey, "app").baseUrl(server.baseUrl())
                .pushRegistrationRequired(() -> pushRequests++).build();
    }

    /**
     * Writes a static field by reflection; a null value clears a singleton, so the next build
     * creates it again.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Fails the test on any error, and otherwise blocks until the data arrives.
     */
    private static GetAccountInformation accountInformation() throws InterruptedException {
        GetAccountInformation[] result = new GetAccountInformation[1];
        Client.getAccountInformation().execute(data -> result[0] = data, error -> fail(String.valueOf(error)));
        waitFor(() -> result[0] != null);
        return result[0];
    }

    /**
     * Null when the session holds no token, which the tests assert after a rejection or a cleared
     * session.
     */
    private static String token() {
        return ClientSession.getInstance().getTokenValue();
    }

    @Test
    public void signsInAnonymouslyKeepsTheTokenAndRefreshesItNearItsExpiry() throws Exception {
        GetAccountInformation information = accountInformation();
        assertEquals(Client.getUuid(), information.getUuid());
        assertEquals("key-1", server.clients().get(Client.getUuid()).apiKey);
        String token = token();
        // The raw JWT in preference storage matches the session's token, so the token survives a
        // restart.
        assertEquals(token, PreferenceTokenStorage.getInstance().getToken().getRawJwt());
        accountInformation();
        assertEquals(token, token());

        // Raising the interval to 7200 makes the current token count as close to its expiry, so
        // the call after the pause receives a new one.
        Ixlera.settings.sdk.minTokenRefreshInterval = 7200;
        Thread.sleep(1100);
        accountInformation();
        assertNotEquals(token, token());

        // A later release's database upgrade leaves a client table to store the client in.
        Method helper = DatabaseHelper.class.getDeclaredMethod("getInstance");
        // getInstance is not public, so it is called by reflection.
        helper.setAccessible(true);
        SQLiteOpenHelper database = (SQLiteOpenHelper) helper.invoke(null);
        // The schema upgrade from 1 to 2 runs on the writable database; saveClient then returns
        // the stored client with uuid u-2.
        database.onUpgrade(database.getWritableDatabase(), 1, 2);
        assertEquals("u-2", new SqliteClientStore().saveClient(new SessionData("u-2")).getUuid());
    }

    @Test
    public void aCallIsPinnedToTheHostItContacts() throws Exception {
        // The pin is only compared as text; no connection is made.
        String pin = "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=";
        Ixlera.settings.sdk.sslPinningPin.add(pin);
        // Builds a client for a different base URL; its call factory is the OkHttpClient that
        // carries the certificate pinner.
        OkHttpClient client = (OkHttpClient) RetrofitFactory.getInstance().createRetrofit(new DefaultApiConfig() {
            @Override
            public String getBaseUrl() {
                return "https://api.other.example/";
            }
        }).callFactory();
        // findMatchingPins is not public. Its result, printed as a list, must hold exactly the
        // added pin for the host taken from the config.
        Method pins = CertificatePinner.class.getDeclaredMethod("findMatchingPins", String.class);
        pins.setAccessible(true);
        assertEquals("[" + pin + "]", pins.invoke(client.certificatePinner(), "api.other.example").toString());
    }

    @Test
    public void a401DropsTheTokenAndA410AlsoTheClient() throws Exception {
        accountInformation();
        String uuid = Client.getUuid();
        // After the tokens expire, the next call fails, the token is dropped, one CLIENT_REJECTED
        // end is recorded, and the following call signs in again under the same uuid.
        server.expireTokens();
        assertNotNull(run(Client.requestPhoneUpdate("+48500100200")));
        assertNull(token());
        assertEquals(List.of(ClientSessionEndReason.CLIENT_REJECTED), endReasons);
        assertEquals(uuid, accountInformation().getUuid());

        // A rejected client is also discarded: the next sign-in creates a new uuid, and the
        // account reports that new uuid.
        server.rejectClient(uuid);
        assertNotNull(run(Client.requestPhoneUpdate("+48500100200")));
        assertNull(token());
        assertNotEquals(uuid, Client.getUuid());
        assertEquals(Client.getUuid(), accountInformation().getUuid());
    }

    @Test
    public void registersForPushWithTheDevicePublicKey() throws Exception {
        assertNull(run(Client.registerForPush("fcm-token", true)));
        // The device linked most recently is the one this registration sent.
        SdkServer.Received linked = server.linkedDevices().get(server.linkedDevices().size() - 1);
        assertEquals(Client.getUuid(), linked.clientUuid);
        assertEquals("fcm-token", linked.body.get("registrationId").getAsString());
        assertTrue(linked.body.get("mobilePushAgreement").getAsBoolean());
        String publicKey = linked.body.get("publicKey").getAsString();
        assertEquals(Decryptor.getInstance().getPublicKey(), publicKey);
        // The key is Base64 X.509 EC data; the 256-bit group order is what the test checks.
        ECPublicKey key = (ECPublicKey) KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        assertEquals(256, key.getParams().getOrder().bitLength());

        // A failed registration asks for it again at the next start.
        server.rejectClient(Client.getUuid());
        assertNotNull(run(Client.registerForPush("fcm-token", true)));
        pushRequests = 0;
        restart("key-1");
        assertEquals(1, pushRequests);
    }

    @Test
    public void aNewApiKeyRefreshesTheSessionOrClearsIt() throws Exception {
        accountInformation();
        String uuid = Client.getUuid();
        restart("key-2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> "key-2".equals(server.clients().get(uuid).apiKey));
        assertNotNull(token());

        // With this flag set, changing the key to key-3 clears the session, and no token is left.
        Ixlera.settings.sdk.shouldDestroySessionOnApiKeyChange = true;
        restart("key-3");
        assertNull(token());
    }

    @Test
    public void signsUpInChangesThePasswordReadsTheEventsAndSignsOut() throws Exception {
        // Sign-up registers the current anonymous client. A wrong password fails, the right one
        // signs in, and the uuid stays the same.
        assertNull(run(Client.signUp("ann@example.com", "secret-1")));
        String uuid = Client.getUuid();
        assertTrue(server.clients().get(uuid).registered);
        assertNotNull(run(Client.signIn("ann@example.com", "wrong")));
        assertNull(run(Client.signIn("ann@example.com", "secret-1")));
        assertTrue(Client.isSignedIn());
        assertEquals(uuid, Client.getUuid());
        // From here until the end, exactly one push-registration request is expected.
        pushRequests = 0;

        assertNull(run(Client.changePassword("secret-2", "secret-2")));
        SdkServer.Received operation = server.accountOperations().get(server.accountOperations().size() - 1);
        assertEquals("v4/my-account/change-password", operation.path);
        assertEquals("secret-2", server.clients().get(uuid).password);

        ClientEventsQuery query = new ClientEventsQuery();
        query.timeFrom = new Date(0);
        List<?>[] events = new List<?>[1];
        Client.getEvents(query).execute(data -> events[0] = data, error -> fail(String.valueOf(error)));
        waitFor(() -> events[0] != null);

        Client.signOut();
        assertFalse(Client.isSignedIn());
        // Signing out leaves an anonymous client with a new uuid; signing in with the new password
        // restores the account's original uuid.
        assertNotEquals(uuid, accountInformation().getUuid());
        // Signed in again, against the account of the e-mail: the events and the push registration reach it.
        assertNotNull(run(Client.signIn("ann@example.com", "wrong")));
        assertNull(run(Client.signIn("ann@example.com", "secret-2")));
        assertTrue(Client.isSignedIn());
        assertEquals(uuid, Client.getUuid());
        assertNull(run(Client.registerForPush("fcm-token", true)));
        assertEquals(uuid, server.linkedDevices().get(server.linkedDevices().size() - 1).clientUuid);
        Tracker.send(new CustomEvent("Screen.Click", "Konto", new TrackerParams.Builder().build()));
        // Moves the looper ahead by the tracker's auto-flush timeout so the queued event is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Ixlera.settings.tracker.autoFlushTimeout));
        waitFor(() -> server.events().stream().anyMatch(e -> e.has("label") && "Konto".equals(e.get("label").getAsString())));
        // The event labelled "Konto" carries the signed-in account's uuid.
        assertEquals(uuid, server.events().stream().filter(e -> e.has("label") && "Konto".equals(e.get("label").getAsString()))
                .findFirst().get().get("uuid").getAsString());
        assertEquals(1, pushRequests);
    }
}
