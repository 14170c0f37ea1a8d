/*
 * Drives Injector against the stub SDK server. Plain and encrypted push payloads become
 * notifications on the default or high-priority channel, and tampered ciphertext is rejected with
 * DecryptionException. Template banners start at once, or wait until a tracked event carries their
 * trigger label, each showing once per campaign. A walkthrough loads and shows its pages, push
 * history is fetched, and a silent SDK command ends the session. Encrypted payloads are built only
 * after registering for push, and are sealed through the server for this client's uuid.
 */
package com.ixlera.sdk.injector;

import static com.ixlera.sdk.FreshSdk.run;
import static com.ixlera.sdk.FreshSdk.waitFor;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlera.sdk.R;
import com.ixlera.sdk.client.Client;
import com.ixlera.sdk.FreshSdk;
import com.ixlera.sdk.core.events.SessionEndNotifier;
import com.ixlera.sdk.core.types.enums.ClientSessionEndReason;
import com.ixlera.sdk.core.types.exceptions.DecryptionException;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;
import com.ixlera.sdk.injector.callback.OnWalkthroughListener;
import com.ixlera.sdk.injector.net.model.inject.walkthrough.WalkthroughResponse;
import com.ixlera.sdk.injector.net.model.push.banner.TemplateBanner;
import com.ixlera.sdk.injector.net.model.push.notification.IxleraPushResponse;
import com.ixlera.sdk.injector.ui.push.BannerActivity;
import com.ixlera.sdk.injector.ui.walkthrough.WalkthroughActivity;
import com.ixlera.sdk.error.ApiError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.sdk.CampaignRoutes;
import stubs.sdk.SdkServer;

/** Injector against the SDK backend stand-in: pushes, banners, walkthrough, push history. */
@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

    private static SdkServer server;
    private Application application;

    @Before
    public void buildSdk() throws Exception {
        server = FreshSdk.server();
        FreshSdk.builder("injector-key").build();
        application = RuntimeEnvironment.getApplication();
    }


    /** The started activity's campaign, or null when no banner was started. */
    private String startedBanner() {
        // getNextStartedActivity removes the intent it returns, so each call looks at the next
        // start.
        Intent intent = shadowOf(application).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(BannerActivity.class.getName(), intent.getComponent().getClassName());
        // The "banner" extra holds a serialised TemplateBanner, and its campaign hash id names the
        // banner.
        return ((TemplateBanner) intent.getSerializableExtra("banner")).getCampaign().getHashId();
    }

    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    @Test
    public void simplePushBecomesNotificationAndEncryptedOneIsDecryptedForThisDevice() throws Exception {
        NotificationManager manager = application.getSystemService(NotificationManager.class);
        // A true result means the payload's content type was handled.
        assertTrue(Injector.handlePushPayload(CampaignRoutes.push("simple-push", json("{\"title\":\"Nowe wina\",\"body\":\"Sprawdź\"}"))));
        Notification simple = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Nowe wina", simple.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sprawdź", simple.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("ixlera_default_channel_id", simple.getChannelId());
        // OR with 0xFF000000 sets the alpha byte to 255, so the notification color is the
        // translucent gray made opaque.
        assertEquals(application.getColor(R.color.ixleraGrayTranslucent) | 0xFF000000, simple.color);

        // The registration completes with a null result.
        assertNull(run(Client.registerForPush("fcm-token", true)));
        String content = "{\"title\":\"Twoje punkty\",\"body\":\"Do końca miesiąca\",\"priority\":\"HIGH\"}";
        Map<String, String> encrypted = CampaignRoutes.encrypted(server, Client.getUuid(), CampaignRoutes.push("simple-push", json(content)));
        assertTrue(Injector.isPushEncrypted(encrypted));
        assertTrue(Injector.handlePushPayload(encrypted));
        Notification high = shadowOf(manager).getAllNotifications().get(1);
        assertEquals("Twoje punkty", high.extras.getString(Notification.EXTRA_TITLE));
        // Priority HIGH routes the notification to the high channel, whose name ends with "High
        // Priority".
        assertEquals("ixlera_high_channel_id", high.getChannelId());
        assertTrue(manager.getNotificationChannel("ixlera_high_channel_id").getName().toString().endsWith("High Priority"));

        // The app's path: the payload decrypted in place, then handled.
        Map<String, String> decrypted = Injector.decryptPushPayload(new HashMap<>(encrypted));
        assertEquals(json(content), json(decrypted.get("content")));
        assertFalse(Injector.isPushEncrypted(decrypted));

        byte[] sealed = Base64.getDecoder().decode(encrypted.get("content"));
        // Flipping the lowest bit of the last sealed byte must make decryption throw.
        sealed[sealed.length - 1] ^= 1;
        Map<String, String> tampered = new HashMap<>(encrypted);
        tampered.put("content", Base64.getEncoder().encodeToString(sealed));
        try {
            Injector.decryptPushPayload(tampered);
            fail("tampered content decrypted");
        } catch (DecryptionException expected) {
            // No notification was added by the tampered payload, so the count stays at two.
            assertEquals(2, shadowOf(manager).getAllNotifications().size());
        }
    }

    @Test
    public void bannerShowsAtOnceOrOnItsTriggerEventOncePerCampaign() throws Exception {
        // The banners fetched at start wait for their trigger.
        waitFor(() -> Injector.getBanners().size() == 2);
        JsonArray banners = CampaignRoutes.campaigns().getAsJsonArray("banners");
        // The second fetched banner, pushed as a template banner, opens at once as campaign
        // bnr-witaj.
        assertTrue(Injector.handlePushPayload(CampaignRoutes.push("template-banner", banners.get(1))));
        // peekNextStartedActivity leaves the intent queued, so startedBanner can still read it
        // next; the same intent then starts the activity.
        Intent intent = shadowOf(application).peekNextStartedActivity();
        assertEquals("bnr-witaj", startedBanner());
        BannerActivity activity = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
        assertEquals("Witaj w klubie", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // An encrypted banner with a trigger is kept until an event of that label.
        assertNull(run(Client.registerForPush("fcm-token", true)));
        JsonObject pushed = banners.get(0).getAsJsonObject().deepCopy();
        pushed.add("campaign", json("{\"hashId\":\"bnr-push\",\"title\":\"Moje wina\"}"));
        pushed.addProperty("trigger", "Moje wina-info");
        // The copy gets a new campaign and trigger label, so nothing opens yet and the banner list
        // grows to three.
        Injector.handlePushPayload(CampaignRoutes.encrypted(server, Client.getUuid(), CampaignRoutes.push("template-banner", pushed)));
        assertNull(startedBanner());
        assertEquals(3, Injector.getBanners().size());

        CustomEvent event = new CustomEvent("Screen.Info", "Moje wina-info", new TrackerParams.Builder().build());
        Tracker.send(event);
        // The first event with the trigger label opens bnr-push.
        assertEquals("bnr-push", startedBanner());
        Tracker.send(event);
        // The same label again opens nothing, since that campaign has already been shown.
        assertNull(startedBanner());
        Tracker.send(new CustomEvent("Screen.Info", "Promocje", new TrackerParams.Builder().build()));
        // The label "Promocje" triggers bnr-promocje, one of the banners fetched at start.
        assertEquals("bnr-promocje", startedBanner());
    }

    @Test
    public void walkthroughLoadsAndShowsItsPages() throws Exception {
        List<String> told = new ArrayList<>();
        Injector.setOnWalkthroughListener(new OnWalkthroughListener() {
            @Override
            public void onClosed() {
                told.add("closed");
            }

            @Override
            public void onLoaded(WalkthroughResponse walkthroughResponse) {
                told.add("loaded " + walkthroughResponse.getId());
            }

            @Override
            public void onLoadingError(ApiError apiError) {
                told.add("error");
            }

            @Override
            public void onPresented() {
                told.add("presented");
            }
        });
        // getWalkthrough starts the load; showWalkthrough returns true once it has loaded and
        // opens WalkthroughActivity.
        Injector.getWalkthrough();
        waitFor(Injector::isWalkthroughLoaded);
        assertTrue(Injector.showWalkthrough());
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(WalkthroughActivity.class.getName(), intent.getComponent().getClassName());
        WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class, intent).setup().get();
        assertEquals("Twoja karta", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.close_button).performClick();
        assertTrue(activity.isFinishing());
        // Idling the main looper runs posted callbacks before the recorded calls are compared.
        ShadowLooper.idleMainLooper();
        assertEquals("[loaded wt-start-1, presented]", told.toString());
    }

    @Test
    public void silentSignOutEndsTheSessionAndPushHistoryArrives() throws Exception {
        List<IxleraPushResponse> pushes = new ArrayList<>();
        // Push history is fetched asynchronously, and any error fails the test.
        Injector.getPushes().execute(pushes::addAll, error -> fail(String.valueOf(error)));
        waitFor(() -> !pushes.isEmpty());
        assertEquals(2, pushes.size());
        // Each push keeps its data as strings: a "content-type" and a "content" holding JSON text.
        assertEquals("simple-push", pushes.get(0).getData().get("content-type"));
        assertEquals("Nowe wina w katalogu", json(pushes.get(0).getData().get("content")).get("title").getAsString());

        List<Object> reasons = new ArrayList<>();
        // The listener records the reason each session end carries.
        SessionEndNotifier.getInstance().addListener((source, data) -> reasons.add(data.get(SessionEndNotifier.reasonKey)));
        // A silent command naming Client and SIGN_OUT with no parameters ends the session with
        // reason SECURITY_EXCEPTION.
        assertTrue(Injector.handlePushPayload(CampaignRoutes.push("silent-sdk-command",
                json("{\"class_name\":\"Client\",\"method_name\":\"SIGN_OUT\",\"method_parameters\":[]}"))));
        assertEquals(ClientSessionEndReason.SECURITY_EXCEPTION, reasons.get(0));
    }
}
