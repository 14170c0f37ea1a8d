/*
 * Lists every promotion from the "promocje_wszystkie" array in the promo data that the login
 * screen loads, and opens a details screen for the tapped one. onCreate builds the adapter first,
 * then loadData turns each JSON entry into a KluboweZycieData and hands the list to the adapter.
 * launchDetails looks the tapped row up in the same articles list and passes it on as a Gson JSON
 * extra.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.KluboweZycieArticlesAdapter;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.utils.DataContainer;

public class Activity_All_Promo extends DorratecActivity {
    private ListView list;
    private KluboweZycieArticlesAdapter adapter;
    private List<String> options = new ArrayList<>();
    /**
     * Own context field, set to this in onCreate before the adapter is built; it hides any ctx the
     * base class provides.
     */
    private Context ctx;

    List<KluboweZycieData> articles = new ArrayList<>();

    private void loadData(){
        JSONArray promocje = DataContainer.promoData.optJSONArray("promocje_wszystkie");
        KluboweZycieData article;

        // A missing or non-array key leaves the list empty and the adapter untouched.
        if(promocje == null) return;

        int promocjeLen = promocje.length();

        for (int i = 0; i < promocjeLen; i ++) {
            JSONObject promocja = promocje.optJSONObject(i);

            article = new KluboweZycieData();
            // Promotions carry no category, so it is set to empty; through the opt getters, absent
            // text fields become empty strings and an absent id or points value becomes 0.
            article.setKategoria("");
            article.setTytul(promocja.optString("title"));
            article.setTresc(promocja.optString("body"));
            article.setHeaderTlo(promocja.optString("promotion_image"));
            article.setHeaderButelka(promocja.optString("promotion_bottle"));
            article.setId(promocja.optInt("id"));
            article.setPunkty(promocja.optInt("points"));

            // Entries are appended, so calling loadData a second time would duplicate them;
            // onCreate calls it once.
            articles.add(article);
        }

        adapter.setData(articles, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wszystkie_promocje);
        ctx = this;

        list = (ListView) findViewById(R.id.listView);
        adapter = new KluboweZycieArticlesAdapter(ctx, new ArrayList<KluboweZycieData>());
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launchDetails(position);
            }
        });

        loadData();

        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("Promotions", "ExistingPromotions")
                .add("Label", "Promocje")
                .build();
        Tracker.send(new CustomEvent("Screen.Info", "Promocje", trackerParams));
    }

    public void launchDetails(int position) {
        Intent dialogIntent = new Intent(this.ctx, Activity_KluboweZycie_Details.class);
        // position is used directly as an index into articles, so the adapter rows must keep the
        // order in which loadData added them.
        String article = new Gson().toJson(this.articles.get(position));

        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("Promotion", this.articles.get(position).getId())
                .add("Label", "Promocja")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Promocja", trackerParams));
        dialogIntent.putExtra("article", article);
        this.ctx.startActivity(dialogIntent);
    }

    @Override
    public void onResume() {
        super.onResume();

        Bundle params = new Bundle();
        // Logged on every resume, not only when the screen is created.
        params.putString("screen_name", "Start" + "/promocje");
        params.putString("screen_class", "Start");
        mFirebaseAnalytics.logEvent("screen_view", params);
    }
}
