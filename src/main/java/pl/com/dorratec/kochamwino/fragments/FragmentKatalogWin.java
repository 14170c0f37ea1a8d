/*
 * Shows the wine catalogue: it downloads the whole product list once, parses it into the shared
 * DataContainer and Globals, sorts it with a user-chosen ordering kept in prefs, and feeds the
 * list view 20 wines at a time as the user scrolls. winesFiltered is the working list, and the
 * adapter holds its leading items in the same order, so a row position is also an index into
 * winesFiltered. The sort dialog, the filter screen (request 101) and incoming search results
 * replace or reorder winesFiltered and rebuild the adapter, while EventBus events keep edited
 * wines in step. After each load a pending deep link is dispatched. It either opens a detail
 * screen directly or stores Globals.fragmentFromPush and filter values, which onCreateView acts on
 * when a view is next created. A photo can also be sent to an image search that opens the matching
 * wine card.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.KatalogWinListAdapter;
import pl.com.dorratec.kochamwino.datatypes.EBLoadSimilarWines;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaComment;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.datatypes.RefreshDataWines;
import pl.com.dorratec.kochamwino.datatypes.TermsAndUseData;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.gui.Activity_KatalogWin_Filter;
import pl.com.dorratec.kochamwino.gui.Activity_KluboweZycie_Details;
import pl.com.dorratec.kochamwino.gui.Activity_Main_Tabs;
import pl.com.dorratec.kochamwino.gui.Activity_Profits;
import pl.com.dorratec.kochamwino.gui.Activity_Settings;
import pl.com.dorratec.kochamwino.gui.Activity_TermsAndUse;
import pl.com.dorratec.kochamwino.gui.Activity_User_Profile;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * ctx, list, winesFiltered, myDialog, bundle, mFirebaseAnalytics and tab_position are not declared
 * here; they are inherited from DorratecFragment and shared by all methods below.
 */
public class FragmentKatalogWin extends DorratecFragment {

    /**
     * Assigned in onCreateView after the first loadItems call; loadData turns its spinner off once
     * a download has been parsed.
     */
    SwipeRefreshLayout swipeRefresh;
    private View view;
    /**
     * When true, loadData skips posting the recommended-wines event for one load; it is set back
     * to false at the end of every load.
     */
    private boolean refreshDataFlag = false;
    /**
     * Holds the leading part of winesFiltered in the same order, grown 20 items at a time, so
     * onItemClick can use a row position as an index into winesFiltered. chooseSort swaps in a new
     * instance.
     */
    KatalogWinListAdapter adapter;
    /**
     * Selects one of the ten orderings in sortData (1 to 10). It is read from prefs when the
     * fragment instance is constructed, defaulting to 1, and chooseSort writes it back under the
     * same key so the choice persists.
     */
    private int sortIndex = Prefs.getInt("SORT_KATALOG_WINA", 1);
    /**
     * Holds the last JSON array received; both the product download and the regulations request in
     * deepLinksSplit assign it, and loadData parses it.
     */
    JSONArray responseData;
    /**
     * Scratch object reused by the regulations callbacks, both for each entry and for an error
     * body.
     */
    JSONObject jo;
    /**
     * Regulations parsed from the last regulations response; cleared and rebuilt on each one.
     */
    private List<TermsAndUseData> options = new ArrayList<>();
    /**
     * Set to the serialized target once deepLinksSplit has opened something; the fallbacks there
     * test it for emptiness to decide whether anything was found.
     */
    String paramStr = "";

    /**
     * Turns responseData into MojeWinaData objects appended to DataContainer.winesData, collecting
     * countries and grape names into shared sets. It then derives winesFiltered, the recommended
     * list and any pending deep link. The caller must clear winesData first, as downloadData does,
     * or entries accumulate across reloads.
     */
    private void loadData() {

        Set<String> tastes = new HashSet<>();

        for (int i = 0; i < responseData.length(); i++) {
            // Each entry is parsed inside its own try; any exception leaves that wine out, because
            // it is added to winesData only as the last step, and the loop carries on with the
            // next entry.
            try {
                JSONObject jsonObject = responseData.getJSONObject(i);
                MojeWinaData wd = new MojeWinaData();
                List<MojeWinaComment> lComments;

                wd.setId(jsonObject.optString("_id"));
                wd.setPimId(jsonObject.optString("pim_id"));
                wd.setTitle(jsonObject.optString("nazwa"));
                wd.setCapacity(jsonObject.optString("pojemnosc"));
                wd.setColor(jsonObject.optString("kolor"));
                wd.setPrice(jsonObject.optDouble("cena"));
                wd.setPriceOryginal(jsonObject.optDouble("cena_oryginalna"));
                wd.setCountry(jsonObject.optString("kraj"));
                // Empty country strings and the text "null" in any case are kept off the shared
                // country set; the wine itself still stores the raw value.
                if ((jsonObject.optString("kraj").length() > 0) && (!jsonObject.optString("kraj").toUpperCase().equals("NULL")))
                    DataContainer.countrySet.add(jsonObject.optString("kraj"));
                wd.setImageUrl(jsonObject.optString("obrazek", ""));
                wd.setDescription(jsonObject.optString("opis"));
                wd.setLiked(jsonObject.optBoolean("polubione", false));
                wd.setBuyed(jsonObject.optBoolean("kupione", false));
                wd.setCommented(jsonObject.optBoolean("zanotowane", false));
                wd.setScored(jsonObject.optBoolean("ocenione", false));
                wd.setSpokojne(jsonObject.optBoolean("spokojne", false));
                wd.setWzmocnione(jsonObject.optBoolean("wzmocnione", false));
                wd.setMusujace(jsonObject.optBoolean("musujace", false));
                wd.setOwocowe(jsonObject.optBoolean("owocowe", false));
                wd.setAromaty(jsonObject.optInt("usta", 0));
                wd.setTanicznosc(jsonObject.optInt("tanicznosc", 0));
                wd.setKwasowosc(jsonObject.optInt("kwasowosc", 0));
                wd.setStars(jsonObject.optInt("gwiazdki", 0));
                wd.setScore(jsonObject.optDouble("srednia_ocen", 0));
                wd.setScoreAmount(jsonObject.optInt("liczba_glosow", 0));
                wd.setPrize(jsonObject.optString("nagrody", ""));
                String sTags = jsonObject.optString("tags");
                // Tags are matched as substrings of one string, so a tags value "nowość,
                // bestseller" sets both the newest and the bestseller flag.
                if (sTags.contains("nowość")) wd.setNewest(true);
                if (sTags.contains("bestseller")) wd.setBestseller(true);
                if (sTags.contains("wycofane")) wd.setWithdrawn(true);
                wd.setCategory(jsonObject.optString("szczep"));
                // The grape field may list several comma-separated names; each is trimmed and
                // upper-cased before entering szczepSet, so "Merlot, syrah" adds "MERLOT" and
                // "SYRAH", and a later " merlot" adds nothing new.
                if ((jsonObject.optString("szczep").length() > 0) && (!jsonObject.optString("szczep").toUpperCase().equals("NULL"))) {
                    String[] tmpSzczepy = jsonObject.optString("szczep").split(",");
                    for (String sz : tmpSzczepy) {
                        sz = sz.trim().toUpperCase();
                        if (sz.length() > 0) DataContainer.szczepSet.add(sz);
                    }
                }
                wd.setTaste(jsonObject.optString("smak"));
                wd.setAroma(jsonObject.optString("aromat", ""));
                tastes.add(jsonObject.optString("smak"));

                lComments = new ArrayList<>(10);
                // Each comment keeps its id, author name, text and rating (0 when missing), and
                // its date string is converted from UTC to local time.
                JSONArray jcomments = jsonObject.optJSONArray("komentarze");
                for (int ci = 0; ci < jcomments.length(); ci++) {
                    JSONObject jcom = jcomments.getJSONObject(ci);
                    MojeWinaComment comment = new MojeWinaComment(jcom.optString("_id"), jcom.optString("imie"), jcom.optString("komentarz"), jcom.optInt("ocena", 0), DorratecUtils.convertFromUTCToLocal(jcom.optString("data")));
                    lComments.add(comment);
                }
                wd.setComments(lComments);

                DataContainer.winesData.add(wd);
            } catch (Exception e) {
                FlurryAgent.onError(Errors.GENERAL, "", e);
            }
        }

        // A copy, so later filtering, sorting and replacement of winesFiltered leave the order and
        // contents of winesData unchanged.
        winesFiltered = new ArrayList<>(DataContainer.winesData);

        String[] pims = Globals.pims;
        // With more than one PIM code in Globals.pims, set by a product-list deep link, only wines
        // whose pim_id appears there are kept, in catalogue order. Example: pims [A, B] and wines
        // [B, C, A] leave [B, A]. A single code keeps the whole list.
        if (pims.length > 1){
            List<MojeWinaData> tempDataList = new ArrayList<>(100);
            tempDataList.addAll(winesFiltered);
            winesFiltered.clear();
            for(int a = 0; a < tempDataList.size(); a ++){
                for(int b = 0; b < pims.length;b ++){
                    if (tempDataList.get(a).getPimId().equals(pims[b]))
                        winesFiltered.add(tempDataList.get(a));
                }
            }
        }

        // Globals.wines refers to this same list object, so later in-place sorts of winesFiltered
        // also reorder it; deepLinksSplit searches it for products.
        Globals.wines = winesFiltered;

        List<MojeWinaData> wineList = new ArrayList<>();
        // Recommended wines keep the order of DataContainer.recommendedData; entries whose pim_id
        // has no match in winesFiltered are skipped. Example: three recommended entries with one
        // unknown code yield a list of two wines.
        if ((DataContainer.recommendedData != null) && (DataContainer.recommendedData.length() > 0)) {
            int rLen = DataContainer.recommendedData.length();

            wineList.clear();

            for (int i = 0; i < rLen; i++) {
                JSONObject rw = DataContainer.recommendedData.optJSONObject(i);
                if (rw != null) {
                    int idx = DataContainer.findWineByPimId(winesFiltered, rw.optString("pim_id"));
                    if (idx >= 0) {
                        wineList.add(winesFiltered.get(idx));
                    }
                }
            }
        }

        // Other subscribers receive the recommended list over EventBus under the key "WYBRANE".
        if (!refreshDataFlag)
            EventBus.getDefault().post(new RefreshDataWines("WYBRANE", wineList));

        refreshDataFlag = false;

        swipeRefresh.setRefreshing(false);

        // The deep link is handled only here, after Globals.wines has been filled, because its
        // product branches search that list. Clearing it afterwards stops the next reload from
        // dispatching the same link again.
        if (!Globals.deepLink.equals("")){
            deepLinksSplit(Globals.deepLink);
            Globals.deepLink = "";
        }
    }

    /**
     * Sorts winesFiltered in place by sortIndex: 1 and 2 date newest or oldest first, 3 and 4
     * title A-Z or Z-A ignoring case, 5 and 6 price highest or lowest, 7 and 8 average score, 9
     * and 10 vote count. Any other index leaves the order unchanged, and exceptions are reported
     * to Flurry.
     */
    private void sortData() {

        try {
            if (sortIndex == 1) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Arguments are swapped to get descending order, so the later date comes
                        // first.
                        return winaData2.getDate().compareTo(winaData1.getDate());
                    }
                });
            } else if (sortIndex == 2) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        return winaData1.getDate().compareTo(winaData2.getDate());
                    }
                });
            } else if (sortIndex == 3) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Both titles are lower-cased, so "alsace" still sorts before "Bordeaux".
                        return winaData1.getTitle().toLowerCase().compareTo(winaData2.getTitle().toLowerCase());
                    }
                });
            } else if (sortIndex == 4) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        return winaData2.getTitle().toLowerCase().compareTo(winaData1.getTitle().toLowerCase());
                    }
                });
            } else if (sortIndex == 5) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Descending by price. Example: prices 30 and 50 put 50 first. Equal
                        // prices compare as 0, and a missing price (NaN) counts as the highest.
                        return Double.compare(winaData2.getPrice(), winaData1.getPrice());
                    }
                });
            } else if (sortIndex == 6) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Ascending price: a wine at 30 comes before one at 50.
                        return Double.compare(winaData1.getPrice(), winaData2.getPrice());
                    }
                });
            } else if (sortIndex == 7) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Returns 1 when the second wine has the higher average, which puts higher
                        // scores first; 4.5 sorts before 3.2, and equal scores keep their relative
                        // order because the sort is stable.
                        if (winaData2.getScore() > winaData1.getScore()) return 1;
                        else if (winaData1.getScore() == winaData2.getScore()) return 0;
                        else return -1;
                    }
                });
            } else if (sortIndex == 8) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Ascending score: 3.2 sorts before 4.5.
                        if (winaData1.getScore() > winaData2.getScore()) return 1;
                        else if (winaData1.getScore() == winaData2.getScore()) return 0;
                        else return -1;
                    }
                });
            } else if (sortIndex == 9) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Same pattern on vote counts, so 120 votes sort before 15.
                        if (winaData2.getScoreAmount() > winaData1.getScoreAmount()) return 1;
                        else if (winaData1.getScoreAmount() == winaData2.getScoreAmount()) return 0;
                        else return -1;
                    }
                });
            } else if (sortIndex == 10) {
                Log.i("KWL", "sortData: " + sortIndex);
                Collections.sort(winesFiltered, new Comparator<MojeWinaData>() {
                    @Override
                    public int compare(MojeWinaData winaData1, MojeWinaData winaData2) {
                        // Ascending vote count: 15 votes sort before 120.
                        if (winaData1.getScoreAmount() > winaData2.getScoreAmount()) return 1;
                        else if (winaData1.getScoreAmount() == winaData2.getScoreAmount()) return 0;
                        else return -1;
                    }
                });
            }
        } catch (Exception e) {
            FlurryAgent.onError(Errors.GENERAL, ctx.getClass().getCanonicalName(), e);
        }
    }

    /**
     * Returns at most 20 wines starting at startIndex. Example: with 45 wines, a start of 40 gives
     * an end of 60, which is clamped to 45, so 5 wines are returned. A start past the end makes
     * subList throw; the catch reports it and the empty list is returned, so scrolling beyond the
     * end adds nothing.
     */
    private List<MojeWinaData> getDataPortion(int startIndex) {
        int endIndex = startIndex + 20;

        Log.i("KWL", "start Index =" + startIndex);
        Log.i("KWL", "winesFiltered = " + winesFiltered.size());

        List<MojeWinaData> result = new ArrayList<>(20);
        if (endIndex > winesFiltered.size())
            endIndex = winesFiltered.size();

        try{
            Log.i("KWL", "getDataPortion: " + startIndex + " - " + endIndex);
            // subList is a view backed by winesFiltered; copying it keeps the page handed to the
            // adapter independent of later sorts of the source list.
            result = new ArrayList(winesFiltered.subList(startIndex, endIndex));
        } catch (Exception e) {
            FlurryAgent.onError(Errors.GENERAL, "", e);
        }

        return result;
    }

    /**
     * A start of 0 means a full reload: the whole catalogue is fetched with the stored access
     * token and, on success, parsed, sorted and used to refill the adapter with its first 20
     * wines. Any other start only pages through the already loaded winesFiltered, with no network
     * call. Through loadItems, only an empty adapter triggers a download.
     */
    private void downloadData(final int startIndex) {

        Random rand = new Random();
        rand.setSeed(255);

        if (startIndex == 0) {
            AndroidNetworking.get(Consts.API_URL + "/user/products/")
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The shared containers are cleared before loadData appends, so a
                            // reload replaces the catalogue instead of duplicating it.
                            DataContainer.winesData.clear();
                            DataContainer.countrySet.clear();
                            responseData = response;
                            loadData();
                            sortData();
                            // The filter option lists are rebuilt from the sets, with "wszystkie"
                            // inserted at index 0 as the first choice.
                            DataContainer.allCountries = new ArrayList<>(DataContainer.countrySet);
                            DataContainer.allCountries.add(0, "wszystkie");
                            DataContainer.aListChars = new ArrayList<>(DataContainer.szczepSet);
                            DataContainer.aListChars.add(0, "wszystkie");
                            // Clearing first leaves the adapter holding exactly the first page of
                            // the freshly sorted winesFiltered, which keeps row positions aligned
                            // with that list.
                            adapter.clearData();
                            adapter.addData(getDataPortion(startIndex));
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e(Errors.GENERAL, "", anError);
                            anError.printStackTrace();
                            FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
                            showPopup("MSG_ERR", "Wystąpił błąd podczas pobierania danych.");
                            Toast.makeText(ctx, anError.getMessage(), Toast.LENGTH_LONG).show();
                            TrackerParams trackerParams = new TrackerParams.Builder()
                                    .add("ScreenName", "Search")
                                    .add("ErrorMessage", anError.getMessage())
                                    .add("Label", "Katalog Win-błąd")
                                    .build();

                            Tracker.send(new CustomEvent("Screen.Error", "Katalog Win-błąd", trackerParams));
                        }
                    });
        } else {
            adapter.addData(getDataPortion(startIndex));
        }

    }

    /**
     * ctx and tab_position are inherited fields. onCreateView reads ctx immediately, so this must
     * be called before the view is created.
     */
    public void setContext(Context ctx, int tab_position) {
        this.ctx = ctx;
        this.tab_position = tab_position;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateItemAtPosition(-1);
    }

    @Override
    public Boolean CheckRunTimePermissions(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        adjustFontScale(ctx.getResources().getConfiguration());

        view = inflater.inflate(R.layout.fragment_katalog, container, false);

        LinearLayout btnSort = view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort();
            }
        });

        ImageView btnFilter = view.findViewById(R.id.ivFilter);
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, Activity_KatalogWin_Filter.class);
                // Request code 101 is what onActivityResult checks before applying the filter
                // result.
                startActivityForResult(i, 101);
            }
        });

        list = (ListView) view.findViewById(R.id.listviewKatalog);
        adapter = new KatalogWinListAdapter(ctx, this, new ArrayList<MojeWinaData>());
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(ctx, Activity_Karta_Wina.class);
                // The position indexes winesFiltered directly, which relies on the adapter showing
                // its leading items in order. The chosen wine is passed to the card screen as Gson
                // JSON under "WINE_DATA".
                MojeWinaData tmpData = winesFiltered.get(position);
                String json = new Gson().toJson(tmpData);
                i.putExtra("WINE_DATA", json);
                startActivity(i);
            }
        });

        // When the LazyLoader calls loadMore, loadItems appends the next 20 wines, starting at the
        // adapter's current count.
        list.setOnScrollListener(new LazyLoader() {
            @Override
            public void loadMore(AbsListView view, int first, int visibleItemCount,
                                 int totalItemCount) {
                Log.i("KWL", "setOnScrollListener: " + first + " - " + visibleItemCount + " - " + totalItemCount);

                loadItems();
            }
        });

        loadItems();

        list.scrollTo(0, 10);
        Log.i("KWL", "FragmentKatalogWin - onCreateView");
        // Registered here and unregistered in onDestroyView, so each view lifetime registers
        // exactly once; EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);

        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh always does a full network reload from index 0. The
                        // spinner is stopped right away while the download continues, and loadData
                        // stops it again when parsing ends.
                        downloadData(0);
                        list.scrollTo(0, 10);
                        swipeRefresh.setRefreshing(false);
                    }
                }
        );
        // Code 5 is set by a product deep link that found no card. Fewer than two codes in pims
        // means loadData produced no narrowed list, so the user is told that the wine's card was
        // not found.
        if (Globals.fragmentFromPush == 5
                && Globals.pims.length < 2){
            showPopup("MSG_OK", "Przepraszamy, nie znaleziono karty wskazanego wina");
        }

        // Code 7 is set by a product-list deep link that stored filter values in Globals; the
        // simulated click opens the filter screen.
        if(Globals.fragmentFromPush == 7) btnFilter.performClick();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The adapter's count is the next start index: 0 triggers a download, while 20 appends wines
     * 20 to 39 from memory.
     */
    private void loadItems() {
        downloadData(adapter.getCount());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 101:
                if (resultCode == 101)
                    refreshData(data);
                break;
        }
    }

    /**
     * Reads the Bitmap stored under the "data" extra, encodes it as PNG (lossless, so the quality
     * value of 100 has no effect), converts it to Base64 and sends it to the image search.
     */
    private void processPhoto(Intent data) {
        Bitmap photo = (Bitmap) data.getExtras().get("data");

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imgBytes = baos.toByteArray();

        String photoBase64 = Base64.encodeToString(imgBytes, Base64.DEFAULT);
        // Base64.DEFAULT wraps its output into lines; removing the line breaks keeps the data URI
        // built in getWineFromPhoto on one line.
        photoBase64 = photoBase64.replace("\n", "");

        getWineFromPhoto(photoBase64);
    }

    /**
     * Posts the image to the search endpoint as a PNG data URI in the JSON field "data". The
     * one-element array lets the anonymous callbacks write the message, since captured locals must
     * be effectively final.
     */
    private void getWineFromPhoto(String photoBase64) {
        final String[] message = new String[1];

        try {
            JSONObject data = new JSONObject();

            data.put("data", "data:image/png;base64," + photoBase64);

            AndroidNetworking.post(Consts.API_URL + "/search/image")
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .addJSONObjectBody(data)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getString throws when the response has no pim_id; the catch
                                // below only prints the stack trace, so no popup appears in that
                                // case.
                                String pimId = response.getString("pim_id");
                                String wineData = "";

                                // Every wine in winesFiltered with the returned pim_id opens a
                                // card. wineData stays empty only when none match, which triggers
                                // the "not recognised" popup.
                                for (int i = 0; i < winesFiltered.size(); i++) {
                                    if (winesFiltered.get(i).getPimId().equals(pimId)) {
                                        wineData = new Gson().toJson(winesFiltered.get(i));
                                        Intent intent = new Intent(ctx, Activity_Karta_Wina.class);
                                        intent.putExtra("WINE_DATA", wineData);
                                        startActivity(intent);
                                    }
                                }

                                if (wineData.equals("")) {
                                    message[0] = response.optString("message");
                                    showPopup("MSG_OK", "Nie rozpoznano wina!");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Prefers the "message" field of a JSON error body; if the body is
                            // missing or not JSON, a fallback text with the error's string form is
                            // shown instead.
                            try {
                                JSONObject errorJson;
                                message[0] = anError.getErrorBody();
                                errorJson = new JSONObject(message[0]);
                                message[0] = errorJson.getString("message");
                            } catch (Exception e) {
                                message[0] = "Wina nie znaleziono, nastąpił błąd: \n" + anError;
                            }
                            showPopup("MSG_ERR", message[0]);
                        }
                    });
        } catch (Exception e) {
            // Reached when building the JSON body or sending the request throws; the user sees a
            // toast.
            e.printStackTrace();
            FlurryAgent.onError(Errors.GENERAL, "", e);
            Toast.makeText(ctx, "Błąd podczas identyfikowania wina", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called after the filter screen returns. If DataContainer holds search results, they become
     * winesFiltered, and chooseSort(null) re-sorts and rebuilds the list with the current
     * sortIndex and no analytics. Otherwise a title under "DATA-DETAILS" opens that wine's card
     * from the full catalogue, and a title with no match does nothing. Any exception, including a
     * null data intent on that second path, shows a toast.
     */
    private void refreshData(Intent data) {

        try {
            if (DataContainer.searchResultData != null) {
                winesFiltered = DataContainer.searchResultData;
                Log.i("KWL", "refresh data " + winesFiltered.size());
                chooseSort(null);
            } else {
                String wineTitle = data.getStringExtra("DATA-DETAILS");
                if (wineTitle != null) {
                    int position = DataContainer.findWineByTitle(DataContainer.winesData, wineTitle);
                    if (position >= 0) {
                        Intent i = new Intent(ctx, Activity_Karta_Wina.class);
                        MojeWinaData tmpData = DataContainer.winesData.get(position);
                        String json = new Gson().toJson(tmpData);
                        i.putExtra("WINE_DATA", json);
                        startActivity(i);
                    }
                }
            }
        } catch (Exception e) {
            Toast.makeText(ctx, "Wystąpił podczas pobierania danych", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the sort dialog at the bottom of the screen and logs a screen view to Firebase and the
     * Tracker each time it opens.
     */
    public void sort() {
        myDialog = new Dialog(ctx, R.style.DialogTheme);
        myDialog.setContentView(R.layout.popup_sort);

        bundle.putString("screen_class", "Znajdź wino");
        bundle.putString("screen_name", "Start/katalog_win/sortowanie");
        mFirebaseAnalytics.logEvent("screen_view", bundle);
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("ScreenName", "Sortowanie")
                .add("Label", "Katalog win-sortowanie")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Katalog win-sortowanie", trackerParams));

        Button btnCancel = myDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        // Views textInfo1 to textInfo10 are looked up by resource name, so popup_sort must define
        // all ten. Each one's click passes its view to chooseSort, which reads the sort index from
        // the view's tag.
        for (int i = 1; i <= 10; i++) {
            String tvid = "textInfo" + i;
            int resID = getResources().getIdentifier(tvid, "id", ctx.getPackageName());
            TextView tv = myDialog.findViewById(resID);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseSort(v);
                }
            });
        }

        // Called after setContentView because setSort looks up its images inside myDialog.
        setSort();

        Window dialogWindow = myDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        myDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        myDialog.show();
    }

    /**
     * Shows the marker image imgSortN only where N equals sortIndex; with sortIndex 6, only
     * imgSort6 is visible. INVISIBLE rather than GONE keeps the rows from shifting.
     */
    public void setSort() {
        for (int i = 1; i <= 10; i++) {
            String ivid = "imgSort" + i;
            int resID = getResources().getIdentifier(ivid, "id", ctx.getPackageName());
            ImageView img = myDialog.findViewById(resID);

            if (sortIndex == i)
                img.setVisibility(View.VISIBLE);
            else
                img.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a view, its tag must be a numeric string from 1 to 10; the choice is saved, the dialog
     * closed and the label logged. With null, as refreshData passes, those steps are skipped. Both
     * paths then re-sort and restart the list at its first page.
     */
    public void chooseSort(View view) {
        if (view != null) {
            sortIndex = Integer.parseInt(view.getTag().toString());
            Prefs.putInt("SORT_KATALOG_WINA", sortIndex);
            myDialog.cancel();

            // The label only goes into the analytics screen name; an index outside 1 to 10 leaves
            // it empty.
            String sort = "";
            switch (sortIndex) {
                case 1:
                    sort = "Data: od najnowszych";
                    break;

                case 2:
                    sort = "Data: od najstarszych";
                    break;

                case 3:
                    sort = "Alfabet: A-Z";
                    break;

                case 4:
                    sort = "Alfabet: Z-A";
                    break;

                case 5:
                    sort = "Cena: od najwyższej";
                    break;

                case 6:
                    sort = "Cena: od najniższej";
                    break;

                case 7:
                    sort = "Ocena: od najwyższej";
                    break;

                case 8:
                    sort = "Ocena: od najniższej";
                    break;

                case 9:
                    sort = "Liczba ocen: od najwyższej";
                    break;

                case 10:
                    sort = "Liczba ocen: od najniższej";
                    break;
            }

            bundle.putString("screen_name", "Start/katalog_win/sortowanie/" + sort);
            bundle.putString("screen_class", "Znajdź wino");
            mFirebaseAnalytics.logEvent("screen_view", bundle);
            TrackerParams trackerParams = new TrackerParams.Builder()
                    .add("Sortowanie", sortIndex)
                    .add("Label", "Katalog Win-sortowanie-typ")
                    .build();
            Tracker.send(new CustomEvent("Screen.Info", "Katalog Win-sortowanie-typ", trackerParams));
        }

        // Sorting happens before the page is taken, so the first 20 rows follow the new order. The
        // new adapter drops all earlier rows, and the scroll listener is attached again so paging
        // continues from the new adapter's count of 20.
        sortData();
        adapter = new KatalogWinListAdapter(ctx, this, new ArrayList<MojeWinaData>());
        list.setAdapter(adapter);
        adapter.setData(getDataPortion(0), true);
        list.setSelection(0);

        list.setOnScrollListener(new LazyLoader() {
            @Override
            public void loadMore(AbsListView view, int first, int visibleItemCount,
                                 int totalItemCount) {
                Log.i("KWL", "setOnScrollListener: " + first + " - " + visibleItemCount + " - " + totalItemCount);

                loadItems();
            }
        });

        list.scrollTo(0, 10);
    }


    @Subscribe
    public void onEvent(MojeWinaData data) {
        Log.i("KWL", "onEvent: " + new Gson().toJson(data));
        int idx = DataContainer.findWineByPimId(DataContainer.winesData, data.getPimId());
        if (idx >= 0) {
            Log.i("KWL", "winesData");
            DataContainer.winesData.set(idx, data);
        }

        idx = DataContainer.findWineByPimId(winesFiltered, data.getPimId());
        if (idx >= 0) {
            Log.i("KWL", "winesFiltered");
            winesFiltered.set(idx, data);
        }

        adapter.updateData(data);
    }

    @Subscribe
    public void onEvent(EBLoadSimilarWines wine) {
        Intent i = new Intent(ctx, Activity_KatalogWin_Filter.class);
        String stringWine = new Gson().toJson(wine.getWine());
        i.putExtra("WINE", stringWine);
        startActivityForResult(i, 101);
    }

    /**
     * Dispatches a link URI on its "category" query parameter, tested with contains, in this
     * order: product, article or promotion, profile, regulation, settings, cardInfo. Found targets
     * open at once. When a target is missing, Globals.fragmentFromPush records a code for later
     * screens: 5 product, 1 promotion, 2 article, 6 regulation.
     */
    public void deepLinksSplit(String deepLinks) {

        // The pending notification, Globals.deepLink and the previous link's match are cleared
        // before dispatch, so the same link is not handled again.
        Prefs.putString("NOTIFICATION_DATA", "");
        paramStr = "";
        Uri uri = Uri.parse(deepLinks);

        // Without a category, the method returns once the link has been cleared, and nothing is
        // opened.
        String category = uri.getQueryParameter("category");

        Globals.deepLink = "";
        if (category == null)
            return;

        /**Product screen**/
        if (category.contains("product")) {
            // Every wine in Globals.wines whose pim_id equals "code" opens a card; a non-empty
            // "button" parameter is passed along as "LINK_BUTTON".
            String idProduct = uri.getQueryParameter("code");

            for (int p = 0; p < Globals.wines.size(); p++) {
                if (Globals.wines.get(p).getPimId().equals(idProduct)) {
                    paramStr = new Gson().toJson(Globals.wines.get(p));

                    Intent i = new Intent(ctx, Activity_Karta_Wina.class);
                    String linkButton = uri.getQueryParameter("button");

                    if (linkButton != null && !linkButton.equals(""))
                        i.putExtra("LINK_BUTTON", linkButton);

                    i.putExtra("WINE_DATA", paramStr);
                    startActivity(i);
                }
            }
            if (paramStr.equals(""))
                Globals.fragmentFromPush = 5;

            /**Article or promotion details**/
        } else if (category.contains("article") ||
                category.contains("promotion")) {

            // The id is compared as an integer with each item's id, and every match opens the
            // details screen with the item as JSON under "article".
            int idArticle = -1;
            // A missing or non-numeric idPIM matches nothing, so the fallback below applies.
            try {
                idArticle = Integer.parseInt(uri.getQueryParameter("idPIM"));
            } catch (NumberFormatException e) {
                // No article to open
            }

            List<KluboweZycieData> items = DataContainer.articles;
            // A category containing "promotion" searches the promotions; any other category here
            // searches the articles.
            if (category.contains("promotion"))
                items = DataContainer.promotions;

            for (int a = 0; a < items.size(); a++) {
                if (items.get(a).getId() == idArticle) {
                    paramStr = new Gson().toJson(items.get(a));

                    Intent i = new Intent(ctx, Activity_KluboweZycie_Details.class);
                    i.putExtra("article", paramStr);
                    ctx.startActivity(i);

                }
            }
            // When nothing matched: 1 for a promotion, 2 for an article.
            if (paramStr.equals("")) {
                if (category.contains("promotion"))
                    Globals.fragmentFromPush = 1;
                else
                    Globals.fragmentFromPush = 2;
            }
            /**User profile**/
        } else if (category.contains("profile")) {

            String userParam = uri.getQueryParameter("tab");

            Intent i = new Intent(ctx, Activity_User_Profile.class);
            // Only "userPoints" and "personalData" add a start screen. Any other tab value, or
            // none, opens the profile without the extra.
            if ("userPoints".equals(userParam)) {
                i.putExtra("currentScreenName", "PUSH_userPoints");

            } else if ("personalData".equals(userParam)) {
                i.putExtra("currentScreenName", "PUSH_personalData");

            }
            ctx.startActivity(i);

            /**Regulations**/
        } else if (category.contains("regulation")) {

            // Regulations are fetched from the server each time. Matching and the fallback happen
            // in the callback, after this method has already returned.
            final String idRegulation = uri.getQueryParameter("idPIM");

            AndroidNetworking.get(Consts.API_URL + "/regulations")
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                responseData = response;
                                options.clear();
                                TermsAndUseData td;
                                for (int i = 0; i < responseData.length(); i++) {
                                    td = new TermsAndUseData();
                                    jo = responseData.getJSONObject(i);
                                    td.setName(jo.optString("nazwa"));
                                    td.setContent(jo.optString("tresc"));
                                    td.setId(jo.optString("id"));
                                    options.add(td);

                                }
                                // Ids are compared as strings. A match opens the regulation with
                                // "name,content" under "CONTENTS"; for example, name "Regulamin"
                                // and content "Tekst" give "Regulamin,Tekst".
                                for (int c = 0; c < options.size(); c++) {
                                    if (options.get(c).getId().equals(idRegulation)) {
                                        paramStr = options.get(c).getName() + "," + options.get(c).getContent();
                                        Intent i = new Intent(ctx, Activity_TermsAndUse.class);
                                        i.putExtra("CONTENTS", paramStr);
                                        i.putExtra("TITLE", options.get(c).getName());
                                        i.putExtra("currentScreenName", "PUSH");
                                        ctx.startActivity(i);
                                    }
                                }
                                // Code 6 is set when no regulation matched, when the response
                                // fails to parse, and, after the error popup, when the request
                                // fails.
                                if (paramStr.equals(""))
                                    Globals.fragmentFromPush = 6;

                            } catch (Exception e) {
                                Log.e(Errors.GENERAL, "Błąd pobrania regulaminów", e);
                                Globals.fragmentFromPush = 6;
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            closePopup();
                            Log.e(Errors.GENERAL, "Błąd pobrania regulaminów", anError);
                            anError.printStackTrace();
                            String errMsg = "Wystąpił błąd podczas wykonywania operacji.";
                            try {
                                jo = new JSONObject(anError.getErrorBody());
                                errMsg = jo.getString("message");
                            } catch (Exception e) {
                            }
                            FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
                            showPopup("MSG_ERR", errMsg);
                            Globals.fragmentFromPush = 6;
                        }
                    });

            /**Settings**/
        } else if (category.contains("settings")) {
            Intent i = new Intent(ctx, Activity_Settings.class);
            i.putExtra("currentScreenName", "PUSH");
            ctx.startActivity(i);
        } else if (category.contains("cardInfo")) {
            // The "cardType" value is passed through as-is and is null when the parameter is
            // absent.
            String cardName = uri.getQueryParameter("cardType");
            Intent i = new Intent(ctx, Activity_Profits.class);
            i.putExtra("cardType", cardName);
            startActivity(i);
        }

        /**Products List**/
        // "productList" also ran the product branch above; the list opens only if no card did.
        if (category.contains("productList") && paramStr.equals("")) {
            // A non-empty "code" holds comma-separated PIM codes, so "code=A,B" gives pims [A, B];
            // the main tabs restart with code 5, and loadData narrows the catalogue to those
            // codes. A single code gives a one-element pims, so nothing is narrowed and
            // onCreateView shows the not-found popup.
            if (uri.getQueryParameter("code") != null && !uri.getQueryParameter("code").equals("")){
                Globals.pims = uri.getQueryParameter("code").split(",");
                Globals.fragmentFromPush = 5;

                Intent i = new Intent(ctx, Activity_Main_Tabs.class);
                ctx.startActivity(i);
            } else {

                /**Filters**/
                if (uri.getQueryParameter("filterTag") != null) {
                    String filterTag = uri.getQueryParameter("filterTag");
                    Globals.filterTag = filterTag;
                }
                if (uri.getQueryParameter("filterCategory") != null) {
                    String filterCategory = uri.getQueryParameter("filterCategory");
                    Globals.filterCategory = filterCategory;
                }
                if (uri.getQueryParameter("filterColor") != null) {
                    String filterColor = uri.getQueryParameter("filterColor");
                    Globals.filterColor = filterColor;
                }
                if (uri.getQueryParameter("filterTaste") != null) {
                    String filterTaste = uri.getQueryParameter("filterTaste");
                    Globals.filterTaste = filterTaste;
                }
                if (uri.getQueryParameter("filterCountry") != null) {
                    String filterCountry = uri.getQueryParameter("filterCountry");
                    String[] country = filterCountry.split(",");
                    Globals.filterCountry = country;
                }
                if (uri.getQueryParameter("filterPrice") != null) {
                    String filterPrice = uri.getQueryParameter("filterPrice");
                    Globals.filterPrice = filterPrice;
                }
                if (uri.getQueryParameter("filterStrain") != null) {
                    String filterStrain = uri.getQueryParameter("filterStrain");
                    String[] strain = filterStrain.split(",");
                    Globals.filterStrain = strain;
                }

                Globals.fragmentFromPush = 7;
                Intent i = new Intent(ctx, Activity_Main_Tabs.class);
                ctx.startActivity(i);
            }
        }


    }

}
