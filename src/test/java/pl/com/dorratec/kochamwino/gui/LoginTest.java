/*
 * Runs the start and login screens against the club that TestApp provides. A start with no
 * remembered credentials goes to onboarding, and one with them goes to a filled login form. A good
 * login reaches the tab screen with auth data, promotions and recommendations loaded. The pair of
 * versions given to the club decides whether an update is offered or forced. loginScreen submits
 * the form; next follows the activity that a screen starts, and waitFor with popup waits for
 * replies shown in dialogs. Remembered credentials are kept in Prefs, and the tests read them back
 * after login, logout and a password reset.
 */
package pl.com.dorratec.kochamwino.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.TestApp.popup;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import pl.com.dorratec.kochamwino.MainActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.TestApp;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Globals;

/** Start, log in with the version check, a forgotten password and log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Returns the login screen itself once the form is sent, so a test can check a refusal or a
     * dialog before following any next screen.
     */
    private static Activity_1_2_2 loginScreen(String user, String password) {
        Activity_1_2_2 login = Robolectric.buildActivity(Activity_1_2_2.class).setup().get();
        ((TextView) login.findViewById(R.id.edUsername)).setText(user);
        ((TextView) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.btnAccept).performClick();
        return login;
    }

    @Test
    public void startGoesToOnboardingUnlessCredentialsAreRemembered() throws Exception {
        // With nothing remembered, the start screen goes to onboarding.
        next(Robolectric.buildActivity(MainActivity.class).setup().get(), Activity_1_1_2.class);

        Prefs.putBoolean("AUTH_REMEMBER", true);
        Prefs.putString("AUTH_LOGIN", "40010001");
        Prefs.putString("AUTH_PASS", "Wino2024!");
        // With the remember flag and a login stored, the start screen opens the login form with
        // the login already filled in.
        Activity_1_2_2 login = next(Robolectric.buildActivity(MainActivity.class).setup().get(), Activity_1_2_2.class);
        assertEquals("40010001", ((TextView) login.findViewById(R.id.edUsername)).getText().toString());
    }

    @Test
    public void memberLogsInWithPromosAndRecommendationsAndIsRemembered() throws Exception {
        next(loginScreen("40010001", "Wino2024!"), Activity_Main_Tabs.class);
        assertTrue(Globals.authData.has("access_token"));
        assertTrue(DataContainer.promoData.getJSONArray("promo_main").length() > 0);
        assertTrue(DataContainer.recommendedData.length() > 0);
        // A successful login stores the remember flag and the password.
        assertTrue(Prefs.getBoolean("AUTH_REMEMBER", false));
        assertEquals("Wino2024!", Prefs.getString("AUTH_PASS", ""));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity_1_2_2 login = loginScreen("40010001", "Wino2025!");
        waitFor(() -> popup().startsWith("Próba logowania nieudana"));
        // No screen is started after the refused login.
        assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void versionCheckOffersAnUpdateToSkipOrForcesIt() throws Exception {
        // With these two versions the login offers an optional update; later, with both set to the
        // same value, it refuses to go on.
        TestApp.club.setVersions("1.0", "1.1");
        Activity_1_2_2 login = loginScreen("40010001", "Wino2024!");
        waitFor(() -> popup().startsWith("Dostępna jest nowa wersja"));
        // btn1 opens the update with a view intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(login).getNextStartedActivity().getAction());
        // btn2 skips the update, and the login carries on into the tab screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        next(login, Activity_Main_Tabs.class);

        TestApp.club.setVersions("1.1", "1.1");
        login = loginScreen("40010001", "Wino2024!");
        waitFor(() -> popup().startsWith("Ta wersja aplikacji nie jest już obsługiwana"));
        // When the update is forced, only the view intent is started and no tab screen follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(login).getNextStartedActivity().getAction());
        assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
        // The versions are put back so that later logins meet no update prompt.
        TestApp.club.setVersions("1.0", "1.0");
    }

    @Test
    public void logOutForgetsTheMemberAndStartsAgain() throws Exception {
        Activity_Main_Tabs tabs = next(loginScreen("40010001", "Wino2024!"), Activity_Main_Tabs.class);
        tabs.findViewById(R.id.ivHamburger).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLogout).performClick();
        // Logout clears the remember flag, so the restarted app goes back to onboarding.
        assertEquals(false, Prefs.getBoolean("AUTH_REMEMBER", true));
        next(next(tabs, MainActivity.class), Activity_1_1_2.class);
    }

    @Test
    public void forgottenPasswordIsResetWithTheEmailedCodeAndTheMemberLoggedIn() throws Exception {
        Activity_1_2_2 login = Robolectric.buildActivity(Activity_1_2_2.class).setup().get();
        login.findViewById(R.id.textInfo).performClick();
        Activity_Password_Remind1 remind = next(login, Activity_Password_Remind1.class);
        // Chooses the email route; it is called directly with a null view, as a button handler
        // would be.
        remind.loginEmail(null);
        Activity_Password_Remind_Email email = next(remind, Activity_Password_Remind_Email.class);
        int shown = ShadowDialog.getShownDialogs().size();
        ((TextView) email.findViewById(R.id.editEmail)).setText("tomasz#");
        // An invalid address shows one more dialog as soon as it is typed, without pressing
        // accept.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        ((TextView) email.findViewById(R.id.editEmail)).setText("tomasz.zielinski@example.pl");
        email.findViewById(R.id.btnAccept).performClick();
        Activity_Password_Remind_Code code = next(email, Activity_Password_Remind_Code.class);
        ((TextView) code.findViewById(R.id.pinAuth)).setText(TestApp.club.lastCode("tomasz.zielinski@example.pl"));
        code.findViewById(R.id.btnAccept).performClick();
        Activity_Password_Remineder_Newpass newPassword = next(code, Activity_Password_Remineder_Newpass.class);
        ((TextView) newPassword.findViewById(R.id.edPassword)).setText("Tomek2025!");
        newPassword.findViewById(R.id.btnAccept).performClick();
        // After the new password is set, the login screen logs in by itself and reaches the tab
        // screen; the new password is the one remembered.
        next(next(newPassword, Activity_1_2_2.class), Activity_Main_Tabs.class);
        assertEquals("Tomek2025!", Prefs.getString("AUTH_PASS", ""));
    }
}
