/*
 * Builds a wine filter screen. Toggle buttons, two multi-choice dialogs (countries and szczep
 * entries) and three stepped seek bars set boolean and list fields, and nearly every change ends
 * in findWithFilters. That method recomputes the static filteredWinesData from
 * DataContainer.winesData and updates the result count and the show button. Before any button is
 * drawn, the state is loaded either from Prefs or from a wine passed as JSON in the "WINE" extra;
 * it is saved back to Prefs, under keys suffixed with confPrefix, when results are shown. Showing
 * results hands the list to DataContainer.searchResultData, sets result code 101, logs analytics
 * events and finishes the activity, and a push-driven path fills the same fields from Globals and
 * then clicks the show button itself.
 */
package pl.com.dorratec.kochamwino.gui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.common.collect.Sets;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.AutoSuggestAdapter;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToWineCatalog;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_KatalogWin_Filter extends DorratecActivity {

	/**
	 * Shared through a static field, so it outlives the activity. Each recomputation replaces it
	 * with a new list instead of editing it. The show handler passes this same reference on as
	 * DataContainer.searchResultData, and the "WINE" check at the end of onCreate reads its size
	 * after the first recomputation.
	 */
	public static List<MojeWinaData> filteredWinesData = new ArrayList<>(100);

	/**
	 * Holds whichever country or szczep dialog was built last; each button click builds a new one
	 * and overwrites this reference.
	 */
	private Dialog dlg;
	private Button btnShowResult;
	private Button btnCountry;
	private Button btnSzczep;

	/**
	 * True means no narrowing at all: findWithFilters then copies the whole catalogue instead of
	 * intersecting groups. setButtonState and setSelectedTaste clear it whenever they draw
	 * something as on, and findWithFilters sets it back to true once every group is empty.
	 */
	private boolean filterAll = true;
	private boolean filterNew = false;
	private boolean filterBestseller = false;

	/**
	 * Gates the three seek-bar groups. While it is false, findWithFiltersInner ignores the seek
	 * bar positions, though setFilters still saves them.
	 */
	private boolean filterSelectedTaste = false;
	private boolean filterCat1 = false;
	private boolean filterCat2 = false;
	private boolean filterCat3 = false;
	private boolean filterCat4 = false;
	/**
	 * The four taste flags form one group: each matches one exact lowercase taste string, and a
	 * wine passes if it matches any flag that is on.
	 */
	private boolean filterTaste1 = false;
	private boolean filterTaste2 = false;
	private boolean filterTaste3 = false;
	private boolean filterTaste4 = false;
	private boolean filterColor1 = false;
	private boolean filterColor2 = false;
	private boolean filterColor3 = false;
	private boolean filterColor4 = false;
	private boolean filterPrice1 = false;
	private boolean filterPrice2 = false;
	private boolean filterPrice3 = false;
	private boolean filterPrice4 = false;
	/**
	 * 0 means no taste button has been used. Each taste handler writes its own number, 1 to 4,
	 * whether it turned the flag on or off, and only resetFilter puts it back to 0.
	 * findWithFiltersInner never reads it; only the filterAll checks in onCreate and
	 * findWithFilters do, and it is saved as KW_FILTER_CAT5.
	 */
	private int filterSelectedCategory = 0;

	private SeekBar seekBar1, seekBar2, seekBar3;
	/**
	 * The default of 80 is the step whose window in findWithFiltersInner covers values 60 to 100.
	 * loadFilters replaces these values from Prefs, and setFilters saves the bars' positions
	 * rather than these fields.
	 */
	private int filterSeek1 = 80, filterSeek2 = 80, filterSeek3 = 80;

	/**
	 * Filled from DataContainer.allCountries in onCreate. Row i of the country dialog matches
	 * checksCountries[i] and DataContainer.allCountries.get(i).
	 */
	String[] countryList = new String[0];
	private List<String> selectedCountries = new ArrayList<>();
	/**
	 * Sized once, when the activity is constructed, from the catalogue's country list. Index 0 is
	 * the "all" row, and selectedCountriesFromChecks turns the ticks into names by index.
	 */
	boolean[] checksCountries = new boolean[DataContainer.allCountries.size()];

	/**
	 * The labels shown by the szczep dialog. setOptionOfState rebuilds this array from
	 * aListCharsLocal so that its indices always line up with checksSzczep.
	 */
	String[] szczepList = new String[0];

	/**
	 * Entries are upper case because findWithFiltersInner compares selected names exactly against
	 * each wine's upper-cased category parts. onCreate puts "wszystkie" at index 0 only after the
	 * merged list has been built.
	 */
	List<String> szczepListWhite = new ArrayList<>(Arrays.asList("AIREN","ALBARIÑO","ALVARINHO","ARINTO","CATARRATTO","CHARDONNAY","CHENIN BLANC","COLOMBARD",
			                                                                   "FIANO","FURMINT","GARGANEGA","GARNACHA BIANCA","GEWÜRZTRAMINER","GLERA","GRECANICO",
			                                                                   "GRILLO","GROS MANSENG","GRÜNER VELTLINER","HARSLEVELU","HIBERNAL","INZOLIA","JOHANNITER",
			                                                                   "LOUREIRO","MACABEO","MALVASIA","MELON DE BOURGOGNE","MOSCATEL","MOSCATELLO","MOSCATO",
			                                                                   "MOSCATO GALLO","MOSCHOFILERO","MÜLLER - THURGAU","MUSCARIS","MUSCAT","PALOMINO",
			                                                                   "PARELLADA","PECORINO","PEDRO XIMENEZ","PINOT BLANC","PINOT GRIGIO","PINOT GRIS","RIESLING",
			                                                                   "RKATSITELI","ROUSSANNE","SAUVIGNON BLANC","SEMILLON","SEYVAL BLANC","SOLARIS","SYLVANER",
			                                                                   "TORRONTES","TRAJADURA","TREBBIANO","TSOLIKOURI","VERDEJO","VERDUZZO","VERMENTINO","VIOGNIER",
			                                                                   "VITAL","VIURA","XARELLO","YELLOW MUSCAT","ZETA"));

	List<String> szczepListRed = new ArrayList<>(Arrays.asList("AGIORGITIKO","ALEKSANDROULI","ALICANTE BOUSCHET","ARAGONEZ","BLAUBURGER","BONARDA","CABERNET CORTIS",
			                                                                 "CABERNET FRANC","CABERNET SAUVIGNON","CANAIOLO","CANNONAU","CARIGNAN","CARMENERE","CASTELAO",
			                                                                 "CILIEGOLO","CINSAULT","CORVINA","DAMASCHINO","DORNFELDER","FRAPPATO","GAMAY","GARNACHA",
			                                                                 "GARNACHA TINTONERA","GRACIANO","GRENACHE","GROLLEAU","KADARKA","KEKFRANKOS","LAMBRUSCO MAESTRI",
			                                                                 "LAMBRUSCO MARANI","LAMBRUSCO SALAMINO","MALBEC","MATARO","MATURANA","MENOIRE","MERLOT","MOLINARA",
			                                                                 "MONASTRELL","MONTEPULCIANO","MOSCATO D'AMBURGO","MOURVEDRE","MUJURETULI","NEBBIOLO","NEGROAMARO",
			                                                                 "NERELLO","NERO D'AVOLA","NERO DI TROIA","OSELETA","PETIT VERDOT","PETITE SIRAH","PINOT MEUNIER","PINOT NERO",
																			 "PINOT NOIR","PINOTAGE","PRIMITIVO","PRUGNOLO GENTILE","RABOSO","REFOSCO","REGENT","RONDINELLA",
			                                                                 "RONDO","SANGIOVESE","SAPERAVI","SHIRAZ","SYRAH","SUSUMANIELLO","TANNAT","TEMPRANILLO","TINTA BARROCA",
			                                                                 "TINTA NEGRA","TINTA RORIZ","TINTO FINO","TOURIGA NACIONAL","TRINCADEIRA","TURIGA FRANCA","ZINFANDEL"));


	/**
	 * Sorted union of the white and red lists with a single "wszystkie" at the front.
	 * setOptionOfState offers it when colours 1 and 2 are both on.
	 */
	List<String> szczepListWhiteRed  = new ArrayList<>();

	/**
	 * Names compared exactly, with no case folding on this side, against the upper-cased, trimmed
	 * parts of each wine's category string.
	 */
	private List<String> selectedSzczep = new ArrayList<>();
	/**
	 * The list the szczep dialog currently offers. It starts as a copy of
	 * DataContainer.aListChars, and setOptionOfState swaps it for the white, red or merged list
	 * depending on the colour flags.
	 */
	List<String> aListCharsLocal = new ArrayList<>(DataContainer.aListChars);
	/**
	 * Starts with the same length as aListCharsLocal. Later, loadFilters may grow it to fit the
	 * saved ticks, and setOptionOfState resizes or replaces it whenever the offered list changes.
	 */
	boolean[] checksSzczep = new boolean[aListCharsLocal.size()];

	/**
	 * Feeds the autocomplete adapter. onCreate replaces it with the trimmed titles of every
	 * catalogue wine before the adapter is created.
	 */
	private String[] wine_titles = { "Cabernet", "Merlon", "Pinot Noir", "Pinotage"};


	/**
	 * Appended to every Prefs key, so the "MOJEWINO" mode and the catalogue keep separate saved
	 * filters. It is also compared in onCreate, findWithFilters and the show handler to choose
	 * layout and behaviour for that mode.
	 */
	private String confPrefix = "_SEARCH";

	/**
	 * One Bundle reused by onResume and the show handler. Each use overwrites the same two screen
	 * keys before logging.
	 */
	Bundle bundle = new Bundle();

	/**
	 * The order of steps matters. Lists and confPrefix are set first, then the seek bars and the
	 * three buttons that loadFilters touches are looked up. Only after loadFilters has filled the
	 * fields are the buttons drawn and wired, and then the first result count is computed. Any
	 * auto-click for the "WINE" extra or the push path comes last, once every listener exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_katalog_win_filter_complex);
		ctx = this;

        // Sends a screen event each time the activity is created, separate from the Firebase
        // screen view that onResume logs.
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("ScreenName", "SearchFiltrowanie")
                .add("Label", "Katalog Win-filtrowanie")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-filtrowanie", trackerParams));

		// Both arrays must be filled before loadFilters runs, because setOptionOfState compares
		// against szczepList and findCountry and findSzczep scan these arrays.
		countryList = DataContainer.allCountries.toArray(new String[0]);
		szczepList = aListCharsLocal.toArray(new String[0]);

		// Runs before the two inserts below, so the merged list holds only the single "wszystkie"
		// that getSzczepListWhiteRed adds. The return value is ignored because the method fills
		// the field in place.
		getSzczepListWhiteRed();

		szczepListWhite.add(0, "wszystkie");
		szczepListRed.add(0, "wszystkie");
         // The extra is assigned to myWines inside the condition. When it is true, the Prefs
         // namespace switches to "_MINEWINE" before loadFilters reads it, and cathegory is read
         // for the analytics paths.
         if (myWines = getIntent().getBooleanExtra("MOJEWINO", false)) {
              confPrefix = "_MINEWINE";
              cathegory = getIntent().getStringExtra("cathegory");
		 }

		// These must be looked up before loadFilters, because selectedCountriesFromChecks and
		// selectedSzczepFromChecks write their labels.
		btnSzczep = findViewById(R.id.btnChooseSzczep);
		btnCountry = findViewById(R.id.btnChooseCountry);
		btnShowResult = findViewById(R.id.btnShowResult);

		// Progress values are treated elsewhere as exact keys 0, 20, 40, 60, 80 and 100. The
		// default set here is shown until loadFilters moves the bar.
		seekBar1 = findViewById(R.id.sbCecha1);
		seekBar1.incrementProgressBy(20);
		seekBar1.setMax(100);
		seekBar1.setProgress(filterSeek1);
		seekBar2 = findViewById(R.id.sbCecha2);
		seekBar2.incrementProgressBy(20);
		seekBar2.setMax(100);
		seekBar2.setProgress(filterSeek2);
		seekBar3 = findViewById(R.id.sbCecha3);
		seekBar3.setMax(100);
		seekBar3.incrementProgressBy(20);
		seekBar3.setProgress(filterSeek3);

		// Has to run before any setButtonState call, so every button below is drawn from the
		// loaded state rather than from the field defaults.
		loadFilters();

		// Holds one trimmed title per catalogue wine, in catalogue order; duplicate titles are
		// kept.
		List<String> titles = new ArrayList<>(100);
		for ( MojeWinaData item : DataContainer.winesData ) {
			     titles.add(item.getTitle().trim());
		}

		// Allocating exactly titles.size() makes toArray fill this array in place. This replaces the
		// placeholder titles before the adapter reads them.
		titles.toArray(wine_titles=new String[titles.size()]);

		// Derives filterAll from the loaded state, whatever flag was saved: any active option,
		// selected category or non-empty selection clears it. Example: a saved filterAll of true
		// together with filterPrice2 on ends up false here.
		if(filterNew||filterBestseller|| filterColor1||filterColor2||filterColor3||filterColor4||
			filterCat1||filterCat2||filterCat3||filterCat4||
			filterPrice1||filterPrice2||filterPrice3||filterPrice4||
			filterSelectedTaste||filterSelectedCategory>0||
			selectedCountries.size() > 0||selectedSzczep.size() > 0 ) filterAll = false;

		if( filterSelectedCategory > 0 ) filterAll = false;

		// selectedParamsToString returns "Wybierz szczep" when nothing is selected, and the first
		// row of the full list when everything is.
		btnSzczep.setText(selectedParamsToString("szczep"));
		if( selectedSzczep.size() > 0 ) filterAll = false;

		btnCountry.setText(selectedParamsToString("kraj"));
		if( selectedCountries.size() > 0 ) filterAll = false;

		final Button bntFilterAll = findViewById(R.id.bntFilterAll);
		// When nothing is active, resetFilter clears the remaining ticks and draws every other
		// button off. It also recomputes the results itself.
		if ( filterAll ) resetFilter();
		// Every setButtonState call ends in findWithFilters, so each of the initial draws below
		// recomputes the result list once more.
		setButtonState(bntFilterAll, filterAll);
		// resetFilter draws every other button off first, and only then is this button drawn on,
		// so it ends up as the only highlighted option.
		bntFilterAll.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterAll = true;
			     resetFilter();
			     setButtonState(v, filterAll);
			   }
			 });

		final Button bntFilterNew = findViewById(R.id.bntFilterNew);
		setButtonState(bntFilterNew, filterNew);
		// Each toggle below follows the same path: flip its flag, then redraw through
		// setButtonState. That call clears filterAll when the flag turned on and then recomputes
		// the results.
		bntFilterNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterNew = !filterNew;
			     setButtonState(v, filterNew);
			   }
			 });

		final Button bntFilterBestseller = findViewById(R.id.bntFilterBestseller);
		setButtonState(bntFilterBestseller, filterBestseller);
		bntFilterBestseller.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterBestseller = !filterBestseller;
				setButtonState(v, filterBestseller);
			}
		});

		final Button bntFilterBiale = findViewById(R.id.bntFilterBiale);
		setButtonState(bntFilterBiale, filterColor1);
		bntFilterBiale.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterColor1 = !filterColor1;
			     // Called before setButtonState, so the recomputation there already uses the new
			     // szczep list. Example: turning on colour 1 alone switches the dialog to
			     // szczepListWhite. If that list differs from the current one, every szczep tick
			     // is dropped and selectedSzczep becomes empty.
			     setOptionOfState(true);
			     setButtonState(v, filterColor1);
			   }
			 });

		final Button bntFilterCzerwone = findViewById(R.id.bntFilterCzerwone);
		setButtonState(bntFilterCzerwone, filterColor2);
		bntFilterCzerwone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterColor2 = !filterColor2;
			     setOptionOfState(true);
				 setButtonState(v, filterColor2);
			   }
			 });

		final Button bntFilterRozowe = findViewById(R.id.bntFilterRozowe);
		setButtonState(bntFilterRozowe, filterColor3);
		bntFilterRozowe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterColor3 = !filterColor3;
				 setOptionOfState(true);
				 setButtonState(v, filterColor3);
			   }
			 });

		final Button bntFilterNiebieskie = findViewById(R.id.bntFilterNiebieskie);
		setButtonState(bntFilterNiebieskie, filterColor4);
		// setOptionOfState reads only colours 1 to 3, so this handler leaves the szczep list as it
		// is.
		bntFilterNiebieskie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterColor4 = !filterColor4;
				setButtonState(v, filterColor4);
			}
		});

		final Button bntFilterSpokojne = findViewById(R.id.bntFilterSpokojne);
		setButtonState(bntFilterSpokojne, filterCat1);
		bntFilterSpokojne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterCat1 = !filterCat1;
			     setButtonState(v, filterCat1);
			   }
			 });

		final Button bntFilterMusujace = findViewById(R.id.bntFilterMusujace);
		setButtonState(bntFilterMusujace, filterCat2);
		bntFilterMusujace.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterCat2 = !filterCat2;
			     setButtonState(v, filterCat2);
			   }
			 });

		final Button bntFilterWzmocnione = findViewById(R.id.bntFilterWzmocnione);
		setButtonState(bntFilterWzmocnione, filterCat3);
		bntFilterWzmocnione.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterCat3 = !filterCat3;
			     setButtonState(v, filterCat3);
			   }
			 });

		final Button bntFilterOwocowe = findViewById(R.id.bntFilterOwocowe);
		setButtonState(bntFilterOwocowe, filterCat4);
		bntFilterOwocowe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterCat4 = !filterCat4;
			     setButtonState(v, filterCat4);
			   }
			 });

		final Button bntFilterCena1 = findViewById(R.id.bntFilterCena1);
		setButtonState(bntFilterCena1, filterPrice1);
		bntFilterCena1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterPrice1 = !filterPrice1;
			     setButtonState(v, filterPrice1);
			   }
			 });

		final Button bntFilterCena2 = findViewById(R.id.bntFilterCena2);
		setButtonState(bntFilterCena2, filterPrice2);
		bntFilterCena2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				filterPrice2 = !filterPrice2;
				setButtonState(v, filterPrice2);
			}
		});

		final Button bntFilterCena3 = findViewById(R.id.bntFilterCena3);
		setButtonState(bntFilterCena3, filterPrice3);
		bntFilterCena3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterPrice3 = !filterPrice3;
			     setButtonState(v, filterPrice3);
			   }
			 });

		final Button bntFilterCena4 = findViewById(R.id.bntFilterCena4);
		setButtonState(bntFilterCena4, filterPrice4);
		bntFilterCena4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterPrice4 = !filterPrice4;
			     setButtonState(v, filterPrice4);
			   }
			 });

		final Button bntFilterPolwytrawne = findViewById(R.id.bntFilterPolwytrawne);
		setButtonState(bntFilterPolwytrawne, filterTaste1);
		bntFilterPolwytrawne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterTaste1 = !filterTaste1;
				 // filterSelectedCategory takes this button's number even when the tap turns the
				 // flag off.
				 filterSelectedCategory = 1;
			     setButtonState(v, filterTaste1);
			   }
			 });

		final Button bntFilterWytrawne = findViewById(R.id.bntFilterWytrawne);
		setButtonState(bntFilterWytrawne, filterTaste2);
		bntFilterWytrawne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterTaste2 = !filterTaste2;
				 filterSelectedCategory = 2;
			     setButtonState(v, filterTaste2);
			   }
			 });

		final Button bntFilterPolslodkie = findViewById(R.id.bntFilterPolslodkie);
		setButtonState(bntFilterPolslodkie, filterTaste3);
		bntFilterPolslodkie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterTaste3 = !filterTaste3;
				 filterSelectedCategory = 3;
			     setButtonState(v, filterTaste3);
			   }
			 });

		final Button bntFilterSlodkie = findViewById(R.id.bntFilterSlodkie);
		setButtonState(bntFilterSlodkie, filterTaste4);
		bntFilterSlodkie.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterTaste4 = !filterTaste4;
				 filterSelectedCategory = 4;
			     setButtonState(v, filterTaste4);
			   }
			 });

		LinearLayout layoutTaste = findViewById(R.id.layoutTaste);
		// A tap on the panel toggles seek-bar filtering as a whole. setSelectedTaste redraws the
		// panel and recomputes the results.
		layoutTaste.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     filterSelectedTaste = !filterSelectedTaste;
			     setSelectedTaste(filterSelectedTaste);
			   }
			 });
		// Draws the panel from the loaded flag; like the button draws, this also recomputes the
		// results.
		setSelectedTaste(filterSelectedTaste);

		// Saves the state to Prefs before anything else. finish only schedules the activity to
		// close, so the analytics code after it in this handler still runs.
		btnShowResult.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			     setFilters();
				 Intent returnIntent = new Intent();
		                 // Passes the list reference on as it is, without copying it.
		                 DataContainer.searchResultData = filteredWinesData;
		                 setResult(101, returnIntent);
							// Posts the catalogue-switch event except in the "_MINEWINE" mode.
							if (confPrefix != "_MINEWINE")
		                 EventBus.getDefault().post(new EBSwitchToWineCatalog());

						// Uses the "karta" value from the user card as the transaction ID, or an
						// empty string if it is missing.
						new BranchEvent(BRANCH_STANDARD_EVENT.SEARCH).setTransactionID(DataContainer.userCardData.optString("karta", "").trim())
						.setDescription("User filtering wines list")
						.logEvent(ctx);

                 Activity_KatalogWin_Filter.this.finish();

				// Each active option appends "_" and a label, in this fixed order. Example: colour
				// 2 with price bucket 1 gives "_Czerwone_0-29zł". When filterAll is true the
				// string is not rebuilt, so it keeps whatever findWithFilters last set
				// ("_Wszystkie") or stays empty.
				if(!filterAll) {
					filterType = "";
					if (filterNew) filterType += "_Nowość";
					if (filterBestseller) filterType += "_Bestseller";
					if (filterColor1) filterType += "_Białe";
					if (filterColor2) filterType += "_Czerwone";
					if (filterColor3) filterType += "_Różowe";
					if (filterCat1) filterType += "_Spokojne";
					if (filterCat2) filterType += "_Musujące";
					if (filterCat3) filterType += "_Wzmocnione";
					if (filterCat4) filterType += "_Owocowe";
					if (filterPrice1) filterType += "_0-29zł";
					if (filterPrice2) filterType += "_30-59zł";
					if (filterPrice3) filterType += "_60-99zł";
					if (filterPrice4) filterType += "_od 100zł";
					if (filterTaste1) filterType += "_Półwytrwane";
					if (filterTaste2) filterType += "_Wytrwane";
					if (filterTaste3) filterType += "_Półsłodkie";
					if (filterTaste4) filterType += "_Słodkie";
					// String.valueOf prints the list in bracketed, comma-separated form. Example:
					// two countries A and B append "_[A, B]".
					if (selectedCountries.size() > 0) filterType += "_" + String.valueOf(selectedCountries);
					if (selectedSzczep.size() > 0) filterType += "_" + String.valueOf(selectedSzczep);
					if (filterSelectedTaste) {

						// Only the six step values add a label; any other progress appends
						// nothing. The label ranges match the windows used in
						// findWithFiltersInner.
						switch (seekBar1.getProgress()) {
							case 0:
								filterType += "_Aromat0-20";
								break;
							case 20:
								filterType += "_Aromat0-40";
								break;
							case 40:
								filterType += "_Aromat20-60";
								break;
							case 60:
								filterType += "_Aromat40-80";
								break;
							case 80:
								filterType += "_Aromat60-100";
								break;
							case 100:
								filterType += "_Aromat>80";
								break;
						}

						switch (seekBar2.getProgress()) {
							case 0:
								filterType += "_Taniczność0-20";
								break;
							case 20:
								filterType += "_Taniczność0-40";
								break;
							case 40:
								filterType += "_Taniczność20-60";
								break;
							case 60:
								filterType += "_Taniczność40-80";
								break;
							case 80:
								filterType += "_Taniczność60-100";
								break;
							case 100:
								filterType += "_Taniczność>80";
								break;
						}

						switch (seekBar3.getProgress()) {
							case 0:
								filterType += "_Kwasowość0-20";
								break;
							case 20:
								filterType += "_Kwasowość0-40";
								break;
							case 40:
								filterType += "_KwasowośC20-60";
								break;
							case 60:
								filterType += "_Kwasowość40-80";
								break;
							case 80:
								filterType += "_Kwasowość60-100";
								break;
							case 100:
								filterType += "_Kwasowość>80";
								break;
						}
					}
				}

				bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, myWines ? "Moje wina" : "Znajdź wino");
				// In "_MINEWINE" mode the path includes cathegory and "/filtrowanie" directly
				// followed by filterType. Otherwise filterType follows a slash.
				bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, myWines ?  "Start/moje_wina/" + cathegory + "/filtrowanie" + filterType : "Start/katalog_win/filtrowanie/" + filterType);
				mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);


				// The same label is used as the event name and as the "Label" parameter. The
				// "Filtr" parameter carries the filterType built above.
				String labelV = myWines ? "Moje Wina-filtrowanie-typ" : "Katalog Win-filtrowanie-typ";

				TrackerParams viewD = new TrackerParams.Builder()
						.add("Filtr", filterType)
						.add("Label", labelV)
						.build();
				Tracker.send(new CustomEvent("Screen.Info", labelV, viewD));
			   }
			 });

		AppCompatAutoCompleteTextView editPhrase = findViewById(R.id.editPhrase);
		// The adapter is given the full title list both as its original data and as its current
		// suggestions. onTextChanged later narrows the suggestions through findWines.
		adapter = new AutoSuggestAdapter(this, R.layout.autocomplete_custom);
		adapter.setOrygData(Arrays.asList(wine_titles));
		adapter.setData(Arrays.asList(wine_titles));
		// Suggestions appear from three typed characters, matching the length check in
		// onTextChanged.
		editPhrase.setThreshold(3);
		editPhrase.setAdapter(adapter);

		editPhrase.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the text before the first '(' is kept. Example: an item "X (y)" becomes
                // "X". An item with no '(', or one starting with '(', does nothing.
                String selectedString = parent.getItemAtPosition(position).toString().trim();
				if( selectedString != null ) {
					int index = selectedString.indexOf('(');
					if( index > 0 ) {
						selectedString = selectedString.substring(0, index).trim();
						chooseDirectWine(selectedString);
					}
				}
            }
        });

		editPhrase.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)  {
				// Below three characters the previous suggestions stay. A search that finds
				// nothing also leaves them unchanged.
				if(s.toString().length() < 3) return;
				List<String> searchResult = adapter.findWines(Arrays.asList(wine_titles), s.toString());
				if( searchResult.size() != 0 ) {
					adapter.setData(searchResult);
					adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
		});

        btnCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog writes straight into checksCountries, so this copy and the saved
                // filterAll are what cancelling restores.
                final boolean[] checksBefore = checksCountries.clone();
                final boolean filterAllBefore = filterAll;
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom));
                    builder.setTitle(null)
                           .setMultiChoiceItems(countryList, checksCountries,
                                   new DialogInterface.OnMultiChoiceClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                           // Index 0 is the "all" row. Ticking it ticks every row,
                                           // unticking it clears every row, and ticking any other
                                           // row unticks it. Like any other row it is a country
                                           // choice, which the other groups still narrow. The
                                           // dialog shares this array; cancel puts back the ticks
                                           // it had, and only confirm rebuilds selectedCountries.
                                           checksCountries[which] = isChecked;
                                           if (which == 0 && checksCountries[which]) {
                                               Arrays.fill(checksCountries, true);
                                               filterAll = false;
                                               ListView list = ((AlertDialog) dialog).getListView();
                                               for (int i = 0; i < checksCountries.length; i++) list.setItemChecked(i, true);
                                           } else if (which == 0 && !checksCountries[which]) {
                                               Arrays.fill(checksCountries, false);
                                               ListView list = ((AlertDialog) dialog).getListView();
                                               for (int i = 0; i < checksCountries.length; i++) list.setItemChecked(i, false);
                                           } else {
                                               checksCountries[0] = false;
                                               filterAll = false;
                                           }
                                       }
                                   })
                          .setPositiveButton("", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                  // selectedCountriesFromChecks rebuilds the list from the ticks
                                  // and relabels the country button.
                                  selectedCountries.clear();
								  selectedCountriesFromChecks();
								  // The ticks may have cleared filterAll, so the "all" button is
								  // redrawn. That redraw also recomputes the results with the new
								  // country selection.
								  setButtonState(findViewById(R.id.bntFilterAll), filterAll);
                              }
                          })
						  .setPositiveButtonIcon(getResources().getDrawable(R.drawable.ok, getTheme()))
                          .setNegativeButton("", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int id) {
                                  dialog.cancel();
                              }
                          })
                          .setNegativeButtonIcon(getResources().getDrawable(R.drawable.del, getTheme()))
                          .setOnCancelListener(new DialogInterface.OnCancelListener() {
                              public void onCancel(DialogInterface dialog) {
                                  // Restores the pre-dialog array and flag. selectedCountries
                                  // needs no restoring, because only a confirm rebuilds it.
                                  checksCountries = checksBefore;
                                  filterAll = filterAllBefore;
                              }
                          });

                dlg = builder.create();
                // The window feature has to be requested before show.
                dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dlg.show();
            }
        });

        btnSzczep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				// Works like the country dialog but on checksSzczep. setOptionOfState may replace
				// that array between clicks, so each click reads the current one.
				final boolean[] checksBefore = checksSzczep.clone();
				final boolean filterAllBefore = filterAll;
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom));
                builder.setTitle(null)
						.setMultiChoiceItems(szczepList, checksSzczep,
						new DialogInterface.OnMultiChoiceClickListener() {
						  @Override
						  public void onClick(DialogInterface dialog, int which, boolean isChecked) {
							checksSzczep[which] = isChecked;
							if (which == 0 && checksSzczep[which]) {
								Arrays.fill(checksSzczep, true);
								filterAll = false;
								ListView list = ((AlertDialog) dialog).getListView();
								for (int i = 0; i < checksSzczep.length; i++) list.setItemChecked(i, true);
							} else if (which == 0 && !checksSzczep[which]) {
								Arrays.fill(checksSzczep, false);
								ListView list = ((AlertDialog) dialog).getListView();
								for (int i = 0; i < checksSzczep.length; i++) list.setItemChecked(i, false);
							} else {
								checksSzczep[0] = false;
								filterAll = false;
							}
						}
					 })
				     .setPositiveButton("", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											selectedSzczep.clear();
											selectedSzczepFromChecks();
											setButtonState(findViewById(R.id.bntFilterAll), filterAll);
											}
										})
					.setPositiveButtonIcon(getResources().getDrawable(R.drawable.ok, getTheme()))
					.setNegativeButton("", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
					.setNegativeButtonIcon(getResources().getDrawable(R.drawable.del, getTheme()))
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
										public void onCancel(DialogInterface dialog) {
											checksSzczep = checksBefore;
											filterAll = filterAllBefore;
										}
									});

				dlg = builder.create();
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.show();
            }
        });

		// In this mode the phrase search and result count are hidden, and the scroll view's
		// margins are converted from dp to pixels for the current screen.
		if( confPrefix == "_MINEWINE" ) {
			editPhrase.setVisibility(View.GONE);
			findViewById(R.id.textView).setVisibility(View.GONE);
			ScrollView sv = findViewById(R.id.scroll);
			ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) sv.getLayoutParams();
			params.setMargins(convertDpToPx(20), convertDpToPx(134), convertDpToPx(20), convertDpToPx(100) );
			sv.setLayoutParams(params);
			findViewById(R.id.txtResults).setVisibility(View.GONE);
		}

		// Results are recomputed only when a drag ends, not on every progress change. They are
		// recomputed even while filterSelectedTaste is off, in which case the bars have no effect.
		SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
			 									       public void onStopTrackingTouch(SeekBar seekBar) {
												                findWithFilters();
												            }
												       public void onStartTrackingTouch(SeekBar seekBar) {
												            }
												       public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
												                // snap user input to steps of 20
												                if (fromUser) {
													            // Example: a drag to 57 gives 57 / 20 = 2, so the
													            // bar snaps to 40. setProgress from code reports
													            // fromUser as false, so the snap does not trigger
													            // itself again.
													            seekBar.setProgress((progress / 20) * 20);
												                }
												            }
												       };
		seekBar1.setOnSeekBarChangeListener(seekListener);
		seekBar2.setOnSeekBarChangeListener(seekListener);
		seekBar3.setOnSeekBarChangeListener(seekListener);

		// Computes the first result list only after all listeners are wired, so it reflects the
		// loaded state and the initial draws.
		findWithFilters();

		String wineRV = getIntent().getStringExtra("WINE");
		if( wineRV != null ) {
            // When opened for a specific wine and its derived filters match something, the show
            // handler runs immediately. That saves these filters to Prefs and closes the screen.
            // An empty result leaves the screen open.
            if ( filteredWinesData.size() > 0) btnShowResult.performClick();
		}

        // The push path runs only when Globals.fragmentFromPush is 7, and filterFromPush sets it
        // back to 0.
        if( Globals.fragmentFromPush == 7 ) filterFromPush();
	}

	boolean myWines;
	String cathegory;
	/**
	 * Logs a screen view each time the activity resumes. This path carries no filterType, unlike
	 * the one logged by the show handler.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, myWines ? "Moje wina" : "Znajdź wino");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, myWines ?  "Start/moje_wina/" + cathegory + "/filtrowanie" : "Start/katalog_win/filtrowanie");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}


	/**
	 * The product is truncated toward zero. Example: 134 dp at density 2.75 gives 368.5, returned
	 * as 368.
	 */
	public int convertDpToPx(int dp) {
		return (int) (dp * ctx.getResources().getDisplayMetrics().density);
	}

	/**
	 * Skips every filter: a wine is kept if any space-separated word of its lowercased title
	 * equals the lowercased name. Example: the title "Alpha Beta" matches "beta". The result goes
	 * to DataContainer.searchResultData without saving Prefs, and the switch event is posted in
	 * both modes.
	 */
	private void chooseDirectWine(String wineName) {
		List<MojeWinaData> searchResult = new ArrayList<>(100);

		for( MojeWinaData wine : DataContainer.winesData ) {
			 String s = wine.getTitle().toLowerCase();
			 // Putting the words through a HashSet removes repeats, so a wine is added at most
			 // once, even if the matching word appears twice in its title.
			 List<String> words = new ArrayList<>(new HashSet<>(new ArrayList<String>(Arrays.asList(s.split(" ")))));
			 for( String word : words ) {
				 if (word.equals(wineName.toLowerCase())) searchResult.add(wine);
			 }
		}

        Intent returnIntent = new Intent();
        DataContainer.searchResultData = searchResult;
        setResult(101, returnIntent);
        EventBus.getDefault().post(new EBSwitchToWineCatalog());
        Activity_KatalogWin_Filter.this.finish();
	}

	/**
	 * Painting a non-"all" button on also clears filterAll and repaints the "all" button through a
	 * recursive call. That inner call recomputes the results too, so such a call recomputes twice.
	 * Painting a button off never changes filterAll.
	 */
	private void setButtonState(View v, boolean isOn) {
		Button b = (Button)v;
		if(isOn) {
   		    b.setTextColor(getResources().getColor(R.color.red_purple));
   		    b.setBackground(getResources().getDrawable(R.drawable.dorratec_button_white));
   		    if( v.getId() != R.id.bntFilterAll ) {
   			    filterAll = false;
   			    setButtonState(findViewById(R.id.bntFilterAll), filterAll);
   		    }
		 }
   		 else {
   			b.setTextColor(getResources().getColor(R.color.white));
   			b.setBackground(getResources().getDrawable(R.drawable.dorratec_button_black));
   		  }
   		  findWithFilters();
	}

	 /**
	  * Turning the panel on clears filterAll and repaints the "all" button off. Turning it off
	  * only recolours the panel. Both paths recompute the results at the end.
	  */
	 private void setSelectedTaste(boolean isOn) {
 		    LinearLayout layoutTaste = findViewById(R.id.layoutTaste);
 		    TextView textView1 = findViewById(R.id.textView1);
 		    TextView textView2 = findViewById(R.id.textView2);
 		    TextView textView3 = findViewById(R.id.textView3);
 		    if( !isOn ) {
 		    	textView1.setTextColor(getResources().getColor(R.color.white));
 	 		    textView2.setTextColor(getResources().getColor(R.color.white));
 	 		    textView3.setTextColor(getResources().getColor(R.color.white));
 	 		    layoutTaste.setBackground(getDrawable( R.drawable.dorratec_bg_round_filter ));
 		    } else {
 		    	filterAll = false;
 				setButtonState(findViewById(R.id.bntFilterAll), filterAll);
 		    	textView1.setTextColor(getResources().getColor(R.color.red_purple));
 	 		    textView2.setTextColor(getResources().getColor(R.color.red_purple));
 	 		    textView3.setTextColor(getResources().getColor(R.color.red_purple));
 	 		    layoutTaste.setBackground(getDrawable( R.drawable.dorratec_bg_round_filter_w ));
 		    }
 		    findWithFilters();
 	 }

	 List<Button> mButtons = new ArrayList<>();
	 /**
	  * Collects buttons depth-first under parent. A child that is a ViewGroup is descended into
	  * rather than collected.
	  */
	 void getAllButtons(ViewGroup parent) {
	     for (int i =0; i < parent.getChildCount(); ++i) {
	         View child = parent.getChildAt(i);
	         if (child instanceof ViewGroup) getAllButtons((ViewGroup)child);
	         else if (child instanceof Button) mButtons.add((Button)child);
	     }
	 }

	 /**
	  * Clears every flag, tick and selection (which also relabels both dialog buttons) and paints
	  * all buttons off except "all" and show. The seek bars keep their positions. Because every
	  * group is then empty, the closing findWithFilters call sets filterAll back to true.
	  */
	 private void resetFilter() {
		filterNew = filterBestseller = filterCat1 = filterCat2 = filterCat3 = filterCat4 = filterColor1 =filterColor2 =filterColor3=filterColor4 =  filterPrice1=filterPrice2=filterPrice3 =filterPrice4 =
		filterTaste1=filterTaste2=filterTaste3=filterTaste4 =filterSelectedTaste = false;
		filterSelectedCategory = 0;
		Arrays.fill(checksCountries, false);
		selectedCountriesFromChecks();
		Arrays.fill(checksSzczep, false );
        selectedSzczepFromChecks();
        LinearLayout layout = findViewById(R.id.layoutMWF);
		getAllButtons(layout);
		for( Button b : mButtons )
			 if( b.getId() != R.id.bntFilterAll && b.getId() != R.id.btnShowResult)
				 setButtonState(b, false);

	    setSelectedTaste(filterSelectedTaste);
		findWithFilters();
	 }

	/**
	 * The Prefs branch runs when there is no "WINE" extra. Otherwise the filters are derived from
	 * that wine and are not saved until the show button runs setFilters.
	 */
	private void loadFilters() {
		String wineR = getIntent().getStringExtra("WINE");
		if( wineR == null ) {
		    filterAll = Prefs.getBoolean("KW_FILTER_ALL" + confPrefix, true);
		    filterNew = Prefs.getBoolean("MW_FILTER_NEW" + confPrefix, false);
		    filterBestseller = Prefs.getBoolean("MW_FILTER_BESTSELLER" + confPrefix, false);
			filterCat1 = Prefs.getBoolean("KW_FILTER_CAT1" + confPrefix, false);
			filterCat2 = Prefs.getBoolean("KW_FILTER_CAT2" + confPrefix, false);
			filterCat3 = Prefs.getBoolean("KW_FILTER_CAT3" + confPrefix, false);
			filterCat4 = Prefs.getBoolean("KW_FILTER_CAT4" + confPrefix, false);
			filterColor1 = Prefs.getBoolean("KW_FILTER_COLOR1" + confPrefix, false);
			filterColor2 = Prefs.getBoolean("KW_FILTER_COLOR2" + confPrefix, false);
			filterColor3 = Prefs.getBoolean("KW_FILTER_COLOR3" + confPrefix, false);
			filterColor4 = Prefs.getBoolean("KW_FILTER_COLOR4" + confPrefix, false);
			filterPrice1 = Prefs.getBoolean("KW_FILTER_PRICE1" + confPrefix, false);
			filterPrice2 = Prefs.getBoolean("KW_FILTER_PRICE2" + confPrefix, false);
			filterPrice3 = Prefs.getBoolean("KW_FILTER_PRICE3" + confPrefix, false);
			filterPrice4 = Prefs.getBoolean("KW_FILTER_PRICE4" + confPrefix, false);
			filterTaste1 = Prefs.getBoolean("KW_FILTER_TASTE1" + confPrefix, false);
			filterTaste2 = Prefs.getBoolean("KW_FILTER_TASTE2" + confPrefix, false);
			filterTaste3 = Prefs.getBoolean("KW_FILTER_TASTE3" + confPrefix, false);
			filterTaste4 = Prefs.getBoolean("KW_FILTER_TASTE4" + confPrefix, false);
			filterSelectedCategory = Prefs.getInt("KW_FILTER_CAT5" + confPrefix, 0);

			// The value is stored in Arrays.toString form. Brackets are stripped and the string is
			// split on ", ", and only entries equal to "true" tick their index. Example: "[false,
			// true]" ticks index 1. An empty stored string ticks nothing.
			String m = Prefs.getString("KW_FILTER_CAT6" + confPrefix, "");
		    m = m.replace("[", "").replace("]", "");
		    String []ms = m.split(", ");
		    for( int i=0; i < ms.length; i++) {
			    String s = ms[i];
			    if( s.equals("true")) checksCountries[i] = true;
		    }
			selectedCountriesFromChecks();

			String m2 = Prefs.getString("KW_FILTER_CAT7" + confPrefix, "");
			m2 = m2.replace("[", "").replace("]", "");
			String []ms2 = m2.split(", ");
			// Grows the szczep array to the stored length so every saved index fits.
			// setOptionOfState then fits the array to the list chosen by the loaded colours.
			checksSzczep = Arrays.copyOf(checksSzczep, Math.max(checksSzczep.length, ms2.length));
			for( int i=0; i < ms2.length; i++) {
				String s2 = ms2[i];
				if( s2.equals("true")) checksSzczep[i] = true;
			}
			// Must run after the colour flags are loaded, since they decide which szczep list is
			// offered. With false, ticks are kept by index, and the selection and button label are
			// rebuilt.
			setOptionOfState(false);

		    filterSelectedTaste = Prefs.getBoolean("KW_FILTER_TASTE" + confPrefix, false);
		    filterSeek1 =  Prefs.getInt("KW_FILTER_SEEK1" + confPrefix, 80);
		    filterSeek2 =  Prefs.getInt("KW_FILTER_SEEK2" + confPrefix, 80);
		    filterSeek3 =  Prefs.getInt("KW_FILTER_SEEK3" + confPrefix, 80);
		    // Progress set from code is not snapped, but the stored values came from getProgress
		    // and so are already on the 20 steps.
		    seekBar1.setProgress(filterSeek1);
		    seekBar2.setProgress(filterSeek2);
		    seekBar3.setProgress(filterSeek3);
        } else {
             // Every colour, taste, category and price flag is cleared before the matching ones
             // are set, so nothing from defaults survives in those groups.
             MojeWinaData wine = new Gson().fromJson(wineR, MojeWinaData.class);
             filterAll = false;
             filterColor1 = false;
             filterColor2 = false;
             filterColor3 = false;
             filterColor4= false;
             // Colours are compared in lower case. A colour matching none of the four leaves every
             // colour flag off.
             if( wine.getColor().toLowerCase().equals("białe")) filterColor1 = true;
             if( wine.getColor().toLowerCase().equals("czerwone")) filterColor2 = true;
             if( wine.getColor().toLowerCase().equals("różowe")) filterColor3 = true;
             if( wine.getColor().toLowerCase().equals("niebieskie")) filterColor4 = true;

             filterTaste1 = false;
			 filterTaste2 = false;
			 filterTaste3 = false;
			 filterTaste4 = false;
             // These are exact equality checks, so "półwytrawne" does not also match "wytrawne". A
             // taste matching none of the four leaves filterSelectedCategory at its current value.
             if( wine.getTaste().toLowerCase().equals("półwytrawne")) { filterTaste1 = true; filterSelectedCategory = 1; }
             if( wine.getTaste().toLowerCase().equals("wytrawne")) { filterTaste2 = true; filterSelectedCategory = 2; }
             if( wine.getTaste().toLowerCase().equals("półsłodkie")) { filterTaste3 = true; filterSelectedCategory = 3; }
             if( wine.getTaste().toLowerCase().equals("słodkie")) { filterTaste4 = true; filterSelectedCategory = 4; }

             filterCat1 = false;
			 filterCat2 = false;
			 filterCat3 = false;
			 filterCat4 = false;
             if( wine.isSpokojne() ) filterCat1 = true;
             if( wine.isMusujace() ) filterCat2 = true;
             if( wine.isWzmocnione() ) filterCat3 = true;
             if( wine.isOwocowe() ) filterCat4 = true;

             filterPrice1 = false;
			 filterPrice2 = false;
			 filterPrice3 = false;
			 filterPrice4 = false;
             // Price buckets here are below 30, below 60, below 100, and anything above. Example:
             // 45.0 turns on the second bucket.
             if( wine.getPrice() < 30 ) filterPrice1 = true;
             else if( wine.getPrice() < 60 ) filterPrice2 = true;
             else if( wine.getPrice() < 100 ) filterPrice3 = true;
             else filterPrice4 = true;

             // Both helpers add names straight into the selection lists, so the dialog ticks stay
             // clear. findSzczep scans the full list from onCreate, because this branch does not
             // call setOptionOfState.
             findCountry(wine.getCountry());
             findSzczep(wine.getFamily());

		    // Snapped to the steps of 20 that findWithFiltersInner reads, and each step's window
		    // holds the wine's own value. filterSelectedTaste is not set in this branch, so the
		    // values only filter once the taste panel is switched on.
		    seekBar1.setProgress(wine.getAromaty() / 20 * 20);
		    // Example: tanicznosc 57 gives 57 / 20 * 20 = 40, whose window of 20 to 60 contains
		    // 57.
		    seekBar2.setProgress(wine.getTanicznosc() / 20 * 20);
		    seekBar3.setProgress(wine.getKwasowosc() / 20 * 20);

        }
	}

	 /**
	  * Adds every entry of countryList equal to the given name, ignoring case.
	  */
	 private void findCountry(String country) {
    	 for (int i=0; i<countryList.length; i++) {
    		 String s = countryList[i];
	         if( s.toLowerCase().equals(country.toLowerCase()) ) selectedCountries.add(countryList[i]);
    	 }
     }

     /**
      * Adds every entry of szczepList equal to the given name, ignoring case.
      */
     private void findSzczep(String szczep) {
    	 for (int i=0; i<szczepList.length; i++) {
    		 String s = szczepList[i];
	         if( s.toLowerCase().equals(szczep.toLowerCase()) ) selectedSzczep.add(szczepList[i]);
    	 }
     }

     /**
      * Writes each field under its key plus confPrefix, matching what loadFilters reads. Tick
      * arrays are stored as Arrays.toString strings, and the seek values are read from the bars
      * rather than from the fields.
      */
     private void setFilters() {
		 Prefs.putBoolean("KW_FILTER_ALL" + confPrefix, filterAll);
		 Prefs.putBoolean("MW_FILTER_NEW" + confPrefix, filterNew);
		 Prefs.putBoolean("MW_FILTER_BESTSELLER" + confPrefix, filterBestseller);
		 Prefs.putBoolean("KW_FILTER_CAT1" + confPrefix, filterCat1);
 		 Prefs.putBoolean("KW_FILTER_CAT2" + confPrefix, filterCat2);
		 Prefs.putBoolean("KW_FILTER_CAT3" + confPrefix, filterCat3);
 		 Prefs.putBoolean("KW_FILTER_CAT4" + confPrefix, filterCat4);
 		 Prefs.putBoolean("KW_FILTER_TASTE1" + confPrefix, filterTaste1);
		 Prefs.putBoolean("KW_FILTER_TASTE2" + confPrefix, filterTaste2);
		 Prefs.putBoolean("KW_FILTER_TASTE3" + confPrefix, filterTaste3);
		 Prefs.putBoolean("KW_FILTER_TASTE4" + confPrefix, filterTaste4);

		 Prefs.putBoolean("KW_FILTER_COLOR1" + confPrefix, filterColor1);
		 Prefs.putBoolean("KW_FILTER_COLOR2" + confPrefix, filterColor2);
		 Prefs.putBoolean("KW_FILTER_COLOR3" + confPrefix, filterColor3);
		 Prefs.putBoolean("KW_FILTER_COLOR4" + confPrefix, filterColor4);

		 Prefs.putBoolean("KW_FILTER_PRICE1" + confPrefix, filterPrice1);
		 Prefs.putBoolean("KW_FILTER_PRICE2" + confPrefix, filterPrice2);
		 Prefs.putBoolean("KW_FILTER_PRICE3" + confPrefix, filterPrice3);
		 Prefs.putBoolean("KW_FILTER_PRICE4" + confPrefix, filterPrice4);

		 Prefs.putInt("KW_FILTER_CAT5" + confPrefix, filterSelectedCategory);

		 Prefs.putString("KW_FILTER_CAT6" + confPrefix, Arrays.toString(checksCountries) );
		 Prefs.putString("KW_FILTER_CAT7" + confPrefix, Arrays.toString(checksSzczep) );

		 Prefs.putBoolean("KW_FILTER_TASTE" + confPrefix, filterSelectedTaste);
		 Prefs.putInt("KW_FILTER_SEEK1" + confPrefix, seekBar1.getProgress());
		 Prefs.putInt("KW_FILTER_SEEK2" + confPrefix, seekBar2.getProgress());
		 Prefs.putInt("KW_FILTER_SEEK3" + confPrefix, seekBar3.getProgress());
	}

	/**
	 * When every group is empty, this sets filterAll and "_Wszystkie" and paints the "all" button
	 * on directly. Going through setButtonState here would call back into this method. Afterwards
	 * the count text and the show button follow the new list.
	 */
	public void findWithFilters() {
		if(!filterNew&&!filterBestseller&&!filterColor1&&!filterColor2&&!filterColor3&&!filterColor4&&
				!filterCat1&&!filterCat2&&!filterCat3&&!filterCat4&&!filterPrice1&&!filterPrice2&&!filterPrice3&&!filterPrice4
			&&!filterSelectedTaste&&filterSelectedCategory <= 0&&selectedCountries.size() <= 0 &&
				selectedSzczep.size() <= 0 ) {
		    filterAll = true;
		    filterType = "_Wszystkie";
		    final Button bntFilterAll = findViewById(R.id.bntFilterAll);
		    bntFilterAll.setTextColor(getResources().getColor(R.color.red_purple));
  		    bntFilterAll.setBackground(getResources().getDrawable(R.drawable.dorratec_button_white));
        }

		// Copies the catalogue, so later replacement of filteredWinesData never touches
		// DataContainer.winesData.
		if( filterAll == true ) filteredWinesData = new ArrayList<>(DataContainer.winesData);
		else findWithFiltersInner();

        TextView tv = findViewById(R.id.txtResults);
 		tv.setText("Liczba ofert: " + filteredWinesData.size());
 		// In this mode the count text appears only to announce an empty result. Otherwise it stays
 		// hidden.
 		if( confPrefix == "_MINEWINE" ) {
 			if( filteredWinesData.size() <= 0 ) {
 				tv.setVisibility(View.VISIBLE);
 				tv.setText("Brak win dla danego filtru");
 			} else {
 				tv.setVisibility(View.GONE);
 			}
        }
		// The show button is enabled only when at least one wine matches.
		btnShowResult.setEnabled(filteredWinesData.size() > 0);
	}

	/**
	 * Builds one set per filter group by scanning the whole catalogue. A set stays empty when its
	 * group has no option on. Sets.newHashSet relies on MojeWinaData's equals and hashCode to keep
	 * each wine once.
	 */
	private void findWithFiltersInner() {

		Set<MojeWinaData> newBestFilterSets = Sets.newHashSet();
		for ( MojeWinaData wine : DataContainer.winesData ) {
			 if( filterNew && wine.isNewest() ) newBestFilterSets.add(wine);
			 if( filterBestseller && wine.isBestseller() ) newBestFilterSets.add(wine);
		}

		Set<MojeWinaData> priceFilterSets = Sets.newHashSet();
		for ( MojeWinaData wine : DataContainer.winesData ) {
				 // Bucket edges are lower-inclusive and upper-exclusive. Example: 29.99 falls in
				 // bucket 1 and 30.0 in bucket 2. A negative price falls in none.
				 if( filterPrice1 && wine.getPrice() >= 0.0 && wine.getPrice() < 30.0 ) priceFilterSets.add(wine);
				 if( filterPrice2 && wine.getPrice() >= 30.0 && wine.getPrice() < 60.0 ) priceFilterSets.add(wine);
				 if( filterPrice3 && wine.getPrice() >= 60.0 && wine.getPrice() < 100.0 ) priceFilterSets.add(wine);
			     if( filterPrice4 && wine.getPrice() >= 100.0 ) priceFilterSets.add(wine);
			 }

		Set<MojeWinaData> colorFilterSets = Sets.newHashSet();
		for ( MojeWinaData wine : DataContainer.winesData ) {
				 if( filterColor1 && wine.getColor().toLowerCase().equals("białe")) colorFilterSets.add(wine);
				 if( filterColor2 && wine.getColor().toLowerCase().equals("czerwone")) colorFilterSets.add(wine);
				 if( filterColor3 && wine.getColor().toLowerCase().equals("różowe")) colorFilterSets.add(wine);
				 if( filterColor4 && wine.getColor().toLowerCase().equals("niebieskie")) colorFilterSets.add(wine);
			 }

     	Set<MojeWinaData> categoryFilterSets = Sets.newHashSet();
	    for ( MojeWinaData wine : DataContainer.winesData ) {
				 if( filterCat1 && wine.isSpokojne() ) categoryFilterSets.add(wine);
				 if( filterCat2 && wine.isMusujace() ) categoryFilterSets.add(wine);
				 if( filterCat3 && wine.isWzmocnione() ) categoryFilterSets.add(wine);
				 if( filterCat4 && wine.isOwocowe() ) categoryFilterSets.add(wine);
			 }

        Set<MojeWinaData> tasteFilterSets = Sets.newHashSet();
	    for ( MojeWinaData wine : DataContainer.winesData ) {
                  if( filterTaste1 && wine.getTaste().toLowerCase().equals("półwytrawne")) tasteFilterSets.add(wine);
                  if( filterTaste2 && wine.getTaste().toLowerCase().equals("wytrawne")) tasteFilterSets.add(wine);
                  if( filterTaste3 && wine.getTaste().toLowerCase().equals("półsłodkie")) tasteFilterSets.add(wine);
                  if( filterTaste4 && wine.getTaste().toLowerCase().equals("słodkie")) tasteFilterSets.add(wine);
           }

        Set<MojeWinaData> countryFilterSets = Sets.newHashSet();
        // Countries are compared ignoring case against each selected name.
        if( selectedCountries.size() > 0 )
	       for( MojeWinaData wine : DataContainer.winesData )
	            for( String country : selectedCountries )
	                 if( wine.getCountry().equalsIgnoreCase(country)) countryFilterSets.add(wine);

        Set<MojeWinaData> szczepFilterSets = Sets.newHashSet();
        if( selectedSzczep.size() > 0 )
 	       for( MojeWinaData wine : DataContainer.winesData ) {
 	    	    // Splits the category string on commas and upper-cases it before comparing.
 	    	    // Example: "Merlot, Syrah" yields "MERLOT" and "SYRAH", and the wine is kept if
 	    	    // either equals a selected name.
 	    	    String [] ws = wine.getCategory().trim().toUpperCase().split(",");
 	    	    for(String w : ws) {
 	    	    	String wineSzczep = w.trim();
	 	    	    for( String szczep : selectedSzczep )
	 	                 if( szczep.equals(wineSzczep)) szczepFilterSets.add(wine);
 	    	     }
 	        }

       Set<MojeWinaData> aromatFiltersSets = Sets.newHashSet();
       if( filterSelectedTaste )
		   for ( MojeWinaData wine : DataContainer.winesData ) {
		      // Neighbouring windows overlap by 20. Example: aromaty 50 passes at step 40 (20 to
		      // 60) and at step 60 (40 to 80). Step 100 takes any value of 80 or more, and a
		      // negative value passes at no step.
		      if( seekBar1.getProgress() == 0 && wine.getAromaty() >= 0 && wine.getAromaty() <= 20 ) aromatFiltersSets.add(wine);
		      if( seekBar1.getProgress() == 20 && wine.getAromaty() >= 0 && wine.getAromaty() <= 40 ) aromatFiltersSets.add(wine);
		      if( seekBar1.getProgress() == 40 && wine.getAromaty() >= 20 && wine.getAromaty() <= 60 ) aromatFiltersSets.add(wine);
		      if( seekBar1.getProgress() == 60 && wine.getAromaty() >= 40 && wine.getAromaty() <= 80 ) aromatFiltersSets.add(wine);
		      if( seekBar1.getProgress() == 80 && wine.getAromaty() >= 60 && wine.getAromaty() <= 100 ) aromatFiltersSets.add(wine);
		      if( seekBar1.getProgress() == 100 && wine.getAromaty() >= 80 ) aromatFiltersSets.add(wine);
		   }

       Set<MojeWinaData> tanicznoscFiltersSets = Sets.newHashSet();
       if( filterSelectedTaste )
		   for ( MojeWinaData wine : DataContainer.winesData ) {
		      if( seekBar2.getProgress() == 0 && wine.getTanicznosc() >= 0 && wine.getTanicznosc() <= 20 ) tanicznoscFiltersSets.add(wine);
		      if( seekBar2.getProgress() == 20 && wine.getTanicznosc() >= 0 && wine.getTanicznosc() <= 40 ) tanicznoscFiltersSets.add(wine);
		      if( seekBar2.getProgress() == 40 && wine.getTanicznosc() >= 20 && wine.getTanicznosc() <= 60 ) tanicznoscFiltersSets.add(wine);
		      if( seekBar2.getProgress() == 60 && wine.getTanicznosc() >= 40 && wine.getTanicznosc() <= 80 ) tanicznoscFiltersSets.add(wine);
		      if( seekBar2.getProgress() == 80 && wine.getTanicznosc() >= 60 && wine.getTanicznosc() <= 100 ) tanicznoscFiltersSets.add(wine);
		      if( seekBar2.getProgress() == 100 && wine.getTanicznosc() >= 80 ) tanicznoscFiltersSets.add(wine);
		   }

       Set<MojeWinaData> kwasowoscFilterSets = Sets.newHashSet();
       if( filterSelectedTaste )
		   for ( MojeWinaData wine : DataContainer.winesData ) {
		      if( seekBar3.getProgress() == 0 && wine.getKwasowosc() >= 0 && wine.getKwasowosc() <= 20 ) kwasowoscFilterSets.add(wine);
		      if( seekBar3.getProgress() == 20 && wine.getKwasowosc() >= 0 && wine.getKwasowosc() <= 40 ) kwasowoscFilterSets.add(wine);
		      if( seekBar3.getProgress() == 40 && wine.getKwasowosc() >= 20 && wine.getKwasowosc() <= 60 ) kwasowoscFilterSets.add(wine);
		      if( seekBar3.getProgress() == 60 && wine.getKwasowosc() >= 40 && wine.getKwasowosc() <= 80 ) kwasowoscFilterSets.add(wine);
		      if( seekBar3.getProgress() == 80 && wine.getKwasowosc() >= 60 && wine.getKwasowosc() <= 100 ) kwasowoscFilterSets.add(wine);
		      if( seekBar3.getProgress() == 100 && wine.getKwasowosc() >= 80 ) kwasowoscFilterSets.add(wine);
		   }

		// Each group above is a union of its ticked options, and here the groups are intersected.
		// A group with no option ticked is skipped, so it narrows nothing, while a ticked group
		// that no wine matches leaves no result. Example: white plus 0-29 keeps only white wines
		// priced below 30.
		Set<MojeWinaData> genericSets = Sets.newHashSet(DataContainer.winesData);

		// Sets.intersection returns views, so each step wraps the previous one. The list below
		// copies the final view, and its order follows hash iteration, not catalogue order.
		if( filterNew || filterBestseller ) genericSets = Sets.intersection(genericSets, newBestFilterSets);
		if( filterPrice1 || filterPrice2 || filterPrice3 || filterPrice4 ) genericSets = Sets.intersection(genericSets, priceFilterSets);
		if( filterColor1 || filterColor2 || filterColor3 || filterColor4 ) genericSets = Sets.intersection(genericSets, colorFilterSets);
		if( filterCat1 || filterCat2 || filterCat3 || filterCat4 ) genericSets = Sets.intersection(genericSets, categoryFilterSets);
		if( selectedSzczep.size() > 0 ) genericSets = Sets.intersection(genericSets, szczepFilterSets);
		if( filterTaste1 || filterTaste2 || filterTaste3 || filterTaste4 ) genericSets = Sets.intersection(genericSets, tasteFilterSets);
		if( selectedCountries.size() > 0 ) genericSets = Sets.intersection(genericSets, countryFilterSets);
		if( filterSelectedTaste ) genericSets = Sets.intersection(genericSets, aromatFiltersSets);
		if( filterSelectedTaste ) genericSets = Sets.intersection(genericSets, tanicznoscFiltersSets);
		if( filterSelectedTaste ) genericSets = Sets.intersection(genericSets, kwasowoscFilterSets);

		filteredWinesData = new ArrayList<>(genericSets);
	}

    /**
     * Used for the country and szczep button labels. When the selection is at least as long as the
     * full list, the first full-list entry is shown. Otherwise the names are joined without
     * brackets and with "wszystkie" removed. Example: [A, B] shows "A, B", and an empty result
     * shows "Wybierz " plus the parameter name.
     */
    public String selectedParamsToString(String paramName) {
    	List<String> selectedStrings = new ArrayList<>();
    	List<String> allStrings = new ArrayList<>();
    	if( paramName.equals("kraj")) {
    		selectedStrings = selectedCountries;
    		allStrings = DataContainer.allCountries;
    	} else if( paramName.equals("szczep")) {
    		selectedStrings  = selectedSzczep;
    		allStrings = aListCharsLocal;
    	}

    	String c;
    	if( selectedStrings.size() >= allStrings.size() ) c = allStrings.get(0);
    	else c = (selectedStrings.toString().replace("[", "").replace("]", "").replace("wszystkie", ""));

		return (c.equals("") ? "Wybierz " + paramName : c);
    }

    /**
     * Analytics suffix built by the show handler; findWithFilters sets it to "_Wszystkie" whenever
     * every group is empty.
     */
    String filterType = "";

	/**
	 * A tick on row 0 copies the whole country list, row 0 included, into a new list. Otherwise
	 * each ticked index adds its name. Either way the country button is relabelled.
	 */
	private void selectedCountriesFromChecks() {
		selectedCountries.clear();
		if( checksCountries[0] == true ) selectedCountries = new ArrayList<>(DataContainer.allCountries);
		else for( int i = 0; i < checksCountries.length; i++ ) {
			if( checksCountries[i] == true ) selectedCountries.add(DataContainer.allCountries.get(i));
		}
		btnCountry.setText(selectedParamsToString("kraj"));
	}

	/**
	 * Loops over aListCharsLocal, so checksSzczep must be at least that long. setOptionOfState
	 * keeps the two the same length. A tick on row 0 copies the whole offered list.
	 */
	private void selectedSzczepFromChecks() {
		selectedSzczep.clear();
		if( checksSzczep[0] == true ) selectedSzczep = new ArrayList<>(aListCharsLocal);
		else {
		    for( int i = 0; i < aListCharsLocal.size(); i++ ) {
			    if( checksSzczep[i] == true ) selectedSzczep.add(aListCharsLocal.get(i));
		    }
		}
		btnSzczep.setText(selectedParamsToString("szczep"));
	}

	/**
	 * Merges the white and red lists and sorts them. The "wszystkie" entry is inserted after
	 * sorting, so it stays at index 0.
	 */
	private List<String> getSzczepListWhiteRed() {
		szczepListWhiteRed.addAll(szczepListWhite);
		szczepListWhiteRed.addAll(szczepListRed);

		Collections.sort(szczepListWhiteRed);
		szczepListWhiteRed.add(0, "wszystkie");

		return szczepListWhiteRed;
	}

    /**
     * Picks the offered list from colours 1 to 3: 1 only gives white, 2 only gives red, 1 and 2
     * give the merged list, and none of them or 3 on gives the full catalogue list. Only when the
     * labels actually change are the ticks touched. resetChecks clears them all, while false keeps
     * ticks by index, padding or truncating to the new length.
     */
    private void setOptionOfState(boolean resetChecks) {
	   if( !filterColor3 && filterColor1 && !filterColor2 ) aListCharsLocal = new ArrayList<>(szczepListWhite);
 	   else if( !filterColor3 && !filterColor1 && filterColor2 ) aListCharsLocal = new ArrayList<>(szczepListRed);
 	   else if(!filterColor3 && filterColor1 && filterColor2) aListCharsLocal = new ArrayList<>(szczepListWhiteRed);
 	   else if(!filterColor3 && !filterColor1 && !filterColor2) aListCharsLocal = new ArrayList<>(DataContainer.aListChars);
	   else if(filterColor3 && !DataContainer.aListChars.equals(aListCharsLocal)) aListCharsLocal = new ArrayList<>(DataContainer.aListChars);

		if(!Arrays.equals(szczepList, aListCharsLocal.toArray(new String[0]))) {
			szczepList = aListCharsLocal.toArray(new String[0]);
			checksSzczep = resetChecks ? new boolean[aListCharsLocal.size()] : Arrays.copyOf(checksSzczep, aListCharsLocal.size());
		}

        selectedSzczepFromChecks();
    }

	/**
	 * Each push field is matched by substring. The "wytrawne" and "słodkie" checks first remove
	 * their "pół" forms. Example: "półwytrawne" alone sets only taste 1, while
	 * "półwytrawne,wytrawne" sets taste 1 and taste 2.
	 */
	private void filterFromPush() {
		if( Globals.filterTag != null && !Globals.filterTag.equals("") ) {
			if( Globals.filterTag.contains("nowość") ) filterNew = true;
			if( Globals.filterTag.contains("bestseller") ) filterBestseller = true;
		}

		if( Globals.filterCategory != null && !Globals.filterCategory.equals("") ) {
			if( Globals.filterCategory.contains("spokojne") ) filterCat1 = true;
			if( Globals.filterCategory.contains("musujące") ) filterCat2 = true;
			if( Globals.filterCategory.contains("wzmocnione") ) filterCat3= true;
			if( Globals.filterCategory.contains("owocowe") ) filterCat4 = true;
		}

		if( Globals.filterColor != null && !Globals.filterColor.equals("") ) {
			if( Globals.filterColor.contains("białe") ) filterColor1 = true;
			if( Globals.filterColor.contains("czerwone") ) filterColor2 = true;
			if( Globals.filterColor.contains("różowe") ) filterColor3 = true;
			if( Globals.filterColor.contains("niebieskie") ) filterColor4 = true;
		}

		if( Globals.filterTaste != null && !Globals.filterTaste.equals("") ) {
			if( Globals.filterTaste.contains("półwytrawne") ) filterTaste1 = true;
			if( Globals.filterTaste.replace("półwytrawne", "").contains("wytrawne") ) filterTaste2 = true;
			if( Globals.filterTaste.contains("półsłodkie") ) filterTaste3 = true;
			if( Globals.filterTaste.replace("półsłodkie", "").contains("słodkie") ) filterTaste4 = true;
		}

		// Countries must equal a catalogue entry exactly, including case. The matching ticks are
		// then turned into the selection.
		if( Globals.filterCountry != null && Globals.filterCountry.length > 0 ) {
		    for( int i = 0; i < DataContainer.allCountries.size(); i++ )
		    	 for( int j = 0; j < Globals.filterCountry.length; j++ )
		    		  if( DataContainer.allCountries.get(i).equals(Globals.filterCountry[j]) ) checksCountries[i] = true;
		    selectedCountriesFromChecks();
		}

		if( Globals.filterPrice != null && !Globals.filterPrice.equals("") ) {
			if( Globals.filterPrice.contains("0-29") ) filterPrice1 = true;
			if( Globals.filterPrice.contains("30-59") ) filterPrice2 = true;
			if( Globals.filterPrice.contains("60-99") ) filterPrice3 = true;
			// Matches "100-" to the open-ended bucket, which starts at 100.
			if( Globals.filterPrice.contains("100-") ) filterPrice4 = true;
		}

		if( Globals.filterStrain != null && Globals.filterStrain.length > 0 ) {
			// Runs first so the offered list reflects the colours set above before strain names
			// are matched to tick indices.
			setOptionOfState(false);
			for( int i = 0; i < aListCharsLocal.size(); i++ )
		    	 for( int j = 0; j < Globals.filterStrain.length; j++ )
		    		  if( aListCharsLocal.get(i).equals(Globals.filterStrain[j]) ) checksSzczep[i] = true;
			selectedSzczepFromChecks();
		}

		filterAll = false;

		// Calls the inner method directly, so the list is rebuilt while filterAll stays false
		// instead of going through the empty-group check.
		findWithFiltersInner();

		// The show handler saves these filters, publishes the results and finishes the activity.
		// Resetting fragmentFromPush afterwards stops the push path from running again on the next
		// open.
		btnShowResult.performClick();

		Globals.fragmentFromPush = 0;
	}

	/**
	 * Set to this activity in onCreate. The dialogs, the Branch event and convertDpToPx read it.
	 */
	private Context ctx;

	/**
	 * Created in onCreate from the wine titles. The text watcher swaps its data as the user types.
	 */
	private AutoSuggestAdapter adapter;

}
