/*
 * Exercises the catalogue tab, its filter screen, the phrase search and the wine card against the
 * 31-wine catalogue that logging in loads. The filter screen shares static state with the tests.
 * It writes its matches to DataContainer.searchResultData and remembers its choices from one
 * instance to the next. When it is created it can also filter at once, from Globals.filterTaste,
 * filterColor, filterStrain and fragmentFromPush or from a WINE intent extra. Some helpers build a
 * filter screen directly and read the shared result list (filter, shown, choose). Others hand a
 * started screen's result back to the tab screen (result), so a test can check the catalogue rows
 * as well. Sort orders are checked by comparing each pair of neighbouring rows, and filters by
 * their offer counts and the titles they return.
 */
package pl.com.dorratec.kochamwino.fragments;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.PIOTR;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.catalogue;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.click;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.logIn;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.page;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.position;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.text;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.titles;
import static pl.com.dorratec.kochamwino.gui.MainTabsTest.wine;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.gui.Activity_KatalogWin_Filter;
import pl.com.dorratec.kochamwino.gui.Activity_Main_Tabs;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * The wine catalogue, its filter screen and phrase search, the wine card and similar
 * wines, with the rules they rest on: sort modes and paging, price bands, colours, tastes.
 */
@RunWith(RobolectricTestRunner.class)
public class KatalogWinTest {

    /** Hands the filter screen's result to the catalogue that started it. */
    private static void result(Activity_Main_Tabs tabs, Activity filter) {
        // Robolectric does not pass results between activities by itself. This gives the tab
        // screen the filter's result code and data, and uses the filter's starting intent to say
        // which request the result answers.
        shadowOf(tabs).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
    }

    /** A filter screen over the loaded catalogue, all choices cleared, then the given buttons pressed. */
    private static Activity_KatalogWin_Filter filter(int... buttons) {
        // The screen is built directly instead of being started from the tab screen, so it works
        // over whatever DataContainer already holds and hands nothing back to any activity.
        Activity_KatalogWin_Filter filter = Robolectric.buildActivity(Activity_KatalogWin_Filter.class).setup().get();
        // The screen keeps choices from earlier instances, so pressing "all" first makes every
        // helper-built filter start from the whole catalogue.
        filter.findViewById(R.id.bntFilterAll).performClick();
        for (int button : buttons) {
            filter.findViewById(button).performClick();
        }
        return filter;
    }

    /** The wines that "show results" hands back. */
    private static List<MojeWinaData> shown(Activity_KatalogWin_Filter filter) {
        filter.findViewById(R.id.btnShowResult).performClick();
        // The result is read from the shared static list, not from an activity result.
        return DataContainer.searchResultData;
    }

    /** Opens the dialog of a choose button, taps the named rows and closes it with the given button. */
    private static void choose(Activity_KatalogWin_Filter filter, int chooser, int closeWith, String... rows) {
        filter.findViewById(chooser).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (String row : rows) {
            // The label must be one of the dialog's choices, because the loop stops only when it
            // finds a match.
            int at = 0;
            while (!row.equals(choices.getAdapter().getItem(at))) {
                at++;
            }
            // Each tap toggles the row just as a user's tap would; the row view is drawn fresh by
            // the adapter so the click has a view to act on.
            choices.performItemClick(choices.getAdapter().getView(at, null, choices), at, at);
        }
        dialog.getButton(closeWith).performClick();
        // Idling the main looper runs the button's handler and any updates it posts before the
        // caller reads the offer count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the distinct tastes of the returned wines, so a test can assert that a filter kept
     * exactly one taste.
     */
    private static Set<String> tastes(List<MojeWinaData> wines) {
        Set<String> tastes = new HashSet<>();
        for (MojeWinaData wine : wines) {
            tastes.add(wine.getTaste());
        }
        return tastes;
    }

    @Test
    public void catalogueSortsByEachModeInPagesAndKeepsTheMode() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        ListView list = catalogue(tabs);
        View page = page(tabs, FragmentKatalogWin.class);
        Comparator<MojeWinaData> title = Comparator.comparing(w -> w.getTitle().toLowerCase());
        Comparator<MojeWinaData> price = Comparator.comparingDouble(MojeWinaData::getPrice);
        Comparator<MojeWinaData> score = Comparator.comparingDouble(MojeWinaData::getScore);
        Comparator<MojeWinaData> votes = Comparator.comparingInt(MojeWinaData::getScoreAmount);
        // The list is indexed by the number in each textInfoN option id, and modes 0 to 2 are not
        // checked. The modes are: 3 title A to Z, 4 title Z to A, 5 price high to low, 6 price low
        // to high, 7 score high to low, 8 score low to high, 9 most votes first and 10 fewest
        // votes first.
        List<Comparator<MojeWinaData>> modes = asList(null, null, null, title, title.reversed(), price.reversed(), price,
                score.reversed(), score, votes.reversed(), votes);
        // a wine without a price sorts as the dearest
        wine(list, position(list, "Malbec Mendoza Alta Cumbre")).setPrice(Double.NaN);
        // Mode 6 runs again at the end, after the other modes, to show that sorting by ascending
        // price a second time still gives a correct order. Double.compare puts NaN above every
        // price, so the wine without a price comes first in mode 5 and last in mode 6.
        for (int mode : new int[] {3, 6, 4, 5, 7, 8, 9, 10, 6}) {
            page.findViewById(R.id.btnSort).performClick();
            // Each sort option is looked up by its resource name, "textInfo" plus the mode number,
            // so the number picks both the option and its comparator.
            ShadowDialog.getLatestDialog().findViewById(tabs.getResources().getIdentifier("textInfo" + mode, "id", tabs.getPackageName())).performClick();
            // the first 20, and the rest as the list scrolls
            assertEquals(31, new HashSet<>(titles(list)).size());
            for (int i = 1; i < list.getCount(); i++) {
                // Each neighbouring pair must be in order for that mode; wines with equal keys may
                // stand in either order.
                assertTrue("mode " + mode + " at " + i, modes.get(mode).compare(wine(list, i - 1), wine(list, i)) <= 0);
            }
        }

        Activity_Main_Tabs again = Robolectric.buildActivity(Activity_Main_Tabs.class).setup().get();
        // A new tab screen starts in the last mode chosen, 6, price from low to high, so the
        // cheapest wine comes first.
        assertEquals("Cydr Jabłkowy Sad Grójecki", wine(catalogue(again), 0).getTitle());
    }

    @Test
    public void filterNarrowsTheCatalogueAndKeepsItsChoices() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        ListView list = catalogue(tabs);
        page(tabs, FragmentKatalogWin.class).findViewById(R.id.ivFilter).performClick();
        Activity_KatalogWin_Filter filter = next(tabs, Activity_KatalogWin_Filter.class);
        // The offer count updates as each choice is made: 31 in all, then 15 white wines, then 1
        // once a single grape is chosen too.
        assertEquals("Liczba ofert: 31", text(filter.findViewById(R.id.txtResults)));
        filter.findViewById(R.id.bntFilterBiale).performClick();
        assertEquals("Liczba ofert: 15", text(filter.findViewById(R.id.txtResults)));
        choose(filter, R.id.btnChooseSzczep, AlertDialog.BUTTON_POSITIVE, "SOLARIS");
        assertEquals("Liczba ofert: 1", text(filter.findViewById(R.id.txtResults)));
        filter.findViewById(R.id.btnShowResult).performClick();
        result(tabs, filter);
        // Showing results brings the tab screen back on page 4, the catalogue, which is the fifth
        // tab.
        assertEquals(4, ((ViewPager) tabs.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(asList("Solaris Winnica Nad Wisłą"), titles(list));

        page(tabs, FragmentKatalogWin.class).findViewById(R.id.ivFilter).performClick();
        filter = next(tabs, Activity_KatalogWin_Filter.class);
        // The reopened filter still shows the grape chosen before, on the button's label.
        assertEquals("SOLARIS", text(filter.findViewById(R.id.btnChooseSzczep)));
        assertEquals("Liczba ofert: 1", text(filter.findViewById(R.id.txtResults)));

        // all countries still leaves the other choices narrowing; a dialog's cancel keeps its former ticks
        choose(filter, R.id.btnChooseCountry, AlertDialog.BUTTON_POSITIVE, "wszystkie");
        assertEquals("Liczba ofert: 1", text(filter.findViewById(R.id.txtResults)));
        // These rows are toggled and then cancelled, so the toggles are dropped and the former
        // choices stay; the new screen built next shows them on its buttons.
        choose(filter, R.id.btnChooseCountry, AlertDialog.BUTTON_NEGATIVE, "wszystkie");
        choose(filter, R.id.btnChooseSzczep, AlertDialog.BUTTON_NEGATIVE, "SOLARIS");
        filter.findViewById(R.id.btnShowResult).performClick();
        filter = Robolectric.buildActivity(Activity_KatalogWin_Filter.class).setup().get();
        assertEquals("wszystkie", text(filter.findViewById(R.id.btnChooseCountry)));
        assertEquals("SOLARIS", text(filter.findViewById(R.id.btnChooseSzczep)));
        choose(filter, R.id.btnChooseSzczep, AlertDialog.BUTTON_POSITIVE, "wszystkie");
        // Choosing every grape widens the result to 12 offers under the choices the screen still
        // keeps.
        assertEquals("Liczba ofert: 12", text(filter.findViewById(R.id.txtResults)));
    }

    @Test
    public void filterBandsLeaveNoGapColoursAddUpAndTastesMatchWhole() throws Exception {
        catalogue(logIn(PIOTR, "Porto2023!"));
        // The cheapest price band holds 5 wines, including the Pinot Grigio.
        List<MojeWinaData> cheap = shown(filter(R.id.bntFilterCena1));
        assertTrue(titles(cheap).contains("Pinot Grigio delle Venezie Lago"));
        assertEquals(5, cheap.size());
        // The second band leaves out the wine the first band took, so that wine is counted in only
        // one band.
        assertFalse(titles(shown(filter(R.id.bntFilterCena2))).contains("Pinot Grigio delle Venezie Lago"));

        List<MojeWinaData> whiteAndRose = shown(filter(R.id.bntFilterBiale, R.id.bntFilterRozowe));
        Set<String> colours = new HashSet<>();
        for (MojeWinaData wine : whiteAndRose) {
            colours.add(wine.getColor());
        }
        assertEquals(new HashSet<>(asList("białe", "różowe")), colours);
        // Choosing two colours returns their union: 17 wines, and no colour other than those two.
        assertEquals(17, whiteAndRose.size());

        // Taste is matched as a whole word, so the semi-dry wines, whose taste name contains the
        // dry one, are left out.
        assertEquals(new HashSet<>(asList("wytrawne")), tastes(shown(filter(R.id.bntFilterWytrawne))));

        // a link's choices, shown at once: semi-dry is not dry; a colour's grape list to pick from
        shown(filter());
        Globals.filterTaste = "półwytrawne";
        Globals.fragmentFromPush = 7;
        // Set before the screen is built, the taste and fragmentFromPush make it filter as it is
        // created and fill searchResultData without any button being pressed.
        Robolectric.buildActivity(Activity_KatalogWin_Filter.class).setup();
        assertEquals(new HashSet<>(asList("półwytrawne")), tastes(DataContainer.searchResultData));
        assertEquals(5, DataContainer.searchResultData.size());
        shown(filter());
        // The taste is cleared so that only the colour and the grape list narrow this link.
        Globals.filterTaste = "";
        Globals.filterColor = "białe";
        Globals.filterStrain = new String[] {"SOLARIS"};
        Globals.fragmentFromPush = 7;
        Robolectric.buildActivity(Activity_KatalogWin_Filter.class).setup();
        assertEquals(asList("Solaris Winnica Nad Wisłą"), titles(DataContainer.searchResultData));

        // a colour that no wine has shows none; a wine of that colour is found, so are its similar wines and a link's
        assertEquals(0, shown(filter(R.id.bntFilterNiebieskie)).size());
        MojeWinaData blue = new MojeWinaData();
        blue.setTitle("Gik Azul");
        blue.setColor("niebieskie");
        // A blank wine carrying only a title and a colour is added to the shared catalogue, so
        // every later filter over DataContainer.winesData sees it.
        DataContainer.winesData.add(blue);
        assertEquals(asList("Gik Azul"), titles(shown(filter(R.id.bntFilterNiebieskie))));
        // A wine passed as JSON in the WINE extra asks for the wines similar to it; this one is
        // the only wine of its colour, so it finds itself.
        Robolectric.buildActivity(Activity_KatalogWin_Filter.class, new Intent().putExtra("WINE", new Gson().toJson(blue))).setup();
        assertEquals(asList("Gik Azul"), titles(DataContainer.searchResultData));
        shown(filter());
        Globals.filterColor = "niebieskie";
        // With no grape list, the colour alone selects the link's wines.
        Globals.filterStrain = null;
        Globals.fragmentFromPush = 7;
        Robolectric.buildActivity(Activity_KatalogWin_Filter.class).setup();
        assertEquals(asList("Gik Azul"), titles(DataContainer.searchResultData));
    }

    @Test
    public void phraseSearchOffersWordsOfWineNamesAndShowsTheirWines() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        ListView list = catalogue(tabs);
        page(tabs, FragmentKatalogWin.class).findViewById(R.id.ivFilter).performClick();
        Activity_KatalogWin_Filter filter = next(tabs, Activity_KatalogWin_Filter.class);
        AutoCompleteTextView phrase = filter.findViewById(R.id.editPhrase);
        phrase.setText("sauv");
        // Suggestions are the words of catalogue titles with their counts; here one word occurs in
        // two titles.
        assertEquals("sauvignon (2)", phrase.getAdapter().getItem(0));
        phrase.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        // The drop-down lives in a private popup field. Clicking its first row picks the
        // suggestion, and the filter screen then returns its wines with no further button pressed.
        Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        ((ListPopupWindow) popup.get(phrase)).performItemClick(0);
        result(tabs, filter);
        assertEquals(new HashSet<>(asList("Sauvignon Blanc Casablanca Costa", "Sauvignon Blanc Marlborough Kiwi Bay")),
                new HashSet<>(titles(list)));
    }

    @Test
    public void wineCardShowsTheWineAndLeadsToSimilarWines() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        ListView list = catalogue(tabs);
        click(list, position(list, "Château Roc de Lussac"));
        Activity_Karta_Wina card = next(tabs, Activity_Karta_Wina.class);
        // The title line adds the capacity with its unit.
        assertEquals("Château Roc de Lussac, 0.75l", text(card.findViewById(R.id.tvTitle)));
        assertEquals("Merlot, Cabernet Franc / czerwone / wytrawne", text(card.findViewById(R.id.tvDescr)));
        // Prices are written with a decimal comma and the currency; the old price is shown beside
        // the current one for striking through.
        assertEquals("69,99 zł", text(card.findViewById(R.id.tvPrice)));
        assertEquals("79,99 zł", text(card.findViewById(R.id.tvPriceStrikeThru)));
        assertEquals("Klasyczne wino z prawego brzegu Bordeaux, miękkie i pełne, z długim finiszem.", text(card.findViewById(R.id.tvDescription)));
        assertEquals("Szczep: Merlot, Cabernet Franc\nSmak: wytrawne\nAromat: śliwka, wiśnia, nuty dębowe\n"
                + "Nagrody: Złoty medal Concours de Bordeaux 2021", text(card.findViewById(R.id.tvDetails)));
        android.view.ViewGroup comments = card.findViewById(R.id.layComments);
        // The card shows two comments for this wine.
        assertEquals(2, comments.getChildCount());
        // A comment starts with its author and a score out of 5 and ends with its text on a new
        // line; the part in between is not checked.
        assertTrue(text(comments.getChildAt(0)).startsWith("Anna (5/5), "));
        assertTrue(text(comments.getChildAt(0)).endsWith("\nWspaniałe, aksamitne wino."));

        card.findViewById(R.id.btnSimilar).performClick();
        // "Similar" closes the card and starts the filter from the tab screen; its result narrows
        // the catalogue to this wine and one other.
        assertTrue(card.isFinishing());
        result(tabs, next(tabs, Activity_KatalogWin_Filter.class));
        assertEquals(new HashSet<>(asList("Château Roc de Lussac", "Château Belle Rive Bordeaux Supérieur")), new HashSet<>(titles(list)));
        // the taste panel then starts from the wine's own tastes
        Activity_KatalogWin_Filter filter = Robolectric.buildActivity(Activity_KatalogWin_Filter.class).setup().get();
        filter.findViewById(R.id.layoutTaste).performClick();
        // Opening the taste panel keeps the 2 offers, because its choices start from the tastes of
        // the similar wine.
        assertEquals("Liczba ofert: 2", text(filter.findViewById(R.id.txtResults)));

        // a link's button on the card opens that link
        Intent linked = new Intent(tabs, Activity_Karta_Wina.class).putExtra("WINE_DATA", card.getIntent().getStringExtra("WINE_DATA"))
                .putExtra("LINK_BUTTON", "https://kochamwino.example/bordeaux");
        // A card built with a LINK_BUTTON extra shows a link button; tapping it starts an activity
        // whose data is that address.
        card = Robolectric.buildActivity(Activity_Karta_Wina.class, linked).setup().get();
        card.findViewById(R.id.btnLink).performClick();
        assertEquals("https://kochamwino.example/bordeaux", shadowOf(card).getNextStartedActivity().getDataString());
    }
}
