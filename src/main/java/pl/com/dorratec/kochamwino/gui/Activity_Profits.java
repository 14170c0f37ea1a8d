/*
 * Shows the benefits of one loyalty card level: a card image and an HTML description taken from
 * DataContainer.cardsProfitsData and shown in a WebView. onCreate picks the starting level either
 * from the "cardType" intent extra or from the user's stored card. loadData then draws the image,
 * the description and the link for the current cardType, and getDescr supplies the description
 * text. When the extra is given and the cached card list holds fewer than three entries, the list
 * is fetched from /cards and loadData runs again once it arrives. onResume logs a screen view
 * named after the colour loadData last chose.
 */
package pl.com.dorratec.kochamwino.gui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Profits extends DorratecActivity {
	
	/**
	 * Card level index 0 to 4, shared by loadData and getDescr: 0 burgund, 1 silver, 2 gold, 3
	 * green, 4 black.
	 */
	int cardType = 0;
	ImageView cardImage;
	TextView linkView;
	WebView webView;
	/**
	 * Non-empty only when the screen is opened with a "cardType" extra; loadData then hides the
	 * link.
	 */
	String pushCardType;
	/**
	 * Set by loadData and read by onResume to build the analytics screen name.
	 */
	String cardColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(pl.com.dorratec.kochamwino.R.layout.activity_profits);
		
		pushCardType = getIntent().getStringExtra("cardType");

		if (this.pushCardType != null && !this.pushCardType.equals("")) {
			// A name that matches no case leaves cardType at 0, so the burgund card is shown.
			switch (this.pushCardType) {
				case "burgund":
					cardType = 0;
					break;
				case "black":
					cardType = 4;
					break;
				case "silver":
					cardType = 1;
					break;
				case "gold":
					cardType = 2;
					break;
				case "green":
					cardType = 3;
					break;
			}
			
			// The loadData call at the end of onCreate draws the screen from the cached list right
			// away. This request refreshes the cache only when it holds fewer than three records;
			// the response replaces the cache and redraws the screen.
			if(DataContainer.cardsProfitsData.length()<3){
				AndroidNetworking.get(Consts.API_URL+"/cards")
										.addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
			                            .setPriority(Priority.MEDIUM)
			                            .build()
			                            .getAsJSONArray(new JSONArrayRequestListener() {
			                                @Override
											public void onResponse(JSONArray response) {
			                                	closePopup();
			                                	DataContainer.cardsProfitsData = response;
			                                	loadData();
									} 
			                                 @Override
			                                public void onError(ANError error) {
			                                	closePopup();
			     								Log.e(Errors.GENERAL, "", error);
												error.printStackTrace();
												FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
												// Fallback text. It is replaced by the "message"
												// field when the error body parses as JSON with that
												// key; otherwise the empty catch keeps this default.
												String msg = "Wystąpił błąd podczas pobierania";
			                                	try {
			                                		String srvMsg = error.getErrorBody();
			                                		JSONObject j = new JSONObject(srvMsg);
			                                		msg = j.getString("message") ;
			                                	}catch (Exception e) {
			            						}
			                                	Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
			                                }
			                            });
			}
		}else{
			// Without an extra, the level comes from the user's card data. A missing key gives 0,
			// and a value outside 0..4, such as 7, is reset to 0.
			cardType = DataContainer.userCardData.optInt("typ_karty", 0);
			if(cardType<0 || cardType>4) cardType = 0;
		}
		
		cardImage = (ImageView) findViewById(R.id.ivCardType);
		cardImage.setVisibility(View.INVISIBLE);
		webView = (WebView) findViewById(R.id.webView);
		webView.setVisibility(View.VISIBLE);
		WebSettings webSettings = webView.getSettings();
	    // Descriptions arrive from the server as HTML, and any scripts in them are not run.
	    webSettings.setJavaScriptEnabled(false);
	    webView.setBackgroundColor(Color.TRANSPARENT);
		
		linkView = (TextView) findViewById(R.id.tvProfits);
		linkView.setText( Html.fromHtml("<u>Sprawdź co jeszcze możesz uzyskać</u>") ); 
		linkView.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each tap moves one level up and redraws. Starting from 0, the link is still
				// visible at 1 and disappears at 2, so a burgund holder can preview silver and
				// gold.
				cardType++;
				loadData();				
			}
		});
		
		loadData();
		
	}
	
	/**
	 * Scans the cached records in order and returns "opiskorzysci" from the first record whose
	 * "typ" matches the name for cardType (burgund, srebrny, złoty, zielony, czarny). It returns
	 * an empty string when nothing matches, and a record that cannot be read is logged and
	 * skipped.
	 */
	public String getDescr(){
		String descr = "";
		int len = DataContainer.cardsProfitsData.length();
		for(int i=0; i<len; i++){
			try {
				JSONObject rec = DataContainer.cardsProfitsData.getJSONObject(i);
				if(cardType==0 && rec.optString("typ", "").equals("burgund")){
					descr = rec.optString("opiskorzysci");
					break;
				}else if(cardType==1 && rec.optString("typ", "").equals("srebrny")){
					descr = rec.optString("opiskorzysci");
					break;
				}else if(cardType==2 && rec.optString("typ", "").equals("złoty")){
					descr = rec.optString("opiskorzysci");
					break;
				}else if(cardType==3 && rec.optString("typ", "").equals("zielony")){
					descr = rec.optString("opiskorzysci");
					break;
				}else if(cardType==4 && rec.optString("typ", "").equals("czarny")){
					descr = rec.optString("opiskorzysci");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return descr;
	}	
	
	public void loadData(){

		// Any value outside 1..4 falls through to the burgund default.
		switch (cardType){
		case 1:
			cardImage.setImageResource(R.drawable.karta_srebrna);
			cardColor = "karta_srebrna";
			break;
		case 2:
			cardImage.setImageResource(R.drawable.karta_zlota);
			cardColor = "karta_zlota";
			break;
		case 3:
			cardImage.setImageResource(R.drawable.karta_zielona);
			cardColor = "karta_zielona";
			break;
		case 4:
			cardImage.setImageResource(R.drawable.karta_czarna);
			cardColor = "karta_czarna";
			break;
		default:
			cardImage.setImageResource(R.drawable.karta_burgundowa);
			cardColor = "karta_burgundowa";
		}
		cardImage.setVisibility(View.VISIBLE);
	
		String summary = getDescr();
		// An empty description loads a blank page rather than failing.
		webView.loadDataWithBaseURL(null, summary, "text/html", "utf-8", null);
		webView.setVisibility(View.VISIBLE);
		
		if((this.pushCardType != null && !this.pushCardType.equals(""))) {
			linkView.setVisibility(View.GONE);
		} else {
			// Without an extra, the link is offered only at levels 0 and 1.
			linkView.setVisibility(cardType>=2 ? View.GONE : View.VISIBLE);
		}
	}	

	public void proceed(View v){
	}

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Moja karta");
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/moja_karta/korzyści/" + cardColor);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

}
