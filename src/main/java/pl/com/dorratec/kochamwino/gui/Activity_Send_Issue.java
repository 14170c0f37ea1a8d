/*
 * Lets the user file a problem report made of a category, chosen from the issue_categories
 * resource in a dialog, and a free-text description. Both picking a category and typing run
 * validateUI, which enables sending only when a category is set and the trimmed text has at least
 * five characters. sendIssue posts {"kategoria", "tresc"} as JSON to /apk/submiterror/ and, on
 * success, shows a popup whose button closes the screen. Each step logs a Firebase screen view
 * whose name starts with the "currentScreenName" extra. The request outcome is also sent as a
 * Tracker custom event.
 */
package pl.com.dorratec.kochamwino.gui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Send_Issue extends DorratecActivity{

	Button btnCategory;
	Button btnSend;
    EditText etIssue;
    /**
     * Index into issue_categories of the chosen category. -1 means none has been chosen yet and
     * keeps the send button disabled.
     */
    int optionIndex = -1;
    Dialog dlg;
    /**
     * One bundle is reused for every screen-view event; each use overwrites the same two keys
     * before logging.
     */
    Bundle bundle = new Bundle();
    /**
     * Prefix for analytics screen names. If the extra is absent, string concatenation puts the
     * text "null" at the start of each name.
     */
    String currentScreenName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_issue);

		Intent intent = getIntent();

		currentScreenName = intent.getStringExtra("currentScreenName");

        btnCategory = (Button)findViewById(R.id.btnChooseCategory);
        btnCategory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder1 = new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.AlertDialogCustom));
		          builder1.setTitle(null)
		          .setItems(R.array.issue_categories, new android.content.DialogInterface.OnClickListener() {
									
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the same resource array that sendIssue uses, so the selected index
						// maps to the entry that will later be sent.
						String[] strArray = getResources().getStringArray(R.array.issue_categories);
						optionIndex = which;
						btnCategory.setText(strArray[which]);
						validateUI();
						bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Start");
						bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, currentScreenName + "/menu/ustawienia/zgłoś_problem/kategoria/" + btnCategory.getText());
						mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
					}
				});
		          dlg = builder1.create();
		          // Requested before show so that the dialog appears without a title bar.
		          dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		          dlg.show(); 
					// Logged when the dialog opens, before any choice is made; the per-category
					// view above is logged only once a category is picked.
					bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Start");
					bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, currentScreenName + "/menu/ustawienia/zgłoś_problem/kategoria");
					mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
			}
		});
        
        btnSend = (Button)findViewById(R.id.btnSendIssue);
        btnSend.setEnabled(false);
        btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendIssue();
			}
		});
        
        
        etIssue = (EditText)findViewById(R.id.inputIssue);
        etIssue.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				validateUI();				
			}
		});
        
	}
	
	private void validateUI(){
		// Example: with a category chosen, the text "  abc  " trims to three characters and
		// sending stays disabled, while "hello" enables it.
		btnSend.setEnabled(optionIndex>=0 && etIssue.getText().toString().trim().length()>=5);
	}
    
    
    private void sendIssue(){
    	// Sending is disabled during the request to block double submission. onError and the catch
    	// below re-enable it, while success leaves it disabled until the screen finishes.
    	btnSend.setEnabled(false);
    	try{
    		String[] strArray = getResources().getStringArray(R.array.issue_categories);
    		final JSONObject req = new JSONObject();
    		// The category is sent as its display text, not as its index.
    		req.put("kategoria", strArray[optionIndex]);
    		req.put("tresc", etIssue.getText().toString().trim());
    		
    								AndroidNetworking.post(Consts.API_URL+"/apk/submiterror/")
															.addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
		                                                    .addJSONObjectBody(req)
		                                                    .setTag("test")
		                                                    .setPriority(Priority.MEDIUM)
		                                                    .build()
		                                                    .getAsJSONObject(new JSONObjectRequestListener() {
		                                                           @Override
													public void onResponse(JSONObject response) {
		                                                        	Log.i("KWL", response.toString());
																	showPopup1Btn(false, "MSG_OK", "Dziękujemy za wysłanie zgłoszenia.", new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			finish();
																		}
																	});
																	bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Start");
																	// Extends the category path with "/sukces", using
																	// the label currently shown on the category button.
																	bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, currentScreenName + "/menu/ustawienia/zgłoś_problem/kategoria/" + btnCategory.getText() + "/sukces");
																	mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

																	// Alongside the Firebase view, a Ixlera custom
																	// event records the success.
																	TrackerParams trackerParams = new TrackerParams.Builder()
																			.add("ScreenName", "ZgłośProblem-sukces")
																			.add("Label", "ZgłośProblem-sukces")
																			.build();
																	Tracker.send(new CustomEvent("Screen.View", "ZgłośProblem-sukces", trackerParams));
							} 
		                                                    @Override
		                                                   public void onError(ANError error) {
			                                                   Toast.makeText(ctx, "Błąd podczas wysłania zgłoszenia", Toast.LENGTH_LONG).show();
																	// Only the failure paths re-enable sending, so the
																	// user can retry.
																	FlurryAgent.onError(Errors.GENERAL, "", error);
																	btnSend.setEnabled(true);

																	TrackerParams trackerParams = new TrackerParams.Builder()
																			.add("ScreenName", "ZgłośProblem")
																			.add("ErrorMessage", error.getMessage())
																			.add("Label", "ZgłośProblem-błąd")
																			.build();
																	// The failure event carries the error's message
																	// alongside the screen name.
																	Tracker.send(new CustomEvent("Screen.Error", "ZgłośProblem-błąd", trackerParams));
		                                                   }
		                                               });
   				
    	}catch(Exception ex){
    		// Catches failures while reading the categories or building the request. The user sees
    		// the same toast as for a network error and can try again.
    		ex.printStackTrace();    		
			FlurryAgent.onError(Errors.GENERAL, "", ex);
			Toast.makeText(ctx, "Błąd podczas wysłania zgłoszenia", Toast.LENGTH_LONG).show();
    		btnSend.setEnabled(true);
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Start");
		// Logged on every resume, not only on the first display, so returning to this screen from
		// another activity records another view.
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, currentScreenName + "/menu/ustawienia/zgłoś_problem");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}
}
