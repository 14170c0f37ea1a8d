/*
 * Loads three wine lists (liked, noted and purchased) from the API, keeps each in its own adapter,
 * and shows one of them at a time in a tabbed ListView. downloadData fetches a list, loadData
 * turns its JSON rows into MojeWinaData, sortData orders a copy by sortIndex, and the result goes
 * to the adapter together with the current filter. clickTab picks which adapter the ListView
 * shows, sort, setSort and chooseSort run the sort popup, and onActivityResult takes the filter
 * result; the tab and the sort choice are kept in Prefs. EventBus events and pull-to-refresh start
 * reloads, and Firebase, Flurry and Tracker events are sent along the way. setContext must come
 * before onCreateView, which builds the views and adapters that the other methods rely on.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringJoiner;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.KatalogWinListAdapter;
import pl.com.dorratec.kochamwino.components.SwipeRefreshLayoutWithEmpty;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToHistory;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.gui.Activity_KatalogWin_Filter;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class FragmentMojeWina extends DorratecFragment {

    /**
     * The inflated layout. clickTab and the EBSwitchToHistory handler look up tabs in it, so they
     * only work after onCreateView.
     */
    private View view;
    /**
     * The sort popup from the latest sort() call. setSort and chooseSort reach into this dialog,
     * so they depend on sort() having built it.
     */
    private Dialog myDialog;
    /**
     * Tab number: 1 liked, 2 noted, 3 purchased. It is read from Prefs when the fragment is
     * constructed, defaults to 1, and clickTab writes it back.
     */
    private int currentIndex = Prefs.getInt("TAB_MOJE_WINA", 1);
    /**
     * Sort choice 1 to 10, matching the branches in sortData. It defaults to 1 (newest date first)
     * and chooseSort saves it to Prefs.
     */
    private int sortIndex = Prefs.getInt("SORT_MOJE_WINA", 1);
    /**
     * Filter passed with each list to its adapter. It starts empty, and onActivityResult replaces
     * it with the filter screen's result or with null.
     */
    List<MojeWinaData> winesFilter = new ArrayList<>();
    /**
     * Each list is replaced as a whole on every response and every re-sort rather than edited in
     * place.
     */
    List<MojeWinaData> winesListLiked = new ArrayList<>();
    List<MojeWinaData> winesListCommented = new ArrayList<>();
    List<MojeWinaData> winesListPurchased = new ArrayList<>();
    JSONArray responseDataPurchased = new JSONArray();
    /**
     * All three adapters get their data even while their tab is hidden, so clickTab only has to
     * swap which one the ListView shows, without reloading.
     */
    KatalogWinListAdapter adapterLiked, adapterCommented, adapterPurchased;
    FirebaseAnalytics mFirebaseAnalytics;
    private boolean refreshDataFlag = false;
    /**
     * Polish name of the shown tab, set by clickTab. It is put into the filter intent and into the
     * analytics screen names.
     */
    String cathegory;
    /**
     * These joiners collect pim ids from the responses for the combined "Moje wina-info" event.
     * onCreateView starts them anew with each view's loads.
     */
    StringJoiner ulubione = new StringJoiner(",");
    StringJoiner zanotowane = new StringJoiner(",");
    StringJoiner kupione = new StringJoiner(",");
    /**
     * Counts list responses. The combined event goes out when the count reaches 3, and the count
     * is reset then and when onCreateView starts the loads of a new view.
     */
    int responseCount = 0;
    /**
     * Found in onCreateView only after the first three loads have started, so it is still null
     * while those loads are being sent for the first view.
     */
    SwipeRefreshLayoutWithEmpty swipeRefresh = null;
    TextView emptyText = null;

    /**
     * Maps indexData to an endpoint (1 liked, 2 noted, 3 purchased) and sends a GET with the
     * bearer token from Globals.authData. The response is parsed, sorted and stored in that tab's
     * list and adapter, and its pim ids are added to the matching joiner. The three requests are
     * independent and may answer in any order. Only loads made with event true can fire the
     * combined event.
     */
    private void downloadData(int indexData, boolean event) {
        String url = null;
        if(indexData == 1) {
            url = Consts.API_URL + "/transactions/liked";
        }
        else if(indexData == 2) {
            url = Consts.API_URL + "/transactions/commented";
        }
        else if(indexData == 3) {
            url = Consts.API_URL + "/transactions/purchased";
        }
        else {
            Log.i("KWL", "unknown url downloadData");
        }

        AndroidNetworking.get(url)
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        responseDataPurchased = response;

                        // Liked list: the sorted rows go to adapterLiked with the current filter,
                        // and each pim id joins ulubione for the combined event.
                        if (indexData == 1) {
                            winesListLiked = sortData(loadData(response, indexData));
                            Log.i("KWL", "onResponse 1");
                            adapterLiked.setData(winesListLiked, winesFilter, true);

                            // reporting section
                            winesListLiked.forEach((data) -> {
                                ulubione.add(data.getPimId());
                            });
                            responseCount += 1;

                        } else if (indexData == 2) {

                            winesListCommented = sortData(loadData(response, indexData));
                            // Cleared only once the noted list has come, so the global notes map is
                            // rebuilt from it alone, and a failed request leaves the notes as they were.
                            DataContainer.userNotes.clear();
                            // zapisanie z pozyskanych danych globalnej listy notatek
                            for(MojeWinaData d : winesListCommented) {
                                DataContainer.userNotes.put(d.getPimId(), d.getNote());
                            }
                            // reporting section
                            winesListCommented.forEach((data) -> {
                                zanotowane.add(data.getPimId());
                            });
                            Log.i("KWL", "onResponse 2");
                            adapterCommented.setData(winesListCommented, winesFilter, true);
                            responseCount += 1;

                        } else {
                            winesListPurchased = sortData(loadData(response, indexData));
                            if (winesListPurchased.size() > 0) {
                                int wyborWina = DorratecUtils.getRandom(winesListPurchased.size() - 1);
                                MojeWinaData wybraneWino = winesListPurchased.get(wyborWina);
                            }
                            Log.i("KWL", "onResponse 3");
                            adapterPurchased.setData(winesListPurchased, winesFilter, true);
                            winesListPurchased.forEach((data) -> {
                                kupione.add(data.getPimId());
                            });
                            responseCount += 1;
                        }

                        // zdarzenie analytics dla Ixlera wywoływane tylko jesli wywołano event
                        if (event && responseCount == 3) {
                            TrackerParams myWines = new TrackerParams.Builder()
                                    .add("Ulubione", ulubione.toString().equals("") ? " " : ulubione.toString())
                                    .add("Zanotowane", zanotowane.toString().equals("") ? " " : zanotowane.toString())
                                    .add("Kupione", !kupione.toString().equals("") ? kupione.toString() : " ")
                                    .add("Label", "Moje wina-info")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Info", "Moje wina-info", myWines));
                            responseCount = 0;
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request does not add to responseCount and leaves that tab's
                        // list and adapter holding their previous data.
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);

                        if (refreshDataFlag == true)
                        {

                        }
                        // Each failed list request sends its own error event carrying the
                        // library's error message.
                        String label = "Moje Wina";
                        TrackerParams myWinesError = new TrackerParams.Builder()
                                .add("ScreenName", "MyWines")
                                .add("ErrorMessage", error.getMessage())
                                .add("Label", label + "-błąd")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Error", label + "-błąd", myWinesError));
                    }
                });
        // po wysłaniu żądania kupionych wyłączamy animację odświeżania
        if (indexData == 3 && swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * Builds one MojeWinaData per JSON object, in response order. Missing optional fields fall
     * back to the defaults of the opt calls. A row that throws is reported to Flurry and dropped,
     * and the remaining rows still load.
     */
    private List<MojeWinaData> loadData(JSONArray items, int indexData) {
        List<MojeWinaData> rows = new ArrayList<>(100);
        for (int i = 0; i < items.length(); i++) {
            try {
                JSONObject data = items.getJSONObject(i);

                MojeWinaData mojeWinaData = new MojeWinaData();
                mojeWinaData.setId(data.optString("_id"));
                mojeWinaData.setPimId(data.optString("pim_id"));
                mojeWinaData.setTitle(data.optString("nazwa"));
                mojeWinaData.setCapacity(data.optString("pojemnosc"));
                mojeWinaData.setColor(data.optString("kolor"));
                // optDouble gives NaN when the price is missing. The price sorts in sortData treat
                // NaN as the highest value.
                mojeWinaData.setPrice(data.optDouble("cena"));
                mojeWinaData.setPriceOryginal(data.optDouble("cena_oryginalna"));
                mojeWinaData.setCountry(data.optString("kraj"));
                mojeWinaData.setImageUrl(data.optString("obrazek", ""));
                mojeWinaData.setDescription(data.optString("opis"));
                mojeWinaData.setLiked(data.optBoolean("polubione", false));
                mojeWinaData.setBuyed(data.optBoolean("kupione", false));
                mojeWinaData.setCommented(data.optBoolean("zanotowane", false));
                mojeWinaData.setScored(data.optBoolean("ocenione", false));
                mojeWinaData.setStars(data.optInt("gwiazdki", 0));
                mojeWinaData.setScore(data.optDouble("srednia_ocen", 0));
                mojeWinaData.setScoreAmount(data.optInt("liczba_glosow", 0));


                // Only the date field of the list being loaded is read, and getString throws when
                // it is missing. The exception is caught below, so that row is left out of the
                // list.
                if (indexData == 1) mojeWinaData.setData(data.getString("polubione_data"));
                if (indexData == 2) mojeWinaData.setData(data.getString("notatka_data"));
                if (indexData == 3) mojeWinaData.setData(data.getString("kupione_data"));

                mojeWinaData.setPrize(data.optString("nagrody", ""));
                mojeWinaData.setCategory(data.optString("szczep"));
                mojeWinaData.setTaste(data.optString("smak"));
                mojeWinaData.setAroma(data.optString("aromat", ""));


                mojeWinaData.setNote(data.optString("notatka"));

                // Flags are set by substring match on the tags string. For example,
                // "nowość,bestseller" sets both newest and bestseller, while a missing tags field
                // gives an empty string and sets no flag.
                String tagi = data.optString("tags");
                if (tagi.contains("nowość")) mojeWinaData.setNewest(true);
                if (tagi.contains("bestseller")) mojeWinaData.setBestseller(true);
                if (tagi.contains("wycofane")) mojeWinaData.setWithdrawn(true);


                rows.add(mojeWinaData);


            } catch (Exception e) {
                // Any failure inside one row, JSON or otherwise, ends up here, and the loop goes
                // on to the next row.
                FlurryAgent.onError(Errors.GENERAL, "", e);
            }
        }

        return rows;
    }

    /**
     * Sorts a copy, so the list passed in keeps its order. Collections.sort is stable, so rows
     * with equal keys keep their previous order. A sortIndex outside 1 to 10 returns the copy
     * unchanged.
     */
    private List<MojeWinaData> sortData(List<MojeWinaData> data) {
        List<MojeWinaData> sorted = new ArrayList<>(data);
        if (sortIndex == 1) {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // Reversed arguments put the latest date first, for example a date in March
                    // before one in January.
                    return right.getDate().compareTo(left.getDate());
                }
            });
        } else if (sortIndex == 2) {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    return left.getDate().compareTo(right.getDate());
                }
            });
        } else if (sortIndex == 3) {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // Both titles are lowercased before comparing, so case does not affect the
                    // order: "albariño" comes before "Merlot".
                    return left.getTitle().toLowerCase().compareTo(right.getTitle().toLowerCase());
                }
            });
        } else if (sortIndex == 4) {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    return right.getTitle().toLowerCase().compareTo(left.getTitle().toLowerCase());
                }
            });
        } else if (sortIndex == 5) // Cena: Od największej
        {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // For example, prices 20 and 35 come out as 35 first, then 20. A missing
                    // price (NaN) counts as the highest, so such wines come first.
                    return Double.compare(right.getPrice(), left.getPrice());

                }
            });
        } else if (sortIndex == 6) // Cena: Od Najmniejszej
        {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // A missing price (NaN) counts as the highest, so such wines come last.
                    return Double.compare(left.getPrice(), right.getPrice());
                }
            });
        } else if (sortIndex == 7) // Ocena: Od Najlepszej
        {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // Higher score first. For example, scores 4.5 and 3.0 give 4.5 then 3.0, and
                    // equal scores return 0 and keep their order.
                    if (right.getScore() > left.getScore()) return 1;
                    else return left.getScore() == right.getScore() ? 0 : -1;
                }
            });
        } else if (sortIndex == 8) // Ocena: Od najgorszej
        {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // Lower score first, the mirror of option 7.
                    if (left.getScore() > right.getScore()) return 1;
                    else return left.getScore() == right.getScore() ? 0 : -1;
                }
            });
        } else if (sortIndex == 9) // Liczba glosow: Od najwyzszej
        {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // The number of votes in descending order, for example 120 before 15.
                    if (right.getScoreAmount() > left.getScoreAmount()) return 1;
                    else return left.getScoreAmount() == right.getScoreAmount() ? 0 : -1;
                }
            });
        } else if (sortIndex == 10) // Liczba glosow: Od najnizszej
        {
            Log.i("KWL", "sortData: "+ sortIndex);
            Collections.sort(sorted, new Comparator<MojeWinaData>() {
                @Override
                public int compare(MojeWinaData left, MojeWinaData right) {
                    // The number of votes in ascending order, for example 15 before 120.
                    if (left.getScoreAmount() > right.getScoreAmount()) return 1;
                    else return left.getScoreAmount() == right.getScoreAmount() ? 0 : -1;
                }
            });
        }


        return sorted;
    }

    /**
     * Must be called before onCreateView, which uses ctx right away. The position is compared with
     * Globals.currentTab in onEvent.
     */
    public void setContext(Context ctx, int position) {
        this.ctx = ctx;
        this.tab_position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adjustFontScale(ctx.getResources().getConfiguration());

        // Created here, so clickTab with push true and sort() can only log after the view exists.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_moje_wina, container, false);

        // zakładki
        TextView tabBt01 = (TextView) view.findViewById(R.id.tab01);
        // clickTab reads the tab number from the tag of the clicked view and sends analytics,
        // because push is true.
        tabBt01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, true);
            }
        });
        TextView tabBt02 = (TextView) view.findViewById(R.id.tab02);
        tabBt02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, true);
            }
        });
        TextView tabBt03 = (TextView) view.findViewById(R.id.tab03);
        tabBt03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickTab(v, true);
            }
        });

        LinearLayout sortBt = (LinearLayout) view.findViewById(R.id.btnSort);
        sortBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sort();
            }
        });

        ImageView filterBt = (ImageView) view.findViewById(R.id.ivFilter);
        filterBt.setVisibility(View.INVISIBLE);
        filterBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the filter screen for "my wines" with the current tab's category. Its
                // result comes back to onActivityResult under request code 101.
                Intent intent = new Intent(ctx, Activity_KatalogWin_Filter.class);
                intent.putExtra("MOJEWINO", true);
                intent.putExtra("cathegory", cathegory);
                startActivityForResult(intent, 101);
                TrackerParams myWinesFiltrowanie = new TrackerParams.Builder()
                        .add("ScreenName", "MyWinesFiltrowanie")
                        .add("Label", "Moje Wina-filtrowanie")
                        .build();
                Tracker.send(new CustomEvent("Screen.Click", "Moje Wina-filtrowanie", myWinesFiltrowanie));
            }
        });


        // Fresh, empty adapters for each view. They must exist before any load response arrives
        // and before clickTab sets one of them on the list.
        adapterLiked = new KatalogWinListAdapter(ctx, this, new ArrayList<>());
        adapterCommented = new KatalogWinListAdapter(ctx, this, new ArrayList<>());
        adapterPurchased = new KatalogWinListAdapter(ctx, this, new ArrayList<>());

        list = (ListView) view.findViewById(R.id.listviewMojeWina);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg) {
                Intent intent = new Intent(ctx, Activity_Karta_Wina.class);
                // The row comes from whichever adapter is currently on the list, so it belongs to
                // the tab being shown.
                MojeWinaData rowData = (MojeWinaData) list
                        .getAdapter().getItem(position);
                // The whole row is serialized with Gson and handed to the wine card screen as a
                // JSON string under WINE_DATA.
                String json = new Gson().toJson(rowData);
                intent.putExtra("WINE_DATA", json);
                startActivity(intent);
                TrackerParams myWinesKategorie = new TrackerParams.Builder()
                        .add("ProductClick", rowData.getPimId())
                        .add("Label", "Moje Wina-Karta Wina")
                        .build();
                Tracker.send(new CustomEvent("Screen.Click", "Moje Wina-Karta Wina", myWinesKategorie));
            }
        });

        emptyText = (TextView) view.findViewById(R.id.emptyResults);
        emptyText.setText("\n" + "Brak win dla\n" + "tego filtru danych");
        // The ListView shows this text whenever the current adapter has no rows. clickTab then
        // replaces the text with a tab-specific message.
        list.setEmptyView(emptyText);

        // Each view's loads report anew: counts and ids of earlier loads, which may have stopped
        // past 3, are dropped.
        responseCount = 0;
        ulubione = new StringJoiner(",");
        zanotowane = new StringJoiner(",");
        kupione = new StringJoiner(",");
        // pobieranie 3 list win asynchronicznie
        downloadData(1, true);
        downloadData(2, true);
        downloadData(3, true);

        // A throwaway view tagged with the saved tab number lets clickTab restore that tab without
        // sending analytics. This must come after list and emptyText are set, because clickTab
        // uses both.
        TextView tv = new TextView(ctx);
        tv.setTag(currentIndex);
        clickTab(tv, false);

        Log.i("KWL", "FragmentKatalogWin - onCreateView");
        // Paired with the unregister in onDestroyView. EventBus throws if the same subscriber
        // registers twice, so each view must register once and unregister once.
        EventBus.getDefault().register(this);

        swipeRefresh = (SwipeRefreshLayoutWithEmpty) view.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh reloads all three lists with event false, so it never sends the combined
        // info event.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadData(1, false);
                downloadData(2, false);
                downloadData(3, false);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the reload events once the view is gone, since the handlers use view and the
        // adapters.
        EventBus.getDefault().unregister(this);
    }

    // wywoływane podczas wychodzenia z Activity_KatalogWin_Filter
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 101 matches the filter screen started above. Only result code 101 applies a
        // filter, and any other result leaves the lists as they were.
        if (requestCode == 101) {
            if (resultCode == 101) {
                // przypisanie wyniku do widoku
                if (DataContainer.searchResultData != null) {
                    winesFilter = DataContainer.searchResultData;
                    Log.i("KWL", "ilosc: " + winesFilter.size());
                } else {
                    // With no search result, the filter becomes null and is handed to the adapters
                    // as such.
                    winesFilter = null;
                }
                refreshData();
            }
        }
    }

    /**
     * Pushes the stored lists and the current filter into all three adapters again, without any
     * network call.
     */
    private void refreshData() {
        adapterLiked.setData(winesListLiked, winesFilter, true);
        adapterCommented.setData(winesListCommented, winesFilter, true);
        adapterPurchased.setData(winesListPurchased, winesFilter, true);
    }

    /**
     * Selects a tab from the view's tag, parsed in base 10. Only tags 1 to 3 change currentIndex.
     * With push true, it sends a Firebase screen view and a Ixlera click for the chosen tab.
     */
    public void clickTab(View v, boolean _push) {
        int nr = Integer.parseInt(v.getTag().toString(), 10);

        // ustawienie aktywnej gałki na pasku
        for (int i = 1; i <= 3; i++) {
            // Tab and indicator ids are found by name: tab01 to tab03 and tabimg1 to tabimg3. For
            // example, nr 2 makes tab02 white and shows tabimg2, while the others turn grey. Only
            // a match sets currentIndex, so an nr outside 1 to 3 greys every tab and keeps the old
            // index.
            int resId = getResources().getIdentifier("tab0" + i, "id", ctx.getPackageName());
            TextView tv = (TextView) view.findViewById(resId);
            int imgId = getResources().getIdentifier("tabimg" + i, "id", ctx.getPackageName());
            ImageView iv = (ImageView) view.findViewById(imgId);
            if (nr == i) {
                tv.setTextColor(ctx.getResources().getColor(R.color.white));
                iv.setVisibility(View.VISIBLE);
                currentIndex = i;
            } else {
                tv.setTextColor(ctx.getResources().getColor(R.color.edithintcolor));
                iv.setVisibility(View.INVISIBLE);
            }
        }
        Prefs.putInt("TAB_MOJE_WINA", currentIndex);
        // The branches set the adapter, the empty-list message and the category for the tab in
        // currentIndex. The empty message names the tab and hints at the filter settings.
        if (currentIndex == 1) {
            list.setAdapter(adapterLiked);
            emptyText.setText(Html.fromHtml("<h4>" + "Brak win polubionych" + "</h4>" + "<h5>" + "Sprawdź ustawienia filtru widoku" + "</h5>" + "<h6>" + "Aby polubić wino kliknij serduszko na butelce" + "</h6>"));
            cathegory = "Ulubione";
        }
        if (currentIndex == 2) {
            list.setAdapter(adapterCommented);
            emptyText.setText(Html.fromHtml("<h4>" + "Brak win zanotowanych" + "</h4>" + "<h5>" + "Sprawdź ustawienia filtru widoku" + "</h5>" + "<h6>" + "Aby zanotować wino kliknij \"dodaj notatkę\" na karcie wina" + "</h6>"));
            cathegory = "Zanotowane";

        }
        if (currentIndex == 3) {
            list.setAdapter(adapterPurchased);
            emptyText.setText(Html.fromHtml("<h4>" + "Brak win kupionych" + "</h4>" + "<h5>" + "Sprawdź ustawienia filtru widoku" + "</h5>" + "<h5>" + "Zapraszamy do naszych sklepów" + "</h5>"));
            cathegory = "Kupione";

        }

        if (_push) {
            // The shared bundle is reused, and putString overwrites the same two keys on each
            // call.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Moje wina");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/moje_wina/" + cathegory);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

            TrackerParams myWinesCathegory = new TrackerParams.Builder()
                    .add("ScreenName", cathegory)
                    .add("Label", cathegory)
                    .build();
            Tracker.send(new CustomEvent("Screen.Click", cathegory, myWinesCathegory));
        }
    }

    /**
     * Builds a new sort popup on each call, logs that it was opened, and shows it dimmed at the
     * bottom of the screen with the current choice marked.
     */
    public void sort() {
        //create here a popup window
        myDialog = new Dialog(ctx, R.style.DialogTheme);
        myDialog.setContentView(R.layout.popup_sort);

        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Moje wina");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/moje_wina/" + cathegory + "/sortowanie");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        TrackerParams myWinesSortowanie = new TrackerParams.Builder()
                .add("ScreenName", "MyWinesSortowanie")
                .add("Label", "Moje Wina-sortowanie")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Moje Wina-sortowanie", myWinesSortowanie));

        Button btnCancel = (Button) myDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        // Ten option views, textInfo1 to textInfo10. Each one's tag holds its sort number, which
        // chooseSort parses.
        for (int i = 1; i <= 10; i++) {
            int resId = getResources().getIdentifier("textInfo" + i, "id", ctx.getPackageName());
            TextView tv = (TextView) myDialog.findViewById(resId);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseSort(v);
                }
            });
        }

        // Must come after setContentView, because setSort finds its images inside the dialog.
        setSort();
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        myDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        myDialog.show();
    }

    /**
     * Shows the check image only next to the option equal to sortIndex, among imgSort1 to
     * imgSort10.
     */
    public void setSort() {
        // zaznaczenie aktywnego sortowania
        for (int i = 1; i <= 10; i++) {
            int resId = getResources().getIdentifier("imgSort" + i, "id", ctx.getPackageName());
            ImageView iv = (ImageView) myDialog.findViewById(resId);
            if (sortIndex == i) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Stores the chosen order and re-sorts all three lists, and gives each adapter its list in the
     * new order, so the other tabs show it too.
     */
    public void chooseSort(View v) {
        sortIndex = Integer.parseInt(v.getTag().toString(), 10);

        Prefs.putInt("SORT_MOJE_WINA", sortIndex);

        myDialog.cancel();

        // Each list is re-sorted from its current order, and the stable sort keeps ties in that
        // order.
        winesListLiked = sortData(winesListLiked);
        winesListCommented = sortData(winesListCommented);
        winesListPurchased = sortData(winesListPurchased);
        refreshData();

        String sortAnalytics = "";
        // Maps the number to a readable label for Firebase. A number outside 1 to 10 leaves the
        // label empty.
        switch (sortIndex) {
            case 1:
                sortAnalytics = "Data: od najnowszych";
                break;
            case 2:
                sortAnalytics = "Data: od najstarszych";
                break;
            case 3:
                sortAnalytics = "Alfabet: A-Z";
                break;
            case 4:
                sortAnalytics = "Alfabet: Z-A";
                break;
            case 5:
                sortAnalytics = "Cena: od najwyższej";
                break;
            case 6:
                sortAnalytics = "Cena: od najniższej";
                break;
            case 7:
                sortAnalytics = "Ocena: od najwyższej";
                break;
            case 8:
                sortAnalytics = "Ocena: od najniższej";
                break;
            case 9:
                sortAnalytics = "Liczba ocen: od najwyższej";
                break;
            case 10:
                sortAnalytics = "Liczba ocen: od najniższej";
                break;
        }
        // For example, tab "Ulubione" with sort 3 logs
        // "Start/moje_wina/Ulubione/sortowanie/Alfabet: A-Z".
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/moje_wina/" + cathegory + "/sortowanie/" + sortAnalytics);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Moje wina");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        // The Tracker gets the raw sort number, not the label.
        TrackerParams myWinesSortowanie = new TrackerParams.Builder()
                .add("Sortowanie", sortIndex)
                .add("Label", "Moje Wina-sortowanie-typ")
                .build();
        Tracker.send(new CustomEvent("Screen.Info", "Moje Wina-sortowanie-typ", myWinesSortowanie));
    }

    @Subscribe
    public void onEvent(final MojeWinaData winaData) {
        Log.i("KWL", "onEvent FragmentMojeWina: " + (new Gson().toJson(winaData)));
        // jeśli nieaktywna zakładka to przeładuj wszystkie
        if(Globals.currentTab != tab_position || winaData.isRefreshData()) {
            winaData.setRefreshData(false);
            Log.i("KWL", "update all");
            // pobieranie 3 list win asynchronicznie
            downloadData(1, false);
            downloadData(2, false);
            downloadData(3, false);
        } else {
            // When this tab is the current one and no refresh is requested, tab 1 still reloads
            // all three lists, while tabs 2 and 3 reload only the other two.
            if (currentIndex == 1) {
                downloadData(1, false);
                downloadData(2, false);
                downloadData(3, false);
            } else if (currentIndex == 2) {
                downloadData(1, false);
                downloadData(3, false);

            } else if (currentIndex == 3) {
                downloadData(1, false);
                downloadData(2, false);
            }
        }
    }

    // przełącza na zakładkę kupionych win
    @Subscribe
    public void onEvent(final EBSwitchToHistory messageData) {
        // performClick runs the tab03 listener, so the switch goes through clickTab with push true
        // and sends the same analytics as a tap on the tab.
        TextView kupioneBtn = (TextView) view.findViewById(R.id.tab03);
        kupioneBtn.performClick();
    }

}
