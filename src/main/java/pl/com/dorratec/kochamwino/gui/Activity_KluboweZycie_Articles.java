/*
 * Lists the articles of one category, with the category id and display name taken from intent
 * extras. On open and on every swipe-to-refresh, it GETs /articles/cathegory/<id> with the bearer
 * token. The response is parsed into the shared DataContainer.articles, which is then handed to
 * the adapter, and two EventBus events are posted so other modules can react. Tapping a row opens
 * Activity_KluboweZycie_Details with that article serialised as JSON and sends a Tracker click
 * event. Because rows are shown from DataContainer.articles, a list position indexes directly into
 * that shared list.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.KluboweZycieArticlesAdapter;
import pl.com.dorratec.kochamwino.datatypes.EBLoadModuleClubLife;
import pl.com.dorratec.kochamwino.datatypes.EBLoadModuleKZ;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.fragments.FragmentKluboweZycie;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_KluboweZycie_Articles extends DorratecActivity {

	/**
	 * Category id used in the request URL, with every double quote removed.
	 */
	public String cathegory;
	public String name = "";

	public FragmentKluboweZycie fragment;
    private KluboweZycieArticlesAdapter adapter;
	private JSONArray responseData;
    public SwipeRefreshLayout swipeRefresh;

	private LayoutInflater mInflater;
	private KluboweZycieData article = new KluboweZycieData();
	private LinearLayout mGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_klubowe_zycie_articles);

		cathegory = getIntent().getStringExtra("cathegory");
		// The "cathegory" extra is required: if it is absent, calling replace on null throws and
		// onCreate fails.
		cathegory = cathegory.replace("\"","");
		name = getIntent().getStringExtra("name");

		// One screen_view is logged per creation, under the category's display name.
		Bundle bundle = new Bundle();
		bundle.putString("screen_class", "Klubowe życie");
		bundle.putString("screen_name", "Klubowe_zycie/"+name);
		mFirebaseAnalytics.logEvent("screen_view",bundle);



		ListView lvKluboweZycie = (ListView) findViewById(R.id.listviewKluboweZycie);
        // The adapter starts empty and is filled only when a download succeeds.
        adapter = new KluboweZycieArticlesAdapter(ctx, new ArrayList<KluboweZycieData>());
		lvKluboweZycie.setAdapter(adapter);
		lvKluboweZycie.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to an index in DataContainer.articles, which the
				// adapter was last given.
				launchDetails(position);
			}
		});

        //obsługa swipeRefresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                downloadData();
            }
        });




		downloadData();

	}

	public void launchDetails(int pos) {
        Intent intent = new Intent(ctx, Activity_KluboweZycie_Details.class);
        // The Details screen receives a Gson JSON copy of the article rather than its index into
        // the shared list.
        intent.putExtra("article",  new Gson().toJson(DataContainer.articles.get(pos)));
        intent.putExtra("name",  name);
        ctx.startActivity(intent);

		// The click event carries the article's id, read from the same list entry.
		TrackerParams params=new TrackerParams.Builder()
				.add("ArticleId",  DataContainer.articles.get(pos).getId())
				.add("Label", "Klubowe życie artykuł")
				.build();
		Tracker.send(new CustomEvent("Screen.Click","Klubowe życie artykuł", params) );

    }


    /**
     * Shared by the first load and by pull-to-refresh; each call issues a fresh request.
     */
    private void downloadData(){

        // The category id is appended to the path as is, with no encoding.
        AndroidNetworking.get(Consts.API_URL+"/articles/cathegory/"+cathegory)
                .addHeaders("Authorization", "Bearer "+Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {

                                     @Override
                                     public void onResponse(JSONArray responseObject) {

                                         // Both callbacks stop the refresh spinner, so a
                                         // pull-to-refresh always ends, whatever the result.
                                         swipeRefresh.setRefreshing(false);
                                         responseData = responseObject;
                                         // loadData must run before setData, because it is what
                                         // refills DataContainer.articles.
                                         loadData();
                                         adapter.setData(DataContainer.articles,true);
                                         // Posted after the list is replaced, so any subscriber
                                         // reading DataContainer.articles sees the new data.
                                         EventBus.getDefault().post(new EBLoadModuleKZ());
                                         EventBus.getDefault().post(new EBLoadModuleClubLife());

                                     }

                                     @Override
                                     public void onError(ANError anError) {
                                         swipeRefresh.setRefreshing(false);
                                         Log.e(Errors.GENERAL, "", anError);
                                         anError.printStackTrace();
                                         FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
                                         // The user gets both a generic popup and a toast with the
                                         // library's own error message.
                                         showPopup("MSG_ERR", "Wystąpił błąd podczas pobierania danych.");
                                         Toast.makeText(ctx, anError.getMessage(), Toast.LENGTH_LONG).show();
                                     }
                                 }
                );

    }


    /**
     * Clears the shared list first, so a refresh replaces the old articles rather than adding to
     * them. Missing number keys become 0 and missing string keys become "". An element that throws
     * is reported to Flurry and skipped, while the rest are still added.
     */
    private void loadData() {
		DataContainer.articles.clear();
		for (int i=0;i<responseData.length();++i) {
			try{
				JSONObject responseObject = responseData.getJSONObject(i);
				KluboweZycieData data = new KluboweZycieData();
				data.setId(responseObject.optInt("id"));
				data.setAutor(responseObject.optString("autor"));
				data.setKategoria(responseObject.optString("kategoria_id"));
                data.setKategoriaName(responseObject.optString("kategoria"));
				data.setTytul(responseObject.optString("tytul"));
				data.setTresc(responseObject.optString("tresc"));
				data.setPunkty(responseObject.optInt("punkty"));
				data.setCena(responseObject.optInt("cena"));
                data.setHeaderTlo(responseObject.optString("obraz"));
                data.setData(responseObject.optString("data"));
                data.setHeaderButelka(responseObject.optString("obraz_butelka"));
                // The gallery is set only when the key holds an array. Null and blank entries are
                // dropped, e.g. ["a.jpg", "", " "] gives ["a.jpg"].
                JSONArray galeria = responseObject.optJSONArray("obraz_galeria");
                if(galeria!=null) {
                    List<String> list = new ArrayList<>();
                    for (int id=0;id<galeria.length();++id) {
                        String s = galeria.optString(id);
                        if(s!=null && s.trim().length()>0)
                        list.add(s);
                    }
                    data.setGaleria(list);
                }
                DataContainer.articles.add(data);

			}catch(Exception e){
				FlurryAgent.onError(Errors.GENERAL, "", e);
			}
		}
	}

	//galeria
	private void initView() {
		// Hides the gallery strip and stops when the article has no images. Otherwise it adds one
		// item per non-empty URL, so fewer items than n can appear. mInflater must be assigned
		// before a call with a non-empty gallery.
		mGallery = (LinearLayout) findViewById(R.id.id_gallery);

		if(article.getGaleria()==null || article.getGaleria().size()==0) {
			mGallery.setVisibility(View.GONE);
			return;
		}

		int n = article.getGaleria().size();
		for (int i = 0; i < n; i++) {

			// Inflated without attaching, so the parent's layout parameters apply but the item is
			// added only when its URL is usable.
			View view = mInflater.inflate(R.layout.gallery_klubowe_zycie, mGallery, false);
			ImageView img = (ImageView) view.findViewById(R.id.ivGallery);
			String url = article.getGaleria().get(i);
			if(url!=null && url.length()>0) {
			// Image loading is left to DorratecUtils.loadArticleImage, passing null and -1 for its
			// two extra arguments.
			DorratecUtils.loadArticleImage(ctx, img, null, -1, url);

			mGallery.addView(view);
			}
		}
	}



}
