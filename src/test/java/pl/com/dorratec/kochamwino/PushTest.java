/*
 * Drives push handling and deep links through the app's real screens and messaging service, with
 * Robolectric's shadows recording the activities each screen starts. A push is fed straight into
 * onMessageReceived. A link reaches a screen either in the intent it is built with, through a
 * leave-and-return cycle of the tab screen, or through a direct deepLinksSplit call. The helpers
 * wait on the main looper until a screen has been started. They pop it, check its class and
 * sometimes assert that nothing else was started, so a link that opens twice fails. Links that
 * resolve to nothing leave a tab index in Globals.fragmentFromPush rather than starting a screen.
 */
package pl.com.dorratec.kochamwino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.TestApp.sdk;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;
import static pl.com.dorratec.kochamwino.gui.MenuTest.member;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.ixlera.sdk.client.Client;
import com.pixplicity.easyprefs.library.Prefs;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pl.com.dorratec.kochamwino.fragments.FragmentKatalogWin;
import pl.com.dorratec.kochamwino.gui.Activity_1_1_2;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.gui.Activity_KatalogWin_Filter;
import pl.com.dorratec.kochamwino.gui.Activity_KluboweZycie_Details;
import pl.com.dorratec.kochamwino.gui.Activity_Main_Tabs;
import pl.com.dorratec.kochamwino.gui.Activity_Privacy;
import pl.com.dorratec.kochamwino.gui.Activity_Profits;
import pl.com.dorratec.kochamwino.gui.Activity_Settings;
import pl.com.dorratec.kochamwino.gui.Activity_TermsAndUse;
import pl.com.dorratec.kochamwino.gui.Activity_User_Profile;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Globals;
import stubs.sdk.CampaignRoutes;

/** Receiving a push and opening deep links: from any screen, from a push, given before login. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Queries are appended straight after the "?", so a query passed in must not start with one.
     */
    private static final String LINK = "https://app.example/link?";
    /** The name of regulation 3, which holds a comma. */
    private static final String COMMA_TITLE = "Regulamin promocji Podwójne punkty, marzec 2025";

    /**
     * The privacy screen is used only as a host that acts on a link in its intent; setup runs it
     * through create, start and resume, so the link is handled as the screen opens.
     */
    private static Activity withLink(String query) {
        return Robolectric.buildActivity(Activity_Privacy.class, new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + query))).setup().get();
    }

    /** The screen that a link given to a screen opens (waited for), checked to be of type screen. */
    private static Intent open(String query, Class<? extends Activity> screen) throws InterruptedException {
        Activity from = withLink(query);
        // The link is resolved asynchronously; waitFor runs the main looper for up to 10 s until a
        // start is recorded, and peek leaves it queued for the next line to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The tab screen left and returned to with a link in its intent. */
    private static void returnWith(ActivityController<Activity_Main_Tabs> tabs, String query) {
        // The new intent must be set before the lifecycle cycle, because the link is read when the
        // screen comes back.
        tabs.get().setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + query)));
        // A full pause-stop-restart-start-resume cycle, as when the user leaves the tabs and
        // returns to them.
        tabs.pause().stop().restart().start().resume();
    }

    /** The one screen that from starts next (waited for), checked to be of type screen. */
    private static Intent opensOnce(Activity from, Class<? extends Activity> screen) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Nothing further may have been started, so a link acted on twice fails here.
        assertNull(shadowOf(from).getNextStartedActivity());
        return intent;
    }

    /**
     * Puts each map entry into a Bundle as a string and wraps it in a RemoteMessage, calling the
     * service directly instead of going through the messaging library.
     */
    private static void receive(MyFirebaseMessagingService service, Map<String, String> data) {
        Bundle push = new Bundle();
        data.forEach(push::putString);
        service.onMessageReceived(new RemoteMessage(push));
    }

    @Test
    public void pushRingsTheBellAndItsLinkOpensOnReturnToTheTabs() throws Exception {
        ActivityController<Activity_Main_Tabs> tabs = member();
        View bell = tabs.get().findViewById(R.id.ivBell);

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The gcm.n.* keys carry the notification's title and body inside the data bundle; "item"
        // holds the link and "type" its kind.
        Thread messaging = new Thread(() -> receive(service, Map.of("item", LINK + "category=settings", "type", "settings",
                "gcm.n.e", "1", "gcm.n.title", "Nowe ustawienia", "gcm.n.body", "Wybierz powiadomienia")));
        messaging.start();
        // Joining guarantees the handler has returned, so the next check sees the bell before the
        // main looper has run anything it posted.
        messaging.join();
        // The messaging thread leaves the views alone; the bell rings on the main thread.
        assertEquals(View.INVISIBLE, bell.getVisibility());
        waitFor(() -> bell.getVisibility() == View.VISIBLE);
        // One push raises the stored notification count from 0 to 1.
        assertEquals(1, Prefs.getInt("NOTIFICATION_COUNT", 0));
        Notification shown = shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Nowe ustawienia", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Wybierz powiadomienia", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification goes to MainActivity, not straight to the linked screen.
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Coming back to the tabs is what opens the pushed link, here the settings screen.
        tabs.pause().stop().restart().start().resume();
        Intent settings = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(Activity_Settings.class.getName(), settings.getComponent().getClassName());
        assertEquals("PUSH", settings.getStringExtra("currentScreenName"));
        // The stored push data is emptied once acted on, so a later return does not open it again.
        assertEquals("", Prefs.getString("NOTIFICATION_DATA", null));

        // Pages and their child fragments are gathered while the screen is still live, so each can
        // be checked after the destroy.
        List<Fragment> pages = new ArrayList<>();
        for (Fragment page : tabs.get().getSupportFragmentManager().getFragments()) {
            pages.add(page);
            pages.addAll(page.getChildFragmentManager().getFragments());
        }
        tabs.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(tabs.get()));
        for (Fragment page : pages) {
            // The page's simple class name is the failure message, naming the page that stayed
            // registered.
            assertFalse(page.getClass().getSimpleName(), EventBus.getDefault().isRegistered(page));
        }
    }

    @Test
    public void newTokenIsKeptForLoginAndRegisteredSoTheSdksEncryptedPushShows() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The token is kept in Globals.deviceToken for the login to use.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Globals.deviceToken);
        // Registration is asynchronous: the wait ends once the SDK backend holds a device whose
        // registrationId is this token.
        waitFor(() -> sdk.linkedDevices().stream().anyMatch(device -> "fcm-token-1".equals(device.body.get("registrationId").getAsString())));

        String content = "{\"title\":\"Nowe wina z Polski\",\"body\":\"Już w katalogu\"}";
        // The push is encrypted for the current client; the service must decrypt it before it can
        // show the title.
        receive(service, CampaignRoutes.encrypted(sdk, Client.getUuid(), CampaignRoutes.push("simple-push", new JsonParser().parse(content))));
        assertTrue(shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> "Nowe wina z Polski".equals(n.extras.getString(Notification.EXTRA_TITLE))));
        // Exactly one notification is shown, so the encrypted push is not shown a second time.
        assertEquals(1, shadowOf(service.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void wineLinksOpenTheWineCardOrTheCatalogueWithTheLinkedWinesOrFilters() throws Exception {
        member();
        // A product link opens the wine card, with the wine's data as a string and the link's
        // button text carried as LINK_BUTTON.
        Intent card = open("category=product&code=PIM10003&button=Kup", Activity_Karta_Wina.class);
        assertTrue(card.getStringExtra("WINE_DATA").contains("Côtes de Provence Rosé Bastide"));
        assertEquals("Kup", card.getStringExtra("LINK_BUTTON"));
        // A product list naming a single wine opens that wine's card, not the catalogue.
        opensOnce(withLink("category=productList&code=PIM10003"), Activity_Karta_Wina.class);

        Intent list = open("category=productList&code=PIM10001,PIM10002", Activity_Main_Tabs.class);
        Activity_Main_Tabs catalogue = Robolectric.buildActivity(Activity_Main_Tabs.class, list).setup().get();
        // Two codes open the tab screen on pager page 4, the catalogue.
        assertEquals(4, ((ViewPager) catalogue.findViewById(R.id.viewPager)).getCurrentItem());
        // The catalogue's wines are filled asynchronously with the two linked ones.
        waitFor(() -> Globals.wines.size() == 2);

        Intent filtered = open("category=productList&filterColor=czerwone", Activity_Main_Tabs.class);
        Activity_Main_Tabs filtering = Robolectric.buildActivity(Activity_Main_Tabs.class, filtered).setup().get();
        // A colour filter makes the tab screen start the filter screen itself and keeps the colour
        // in Globals.filterColor.
        waitFor(() -> shadowOf(filtering).peekNextStartedActivity() != null);
        assertEquals(Activity_KatalogWin_Filter.class.getName(), shadowOf(filtering).getNextStartedActivity().getComponent().getClassName());
        assertEquals("czerwone", Globals.filterColor);
    }

    @Test
    public void articlePromotionAndRegulationLinksOpenThem() throws Exception {
        member();
        // Links are resolved against the loaded articles and promotions, so both must be present
        // first.
        waitFor(() -> !DataContainer.articles.isEmpty() && !DataContainer.promotions.isEmpty());
        assertTrue(open("category=article&idPIM=103", Activity_KluboweZycie_Details.class)
                .getStringExtra("article").contains("W jakiej temperaturze podawać wino?"));
        assertTrue(open("category=promotion&idPIM=202", Activity_KluboweZycie_Details.class)
                .getStringExtra("article").contains("-20% na wina z Hiszpanii"));

        // The host screen is a DorratecActivity, which lets later links be handed to the same
        // screen through deepLinksSplit.
        DorratecActivity from = (DorratecActivity) withLink("category=regulation&idPIM=2");
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // The contents begin with the regulation's name and a comma, followed by its markup.
        assertTrue(shadowOf(from).getNextStartedActivity().getStringExtra("CONTENTS").startsWith("Regulamin aplikacji mobilnej,<p>"));
        assertNull(shadowOf(from).getNextStartedActivity());
        // A second link on the same screen: its regulation opens once, a promotion not found falls back.
        from.deepLinksSplit(LINK + "category=regulation&idPIM=3");
        // A title holding a comma must come through whole, not cut at the comma.
        assertEquals(COMMA_TITLE, opensOnce(from, Activity_TermsAndUse.class).getStringExtra("TITLE"));
        from.deepLinksSplit(LINK + "category=promotion&idPIM=299");
        // A promotion id with no match starts no screen and sets the fallback tab index to 1.
        assertEquals(1, Globals.fragmentFromPush);
    }

    @Test
    public void profileSettingsAndCardLinksOpenThem() throws Exception {
        member();
        Intent profile = open("category=profile&tab=userPoints", Activity_User_Profile.class);
        Activity points = Robolectric.buildActivity(Activity_User_Profile.class, profile).setup().get();
        // tab=userPoints opens the profile on its second tab.
        assertEquals(View.VISIBLE, points.findViewById(R.id.viewTab2).getVisibility());

        // The first of two copies of a screen closes: the app still knows the open one.
        ActivityController<Activity_Privacy> first = Robolectric.buildActivity(Activity_Privacy.class).setup();
        // The copy built for the link starts settings, marked as opened from a push.
        assertEquals("PUSH", open("category=settings", Activity_Settings.class).getStringExtra("currentScreenName"));
        first.pause().stop().destroy();
        // The map is keyed by the class's toString, so both copies share one key; closing the
        // first must not drop the entry of the copy still open.
        assertNotNull(DorratecUtils.activityHashMap.get(Activity_Privacy.class.toString()));

        Intent card = open("category=cardInfo&cardType=black", Activity_Profits.class);
        WebView benefits = Robolectric.buildActivity(Activity_Profits.class, card).setup().get().findViewById(R.id.webView);
        // The card type picks the benefits page, which is loaded into the WebView as data and
        // names the black card.
        waitFor(() -> shadowOf(benefits).getLastLoadDataWithBaseURL().data.contains("Karta Czarna"));
    }

    @Test
    public void linksOnTheTabsOpenOnceAndWithoutCategoryOrWithAWrongIdNothingAndAProfileLinkWithoutTabItsDataTab() throws Exception {
        ActivityController<Activity_Main_Tabs> tabs = member();
        String title = null;
        // Two regulation links are taken in turn; each must open exactly once, and the last title
        // is the one with a comma.
        for (String idPIM : new String[] {"1", "3"}) {
            returnWith(tabs, "category=regulation&idPIM=" + idPIM);
            title = opensOnce(tabs.get(), Activity_TermsAndUse.class).getStringExtra("TITLE");
        }
        assertEquals(COMMA_TITLE, title);
        returnWith(tabs, "category=productList&code=PIM10003");
        opensOnce(tabs.get(), Activity_Karta_Wina.class);
        // A link without a category and an article id that is not a number ("sto") both start
        // nothing.
        for (String query : new String[] {"code=PIM10001", "category=article&idPIM=sto"}) {
            returnWith(tabs, query);
            assertNull(shadowOf(tabs.get()).getNextStartedActivity());
        }
        // The article not found after a wine found falls back to the articles' tab.
        assertEquals(2, Globals.fragmentFromPush);
        returnWith(tabs, "category=profile");
        Intent profile = shadowOf(tabs.get()).getNextStartedActivity();
        Activity data = Robolectric.buildActivity(Activity_User_Profile.class, profile).setup().get();
        // A profile link without a tab opens the profile on its first tab.
        assertEquals(View.VISIBLE, data.findViewById(R.id.viewTab1).getVisibility());
        // The next return does not open the same link again.
        tabs.pause().stop().restart().start().resume();
        // A return with no new link starts nothing, because the link already acted on is not kept.
        assertNull(shadowOf(tabs.get()).getNextStartedActivity());
    }

    @Test
    public void linkGivenBeforeLoginOpensOnceTheCatalogueLoads() throws Exception {
        // A link in the app's own scheme, given before anyone has logged in.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kochamwino://open?category=regulation&idPIM=1"));
        // The manifest routes this link to MainActivity.
        assertEquals(MainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Before login, MainActivity hands on to Activity_1_1_2; the link is held until the tabs
        // load.
        next(Robolectric.buildActivity(MainActivity.class, link).setup().get(), Activity_1_1_2.class);
        ActivityController<Activity_Main_Tabs> tabs = member();
        waitFor(() -> shadowOf(tabs.get()).peekNextStartedActivity() != null);
        Intent regulation = shadowOf(tabs.get()).getNextStartedActivity();
        assertEquals(Activity_TermsAndUse.class.getName(), regulation.getComponent().getClassName());
        // Once the catalogue loads, the held link opens the program regulation.
        assertTrue(regulation.getStringExtra("CONTENTS").startsWith("Regulamin programu Kocham Wino,"));
        assertNull(shadowOf(tabs.get()).getNextStartedActivity());

        // Later links on the same catalogue: the regulation opens once, a listed single wine its
        // card alone, and a wine not found falls back to the catalogue.
        FragmentKatalogWin catalogue = (FragmentKatalogWin) tabs.get().getSupportFragmentManager().getFragments().stream()
                .filter(FragmentKatalogWin.class::isInstance).findFirst().get();
        // Later links go straight to the catalogue fragment's own deepLinksSplit.
        catalogue.deepLinksSplit("kochamwino://open?category=regulation&idPIM=3");
        assertEquals(COMMA_TITLE, opensOnce(tabs.get(), Activity_TermsAndUse.class).getStringExtra("TITLE"));
        catalogue.deepLinksSplit("kochamwino://open?category=productList&code=PIM10003");
        opensOnce(tabs.get(), Activity_Karta_Wina.class);
        catalogue.deepLinksSplit("kochamwino://open?category=product&code=PIM99999");
        // A wine that is not found starts nothing and sets the fallback tab index to 5.
        assertEquals(5, Globals.fragmentFromPush);
    }
}
