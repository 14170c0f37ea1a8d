/*
 * Sends an app recommendation by email or SMS. Two radio buttons switch between an email panel and
 * a phone panel, and each switch clears the matching fields and opens the keyboard. Every text
 * change runs validateUI, which enables the accept button only for well-formed input on the
 * selected channel. Accepting posts {"type", "addinfo"} as JSON to /referal/generate behind a
 * waiting popup. The result is either a one-button popup whose tap closes the screen or an error
 * popup showing the server's message.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_RecommendApp extends DorratecActivity{

	/**
	 * Both panels start invisible, and the radio listeners show only one at a time.
	 */
	private LinearLayout pnlEmail;
	private LinearLayout pnlSMS;
	private Button btnAccept;
	private RadioButton rbEmail;
	private RadioButton rbSMS;
	private EditText etPhone1;
	private EditText etPhone2;
	private EditText etEmail;
	/**
	 * A single watcher is shared by all three inputs, so editing any of them rechecks the button
	 * state.
	 */
	private TextWatcher textWatcher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_app);
		
		btnAccept = (Button)findViewById(R.id.btnAccept);
		// Stays disabled until validateUI finds valid input.
		btnAccept.setEnabled(false);
		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickBtnAccept(v);
			}
		});
		
		pnlEmail = (LinearLayout)findViewById(R.id.pnlEmail);	
		pnlEmail.setVisibility(View.INVISIBLE);		
		pnlSMS = (LinearLayout)findViewById(R.id.pnlSMS);
		pnlSMS.setVisibility(View.INVISIBLE);
		
		rbEmail = (RadioButton)findViewById(R.id.rbEmail);
		rbEmail.setChecked(false);
		rbEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					// The two radio buttons are kept exclusive by hand: checking one unchecks the
					// other, and only the listener of the newly checked button acts.
					rbSMS.setChecked(false);
					// Clearing the field fires the text watcher, so validateUI runs again and
					// disables the button until a new address is typed.
					etEmail.setText("");
					pnlEmail.setVisibility(View.VISIBLE);
					pnlSMS.setVisibility(View.INVISIBLE);
					etEmail.requestFocus();
	        		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	          	    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);						
				}				
			}
		});
		
		rbSMS = (RadioButton)findViewById(R.id.rbPhoneNr);
		rbSMS.setChecked(false);
		rbSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					rbEmail.setChecked(false);
					// Resets the prefix to the Polish country code and empties the number, which
					// again disables the button through the watcher.
					etPhone1.setText("+48");
					etPhone2.setText("");
					pnlSMS.setVisibility(View.VISIBLE);
					pnlEmail.setVisibility(View.INVISIBLE);
					etPhone2.requestFocus();
	        		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	          	    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);						
				}				
			}
		});
		
		
		textWatcher = new TextWatcher() {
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
		};
		etPhone1 = (EditText)findViewById(R.id.editPhonePrefix);
		etPhone1.addTextChangedListener(textWatcher);
		etPhone2 = (EditText)findViewById(R.id.editPhoneNr);
		etPhone2.addTextChangedListener(textWatcher);		
		etEmail = (EditText)findViewById(R.id.editEmail);
		etEmail.addTextChangedListener(textWatcher);
		
		validateUI();
	}
	
	public void clickBtnAccept(View v){
		sendRecommendApp();		
	}
	
	/**
	 * Recomputes the accept button state from the selected channel. With neither channel selected,
	 * as at startup, the button stays disabled.
	 */
	public void validateUI(){
		if(rbEmail.isChecked()){
			String email = etEmail.getText().toString().trim();
			// An email address needs more than three characters, must match the Android email
			// pattern and must also pass DorratecUtils.validateMail.
			boolean ok = email.length()>3;
			ok = ok && Patterns.EMAIL_ADDRESS.matcher(email).matches();
			
			//additional checking
			ok = ok && DorratecUtils.validateMail(email);
			btnAccept.setEnabled(ok);
			
			// This warning is raised separately from the first two checks, on every text change
			// where validateMail rejects the current text.
			if(DorratecUtils.validateMail(email)==false){
				showPopup("MSG_ERR", "Niedozwolony znak w adresie mailowym");
			}
			
		}else if(rbSMS.isChecked()){
			// SMS needs a prefix starting with "+" and a number of at least nine characters after
			// trimming. For example, "+48" with "123456789" enables the button, while "12345678"
			// does not.
			btnAccept.setEnabled(etPhone1.getText().toString().trim().startsWith("+") && etPhone2.getText().toString().trim().length()>=9);
		}else{
			btnAccept.setEnabled(false);
		}		
	}
	
	/**
	 * Builds the request from the selected channel, sending anything other than SMS as email. If
	 * building the JSON throws, the method returns before any request is made.
	 */
	private void sendRecommendApp(){		
		showPopup("MSG_NONE", "Proszę poczekać,\ntrwa generowanie kodu...");		
		JSONObject req = new JSONObject();
		try{
			if(rbSMS.isChecked()){
				req.put("type", "sms");
				// Prefix and number are joined without a separator: "+48" and "123456789" become
				// "+48123456789".
				req.put("addinfo", etPhone1.getText().toString().trim()+etPhone2.getText().toString().trim());			
			}else{
				req.put("type", "email");
				req.put("addinfo", etEmail.getText().toString().trim());
			}
		}catch(Exception ex){
			return;
		}
		
								AndroidNetworking.post(Consts.API_URL+"/referal/generate")
														.addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                                                        .addStringBody(req.toString())
                                                        .setContentType("application/json")
                                                        .setPriority(Priority.MEDIUM)
                                                        .build()
                                                        .getAsJSONObject(new JSONObjectRequestListener() {
                                                               @Override
											public void onResponse(JSONObject response) {
                                                            	closePopup();
																 // Re-enables the button after a successful call.
																 btnAccept.setEnabled(true);								
																 String msg = "Kod został wygenerowany.";
																 // The server's "message" replaces the default text
																 // when it is present.
																 try{ msg = response.getString("message"); }catch(Exception ex){}
																 showPopup1Btn(false, "MSG_OK", msg, new View.OnClickListener() {
																	@Override
																	public void onClick(View v) {																						
																		finish();
																	}
																});
					} 
                                                                @Override
                                                               public void onError(ANError error) {
                                                                   closePopup();
														Log.e(Errors.GENERAL, "", error);
														error.printStackTrace();
														String msg = "Wystąpił błąd podczas wykonywania operacji.";
														try{
															// Parses the error body as JSON to show the server's
															// "message". If the key is absent or the body is not
															// JSON, the generic text above is shown.
															JSONObject response = new JSONObject(error.getErrorBody());
														 	msg = response.getString("message");
														}catch(Exception ex){}
														FlurryAgent.onError(Errors.CONN_ERROR,ctx.getClass().getCanonicalName(), error);
														showPopup("MSG_ERR", msg);
                                                               }
                                                           });
										
		
	}
	
}
