/*
 * Lists article categories fetched from the server in two grids and opens the articles of a tapped
 * category. onCreateView builds both adapters with empty lists, then downloadDataCathegory fetches
 * the array. Its success handler stores the array in responseData, loadDataCathegory turns each
 * element into a KluboweZycieData item, and the filled lists go to the adapters. An odd last item
 * is moved from the first list into the second grid's list. setContext must run before the view is
 * created, since ctx is read at once; a sort dialog offers ten options, and the chosen one is
 * saved in Prefs.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.KluboweZycieListAdapter;
import pl.com.dorratec.kochamwino.adapters.KluboweZycieListAdapter2;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.gui.Activity_KluboweZycie_Articles;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class FragmentKluboweZycie extends DorratecFragment {

    public GridView list;
    public GridView list2;
    public LinearLayout layout;
    private View view;
    /**
     * Chosen sort option, numbered 1 to 10 like the textInfo and imgSort views of popup_sort; it
     * starts at 1 and is replaced from the tapped view's tag in chooseSort.
     */
    private int sortIndex = 1;
    private KluboweZycieListAdapter adapter;
    private KluboweZycieListAdapter2 adapter2;
    private Dialog myDialog;
    /**
     * Last array returned by the categories request; loadDataCathegory reads it, so it must be set
     * before that call.
     */
    private JSONArray responseData;
    /**
     * Items backing the first grid; after loading it holds an even count.
     */
    private final List<KluboweZycieData> articlesCathegory = new ArrayList<>();
    /**
     * Items backing the second grid: empty, or the single last item when the server returns an odd
     * number of categories.
     */
    private final List<KluboweZycieData> articlesCathegory2 = new ArrayList<>();


    /**
     * Rebuilds both lists from responseData; Globals.cat is not cleared here, so every load
     * appends its items there as well.
     */
    private void loadDataCathegory() {
        articlesCathegory.clear();
        articlesCathegory2.clear();
        for (int i = 0; i < responseData.length(); i++) {
            try {
                // optString does not throw on a missing key, so an element mostly fails here, when
                // it is not a JSON object; it is then reported to Flurry and skipped while the
                // loop goes on.
                JSONObject jObject = responseData.getJSONObject(i);
                KluboweZycieData item = new KluboweZycieData();
                item.setKategoria(jObject.optString("id"));
                item.setKategoriaName(jObject.optString("kategoria"));
                item.setOpis(jObject.optString("opis"));
                item.setHeaderTlo(jObject.optString("obraz"));
                articlesCathegory.add(item);
                Globals.cat.add(item);
            } catch (Exception ex) {
                FlurryAgent.onError(Errors.GENERAL, "", ex);
            }
        }
        // Example: 5 items leave the first four in the first list and move the fifth to the second
        // list; 4 items leave the second list empty.
        if (articlesCathegory.size() % 2 != 0) {
            articlesCathegory2.add(articlesCathegory.get(articlesCathegory.size() - 1));
            articlesCathegory.remove(articlesCathegory.size() - 1);
        }

    }

    /**
     * Fetches the category array with the access token from Globals.authData; the callbacks run
     * later, after onCreateView has returned.
     */
    private void downloadDataCathegory() {
        AndroidNetworking.get(Consts.API_URL + "/articles/cathegory")
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // Order matters: the array is stored, parsed into both lists, and only
                        // then handed to the adapters created in onCreateView.
                        responseData = response;
                        loadDataCathegory();
                        adapter.setData(articlesCathegory, true);
                        adapter2.setData(articlesCathegory2, true);
                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure both lists keep their previous content. The error is logged,
                        // sent to Flurry with the context's class name, shown as a popup and a
                        // toast, and reported as a Screen.Error event.
                        Log.e(Errors.GENERAL, "", anError);
                        anError.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
                        showPopup("MSG_ERR", "Wystąpił błąd podczas pobierania danych.");
                        Toast.makeText(ctx, anError.getMessage(), Toast.LENGTH_LONG).show();
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "KluboweŻycie")
                                .add("ErrorMessage", anError.getMessage())
                                .add("Label", "Klubowe życie-błąd")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Error","Klubowe życie-błąd", trackerParams));
                    }
                });
    }

    /**
     * Must be called before the fragment's view is created, because onCreateView and the click
     * handlers use ctx directly.
     */
    public void setContext(Context ctx, int tab_position) {
        this.ctx = ctx;
        this.tab_position = tab_position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adjustFontScale(ctx.getResources().getConfiguration());
        view = inflater.inflate(R.layout.fragment_klubowe_zycie, container, false);

        LinearLayout btnSort = (LinearLayout) view.findViewById(R.id.btnSort);
        btnSort.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                sort();
            }
        });

        list = (GridView) view.findViewById(R.id.listviewKluboweZycie);
        // Starts with an empty list; the download response replaces its data.
        adapter = new KluboweZycieListAdapter(ctx, this, new ArrayList<KluboweZycieData>());
        list.setAdapter(adapter);

        layout = (LinearLayout) view.findViewById(R.id.layoutKluboweZycie);

        list2 = (GridView) view.findViewById(R.id.listviewKluboweZycie2);
        adapter2 = new KluboweZycieListAdapter2(ctx, this, new ArrayList<KluboweZycieData>());
        list2.setAdapter(adapter2);

        // Each grid passes its own list, so position indexes the list that backs the tapped grid.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchDetails(position, articlesCathegory);
            }

        });
        list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchDetails(position, articlesCathegory2);
            }

        });

        // Started only after both adapters exist, because the response handler calls setData on
        // them.
        downloadDataCathegory();

        // When Globals.fragmentFromPush is 2, a message saying the requested article was not found
        // is shown over this screen.
        if (Globals.fragmentFromPush == 2)
            showPopup("MSG_OK", "Przepraszamy, nie znaleziono wskazanego artykułu");
        return view;
    }

    /**
     * Gson serialises each String as a JSON string literal, so the extras carry quoted values. The
     * tracker strips the quotes again; for example, the name Czerwone gives jsonName "Czerwone"
     * with its quotes and Category Czerwone without them.
     */
    public void launchDetails(int position, List<KluboweZycieData> listcat) {
        Intent i = new Intent(ctx, Activity_KluboweZycie_Articles.class);
        String json = new Gson().toJson(listcat.get(position).getKategoria());
        String jsonName = new Gson().toJson(listcat.get(position).getKategoriaName());
        i.putExtra("cathegory", json);
        i.putExtra("name", jsonName);
        ctx.startActivity(i);
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("Category", jsonName.replace("\"",""))
                .add("Label", "Klubowe życie kategoria")
                .build();
        Tracker.send(new CustomEvent("Screen.Click","Klubowe życie kategoria", trackerParams));
    }

    /**
     * Builds the sort popup each time it opens. popup_sort must contain views named textInfo1 to
     * textInfo10 and imgSort1 to imgSort10, since each is looked up by name and used without a
     * null check.
     */
    public void sort() {
        myDialog = new Dialog(ctx, R.style.DialogTheme);
        myDialog.setContentView(R.layout.popup_sort);
        Button btnCancel = myDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });

        for (int i = 1; i <= 10; i++) {
            int resID = getResources().getIdentifier("textInfo" + i, "id", ctx.getPackageName());
            final TextView tvInfo = myDialog.findViewById(resID);
            tvInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    chooseSort(v);
                }
            });
        }

        // Runs after setContentView so the imgSort views can be found inside the dialog.
        setSort();

        // The window's attributes are changed and set back so the dialog sits at the bottom with
        // the content behind it dimmed.
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        myDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        myDialog.show();
    }

    /**
     * Marks the current option: only the image whose number equals sortIndex is visible. INVISIBLE
     * keeps the space of the other images, so the rows do not shift.
     */
    public void setSort() {
        for (int i = 1; i <= 10; i++) {
            int resID = getResources().getIdentifier("imgSort" + i, "id", ctx.getPackageName());
            ImageView ivSort = myDialog.findViewById(resID);
            if (sortIndex == i)
                ivSort.setVisibility(ImageView.VISIBLE);
            else
                ivSort.setVisibility(ImageView.INVISIBLE);
        }
    }

    /**
     * Each option view's tag must be its number as text; for example, tag 3 sets sortIndex to 3. A
     * non-numeric tag throws NumberFormatException.
     */
    public void chooseSort(View v) {
        sortIndex = Integer.parseInt(v.getTag().toString());
        Prefs.putInt("SORT_KLUBOWE_ZYCIE", sortIndex);
        // After the dialog closes, only the first grid gets a new adapter over articlesCathegory;
        // the second grid keeps its adapter, and this method itself does no reordering.
        myDialog.cancel();
        adapter = new KluboweZycieListAdapter(ctx, this, articlesCathegory);
        list.setAdapter(adapter);
    }
}
