/*
 * Exercises the settings screens reached from the member's menu, reusing MenuTest.member and
 * MenuTest.menu to log in and open them. settings() returns the settings activity, and row()
 * clicks a list position and takes the activity it starts. Each test reaches its screen by
 * position: 0 for the password, 1 for a problem report, 3 for regulations, 4 for privacy and 5 for
 * notification categories. Results are checked in popups, stored Prefs, the test club's recorded
 * requests and the analytics events of the test SDK. The my-wines filter is built on its own,
 * without login.
 */
package pl.com.dorratec.kochamwino.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.dorratec.kochamwino.TestApp.club;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.TestApp.popup;
import static pl.com.dorratec.kochamwino.TestApp.sdk;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;
import static pl.com.dorratec.kochamwino.gui.MenuTest.member;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import pl.com.dorratec.kochamwino.R;

/**
 * Settings and their screens: change password, report a problem, regulations and
 * privacy, notification categories, the my-wines filter.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The member's settings, opened from the menu. */
    private static Activity_Settings settings() throws InterruptedException {
        Activity_Main_Tabs tabs = member().get();
        MenuTest.menu(tabs, R.id.tvSettingsSettings);
        return next(tabs, Activity_Settings.class);
    }

    /** The screen that a row of the settings opens. */
    private static <T extends Activity> T row(Activity_Settings settings, int position, Class<T> screen) throws InterruptedException {
        // Clicking through the shadow fires the list's item listener for that position, and the
        // started activity is then taken with next().
        shadowOf((ListView) settings.findViewById(R.id.listviewOptions)).performItemClick(position);
        return next(settings, screen);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void passwordIsChangedTwiceInOneSession() throws Exception {
        Activity_Settings settings = settings();
        Activity_Current_Pass current = row(settings, 0, Activity_Current_Pass.class);
        type(current, R.id.edPassword1, "Rose2024!");
        current.findViewById(R.id.btnAccept).performClick();
        assertEquals("Podano niepoprawne bieżące hasło.", popup());

        // Each pass changes the password and the next pass changes it back, using the new one as
        // the current password, so the stored credentials must follow every change. The first new
        // password ends with a space and is expected to be stored trimmed.
        for (String[] passwords : new String[][] {{"Rose2025!", "Rose2026! "}, {"Rose2026!", "Rose2025!"}}) {
            current = row(settings, 0, Activity_Current_Pass.class);
            type(current, R.id.edPassword1, passwords[0]);
            current.findViewById(R.id.btnAccept).performClick();
            Activity_Change_Pass change = next(current, Activity_Change_Pass.class);
            type(change, R.id.edPassword1, passwords[1]);
            type(change, R.id.edPassword2, passwords[1]);
            change.findViewById(R.id.btnAccept).performClick();
            waitFor(() -> popup().equals("Hasło zmienione."));
            assertEquals(passwords[1].trim(), Prefs.getString("AUTH_PASS", ""));
        }
    }

    @Test
    public void problemReportReachesTheClub() throws Exception {
        Activity_Send_Issue issue = row(settings(), 1, Activity_Send_Issue.class);
        issue.findViewById(R.id.btnChooseCategory).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        type(issue, R.id.inputIssue, "Nie widzę punktów za ostatnie zakupy.");
        issue.findViewById(R.id.btnSendIssue).performClick();
        waitFor(() -> popup().equals("Dziękujemy za wysłanie zgłoszenia."));
        // Five seconds of looper time let the delayed work after the thank-you popup run. Only
        // then is the success screen event logged to the SDK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        waitFor(() -> sdk.events().stream().anyMatch(e -> e.has("params")
                && "{\"ScreenName\":\"ZgłośProblem-sukces\",\"Label\":\"ZgłośProblem-sukces\"}".equals(e.get("params").toString())));
        List<Map<String, String>> sent = club.submittedErrors();
        // The latest entry in the club's list is the report this test sent.
        Map<String, String> report = sent.get(sent.size() - 1);
        assertEquals("m1005", report.get("user_id"));
        assertEquals("Karta i punkty", report.get("kategoria"));
        assertEquals("Nie widzę punktów za ostatnie zakupy.", report.get("tresc"));
    }

    @Test
    public void regulationsAndPrivacyPolicyAreShown() throws Exception {
        Activity_Settings settings = settings();
        Activity_TermsAndUseList regulations = row(settings, 3, Activity_TermsAndUseList.class);
        ListView titles = regulations.findViewById(R.id.listviewTitles);
        // The titles load asynchronously. Three entries are expected, and positions 1 and 2 open
        // the app regulations and a promotion's regulations.
        waitFor(() -> titles.getAdapter().getCount() == 3);
        shadowOf(titles).performItemClick(1);
        Activity_TermsAndUse regulation = next(regulations, Activity_TermsAndUse.class);
        assertEquals("Regulamin aplikacji mobilnej", text(regulation, R.id.tvTitle));
        assertTrue(text(regulation, R.id.tvText).startsWith("§1. Aplikacja służy uczestnikom programu"));
        // Each click on the list starts a fresh TermsAndUse screen, so next() is called again for
        // the second one.
        shadowOf(titles).performItemClick(2);
        regulation = next(regulations, Activity_TermsAndUse.class);
        assertEquals("Regulamin promocji Podwójne punkty, marzec 2025", text(regulation, R.id.tvTitle));
        assertTrue(text(regulation, R.id.tvText).startsWith("§1. Promocja obowiązuje"));

        Activity_Privacy privacy = row(settings, 4, Activity_Privacy.class);
        assertEquals("Polityka prywatności", text(privacy, R.id.tvTitle));
        assertFalse(text(privacy, R.id.tvText).isEmpty());
    }

    @Test
    public void notificationCategoryChoiceIsKeptAndSent() throws Exception {
        Activity_Settings_Notification screen = row(settings(), 5, Activity_Settings_Notification.class);
        // Clicking row 2 toggles the third category off. The club stores this under cat_3, while
        // cat_1 stays true.
        shadowOf((ListView) screen.findViewById(R.id.listviewNotifications)).performItemClick(2);
        waitFor(() -> "false".equals(club.preferences("m1005").get("cat_3")));
        assertEquals("true", club.preferences("m1005").get("cat_1"));

        // A new activity instance still shows the choice, so the state is kept beyond the first
        // screen.
        ListView again = Robolectric.buildActivity(Activity_Settings_Notification.class).setup().get().findViewById(R.id.listviewNotifications);
        ImageView choice = again.getAdapter().getView(2, null, again).findViewById(R.id.imgRow);
        // getCreatedFromResId tells which drawable resource the row image was loaded from.
        assertEquals(R.drawable.option_no, shadowOf(choice.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void myWinesFilterKeepsItsChoicesAndAnswers101() throws Exception {
        // Set before the filter opens, so the screen must start with the red button highlighted.
        Prefs.putBoolean("MW_FILTER_COLOR2", true);
        Activity_MojeWina_Filter filter = Robolectric.buildActivity(Activity_MojeWina_Filter.class).setup().get();
        // A highlighted button has the red_purple text color, and unselected buttons have another
        // color.
        int selected = filter.getColor(R.color.red_purple);
        assertEquals(selected, ((Button) filter.findViewById(R.id.bntFilterCzerwone)).getCurrentTextColor());
        assertFalse(selected == ((Button) filter.findViewById(R.id.bntFilterAll)).getCurrentTextColor());

        // All clears the colour choice, and New then clears All, so only New remains when the
        // result is saved.
        filter.findViewById(R.id.bntFilterAll).performClick();
        assertFalse(selected == ((Button) filter.findViewById(R.id.bntFilterCzerwone)).getCurrentTextColor());
        filter.findViewById(R.id.bntFilterNew).performClick();
        assertFalse(selected == ((Button) filter.findViewById(R.id.bntFilterAll)).getCurrentTextColor());
        filter.findViewById(R.id.btnShowResult).performClick();
        // Showing the result finishes with result code 101 and writes each choice back to Prefs.
        assertEquals(101, shadowOf(filter).getResultCode());
        assertTrue(Prefs.getBoolean("MW_FILTER_NEW", false));
        assertFalse(Prefs.getBoolean("MW_FILTER_COLOR2", true));
        assertFalse(Prefs.getBoolean("MW_FILTER_ALL", true));
    }
}
