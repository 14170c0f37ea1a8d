/*
 * Tests the screens behind the tab bar, and provides the helpers that the catalogue and wine tests
 * import. logIn walks the login form into the tab screen. page waits until a fragment of a given
 * type has a view, and catalogue opens tab 5 and waits for all 31 wines. row, click, wine, titles,
 * position, text and image read lists and views as the adapters and Robolectric's shadows see
 * them. The tests cover the dashboard, club life articles, sorting and tabs on my wines, the card
 * and its Code 128 barcode, card benefits in a web view, and promotions. They often change
 * DataContainer or post EventBus events to make the screens redraw.
 */
package pl.com.dorratec.kochamwino.gui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.com.dorratec.kochamwino.TestApp.next;
import static pl.com.dorratec.kochamwino.TestApp.waitFor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.EBLoadModuleKZ;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.datatypes.RefreshDataWines;
import pl.com.dorratec.kochamwino.fragments.FragmentDashboard;
import pl.com.dorratec.kochamwino.fragments.FragmentKatalogWin;
import pl.com.dorratec.kochamwino.fragments.FragmentKluboweZycie;
import pl.com.dorratec.kochamwino.fragments.FragmentMojaKarta;
import pl.com.dorratec.kochamwino.fragments.FragmentMojeWina;
import pl.com.dorratec.kochamwino.utils.DataContainer;

/**
 * The tabs a member reaches after logging in: dashboard, club life, my wines, my
 * card and its barcode, card benefits, promotions. Also the steps the catalogue
 * and wine tests share. Piotr (silver card) only reads here, so his lists stay as club.json has them;
 * Jan has no card number yet.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * The silver-card member's login, used by this class and by the catalogue tests.
     */
    public static final String PIOTR = "40010002";

    /** Logs the member in through the login screen; the tab screen it reaches. */
    public static Activity_Main_Tabs logIn(String card, String password) throws Exception {
        // Goes through the same steps as a user: fill the form, accept, then follow the activity
        // the login starts.
        Activity_1_2_2 login = Robolectric.buildActivity(Activity_1_2_2.class).setup().get();
        ((TextView) login.findViewById(R.id.edUsername)).setText(card);
        ((TextView) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.btnAccept).performClick();
        return next(login, Activity_Main_Tabs.class);
    }

    /** The view of the tab screen's fragment of that type, once made. */
    public static View page(Activity_Main_Tabs tabs, Class<? extends Fragment> type) throws Exception {
        // A one-element array lets the lambda hand back the view it finds, since a captured local
        // must be effectively final.
        View[] view = new View[1];
        waitFor(() -> {
            for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
                // A fragment can exist before its view does, so only a fragment with a view
                // counts; if several fragments of the type have views, the last one wins.
                if (type.isInstance(fragment) && fragment.getView() != null) {
                    view[0] = fragment.getView();
                }
            }
            return view[0] != null;
        });
        return view[0];
    }

    /** Tab 5, the catalogue: its list once all 31 wines of club.json are in it. */
    public static ListView catalogue(Activity_Main_Tabs tabs) throws Exception {
        tabs.findViewById(R.id.btn_menu5).performClick();
        ListView list = page(tabs, FragmentKatalogWin.class).findViewById(R.id.listviewKatalog);
        // The count is polled until the asynchronous catalogue load has filled the list.
        waitFor(() -> list.getCount() == 31);
        return list;
    }

    /** A row as the list's adapter draws it. */
    public static View row(AdapterView<?> list, int position) {
        // Passing null as the old view makes the adapter draw a new row, so the row shows the
        // wine's current state.
        return list.getAdapter().getView(position, null, list);
    }

    public static void click(AdapterView<?> list, int position) {
        // Clicks the way the list would, with a freshly drawn row as the clicked view.
        list.performItemClick(row(list, position), position, 0);
    }

    public static MojeWinaData wine(ListView list, int position) {
        // The cast expects the list's adapter to hold MojeWinaData items.
        return (MojeWinaData) list.getAdapter().getItem(position);
    }

    public static List<String> titles(ListView list) {
        List<MojeWinaData> wines = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            wines.add(wine(list, i));
        }
        return titles(wines);
    }

    public static List<String> titles(List<MojeWinaData> wines) {
        List<String> titles = new ArrayList<>();
        for (MojeWinaData wine : wines) {
            titles.add(wine.getTitle());
        }
        return titles;
    }

    public static int position(ListView list, String title) {
        // Gives -1 when no row has the title; callers use the result as a position, so the title
        // must be in the list.
        return titles(list).indexOf(title);
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The resource the image view's drawable came from. */
    public static int image(View view) {
        // Robolectric records which resource each drawable was made from, so an icon's state can
        // be compared with a drawable id.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private static String barcode(View view) throws Exception {
        // The drawn image's pixels are read into a luminance source and decoded as Code 128 with
        // ZXing, so the test checks what a scanner would read. The drawable must be a
        // BitmapDrawable for the cast to work.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static String html(Activity_Profits profits) {
        WebView web = profits.findViewById(R.id.webView);
        // Gives an empty string until the web view has loaded any data, so waitFor can keep
        // polling.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Pulls the list down: the layout shows its indicator and asks for the data again. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Setting refreshing first shows the indicator that a real pull shows; the private
        // listener then starts the reload.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void dashboardShowsPromosLastWineChoicesAndNewsAndRefreshes() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        View dashboard = page(tabs, FragmentDashboard.class);
        ViewGroup lastWine = dashboard.findViewById(R.id.id_galleryMojeWina);
        ViewPager choices = dashboard.findViewById(R.id.vpChoose4U);
        ViewGroup news = dashboard.findViewById(R.id.id_galleryNews);
        // The three parts load separately: wait for one last wine, a choices adapter and some
        // news.
        waitFor(() -> lastWine.getChildCount() == 1 && choices.getAdapter() != null && news.getChildCount() > 0);
        View promo = dashboard.findViewById(R.id.layoutKZ);
        assertEquals("Podwójne punkty za wina z Francji", text(promo.findViewById(R.id.tvTitle)));
        // The promotion gallery shows two promotions.
        assertEquals(2, ((ViewGroup) dashboard.findViewById(R.id.id_gallery)).getChildCount());
        assertEquals("Carmenère Reserva Andes Alto, 0.75l", text(lastWine.findViewById(R.id.tvTitle)));
        assertEquals(DataContainer.recommendedData.length(), choices.getAdapter().getCount());

        lastWine.getChildAt(0).performClick();
        assertEquals("Carmenère Reserva Andes Alto, 0.75l", text(next(tabs, Activity_Karta_Wina.class).findViewById(R.id.tvTitle)));
        ((FragmentStatePagerAdapter) choices.getAdapter()).getItem(0).getView().performClick();
        assertEquals(DataContainer.recommendedData.getJSONObject(0).getString("nazwa") + ", 0.75l",
                text(next(tabs, Activity_Karta_Wina.class).findViewById(R.id.tvTitle)));
        // choices that come again are shown, not the pages of the first ones
        MojeWinaData malbec = new MojeWinaData();
        malbec.setTitle("Malbec Mendoza Alta Cumbre");
        malbec.setCapacity("0.75");
        // Posting new chosen wines replaces the pager's pages, so a single wine leaves a single
        // page.
        EventBus.getDefault().post(new RefreshDataWines("WYBRANE", asList(malbec)));
        waitFor(() -> choices.getChildCount() == 1
                && text(choices.getChildAt(0).findViewById(R.id.tvTitle)).equals("Malbec Mendoza Alta Cumbre, 0.75l"));
        promo.performClick();
        assertEquals("Podwójne punkty za wina z Francji", text(next(tabs, Activity_KluboweZycie_Details.class).findViewById(R.id.tvTitle)));
        assertEquals("Regiony", text(news.getChildAt(1).findViewById(R.id.tvCategory)));
        news.getChildAt(0).performClick();
        Activity_KluboweZycie_Details newest = next(tabs, Activity_KluboweZycie_Details.class);
        assertEquals("Rozmowa z winiarzem z Lubuskiego", text(newest.findViewById(R.id.tvTitle)));
        assertEquals("Wywiady", text(newest.findViewById(R.id.tvCategory)));
        dashboard.findViewById(R.id.btnShowCollection).performClick();
        next(tabs, Activity_All_Promo.class);
        ViewPager pager = tabs.findViewById(R.id.viewPager);
        dashboard.findViewById(R.id.btnShowNews).performClick();
        // The news and my-wines buttons move the pager to pages 1 and 2.
        assertEquals(1, pager.getCurrentItem());
        dashboard.findViewById(R.id.btnShowMojeWina).performClick();
        assertEquals(2, pager.getCurrentItem());

        // pulling down draws from what is kept and fetches again; the word after the points
        // agrees with the number: 5 punktów, 22 punkty
        DataContainer.promoData.getJSONArray("promo_sec").getJSONObject(0).put("points", 5);
        DataContainer.articles.clear();
        news.removeAllViews();
        pull(dashboard.findViewById(R.id.swipeRefresh));
        // The last-wine gallery still has one child after the refresh, so it is rebuilt rather
        // than added to.
        assertEquals(1, lastWine.getChildCount());
        assertEquals("punktów", text(((ViewGroup) dashboard.findViewById(R.id.id_gallery)).getChildAt(0).findViewById(R.id.tvPointsTxt)));
        waitFor(() -> news.getChildCount() > 0);
        for (KluboweZycieData article : DataContainer.articles) {
            article.setPunkty(22);
        }
        // Posting EBLoadModuleKZ redraws the news from the changed articles.
        EventBus.getDefault().post(new EBLoadModuleKZ());
        assertEquals("punkty", text(news.getChildAt(0).findViewById(R.id.tvPointsTxt)));
    }

    @Test
    public void clubLifeOpensACategoryAndItsArticle() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        tabs.findViewById(R.id.btn_menu2).performClick();
        View clubLife = page(tabs, FragmentKluboweZycie.class);
        AdapterView<?> categories = clubLife.findViewById(R.id.listviewKluboweZycie);
        AdapterView<?> odd = clubLife.findViewById(R.id.listviewKluboweZycie2);
        // One list shows four categories and the other shows one.
        waitFor(() -> categories.getCount() == 4 && odd.getCount() == 1);

        click(categories, 1);
        Activity_KluboweZycie_Articles articles = next(tabs, Activity_KluboweZycie_Articles.class);
        ListView list = articles.findViewById(R.id.listviewKluboweZycie);
        waitFor(() -> list.getCount() == 2);
        SwipeRefreshLayout swipe = articles.findViewById(R.id.swipeRefresh);
        pull(swipe);
        // The pull shows the indicator, and the reload turns it off when it finishes.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        // the word after the points agrees with the number: 5 punktów, 22 punkty
        DataContainer.articles.get(0).setPunkty(5);
        DataContainer.articles.get(1).setPunkty(22);
        // Rows are drawn anew, so they show the points just set on the shared articles.
        assertEquals("punktów", text(row(list, 0).findViewById(R.id.tvPointsTxt)));
        assertEquals("punkty", text(row(list, 1).findViewById(R.id.tvPointsTxt)));
        click(list, 0);
        Activity_KluboweZycie_Details details = next(articles, Activity_KluboweZycie_Details.class);
        assertEquals("W jakiej temperaturze podawać wino?", text(details.findViewById(R.id.tvTitle)));
        // The details screen uses the same points word as its row.
        assertEquals("punktów", text(details.findViewById(R.id.tvPointsTxt)));
        assertEquals("Poradnik", text(details.findViewById(R.id.tvCategory)));
        // The long text is loaded into a web view as HTML data.
        assertTrue(shadowOf((WebView) details.findViewById(R.id.tvLongDescr)).getLastLoadDataWithBaseURL().data.contains("16–18°C"));
    }

    @Test
    public void myWinesListsTheMembersWinesSortedAndOpensOnTheLastTab() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        tabs.findViewById(R.id.btn_menu4).performClick();
        page(tabs, FragmentMojaKarta.class).findViewById(R.id.tvShopHistory).performClick();
        // The shop-history link moves the pager to page 2, my wines.
        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.viewPager)).getCurrentItem());
        View myWines = page(tabs, FragmentMojeWina.class);
        ListView list = myWines.findViewById(R.id.listviewMojeWina);
        // The first tab lists the member's two wines in this order.
        waitFor(() -> titles(list).equals(asList("Carmenère Reserva Andes Alto", "Porto Tawny 10 Anos Quinta Velha")));

        myWines.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textInfo2).performClick();
        // textInfo2 gives the reverse order of the two wines.
        assertEquals(asList("Porto Tawny 10 Anos Quinta Velha", "Carmenère Reserva Andes Alto"), titles(list));
        // by number of votes, fewest then most: the Porto has one, the Carmenère none
        myWines.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textInfo10).performClick();
        assertEquals(asList("Carmenère Reserva Andes Alto", "Porto Tawny 10 Anos Quinta Velha"), titles(list));
        myWines.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textInfo9).performClick();
        assertEquals(asList("Porto Tawny 10 Anos Quinta Velha", "Carmenère Reserva Andes Alto"), titles(list));
        myWines.findViewById(R.id.tab01).performClick();
        // Tab 1 holds only the Porto.
        waitFor(() -> titles(list).equals(asList("Porto Tawny 10 Anos Quinta Velha")));
        click(list, 0);
        assertEquals("Porto Tawny 10 Anos Quinta Velha, 0.75l", text(next(tabs, Activity_Karta_Wina.class).findViewById(R.id.tvTitle)));

        myWines.findViewById(R.id.tab03).performClick();
        Activity_Main_Tabs again = Robolectric.buildActivity(Activity_Main_Tabs.class).setup().get();
        ListView purchased = page(again, FragmentMojeWina.class).findViewById(R.id.listviewMojeWina);
        // Tab 3 is remembered: a new tab screen opens my wines on it and lists the purchased
        // wines.
        waitFor(() -> titles(purchased).equals(asList("Porto Tawny 10 Anos Quinta Velha", "Carmenère Reserva Andes Alto")));

        // an order chosen on one tab holds on the others
        myWines.findViewById(R.id.tab01).performClick();
        myWines.findViewById(R.id.btnSort).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textInfo10).performClick();
        myWines.findViewById(R.id.tab03).performClick();
        // Mode 10, fewest votes first, was chosen on tab 1 and still applies on tab 3.
        assertEquals(asList("Carmenère Reserva Andes Alto", "Porto Tawny 10 Anos Quinta Velha"), titles(list));
        // a wine without a price keeps its place however often the list is sorted by price
        wine(list, 1).setPrice(Double.NaN);
        for (int i = 0; i < 2; i++) {
            myWines.findViewById(R.id.btnSort).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.textInfo6).performClick();
            assertEquals(asList("Carmenère Reserva Andes Alto", "Porto Tawny 10 Anos Quinta Velha"), titles(list));
        }
    }

    @Test
    public void myCardShowsLevelPointsAndTheCardNumberAsABarcode() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        tabs.findViewById(R.id.btn_menu4).performClick();
        View card = page(tabs, FragmentMojaKarta.class);
        // The points are polled until the card's data has arrived; 430 takes the plural form
        // "punktów".
        waitFor(() -> text(card.findViewById(R.id.tvPointsValue)).equals("430"));
        assertEquals("punktów", text(card.findViewById(R.id.tvPointsTxt)));
        // The card number is shown with a space after each digit.
        assertEquals("4 0 0 1 0 0 0 2 ", text(card.findViewById(R.id.tvCardNumber)));
        assertEquals(R.drawable.karta_srebrna, image(card.findViewById(R.id.ivCardType)));
        // The barcode decodes back to the login number.
        assertEquals("40010002", barcode(card.findViewById(R.id.tvBardCodeCardNumberImage)));

        card.findViewById(R.id.tvBardCodeCardNumberImage).performClick();
        Activity_Barcode full = next(tabs, Activity_Barcode.class);
        assertEquals("40010002", barcode(full.findViewById(R.id.tvBardCodeCardNumberImage)));
    }

    @Test
    public void myCardWithoutACardNumberShowsNoBarcode() throws Exception {
        // This member logs in by email and has no card number.
        Activity_Main_Tabs tabs = logIn("jan.wojcik@example.pl", "Merlot2025!");
        tabs.findViewById(R.id.btn_menu4).performClick();
        View card = page(tabs, FragmentMojaKarta.class);
        waitFor(() -> text(card.findViewById(R.id.tvPointsValue)).equals("0"));
        assertEquals("", text(card.findViewById(R.id.tvCardNumber)));
        // With no card number, no barcode is drawn on the card, on the full-screen barcode or on
        // the profile.
        assertNull(((ImageView) card.findViewById(R.id.tvBardCodeCardNumberImage)).getDrawable());
        card.findViewById(R.id.tvBardCodeCardNumberImage).performClick();
        assertNull(((ImageView) next(tabs, Activity_Barcode.class).findViewById(R.id.tvBardCodeCardNumberImage)).getDrawable());
        MenuTest.menu(tabs, R.id.tvSettingsProfile);
        assertNull(((ImageView) next(tabs, Activity_User_Profile.class).findViewById(R.id.tvBardCodeCardNumberImage)).getDrawable());
    }

    @Test
    public void cardBenefitsShowTheMembersLevelThenTheNextOne() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        tabs.findViewById(R.id.btn_menu4).performClick();
        page(tabs, FragmentMojaKarta.class).findViewById(R.id.tvProfits).performClick();
        Activity_Profits profits = next(tabs, Activity_Profits.class);
        assertTrue(html(profits).contains("Karta Srebrna"));
        profits.findViewById(R.id.tvProfits).performClick();
        assertTrue(html(profits).contains("Karta Złota"));
        // The benefits button moves from the member's level to the next one and then hides itself.
        assertEquals(View.GONE, profits.findViewById(R.id.tvProfits).getVisibility());

        // a level given by a link, with no benefits fetched yet, is drawn once they come
        DataContainer.cardsProfitsData = new JSONArray();
        Activity_Profits black = Robolectric.buildActivity(Activity_Profits.class,
                new Intent(tabs, Activity_Profits.class).putExtra("cardType", "black")).setup().get();
        waitFor(() -> html(black).contains("Karta Czarna"));
    }

    @Test
    public void promotionsOfTheMembersLevelOpenInDetail() throws Exception {
        Activity_Main_Tabs tabs = logIn(PIOTR, "Porto2023!");
        tabs.findViewById(R.id.btn_menu4).performClick();
        page(tabs, FragmentMojaKarta.class).findViewById(R.id.tvShowPromos).performClick();
        Activity_All_Promo promos = next(tabs, Activity_All_Promo.class);
        ListView list = promos.findViewById(R.id.listView);
        // The list shows four promotions for the member's level.
        assertEquals(4, list.getCount());
        click(list, 1);
        assertEquals("-20% na wina z Hiszpanii", text(next(promos, Activity_KluboweZycie_Details.class).findViewById(R.id.tvTitle)));
    }
}
