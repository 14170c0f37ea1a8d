/*
 * Walks the sign-up, set-up and message screens under Robolectric by clicking their views and
 * checking which screen each step starts, what the popups say and what ends up in the shared
 * state: Globals.dorratecOnBoardingData, Globals.authData, Prefs and the test club. The helpers
 * chain the steps. codeScreen fills the onboarding data the earlier screens would have gathered
 * and opens the code screen. finishSignUp carries a code screen through the referral, consent and
 * password screens to the tabs. answerConsents answers the consent page's JavaScript, and type
 * sets field text. Several tests reuse member m1002 and read the club's last sent code, so each
 * check reads the club only after the screen under test has acted.
 */
package pl.com.dorratec.kochamwino.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static pl.com.dorratec.kochamwino.TestApp.club;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.TestApp.popup;
import static pl.com.dorratec.kochamwino.TestApp.readyMap;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.text;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import pl.com.dorratec.kochamwino.MapsActivityPlaces;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * Registration, set-up of an existing member, a new code, how the member heard of
 * the club, consents, the message screens, and the branches they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * setText still runs any TextWatcher on the field, so validation that reacts to typing fires.
     * The e-mail check on Activity_1_1_25 below relies on this, but no key events are sent.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** The page's checkbox cb1, then the three consents, as its JavaScript would answer. */
    private static void answerConsents(Activity_Marketing marketing, boolean agreed, String consents) {
        // proceed(null) makes the screen evaluate JavaScript in its WebView, and the shadow keeps
        // only the callback of the latest evaluation.
        marketing.proceed(null);
        ShadowWebView page = Shadows.shadowOf((WebView) marketing.findViewById(R.id.webView));
        // Results of evaluateJavascript arrive JSON-encoded, so the checkbox state goes as the
        // text true or false.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(String.valueOf(agreed));
        if (agreed) {
            // This reads the latest callback again, so it answers a script that the screen
            // evaluated after the first answer. The consents string is quoted as a JSON string,
            // e.g. 100 arrives as "100". When agreed is false there is no second answer.
            page.getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + consents + "\"");
        }
    }

    /** From the code screen, with the code sent to who, through the rest of the sign-up to the tabs. */
    private static void finishSignUp(Activity_1_1_19 code, String who, String password) throws Exception {
        // who must be written in the form the screen sent to: the lower-cased e-mail, or the phone
        // with no space, as in +48600300402 for +48 600300402.
        type(code, R.id.pinAuth, club.lastCode(who));
        code.findViewById(R.id.btnAccept).performClick();
        Activity_Onboard_Recommend heard = next(code, Activity_Onboard_Recommend.class);
        heard.findViewById(R.id.rbOther).performClick();
        type(heard, R.id.inputNote, "Od znajomych");
        // An Enter press on the note must add a line break to it, which the next assertion checks.
        heard.findViewById(R.id.inputNote).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(((TextView) heard.findViewById(R.id.inputNote)).getText().toString().contains("\n"));
        heard.findViewById(R.id.btnAccept).performClick();
        Activity_Marketing marketing = next(heard, Activity_Marketing.class);
        // 100 is one of the three-digit consent strings, one digit per consent; only the "email"
        // and "call" entries are checked elsewhere, in the consent test.
        answerConsents(marketing, true, "100");
        Activity_1_1_22 pass = next(marketing, Activity_1_1_22.class);
        type(pass, R.id.edPassword, password);
        ((CheckBox) pass.findViewById(R.id.cbAgree)).setChecked(true);
        pass.findViewById(R.id.btnAccept).performClick();
        // Both transitions are checked: the password screen opens Activity_1_1_23, which opens the
        // tabs.
        next(next(pass, Activity_1_1_23.class), Activity_Main_Tabs.class);
        // The stored login is the card number, not the e-mail, so a member who registered by
        // e-mail still logs in by card.
        assertEquals(Globals.dorratecOnBoardingData.getCardNumber(), Prefs.getString("AUTH_LOGIN", ""));
        assertEquals(password, Prefs.getString("AUTH_PASS", ""));
        // An access_token in authData shows the sign-up ended logged in.
        assertTrue(Globals.authData.has("access_token"));
    }

    /** The code screen of a new member whose data the first steps gathered. */
    private static Activity_1_1_19 codeScreen(String email, String phone, int button) throws Exception {
        // Stands for what the birth, name and contact screens store before Activity_1_1_12.
        Globals.dorratecOnBoardingData.setFname("JAN");
        Globals.dorratecOnBoardingData.setLname("WOLSKI");
        Globals.dorratecOnBoardingData.setDob("1990-03-14");
        Globals.dorratecOnBoardingData.setEmail(email);
        Globals.dorratecOnBoardingData.setPhone(phone);
        // Activity_1_1_12 gets the same e-mail and phone in its intent as in the onboarding data.
        Intent intent = new Intent().putExtra("email", email).putExtra("phone", phone);
        Activity_1_1_12 where = Robolectric.buildActivity(Activity_1_1_12.class, intent).setup().get();
        where.findViewById(button).performClick();
        // button picks the channel: R.id.btnSms or R.id.btnEmail.
        return next(where, Activity_1_1_19.class);
    }

    @Test
    public void newMemberRegistersGetsACardAndIsLoggedIn() throws Exception {
        // joinToProgram and proceed take a View but ignore it here, so null is passed.
        Activity_1_1_2 choice = Robolectric.buildActivity(Activity_1_1_2.class).setup().get();
        choice.joinToProgram(null);
        Activity_Cookies cookies = next(choice, Activity_Cookies.class);
        cookies.proceed(null);
        Activity_1_1_3 birth = next(cookies, Activity_1_1_3.class);
        type(birth, R.id.dobPinViewD, "14");
        type(birth, R.id.dobPinViewM, "03");
        type(birth, R.id.dobPinViewY, "1990");
        birth.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_6 names = next(birth, Activity_1_1_6.class);
        type(names, R.id.editFirstName, "Ewa");
        type(names, R.id.editLastName, "Mazur");
        names.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_8 contact = next(names, Activity_1_1_8.class);
        type(contact, R.id.editEmail, "Ewa.Mazur@example.pl ");
        type(contact, R.id.editPhonePrefix, "+48");
        type(contact, R.id.editPhoneNr, "600300401 ");
        contact.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_12 where = next(contact, Activity_1_1_12.class);
        assertEquals("ewa.mazur@example.pl", Globals.dorratecOnBoardingData.getEmail());
        assertEquals("+48 600300401", Globals.dorratecOnBoardingData.getPhone());
        where.findViewById(R.id.btnEmail).performClick();

        finishSignUp(next(where, Activity_1_1_19.class), "ewa.mazur@example.pl", "Mazur2024!");
        // The three birth fields 14, 03, 1990 are stored as year-month-day.
        assertEquals("1990-03-14", Globals.dorratecOnBoardingData.getDob());
    }

    @Test
    public void underEighteenIsStopped() throws Exception {
        Activity_1_1_3 birth = Robolectric.buildActivity(Activity_1_1_3.class).setup().get();
        // The date one year short of eighteen, split into the day, month and year fields the
        // screen expects.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -17);
        String[] dmy = new SimpleDateFormat("dd MM yyyy").format(date.getTime()).split(" ");
        type(birth, R.id.dobPinViewD, dmy[0]);
        type(birth, R.id.dobPinViewM, dmy[1]);
        type(birth, R.id.dobPinViewY, dmy[2]);
        birth.findViewById(R.id.btnAccept).performClick();
        assertEquals("APLIKACJA PRZEZNACZONA TYLKO DLA OSÓB PEŁNOLETNICH", popup());
        // The popup alone is not enough; no next screen may be started.
        assertEquals(null, Shadows.shadowOf(birth).getNextStartedActivity());
    }

    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity_1_1_19 code = codeScreen("jan.wolski@example.pl", "+48 600300402", R.id.btnSms);
        // The SMS button passes auth = 1 to the code screen.
        assertEquals(1, code.getIntent().getIntExtra("auth", 0));
        String sent = club.lastCode("+48600300402");
        // Picks a six-digit code that surely differs from the one sent: 111111 if 000000 was sent,
        // else 000000.
        type(code, R.id.pinAuth, sent.equals("000000") ? "111111" : "000000");
        code.findViewById(R.id.btnAccept).performClick();
        // The refusal comes after the club's asynchronous answer, so the test waits for the popup
        // instead of reading it at once.
        waitFor(() -> popup().equals("Nieprawidłowy kod weryfikacyjny."));
        assertEquals(null, Shadows.shadowOf(code).getNextStartedActivity());
    }

    @Test
    public void newCodeIsSentFromBothCodeScreens() throws Exception {
        Activity_1_1_19 code = codeScreen("adam.lis@example.pl", "+48 600300403", R.id.btnEmail);
        String first = club.lastCode("adam.lis@example.pl");
        // txtInfoSendAgain must ask for a fresh code, and the next check shows it differs from the
        // first.
        code.findViewById(R.id.txtInfoSendAgain).performClick();
        waitFor(() -> popup().equals("Kod został wysłany"));
        assertNotEquals(first, club.lastCode("adam.lis@example.pl"));

        Activity_Password_Reminder_Phone phone = Robolectric.buildActivity(Activity_Password_Reminder_Phone.class).setup().get();
        type(phone, R.id.editPhonePrefix, "+48");
        type(phone, R.id.editPhoneNr, "600100202");
        phone.findViewById(R.id.btnAccept).performClick();
        Activity_Password_Remind_Code remind = next(phone, Activity_Password_Remind_Code.class);
        first = club.lastCode("+48600100202");
        remind.findViewById(R.id.txtInfoSendAgain).performClick();
        waitFor(() -> popup().equals("Kod został wysłany"));
        // The confirmation dialog of the password-reminder code screen shows its btn1.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.btn1).getVisibility());
        assertNotEquals(first, club.lastCode("+48600100202"));
    }

    @Test
    public void failedNewCodeLeavesAnIncompleteCodeUnsent() throws Exception {
        // Built with no intent extras, the screen gets no e-mail or phone, and the resend is
        // refused with the fill-in-all-data popup.
        Activity_1_1_19 code = Robolectric.buildActivity(Activity_1_1_19.class).setup().get();
        type(code, R.id.pinAuth, "123");
        code.findViewById(R.id.txtInfoSendAgain).performClick();
        waitFor(() -> popup().equals("Uzupełnij wszystkie wymagane dane."));
        // A three-digit pin, shorter than the six-digit codes above, must keep btnAccept disabled
        // even after the resend.
        assertFalse(code.findViewById(R.id.btnAccept).isEnabled());

        Intent intent = new Intent().putExtra("email", "nikt@example.pl");
        Activity_Password_Remind_Code remind = Robolectric.buildActivity(Activity_Password_Remind_Code.class, intent).setup().get();
        type(remind, R.id.pinAuth, "123");
        remind.findViewById(R.id.txtInfoSendAgain).performClick();
        // The reminder screen asks the club to resend to its intent's e-mail, and an unknown one
        // gives the no-account popup.
        waitFor(() -> popup().equals("Nie znaleziono konta z podanym adresem e-mail."));
        assertFalse(remind.findViewById(R.id.btnAccept).isEnabled());
    }

    @Test
    public void existingMemberIsSetUpByCard() throws Exception {
        Activity_1_1_24 how = Robolectric.buildActivity(Activity_1_1_24.class).setup().get();
        // Choosing login by card number from Activity_1_1_24 leads to the card number screen.
        how.loginCardNumber(null);
        Activity_1_1_31 card = next(how, Activity_1_1_31.class);
        type(card, R.id.cardNrPinView, "40010003");
        card.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_34 summary = next(card, Activity_1_1_34.class);
        // The summary shows the e-mail the club holds for card 40010003.
        assertEquals("katarzyna.wisniewska@example.pl", ((TextView) summary.findViewById(R.id.tvEmail)).getText().toString());
        summary.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_12 where = next(summary, Activity_1_1_12.class);
        where.findViewById(R.id.btnEmail).performClick();

        // After the summary the set-up follows the same code, referral, consent and password steps
        // as a new member.
        finishSignUp(next(where, Activity_1_1_19.class), "katarzyna.wisniewska@example.pl", "Kasia2024!");
        assertEquals("40010003", Globals.dorratecOnBoardingData.getCardNumber());
    }

    @Test
    public void memberSaysWhereHeHeardOfTheClubByCodeOrShop() throws Exception {
        // The referral and consent requests are checked against member m1002, so its id is set
        // before the screen is built.
        Globals.dorratecOnBoardingData.setUserId("m1002");
        Activity_Onboard_Recommend heard = Robolectric.buildActivity(Activity_Onboard_Recommend.class).setup().get();
        heard.findViewById(R.id.rbUser).performClick();
        type(heard, R.id.inputNote, "ANNA24K");
        heard.findViewById(R.id.btnAccept).performClick();
        next(heard, Activity_Marketing.class);
        assertTrue(club.referralUses().contains("ANNA24K"));
        // The newest referral source is the last in club.referralSources(); for a code it is
        // "user".
        assertEquals("user", club.referralSources().get(club.referralSources().size() - 1).get("source"));

        heard.findViewById(R.id.rbMap).performClick();
        MapsActivityPlaces shops = next(heard, MapsActivityPlaces.class);
        // The shop map first starts a permission request, which comes out as the next started
        // activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Shadows.shadowOf(shops).getNextStartedActivity().getAction());
        GoogleMap map = readyMap(shops);
        // A tap on the first marker should pick that shop and close the map.
        map.tapMarker(map.getMarkers().get(0));
        assertTrue(shops.isFinishing());
        // Robolectric does not carry a finished screen's result back to its caller, so the result
        // code and intent are handed to heard here.
        Shadows.shadowOf(heard).receiveResult(shops.getIntent(), Shadows.shadowOf(shops).getResultCode(), Shadows.shadowOf(shops).getResultIntent());
        heard.findViewById(R.id.btnAccept).performClick();
        next(heard, Activity_Marketing.class);
        // The first marker stands for the first entry of DataContainer.winePlaces, whose id is
        // sent as the referral's addinfo.
        assertEquals(DataContainer.winePlaces.getJSONObject(0).getString("id"),
                club.referralSources().get(club.referralSources().size() - 1).get("addinfo"));
    }

    @Test
    public void consentsAreSentOnlyWithTheProgramAgreementAndRegulationsOpen() throws Exception {
        Globals.dorratecOnBoardingData.setUserId("m1002");
        Activity_Marketing marketing = Robolectric.buildActivity(Activity_Marketing.class).setup().get();
        // Unticked cb1 stops the screen with the consent-required popup, and no consents are sent.
        answerConsents(marketing, false, null);
        assertTrue(popup().startsWith("Wymagane jest zaznaczenie zgody"));
        // 011 must store "0" for email and "1" for call for member m1002.
        answerConsents(marketing, true, "011");
        next(marketing, Activity_1_1_22.class);
        assertEquals("0", club.consents("m1002").get("email"));
        assertEquals("1", club.consents("m1002").get("call"));

        WebView page = marketing.findViewById(R.id.webView);
        // The regulations link on the page is caught by the WebViewClient and opens
        // Activity_TermsAndUse instead of loading in the page.
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/regulamin.html");
        Activity_TermsAndUse terms = next(marketing, Activity_TermsAndUse.class);
        assertEquals("Regulamin programu Kocham Wino", ((TextView) terms.findViewById(R.id.tvTitle)).getText().toString());
    }

    /** The address of the e-mail that a tap on the screen's contact text starts. */
    private static String mailFromContactText(Activity screen) {
        screen.findViewById(R.id.textInfo).performClick();
        // The contact text starts a chooser, and the e-mail intent it wraps is its EXTRA_INTENT.
        Intent chooser = Shadows.shadowOf(screen).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    @Test
    public void unknownIdentifiersOpenTheMessageScreensThatLeadToTheOtherIdentifiers() throws Exception {
        Activity_1_1_25 email = Robolectric.buildActivity(Activity_1_1_25.class).setup().get();
        int shown = ShadowDialog.getShownDialogs().size();
        // The '#' character makes the field's watcher show one more dialog as soon as the text is
        // set.
        type(email, R.id.editEmail, "nikt#");
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        type(email, R.id.editEmail, "nikt@example.pl");
        email.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_27 noEmail = next(email, Activity_1_1_27.class);
        assertEquals("Nie znaleźliśmy członka klubu z podanym adresem e-mail.", text(noEmail.findViewById(R.id.txtTitle)));
        assertEquals("mailto:kontakt@sklep.example", mailFromContactText(noEmail));
        noEmail.findViewById(R.id.btnLoginPhone).performClick();
        Activity_1_1_28 phoneNr = next(noEmail, Activity_1_1_28.class);
        type(phoneNr, R.id.editPhonePrefix, "+48");
        type(phoneNr, R.id.editPhoneNr, "600999999");
        phoneNr.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_30 noPhone = next(phoneNr, Activity_1_1_30.class);
        assertEquals("Nie znaleźliśmy członka klubu z podanym numerem telefonu.", text(noPhone.findViewById(R.id.txtTitle)));
        assertEquals("mailto:kontakt@sklep.example", mailFromContactText(noPhone));
        noPhone.findViewById(R.id.btnLoginCardNumber).performClick();
        Activity_1_1_31 card = next(noPhone, Activity_1_1_31.class);
        type(card, R.id.cardNrPinView, "49999999");
        card.findViewById(R.id.btnAccept).performClick();
        Activity_1_1_32 noCard = next(card, Activity_1_1_32.class);
        assertEquals("Nie znaleźliśmy karty klubowej o podanym numerze.", text(noCard.findViewById(R.id.txtTitle)));
        // The no-card screen gives a different contact address from the no-email and no-phone
        // screens.
        assertEquals("mailto:pomoc@sklep.example", mailFromContactText(noCard));
        noCard.findViewById(R.id.btnLoginEmail).performClick();
        next(noCard, Activity_1_1_25.class);

        Activity_1_2_6 phone = Robolectric.buildActivity(Activity_1_2_6.class).setup().get();
        type(phone, R.id.editPhonePrefix, "+48");
        type(phone, R.id.editPhoneNr, "600100201");
        // This phone number leads to the generic info screen instead of a not-found screen, and
        // its OK button closes it.
        phone.findViewById(R.id.btnAccept).performClick();
        Activity_Generic_Info info = next(phone, Activity_Generic_Info.class);
        assertEquals("Powrót do ekranu logowania", ((TextView) info.findViewById(R.id.btnOK)).getText().toString());
        info.findViewById(R.id.btnOK).performClick();
        assertTrue(info.isFinishing());
    }
}
