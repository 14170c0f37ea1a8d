/*
 * Drives the member's tab screen end to end under Robolectric, against the test club backend
 * exposed by TestApp. Every test starts from member(), which logs in through the login screen and
 * returns only once the card data, places and wine catalogue are loaded. menu() opens the
 * hamburger dialog and clicks one entry, and the screen that entry starts is taken with next().
 * The tests then check the rating prompt, the profile, referral code sharing, the notifications
 * list and the places map. Results are read from dialogs via ShadowDialog, from started intents
 * and from the requests the club recorded.
 */
package pl.com.dorratec.kochamwino.gui;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.dorratec.kochamwino.TestApp.club;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.TestApp.popup;
import static pl.com.dorratec.kochamwino.TestApp.readyMap;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import pl.com.dorratec.kochamwino.MapsActivityPlaces;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Globals;

/** The tabs' menu and bell: rate the app, profile, referral code, notifications, the map. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** Magdalena (m1005) logs in; her tabs, once her card data, the places and the catalogue are loaded. */
    public static ActivityController<Activity_Main_Tabs> member() throws InterruptedException {
        // setup() takes the login activity through create, start and resume, so its views exist
        // before the fields are filled.
        Activity_1_2_2 login = Robolectric.buildActivity(Activity_1_2_2.class).setup().get();
        ((TextView) login.findViewById(R.id.edUsername)).setText("40010005");
        ((TextView) login.findViewById(R.id.edPassword)).setText("Rose2025!");
        // Login runs in the background, so the test polls until an intent has been started. Only
        // then does it take the intent, because getNextStartedActivity consumes it.
        login.findViewById(R.id.btnAccept).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(Activity_Main_Tabs.class.getName(), started.getComponent().getClassName());
        // The tabs are built from the exact intent login started, so they receive whatever extras
        // login put in it.
        ActivityController<Activity_Main_Tabs> tabs = Robolectric.buildActivity(Activity_Main_Tabs.class, started).setup();
        // Returning only after all three are filled lets callers assume the data is ready. Without
        // this wait, later screens such as the map would see an empty places array, and the map
        // finishes itself on an empty one.
        waitFor(() -> DataContainer.userCardData.has("karta") && DataContainer.winePlaces.length() > 0 && Globals.wines != null);
        return tabs;
    }

    /** Picks an item of the menu. */
    public static void menu(Activity_Main_Tabs tabs, int item) {
        tabs.findViewById(R.id.ivHamburger).performClick();
        // The menu is shown as a dialog, so the item is looked up in the latest dialog rather than
        // in the activity.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void rateQuestionStartsTheReviewAndReportsTheAnswer() throws Exception {
        // Flags the member in the test club as due for the rating question, before login, so the
        // tabs ask it.
        club.askToRate("m1005");
        member();
        // the question comes three seconds after the card, which the main thread has drawn meanwhile
        assertFalse(popup().startsWith("Podoba Ci się aplikacja"));
        // Robolectric's main looper is paused, so the delay only elapses when the test idles it
        // forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(popup().startsWith("Podoba Ci się aplikacja"));
        TextView rate = ShadowDialog.getLatestDialog().findViewById(R.id.btn1);
        assertEquals("OCEŃ", rate.getText().toString());
        rate.performClick();
        // Clicking the rate button must clear the flag on the club side. Polling covers the
        // request arriving asynchronously.
        waitFor(() -> !club.asksToRate("m1005"));
    }

    @Test
    public void profileShowsTheMembersDataAndPoints() throws Exception {
        Activity_Main_Tabs tabs = member().get();
        menu(tabs, R.id.tvSettingsProfile);
        // The profile is read through the window's decor view, so one text() helper serves both
        // activities and dialogs.
        View profile = next(tabs, Activity_User_Profile.class).getWindow().getDecorView();
        assertEquals("Magdalena Lewandowska", text(profile, R.id.txtFirstLastName));
        assertEquals("09.01.1988", text(profile, R.id.tvDob));

        // tab02 switches to the card tab, and the points and card number are checked only after it
        // is visible.
        profile.findViewById(R.id.tab02).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.viewTab2).getVisibility());
        assertEquals("2900", text(profile, R.id.tvPointsValue));
        // The card number is shown digit by digit, each digit followed by a space, so the expected
        // string ends with a space.
        assertEquals("4 0 0 1 0 0 0 5 ", text(profile, R.id.tvCardNumber));
        assertNotNull(((ImageView) profile.findViewById(R.id.tvBardCodeCardNumberImage)).getDrawable());

        // Switching back to the first tab shows its first legend and hides the second one.
        profile.findViewById(R.id.tab01a).performClick();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.viewTab1).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.viewLegend1).getVisibility());
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.viewLegend2).getVisibility());
    }

    @Test
    public void referralCodeIsCopiedSharedAndSentBySms() throws Exception {
        Activity_Main_Tabs tabs = member().get();
        menu(tabs, R.id.tvRecommend);
        // The code is fetched before the dialog fills tvCode, so the test waits for that view to
        // exist.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvCode) != null);
        Dialog codes = ShadowDialog.getLatestDialog();
        String code = ((TextView) codes.findViewById(R.id.tvCode)).getText().toString();
        codes.findViewById(R.id.tvLink).performClick();
        // Clicking the link text copies the code to the system clipboard as the first item of the
        // primary clip.
        assertEquals(code, tabs.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        codes.findViewById(R.id.btnshare).performClick();
        // Share first asks a question in another dialog, and btn1 confirms it. The intent then
        // started wraps the share intent in EXTRA_INTENT, and that inner intent's text carries the
        // code.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        Intent share = shadowOf(tabs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));

        menu(tabs, R.id.tvRecommend);
        // The menu is opened again for the SMS route. Comparing against the earlier dialog keeps
        // the wait from passing on the stale one.
        waitFor(() -> ShadowDialog.getLatestDialog() != codes && ShadowDialog.getLatestDialog().findViewById(R.id.btnsend) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnsend).performClick();
        Activity_RecommendApp bySms = next(tabs, Activity_RecommendApp.class);
        ((RadioButton) bySms.findViewById(R.id.rbPhoneNr)).setChecked(true);
        ((TextView) bySms.findViewById(R.id.editPhoneNr)).setText("601234567");
        bySms.findViewById(R.id.btnAccept).performClick();
        // The popup begins with the code, and the club records it under the typed number with the
        // country prefix added.
        waitFor(() -> popup().startsWith("Kod polecający " + code));
        assertEquals(code, club.lastCode("+48601234567"));
    }

    @Test
    public void notificationsMarkTheNewOnesAndASwipeDeletesOne() throws Exception {
        // The stored last-seen timestamp decides which notifications count as new. Ones after it
        // get the dot and older ones do not.
        Prefs.putString("NOTIFICATION_DATE", "2025-02-15T00:00:00");
        Activity_Main_Tabs tabs = member().get();
        // The bell appears once notifications have loaded, so the test waits for it before opening
        // the list.
        waitFor(() -> tabs.findViewById(R.id.ivBell).getVisibility() == View.VISIBLE);
        menu(tabs, R.id.tvSettingsNotification);
        Activity_Notifications screen = next(tabs, Activity_Notifications.class);
        ListView list = screen.findViewById(R.id.lvNotificationsList);
        waitFor(() -> list.getAdapter().getCount() == 3);
        // Opening the list resets the stored unread count to zero. The default of -1 shows that
        // the key was actually written.
        assertEquals(0, Prefs.getInt("NOTIFICATION_COUNT", -1));

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Nowe wina z Polski już w katalogu.", text(row, R.id.tvText));
        assertEquals(View.VISIBLE, row.findViewById(R.id.dot).getVisibility());
        // Passing the first row back as convertView exercises view recycling, so the adapter must
        // rebind every field, the dot included.
        row = list.getAdapter().getView(2, row, list);
        assertEquals("2025-01-02", text(row, R.id.tvDate));
        assertEquals(View.INVISIBLE, row.findViewById(R.id.dot).getVisibility());

        // Removing the third row drops it from the adapter at once. The delete reaches the club
        // later, hence the polling, and the club records it as n1.
        row.findViewById(R.id.ivItemRemove).performClick();
        assertEquals(2, list.getAdapter().getCount());
        waitFor(() -> club.deletedNotifications("m1005").contains("n1"));
    }

    @Test
    public void mapShowsThePlacesWithACategoryFiltersThemAndTellsOfATappedOne() throws Exception {
        member();
        MapsActivityPlaces screen = Robolectric.buildActivity(MapsActivityPlaces.class).setup().get();
        // readyMap waits for the map to be ready. The camera starts at zoom 6 with one marker per
        // place, p1 to p6, and each marker is tagged with its place JSON.
        GoogleMap map = readyMap(screen);
        assertEquals(6, map.getCamera().zoom, 0);
        List<Marker> markers = map.getMarkers();
        assertEquals(asList("p1", "p2", "p3", "p4", "p5", "p6"),
                markers.stream().map(marker -> ((JSONObject) marker.getTag()).optString("id")).collect(toList()));

        // filter is called directly, with null in place of a clicked view.
        screen.filter(null);
        AlertDialog filter = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView categories = filter.getListView();
        assertEquals(3, categories.getAdapter().getCount());
        assertEquals("Restauracja", categories.getAdapter().getItem(1));
        // The click toggles the Restauracja entry of the multi-choice list. After confirming,
        // markers of that category are hidden and all others stay visible.
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        filter.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the positive button run before visibilities
        // are read.
        ShadowLooper.idleMainLooper();
        for (Marker marker : markers) {
            assertEquals(!"Restauracja".equals(((JSONObject) marker.getTag()).optString("kategoria")), marker.isVisible());
        }
        // A tick left with back is not kept for the next filter.
        screen.filter(null);
        categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
        ShadowDialog.getLatestDialog().cancel();
        screen.filter(null);
        categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        categories.getAdapter().getView(0, null, categories);
        assertTrue(categories.isItemChecked(0));
        ShadowDialog.getLatestDialog().cancel();

        // Tapping the second marker opens a dialog with that place's details.
        map.tapMarker(markers.get(1));
        View shop = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Centrum Wina Kraków Kazimierz", text(shop, R.id.tvName));
        // With CALL_PHONE granted, clicking the first phone number starts an intent whose data is
        // a tel: URI for that number.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shop.findViewById(R.id.tvPhone1).performClick();
        assertEquals("tel:+48121002001", shadowOf(screen).getNextStartedActivity().getDataString());

        // Location allowed once the map is shown: the map shows it then.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission result is delivered by hand with request code 101, as the activity would
        // receive it. myLocationEnabled has no public getter, so it is read by reflection.
        screen.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_GRANTED});
        Field myLocation = GoogleMap.class.getDeclaredField("myLocationEnabled");
        myLocation.setAccessible(true);
        assertTrue(myLocation.getBoolean(map));

        // With no places loaded, the map activity finishes itself during setup.
        DataContainer.winePlaces = new JSONArray();
        assertTrue(Robolectric.buildActivity(MapsActivityPlaces.class).setup().get().isFinishing());
    }
}
