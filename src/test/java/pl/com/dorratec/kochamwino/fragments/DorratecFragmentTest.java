/*
 * Has a logged-in member like, note and score catalogue wines, and checks each action in three
 * places: the widget on screen, the catalogue's wine object and the club records read through
 * TestApp.club. Each test logs in with logInMagdalena and opens the catalogue with catalogue(). It
 * then finds a wine by title with position() and works the controls on its row or on the card that
 * clicking it opens. The server's replies arrive asynchronously, so waitFor polls until the views
 * and lists have changed before anything is asserted. The liked and noted lists are undone within
 * each test, while the score has no step that takes it back.
 */
package pl.com.dorratec.kochamwino.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static pl.com.dorratec.kochamwino.TestApp.club;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.TestApp.popup;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.catalogue;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.click;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.image;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.logIn;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.page;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.position;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.row;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.text;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.titles;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.wine;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.gui.Activity_Main_Tabs;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * What a member does to a wine from its row or its card: like and unlike, a note, a
 * score. Magdalena (40010005) is the member; each test leaves her lists as it found them,
 * but a score stays.
 */
@RunWith(RobolectricTestRunner.class)
public class DorratecFragmentTest {

    /**
     * The login that the club also uses as the key for this member's likes, notes and stars.
     */
    private static final String MAGDALENA = "40010005";

    private static Activity_Main_Tabs logInMagdalena() throws Exception {
        return logIn(MAGDALENA, "Rose2025!");
    }

    @Test
    public void heartLikesAWineAndUnlikesItEverywhere() throws Exception {
        Activity_Main_Tabs tabs = logInMagdalena();
        ListView list = catalogue(tabs);
        ListView liked = page(tabs, FragmentMojeWina.class).findViewById(R.id.listviewMojeWina);
        int malbec = position(list, "Malbec Mendoza Alta Cumbre");
        View heart = row(list, malbec).findViewById(R.id.ivBottleLike);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        // The like is saved asynchronously, so the test waits for two things: the catalogue's wine
        // reports liked, and the My wines page lists the wine. The same tap updates both.
        waitFor(() -> wine(list, malbec).isLiked() && titles(liked).contains("Malbec Mendoza Alta Cumbre"));
        assertTrue(club.liked(MAGDALENA).contains("PIM10018"));
        // The row is drawn again through the adapter, so the heart shows the current state of the
        // wine rather than the view that was tapped.
        assertEquals(R.drawable.like_active, image(row(list, malbec).findViewById(R.id.ivBottleLike)));

        click(list, malbec);
        // The card opened from the row reads the same wine object, so its heart already starts
        // active.
        Activity_Karta_Wina card = next(tabs, Activity_Karta_Wina.class);
        View cardHeart = card.findViewById(R.id.ivBottleLike);
        assertEquals(R.drawable.like_active, image(cardHeart));
        cardHeart.performClick();
        // Unliking from the card removes the wine from the liked list on the My wines page as well
        // as changing the heart.
        waitFor(() -> image(cardHeart) == R.drawable.like_inactive && !titles(liked).contains("Malbec Mendoza Alta Cumbre"));
        assertFalse(club.liked(MAGDALENA).contains("PIM10018"));
        // The unlike made on the card also reaches the wine object behind the catalogue row.
        assertFalse(wine(list, malbec).isLiked());
    }

    @Test
    public void noteIsAddedEditedAndDeleted() throws Exception {
        Activity_Main_Tabs tabs = logInMagdalena();
        ListView list = catalogue(tabs);
        int cider = position(list, "Cydr Jabłkowy Sad Grójecki");
        click(list, cider);
        next(tabs, Activity_Karta_Wina.class).findViewById(R.id.btnAddNote).performClick();
        Dialog note = ShadowDialog.getLatestDialog();
        // The dialog's heading joins the wine's title and capacity, then a blank line, then its
        // colour and taste.
        assertEquals("Cydr Jabłkowy Sad Grójecki, 0.75l\n\nbiałe / półsłodkie", text(note.findViewById(R.id.tvBottleText)));
        View save = note.findViewById(R.id.btnSaveNote);
        // Save stays disabled while the note field is empty.
        assertFalse(save.isEnabled());
        ((EditText) note.findViewById(R.id.inputNote)).setText("Do szarlotki.");
        save.performClick();
        waitFor(() -> popup().equals("Twoja notatka została zapisana."));
        assertEquals("Do szarlotki.", club.note(MAGDALENA, "PIM10025"));
        // The wine object is marked as commented once the note has been saved.
        assertTrue(wine(list, cider).isCommented());

        // edited, then deleted, from its row among the noted wines of My wines
        tabs.findViewById(R.id.btn_menu3).performClick();
        View myWines = page(tabs, FragmentMojeWina.class);
        myWines.findViewById(R.id.tab02).performClick();
        ListView noted = myWines.findViewById(R.id.listviewMojeWina);
        waitFor(() -> titles(noted).contains("Cydr Jabłkowy Sad Grójecki"));
        // a reload of the lists that fails keeps the notes
        String token = Globals.authData.getString("access_token");
        Globals.authData.put("access_token", "");
        int errors = ShadowLog.getLogsForTag(Errors.GENERAL).size();
        // The refresh listener is read by reflection from a private field of SwipeRefreshLayout,
        // so the reload can be started without a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(myWines.findViewById(R.id.swipeRefresh))).onRefresh();
        waitFor(() -> ShadowLog.getLogsForTag(Errors.GENERAL).size() >= errors + 3);
        Globals.authData.put("access_token", token);
        // The noted row survives the failed reload, and its note button opens the dialog already
        // filled with the saved text.
        row(noted, 0).findViewById(R.id.btnAddNote).performClick();
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.inputNote);
        assertEquals("Do szarlotki.", input.getText().toString());
        input.setText("Do szarlotki i serów.");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSaveNote).performClick();
        // Saving over a note that already exists gives the "updated" message rather than the
        // "saved" one.
        waitFor(() -> popup().equals("Twoja notatka została zaktulizowana."));
        assertEquals("Do szarlotki i serów.", club.note(MAGDALENA, "PIM10025"));

        row(noted, 0).findViewById(R.id.btnAddNote).performClick();
        // Delete asks for confirmation, and btn1 of the dialog that opens next confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDelNote).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
        // The noted list empties because this wine was the only one in it.
        waitFor(() -> popup().equals("Notatka została usunięta") && titles(noted).isEmpty());
        assertNull(club.note(MAGDALENA, "PIM10025"));
    }

    @Test
    public void scoreFromTheWineCardRatesItOnce() throws Exception {
        Activity_Main_Tabs tabs = logInMagdalena();
        ListView list = catalogue(tabs);
        int shiraz = position(list, "Shiraz Barossa Valley Red Earth");
        click(list, shiraz);
        Activity_Karta_Wina card = next(tabs, Activity_Karta_Wina.class);
        card.findViewById(R.id.btnAddScore).performClick();
        Dialog score = ShadowDialog.getLatestDialog();
        View save = score.findViewById(R.id.btnSaveScore);
        // Save stays disabled until a star is chosen; the fourth star gives the score of 4 checked
        // below.
        assertFalse(save.isEnabled());
        score.findViewById(R.id.ivScore4).performClick();
        ((EditText) score.findViewById(R.id.inputNote)).setText("Pełne i korzenne.");
        save.performClick();
        waitFor(() -> popup().equals("Twoja ocena została dodana.\nDziękujemy"));
        assertEquals(4, club.stars(MAGDALENA, "PIM10027"));
        // Once the score is saved, the card's score button changes its label to show the wine as
        // rated.
        assertEquals(" Oceniono", text(card.findViewById(R.id.btnAddScore)));
        assertTrue(wine(list, shiraz).isScored());

        // The dialog on top at this point is the thank-you popup.
        Dialog thanks = ShadowDialog.getLatestDialog();
        card.findViewById(R.id.btnAddScore).performClick();
        // Tapping the score button again opens no new dialog, so the latest dialog is still the
        // thank-you popup and the wine cannot be rated twice.
        assertEquals(thanks, ShadowDialog.getLatestDialog());
    }
}
