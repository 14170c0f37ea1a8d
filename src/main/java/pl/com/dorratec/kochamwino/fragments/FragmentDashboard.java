/*
 * Builds the dashboard start screen from cached data and three authorized API calls: a main
 * promotion and a promotion gallery from DataContainer.promoData, the most recent wine from
 * "/transactions/recent", a recommendation pager, and a news gallery from "/articles". Each
 * section is drawn by its own init method, which looks up views in the root view inflated by
 * onCreateView, so none of them may run earlier. Results reach the sections two ways:
 * loadLastActions draws directly, while loadArticles fills DataContainer.articles and posts
 * EBLoadModuleKZ, which onEvent turns into a news rebuild. RefreshDataWines events redraw the
 * recommendation or last-wine section, and EventBus registration spans onCreateView to
 * onDestroyView.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.EBLoadModuleClubLife;
import pl.com.dorratec.kochamwino.datatypes.EBLoadModuleKZ;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToHistory;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToKluboweZycie;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.datatypes.RefreshDataWines;
import pl.com.dorratec.kochamwino.gui.Activity_All_Promo;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.gui.Activity_KluboweZycie_Details;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * setContext must run before the view is created, because onCreateView uses ctx at once for
 * analytics, the font scale and the row inflater.
 */
public class FragmentDashboard extends DorratecFragment{

	/**
	 * Recommendation pager; it is looked up only when a "WYBRANE" refresh arrives, so it stays
	 * null until then.
	 */
	ViewPager pager;
	SwipeRefreshLayout swipeRefresh;

	/**
	 * Root view from onCreateView; every init method finds its widgets here.
	 */
	private View v;
	/**
	 * Inflater built from ctx in onCreateView; used for the row views added to the galleries.
	 */
	private LayoutInflater inflater;

	/**
	 * Wine shown in the last-wine section; its click handlers read this field when clicked, and a
	 * swipe refresh redraws from it.
	 */
	MojeWinaData wineDataMojeWina = null;

	/**
	 * Copy of the last recommendation list; a swipe refresh rebuilds the pager from it, and an
	 * empty list leaves the pager untouched.
	 */
	List<MojeWinaData> recommendWines = new ArrayList<MojeWinaData>();

	/**
	 * Last "/articles" response; loadArticles sets it just before loadNewsData reads it.
	 */
	private JSONArray responseData;

	public FragmentDashboard() {

	}

	/**
	 * tab_position is stored but not read anywhere in this class.
	 */
	public void setContext(Context ctx, int tab_position) {
		this.ctx = ctx;
		this.tab_position = tab_position;
	}

	// Returns the first entry that parses without an exception
	private MojeWinaData loadDataRecent(JSONArray response) {
		// Stays null only when the array is empty; any non-empty array yields an object.
		MojeWinaData recentWine = null;

		// A fresh object per entry means a failed one is dropped for the next; the break keeps the
		// first that completes. If every entry throws, the last, partly filled object is returned,
		// and loadLastActions still draws it.
		for (int i = 0; i < response.length(); i++) {
			recentWine = new MojeWinaData();

			try {
				// getJSONObject throws when the entry is not an object; the opt getters below fall
				// back to defaults instead of throwing.
				JSONObject item = response.getJSONObject(i);

				recentWine.setId(item.optString("_id"));
				recentWine.setPimId(item.optString("pim_id"));
				recentWine.setTitle(item.optString("nazwa"));
				recentWine.setCapacity(item.optString("pojemnosc"));
				recentWine.setColor(item.optString("kolor"));
				recentWine.setPrice(item.optDouble("cena"));
				recentWine.setPriceOryginal(item.optDouble("cena_oryginalna"));
				recentWine.setCountry(item.optString("kraj"));
				recentWine.setImageUrl(item.optString("obrazek", ""));
				recentWine.setDescription(item.optString("opis"));
				recentWine.setLiked(item.optBoolean("polubione", false));
				recentWine.setBuyed(item.optBoolean("kupione", false));
				recentWine.setCommented(item.optBoolean("zanotowane", false));
				recentWine.setScored(item.optBoolean("ocenione", false));
				// "srednia_ocen" is read twice: optInt truncates it for the score amount while
				// optDouble keeps it for the score, so 4.6 gives 4 and 4.6.
				recentWine.setScoreAmount(item.optInt("srednia_ocen", 0));
				recentWine.setStars(item.optInt("gwiazdki", 0));
				recentWine.setScore(item.optDouble("srednia_ocen", 0));
				recentWine.setCategory(item.optString("szczep"));
				recentWine.setTaste(item.optString("smak"));
				recentWine.setAroma(item.optString("aromat", ""));
				recentWine.setNote(item.optString("notatka"));
				recentWine.setData(item.optString("data"));

				// Tags are matched as substrings of the text; if "tags" is a JSON array, optString
				// yields its JSON text, so ["nowość","bestseller"] sets both flags. A missing
				// "tags" gives "" and no flag.
				String tag = item.optString("tags");
				if (tag.contains("nowość")) {
					recentWine.setNewest(true);
				}
				if (tag.contains("bestseller")) {
					recentWine.setBestseller(true);
				}
				if (tag.contains("wycofane")) {
					recentWine.setWithdrawn(true);
				}

				// Stop at the first entry that gets this far.
				break;
			} catch (Exception e) {
				FlurryAgent.onError(Errors.GENERAL, "", e);
			}
		}

		return recentWine;
	}

	private void loadNewsData() {
		// Cleared first so the shared list holds only this response, dropping entries from earlier
		// loads.
		DataContainer.articles.clear();

		// A failing entry is logged and skipped; the rest still load.
		for (int i = 0; i < responseData.length(); i++) {
			try {
				JSONObject item = responseData.getJSONObject(i);

				KluboweZycieData article = new KluboweZycieData();
				article.setId(item.optInt("id"));
				article.setAutor(item.optString("autor"));
				article.setKategoria(item.optString("kategoria_id"));
				article.setKategoriaName(item.optString("kategoria"));
				article.setTytul(item.optString("tytul"));
				article.setTresc(item.optString("tresc"));
				article.setPunkty(item.optInt("punkty"));
				article.setCena(item.optInt("cena"));
				article.setHeaderTlo(item.optString("obraz"));
				article.setData(item.optString("data"));
				article.setHeaderButelka(item.optString("obraz_butelka"));

				// Without "obraz_galeria" the gallery setter is not called at all.
				JSONArray jsa = item.optJSONArray("obraz_galeria");

				if (jsa != null) {
					List<String> imgList = new ArrayList<>();

					for (int ig = 0; ig < jsa.length(); ig++) {
						String imgName = jsa.optString(ig);

						// Blank names are dropped: ["a.jpg", "  ", ""] becomes ["a.jpg"].
						if (imgName != null && imgName.trim().length() > 0) {
							imgList.add(imgName);
						}
					}

					article.setGaleria(imgList);
				}

				DataContainer.articles.add(article);
			} catch (Exception e) {
				FlurryAgent.onError(Errors.GENERAL, "", e);
			}
		}
	}

	private void loadArticles() {
		// GET with the bearer token from Globals.authData; optString yields "" when no token is
		// stored, so the header is then just "Bearer ".
		AndroidNetworking.get(Consts.API_URL + "/articles").addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
			.setPriority(Priority.MEDIUM).build().getAsJSONArray(new JSONArrayRequestListener() {
				@Override
				public void onResponse(JSONArray response) {
					// The response must be stored before loadNewsData, which reads the field
					// rather than a parameter.
					responseData = response;
					loadNewsData();
					// EBLoadModuleKZ comes back to this fragment's onEvent, which redraws the news
					// from the list just filled; EBLoadModuleClubLife goes to any other
					// subscriber.
					EventBus.getDefault().post(new EBLoadModuleKZ());
					EventBus.getDefault().post(new EBLoadModuleClubLife());
				}

				@Override
				public void onError(ANError anError) {
					// Failure is logged three ways and shown to the user both as a popup and as a
					// toast with the library's message.
					Log.e(Errors.GENERAL, "", anError);
					anError.printStackTrace();
					FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);

					showPopup("MSG_ERR", "Wystąpił błąd podczas pobierania danych.");
					Toast.makeText(ctx, anError.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
	}

	private void loadLastActions() {
		// Same token header as loadArticles; only the first entry of the response that parses is
		// shown.
		AndroidNetworking.get(Consts.API_URL + "/transactions/recent").addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
			.setPriority(Priority.MEDIUM).build().getAsJSONArray(new JSONArrayRequestListener() {
				@Override
				public void onResponse(JSONArray response) {
					Log.d("KWL", response.toString());

					MojeWinaData winoMojeWina = loadDataRecent(response);

					// With an empty response nothing is redrawn, so the section keeps its current
					// state.
					if (winoMojeWina != null) {
						initViewMyWine(new RefreshDataWines("MOJEWINA", winoMojeWina));
					}
				}

				@Override
				public void onError(ANError anError) {
					Log.e(Errors.GENERAL, "", anError);
					anError.printStackTrace();
					FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
				}
			});
	}


	private void loadPlaces() {
		// Fetches wine places for storage only; nothing is drawn from them here.
		AndroidNetworking.get(Consts.API_URL + "/places")
			.addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
			.setPriority(Priority.MEDIUM)
			.build()
			.getAsJSONArray(new JSONArrayRequestListener() {
				@Override
				public void onResponse(JSONArray response) {
					Log.d("KWL", response.toString());
					// Kept raw in DataContainer.winePlaces; nothing in this class reads it.
					DataContainer.winePlaces = response;
				}

				@Override
				public void onError(ANError anError) {
					Log.e(Errors.GENERAL, "", anError);
					anError.printStackTrace();
					FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
				}
			});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
		adjustFontScale(ctx.getResources().getConfiguration());

		// Inflated without attaching; the fragment framework adds the returned view to container.
		v = inflater.inflate(R.layout.fragment_dashboard, container, false);
		this.inflater = LayoutInflater.from(ctx);

		// Sections are first drawn from cached data: promotions from DataContainer.promoData, the
		// last wine hidden, the pager left empty and news drawn only if articles are already
		// loaded.
		initClubLife();
		initViewPromo();
		initViewMyWine(null);
		initViewBestChoice(null);
		initViewNews();

		// Registered before the requests start, so the EBLoadModuleKZ posted by loadArticles finds
		// this subscriber; greenrobot EventBus throws if the same object registers twice, which is
		// why onDestroyView undoes it.
		EventBus.getDefault().register(this);

		swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe redraws each section from the fields cached by earlier loads, then
				// fetches all three lists again.
				initClubLife();
				initViewPromo();
				if (wineDataMojeWina == null) {
					initViewMyWine(null);
				} else {
					initViewMyWine(new RefreshDataWines("MOJEWINA", wineDataMojeWina));
				}

				// Null or empty means no recommendations were received yet, so the pager is not
				// rebuilt.
				if (recommendWines == null || recommendWines.size() == 0) {
					initViewBestChoice(null);
				} else {
					initViewBestChoice(new RefreshDataWines("WYBRANE", recommendWines));
				}

				initViewNews();
				loadLastActions();
				loadPlaces();
				loadArticles();
				// The spinner stops right away, before the three asynchronous requests finish.
				swipeRefresh.setRefreshing(false);
			}
		});

		// The flag is cleared before showing, so the first-run message appears once while Globals
		// keeps its value.
		if (Globals.firstRun) {
			Globals.firstRun = false;
			showFirstRun();
		}

		// Three independent requests; their callbacks may arrive in any order.
		loadLastActions();
		loadPlaces();
		loadArticles();

		// Screen view logged to Firebase and, below, to the Tracker SDK.
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Start");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

		TrackerParams params = new TrackerParams.Builder()
			.add("ScreenName", "StartView")
			.add("Label", "Start")
			.build();

		Tracker.send(new CustomEvent("Screen.View", "Start", params));

		// fragmentFromPush values 1 and 6 pick an apology popup; the value is read, not reset,
		// here.
		if (Globals.fragmentFromPush == 1) {
			showPopup("MSG_OK", "Przepraszamy, na Twoim koncie nie znaleziono wskazanej promocji");
		}

		if (Globals.fragmentFromPush == 6) {
			showPopup("MSG_OK", "Przepraszamy, nie znaleziono wskazanego regulaminu");
		}

		return v;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the registration in onCreateView; without it handlers would touch the views
		// of a destroyed layout and the next onCreateView would register twice.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe
	public void onEvent(EBLoadModuleKZ data) {
		// Logs the event as JSON via Gson, then rebuilds the news gallery from
		// DataContainer.articles.
		Log.i("KWL", "onEvent: " + new Gson().toJson(data));
		initViewNews();
	}

	@Subscribe
	public void onEvent(RefreshDataWines data) {
		Log.i("KWL", "onEvent: " + new Gson().toJson(data));
		// Dispatches by section name; any other section is ignored.
		if (data.getSection().equals("WYBRANE")) {
			initViewBestChoice(data);
		}

		if (data.getSection().equals("MOJEWINA")) {
			initViewMyWine(data);
		}
	}

	private void initViewBestChoice(RefreshDataWines data) {
		LinearLayout layoutTopChoice = (LinearLayout) v.findViewById(R.id.layoutTopChoice);

		// Only a "WYBRANE" refresh builds the pager; null or another section leaves it as it is.
		if (data != null && data.getSection().equals("WYBRANE")) {

			pager = (ViewPager) v.findViewById(R.id.vpChoose4U);
			// A new adapter on each refresh, using the child fragment manager since the pages are
			// fragments nested in this one.
			ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
			// Keeps up to four pages on each side of the current one alive.
			pager.setOffscreenPageLimit(4);


			// Copied so a swipe refresh can rebuild the same pages later without the event.
			recommendWines = new ArrayList<>(data.getWines());

			// One page per wine, in list order; an empty list gives a pager with no pages.
			for (MojeWinaData winoWybrane : data.getWines()) {
				FragmentWyborDlaCiebie fwdc = new FragmentWyborDlaCiebie();

				fwdc.setContext(ctx);

				fwdc.setData(winoWybrane);
				adapter.addFragment(fwdc, "");
			}

			pager.setAdapter(adapter);

			CircleIndicator indicator = (CircleIndicator) v.findViewById(R.id.indicator);
			// Bound after setAdapter so the dots match the new page count.
			indicator.setViewPager(pager);
		}
	}

	/**
	 * Pages are shown in the order they were added, and getCount is the number added. A new adapter
	 * shows its own pages: the pages of the one it replaces are removed, not found again by position.
	 */
	class ViewPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Pages in the order added; a page's position is its index here.
		 */
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			// position must be below getCount.
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}

	private void initClubLife() {
		// Hidden first, so the card stays hidden whenever promoData lacks "promo_main" or its
		// first element is not an object.
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.layoutKZ);
		layout.setVisibility(View.GONE);

		KluboweZycieData article = new KluboweZycieData();

		JSONArray jsa = DataContainer.promoData.optJSONArray("promo_main");

		if (jsa == null) {
			return;
		}

		// Only the first main promotion is used.
		JSONObject controlObject = jsa.optJSONObject(0);

		if (controlObject == null) {
			return;
		}

		// Category is set empty, so tvCategory shows nothing.
		article.setKategoria("");
		article.setTytul(controlObject.optString("title"));
		article.setTresc(controlObject.optString("body"));
		article.setHeaderTlo(controlObject.optString("promotion_image"));
		article.setHeaderButelka(controlObject.optString("promotion_bottle"));
		article.setId(controlObject.optInt("id"));
		article.setPunkty(controlObject.optInt("points"));

		TextView tvCategory = (TextView) v.findViewById(R.id.tvCategory);
		tvCategory.setText(article.getKategoria());

		TextView tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setText(article.getTytul());

		// optString gives "" for a missing image, and then the layout's own picture stays.
		if (article.getHeaderTlo().length() > 0) {
			ImageView ivLandshaft = (ImageView) v.findViewById(R.id.ivLandshaft);
			DorratecUtils.loadArticleImage(ctx, ivLandshaft, null, R.drawable.foto_klubowe_zycie, article.getHeaderTlo());
		}

		ImageView ivBottle = (ImageView) v.findViewById(R.id.ivBottle);
		// INVISIBLE, not GONE, keeps the bottle's space; it is shown only when a URL exists.
		ivBottle.setVisibility(View.INVISIBLE);

		if (article.getHeaderButelka().length() > 0) {
			DorratecUtils.loadArticleImage(ctx, ivBottle, null, -1, article.getHeaderButelka());
			ivBottle.setVisibility(View.VISIBLE);
		}

		// The tag carries the article as JSON; the click handler passes that text to the details
		// screen and parses it again only to read the id for tracking.
		layout.setTag(new Gson().toJson(article));
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String data = view.getTag().toString();

				Intent intentDetails = new Intent(ctx, Activity_KluboweZycie_Details.class);
				intentDetails.putExtra("article", data);
				ctx.startActivity(intentDetails);

				KluboweZycieData article = new Gson().fromJson(data, KluboweZycieData.class);

				TrackerParams params = new TrackerParams.Builder()
					.add("Promotion", article.getId())
					.add("Label", "Promocja")
					.build();

				Tracker.send(new CustomEvent("Screen.Click", "Promocja", params));
			}
		});

		// Shown last, after every field is bound.
		layout.setVisibility(View.VISIBLE);
	}

	private void initViewPromo() {
		// Local list for building rows; the same objects also go to the shared
		// DataContainer.promotions.
		List<KluboweZycieData> articles = new ArrayList<>();

		LinearLayout galleryNews = (LinearLayout) v.findViewById(R.id.id_gallery);
		// Gallery and DataContainer.promotions are both emptied before reading, so a missing
		// "promo_sec" leaves both empty and returns before the "see all" button gets its listener.
		galleryNews.removeAllViews();

		DataContainer.promotions.clear();

		JSONArray jsa = DataContainer.promoData.optJSONArray("promo_sec");

		if (jsa == null) {
			return;
		}

		for (int i = 0; i < jsa.length(); i++) {
			JSONObject controlObject = jsa.optJSONObject(i);

			KluboweZycieData article = new KluboweZycieData();

			article.setKategoria("");
			article.setTytul(controlObject.optString("title"));
			article.setTresc(controlObject.optString("body"));
			article.setHeaderTlo(controlObject.optString("promotion_image"));
			article.setHeaderButelka(controlObject.optString("promotion_bottle"));
			article.setId(controlObject.optInt("id"));
			article.setPunkty(controlObject.optInt("points"));

			articles.add(article);
			DataContainer.promotions.add(article);
		}

		for (final KluboweZycieData article: articles) {
			View view = inflater.inflate(R.layout.list_row_klubowe_zycie_right_margin, galleryNews, false);

			// Tag holds the article as JSON; the click handler reads it back from the clicked
			// view.
			view.setTag(new Gson().toJson(article));

			TextView tv = (TextView) view.findViewById(R.id.tvCategory);
			tv.setText(article.getKategoriaName());

			tv = (TextView) view.findViewById(R.id.tvTitle);
			tv.setText(article.getTytul());

			tv = (TextView) view.findViewById(R.id.tvPointsValue);
			int points = article.getPunkty();
			tv.setText(String.format("%d", points));

			tv = (TextView) view.findViewById(R.id.tvPointsTxt);
			// Label by count: 1 gives "punkt"; a last digit of 2 to 4, but not 12 to 14 as the last
			// two, gives "punkty"; the rest give "punktów". For example, 22 gives "punkty" and 5, 12
			// or 21 give "punktów".
			if (points != 1 && (points % 10 < 2 || points % 10 > 4 || (points % 100 >= 12 && points % 100 <= 14))) {
				tv.setText("punktów");
			} else {
				if (points == 1) {
					tv.setText("punkt");
				} else {
					tv.setText("punkty");
				}
			}



			LinearLayout layoutPunkty = (LinearLayout) view.findViewById(R.id.layoutPoints);
			// Zero or negative points hide the points box but keep its space.
			if (points <= 0) {
				layoutPunkty.setVisibility(View.INVISIBLE);
			} else {
				layoutPunkty.setVisibility(View.VISIBLE);
			}

			if (article.getHeaderTlo().length() > 0) {
				ImageView ivLandshaft = (ImageView) view.findViewById(R.id.ivLandshaft);
				DorratecUtils.loadArticleImage(ctx, ivLandshaft, null, R.drawable.foto_klubowe_zycie, article.getHeaderTlo());

				// Panel width is the display width minus 40 raw pixels, e.g. 1040 px on a
				// 1080-pixel-wide display; it is set only for rows with a header image.
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels - 40, ViewGroup.LayoutParams.MATCH_PARENT);

				LinearLayout llPanel = (LinearLayout) view.findViewById(R.id.llPanel);
				llPanel.setLayoutParams(params);
			}

			// Hidden unless a bottle URL exists, as in initClubLife.
			ImageView ivBottle = (ImageView) view.findViewById(R.id.ivBottle);
			ivBottle.setVisibility(View.INVISIBLE);

			if (article.getHeaderButelka().length() > 0) {
				DorratecUtils.loadArticleImage(ctx, ivBottle, null, -1, article.getHeaderButelka());
				ivBottle.setVisibility(View.VISIBLE);
			}


			// Opens the details screen with the JSON from the tag and sends a tracking click with
			// the promotion id.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String data = view.getTag().toString();

					Intent intentDetails = new Intent(ctx, Activity_KluboweZycie_Details.class);
					intentDetails.putExtra("article", data);
					ctx.startActivity(intentDetails);

					KluboweZycieData article = new Gson().fromJson(data, KluboweZycieData.class);

					TrackerParams params = new TrackerParams.Builder()
						.add("Promotion", article.getId())
						.add("Label", "Promocja")
						.build();

					Tracker.send(new CustomEvent("Screen.Click", "Promocja", params));

				}
			});
			galleryNews.addView(view);
		}

		// Wired only if the layout has this button.
		Button btnShowCollection = (Button) v.findViewById(R.id.btnShowCollection);

		if (btnShowCollection != null) {
			btnShowCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TrackerParams params = new TrackerParams.Builder()
						.add("ShowAllPromotions", "")
						.add("Label", "Zobacz wszystkie promocje")
						.build();

					Tracker.send(new CustomEvent("Screen.Click", "Zobacz wszystkie promocje", params));

					Intent i = new Intent(ctx, Activity_All_Promo.class);
					// Uses the fragment's startActivity, unlike the ctx.startActivity calls
					// elsewhere in this class.
					startActivity(i);
				}
			});
		}
	}

	private void initViewMyWine(RefreshDataWines data) {
		LinearLayout layoutMojeWina = (LinearLayout) v.findViewById(R.id.layoutMojeWina);

		// Only a "MOJEWINA" refresh draws the row, and its wine list must be non-empty since only
		// the first item is used; anything else hides the section.
		if (data != null && data.getSection().equals("MOJEWINA")) {
			MojeWinaData wine = data.getWines().get(0);
			layoutMojeWina.setVisibility(View.VISIBLE);

			LinearLayout galleryNews = (LinearLayout) v.findViewById(R.id.id_galleryMojeWina);
			// Cleared so the gallery always holds this single row.
			galleryNews.removeAllViews();


			View view = inflater.inflate(R.layout.list_row_katalog_win, galleryNews, false);

			// Stored before the listeners below are set; they read this field when clicked, so a
			// later refresh changes the wine they act on.
			wineDataMojeWina = wine;

			// Holder only gathers this row's views for binding and drawStars; it is not kept.
			ViewHolder holder = new ViewHolder();

			holder.tvNew = (TextView) view.findViewById(R.id.tvNew);
			if (wine.isNewest()) {
				holder.tvNew.setVisibility(View.VISIBLE);
			} else {
				holder.tvNew.setVisibility(View.GONE);
			}

			holder.tvBestseller = (TextView) view.findViewById(R.id.tvBestseller);
			if (wine.isBestseller()) {
				holder.tvBestseller.setVisibility(View.VISIBLE);
			} else {
				holder.tvBestseller.setVisibility(View.GONE);
			}

			holder.tvWithdrawn = (TextView) view.findViewById(R.id.tvWithdrawn);
			if (wine.isWithdrawn()) {
				holder.tvWithdrawn.setVisibility(View.VISIBLE);
			} else {
				holder.tvWithdrawn.setVisibility(View.GONE);
			}


			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvCountry = (TextView) view.findViewById(R.id.tvCountry);
			holder.tvDescr = (TextView) view.findViewById(R.id.tvDescr);
			holder.tvScore = (TextView) view.findViewById(R.id.tvScore);
			holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
			holder.tvPriceStrikeThru = (TextView) view.findViewById(R.id.tvPriceStrikeThru);
			holder.ivBottle = (ImageView) view.findViewById(R.id.ivBottle);
			holder.ivBottleLike = (ImageView) view.findViewById(R.id.ivBottleLike);

			holder.ivScore1 = (ImageView) view.findViewById(R.id.ivScore1);
			holder.ivScore2 = (ImageView) view.findViewById(R.id.ivScore2);
			holder.ivScore3 = (ImageView) view.findViewById(R.id.ivScore3);
			holder.ivScore4 = (ImageView) view.findViewById(R.id.ivScore4);
			holder.ivScore5 = (ImageView) view.findViewById(R.id.ivScore5);

			holder.btnAddNote = (Button) view.findViewById(R.id.btnAddNote);
			holder.btnAddScore = (Button) view.findViewById(R.id.btnAddScore);

			holder.tvTitle.setText(wine.getTitle() + ", " + wine.getCapacity() + "l");
			holder.tvCountry.setText(wine.getCountry().toUpperCase().replace("\n", " "));
			// String.format uses the default locale: under a comma locale 4.6 becomes "4,60" and
			// the replace gives "4.60"; prices go the other way, 24.99 showing as "24,99 zł".
			holder.tvScore.setText(String.format("%.2f", wine.getScore()).replace(",", "."));

			holder.tvPrice.setText(String.format("%.2f zł", wine.getPrice()).replace(".", ","));

			// Strike-through only when an original price exists and differs: price 19.99 with
			// original 24.99 shows "24,99 zł" crossed out, while an original of 0 shows none.
			if (wine.getPriceOryginal() != 0 && wine.getPrice() != wine.getPriceOryginal()) {
				holder.tvPriceStrikeThru.setVisibility(View.VISIBLE);
				holder.tvPriceStrikeThru.setText(String.format("%.2f zł", wine.getPriceOryginal()).replace(".", ","));
				holder.tvPriceStrikeThru.setPaintFlags(holder.tvPriceStrikeThru.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				holder.tvPriceStrikeThru.setVisibility(View.GONE);
			}

			// Non-empty category, colour and taste, then the year if above zero, joined with " /
			// ": "Merlot", "czerwone", "wytrawne" with no year give "Merlot / czerwone /
			// wytrawne".
			List<String> words = new ArrayList<>(10);
			if (!"".equals(wine.getCategory())) {
				words.add(wine.getCategory());
			}
			if (!"".equals(wine.getColor())) {
				words.add(wine.getColor());
			}
			if (!"".equals(wine.getTaste())) {
				words.add(wine.getTaste());
			}
			if (wine.getYear() > 0) {
				words.add(String.format("%d", wine.getYear()));
			}

			if (words.size() > 0) {
				holder.tvDescr.setText(TextUtils.join(" / ", words));
			} else {
				holder.tvDescr.setText("");
			}

			// The heart is set before the image load, which also receives ivBottleLike.
			if (wine.isLiked()) {
				holder.ivBottleLike.setImageResource(R.drawable.like_active);
			} else {
				holder.ivBottleLike.setImageResource(R.drawable.like_inactive);
			}

			DorratecUtils.loadImage(ctx, holder.ivBottle, holder.ivBottleLike, R.drawable.butelka_zaslepka, wine.getImageUrl());

			drawStars(holder, wine.getStars());

			// The note button stays clickable in both states; the score button below loses its
			// listener once the wine is scored.
			if (wine.isCommented()) {
				holder.btnAddNote.setText(" Zanotowano ");
				holder.btnAddNote.setBackground(ctx.getDrawable(R.drawable.dorratec_button_white));
				holder.btnAddNote.setTextColor(ctx.getResources().getColor(R.color.btntxt));

				holder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);
			} else {
				holder.btnAddNote.setBackground(ctx.getDrawable(R.drawable.rectangle_copy_3));
				holder.btnAddNote.setText("Dodaj notatkę");
				holder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.btnAddNote.setTextColor(ctx.getResources().getColor(R.color.white));
			}

			holder.btnAddNote.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addNote(-1, wineDataMojeWina);
				}
			});

			if (wine.isScored()) {
				holder.btnAddScore.setText(" Oceniono ");
				holder.btnAddScore.setBackground(ctx.getDrawable(R.drawable.dorratec_button_white));
				holder.btnAddScore.setTextColor(ctx.getResources().getColor(R.color.btntxt));

				holder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);

				// Cleared so a scored wine cannot be scored again from this row.
				holder.btnAddScore.setOnClickListener(null);
			} else {
				holder.btnAddScore.setBackground(ctx.getDrawable(R.drawable.rectangle_copy_3));
				holder.btnAddScore.setText("Oceń wino");
				holder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.btnAddScore.setTextColor(ctx.getResources().getColor(R.color.white));

				holder.btnAddScore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addScore(-1, wineDataMojeWina);
					}
				});
			}

			holder.ivBottleLike.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					clickLike(-1, wineDataMojeWina);
				}
			});

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, Activity_Karta_Wina.class);
					// Passes the current wineDataMojeWina as JSON, so the card opens whatever wine
					// the section holds at click time.
					intent.putExtra("WINE_DATA", new Gson().toJson(wineDataMojeWina));
					startActivity(intent);
				}
			});

			galleryNews.addView(view);

		} else {
			layoutMojeWina.setVisibility(View.GONE);
		}
	}

	private void initViewNews() {
		LinearLayout layoutNews = (LinearLayout) v.findViewById(R.id.layoutNews);

		// The "my wines" button belongs to the last-wine section, not to the news, so it is wired
		// before the news can return for want of articles.
		Button btnShowMojeWina = (Button) v.findViewById(R.id.btnShowMojeWina);

		if (btnShowMojeWina != null) {
			btnShowMojeWina.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new EBSwitchToHistory());
				}
			});
		}

		// With no articles loaded, returns without touching layoutNews, so the section keeps its
		// previous visibility.
		if (DataContainer.articles == null || DataContainer.articles.size() == 0) {
			return;
		}

		List<KluboweZycieData> articles = DataContainer.getArticlesDashboard();

		// When the dashboard selection is null or empty the section is hidden.
		if (articles == null || articles.size() == 0) {
			layoutNews.setVisibility(View.GONE);
			return;
		}

		layoutNews.setVisibility(View.VISIBLE);


		LinearLayout galleryNews = (LinearLayout) v.findViewById(R.id.id_galleryNews);
		// Rebuilt from scratch on each call, since it runs again for every EBLoadModuleKZ and
		// every swipe.
		galleryNews.removeAllViews();

		for (final KluboweZycieData article: articles) {
			View view = inflater.inflate(R.layout.list_row_klubowe_zycie_right_margin, galleryNews, false);

			view.setTag(new Gson().toJson(article));

			TextView tv = (TextView) view.findViewById(R.id.tvCategory);
			tv.setText(article.getKategoriaName());

			tv = (TextView) view.findViewById(R.id.tvTitle);
			tv.setText(article.getTytul());

			tv = (TextView) view.findViewById(R.id.tvPointsValue);
			int points = article.getPunkty();
			tv.setText(String.format("%d", points));

			tv = (TextView) view.findViewById(R.id.tvPointsTxt);
			// Same plural rule as the promotion rows: 0 gives "punktów", 102 gives "punkty", 112
			// gives "punktów".
			if (points != 1 && (points % 10 < 2 || points % 10 > 4 || (points % 100 >= 12 && points % 100 <= 14))) {
				tv.setText("punktów");
			} else {
				if (points == 1) {
					tv.setText("punkt");
				} else {
					tv.setText("punkty");
				}
			}



			LinearLayout layoutPunkty = (LinearLayout) view.findViewById(R.id.layoutPoints);
			if (points <= 0) {
				layoutPunkty.setVisibility(View.INVISIBLE);
			} else {
				layoutPunkty.setVisibility(View.VISIBLE);
			}

			if (article.getHeaderTlo().length() > 0) {
				ImageView ivLandshaft = (ImageView) view.findViewById(R.id.ivLandshaft);
				DorratecUtils.loadArticleImage(ctx, ivLandshaft, null, R.drawable.foto_klubowe_zycie, article.getHeaderTlo());

				DisplayMetrics displayMetrics = new DisplayMetrics();
				((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

				// Same width rule as the promotion rows: display width minus 40 pixels, set only
				// with a header image.
				ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(displayMetrics.widthPixels - 40, ViewGroup.LayoutParams.MATCH_PARENT);

				LinearLayout llPanel = (LinearLayout) view.findViewById(R.id.llPanel);
				llPanel.setLayoutParams(params);
			}

			ImageView ivBottle = (ImageView) view.findViewById(R.id.ivBottle);
			ivBottle.setVisibility(View.INVISIBLE);

			if (article.getHeaderButelka().length() > 0) {
				DorratecUtils.loadArticleImage(ctx, ivBottle, null, -1, article.getHeaderButelka());
				ivBottle.setVisibility(View.VISIBLE);
			}


			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String data = view.getTag().toString();

					Intent intentDetails = new Intent(ctx, Activity_KluboweZycie_Details.class);
					intentDetails.putExtra("article", data);
					ctx.startActivity(intentDetails);

					// The category key is the name when present, else the id; tracking then
					// reports the name of the last Globals.cat entry whose getKategoria matches
					// it, or "Brak kategorii" when none does.
					String kategoria = "";
					String kategoria_value = "";

					if (!article.getKategoriaName().equals("")) {
						kategoria = article.getKategoriaName();
					} else {
						kategoria = article.getKategoria();
					}

					// No break, so a later match overwrites an earlier one.
					for (int j = 0; j < Globals.cat.size(); j++) {
						if (Globals.cat.get(j).getKategoria().equals(kategoria)) {
							kategoria_value = Globals.cat.get(j).getKategoriaName();
						}
					}

					// From here article is the copy parsed from the tag; the lines above used the
					// loop variable.
					KluboweZycieData article = new Gson().fromJson(data, KluboweZycieData.class);

					// Two tracking events per click: the slider click with its category, then the
					// article itself.
					TrackerParams params = new TrackerParams.Builder()
						.add("ScreenName", "StartView")
						.add("ArticleId", article.getId())
						.add("Category", kategoria_value.equals("") ? "Brak kategorii" : kategoria_value)
						.add("Label", "Klubowe życie-click on slider")
						.build();

					Tracker.send(new CustomEvent("Screen.Click", "Klubowe życie-click on slider", params));


					params = new TrackerParams.Builder()
						.add("ArticleId", article.getId())
						.add("Label", "Klubowe życie artykuł")
						.build();

					Tracker.send(new CustomEvent("Screen.Click", "Klubowe życie artykuł", params));



				}
			});
			galleryNews.addView(view);
		}

		// setOnClickListener replaces rather than adds, so wiring it again on each call keeps one
		// listener; the step is skipped when there are no articles.
		Button btnShowCollection = (Button) v.findViewById(R.id.btnShowNews);

		if (btnShowCollection != null) {
			btnShowCollection.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts the switch to the articles screen, then tracks the click.
					EventBus.getDefault().post(new EBSwitchToKluboweZycie());

					TrackerParams params = new TrackerParams.Builder()
						.add("ShowAllArticles", "")
						.add("Label", "Zobacz wszystkie artykuły")
						.build();

					Tracker.send(new CustomEvent("Screen.Click", "Zobacz wszystkie artykuły", params));
				}
			});
		}
	}

	/**
	 * Plain bag of one wine row's views, filled in initViewMyWine and read by drawStars.
	 */
	static class ViewHolder {
		private TextView tvNew;
		private TextView tvBestseller;
		private TextView tvWithdrawn;
		private TextView tvTitle;
		private TextView tvCountry;
		private TextView tvDescr;
		private TextView tvScore;
		private TextView tvPrice;
		private TextView tvPriceStrikeThru;
		private ImageView ivBottle;
		private ImageView ivBottleLike;
		private ImageView ivScore1;
		private ImageView ivScore2;
		private ImageView ivScore3;
		private ImageView ivScore4;
		private ImageView ivScore5;
		private Button btnAddNote;
		private Button btnAddScore;
	}

	/**
	 * All five are reset to shape_2_copy_5, then the first size stars get shape_2_copy_2; e.g. 3
	 * sets ivScore1 to ivScore3. Any size outside 1 to 5, including 0, leaves all five reset.
	 */
	private void drawStars(ViewHolder holder, int size) {
		holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_5);
		holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_5);
		holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_5);
		holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_5);
		holder.ivScore5.setBackgroundResource(R.drawable.shape_2_copy_5);

		// Each branch repeats the ones before it, so the set stars always start from ivScore1.
		if (size == 1) {
			holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
		} else if (size == 2) {
			holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
		} else if (size == 3) {
			holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
		} else if (size == 4) {
			holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_2);
		} else if (size == 5) {
			holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_2);
			holder.ivScore5.setBackgroundResource(R.drawable.shape_2_copy_2);
		}
	}
}
