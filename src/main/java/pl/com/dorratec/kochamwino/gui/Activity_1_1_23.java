/*
 * Logs the user in with the card number and password gathered during onboarding, then preloads
 * promotions and recommendations before opening the main tabs screen. onCreate starts the login at
 * once, and the accept button only repeats it. The steps run as a chain of asynchronous callbacks:
 * a successful login stores the response in Globals.authData, loadPromo reads its access_token for
 * the bearer header and on success calls loadRecommended, which opens Activity_Main_Tabs and
 * finishes the other registered screens. A failure at any step stops the chain, shows an error
 * popup and reports the error to Flurry and the event tracker.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;
import com.ixlera.sdk.event.model.session.LoggedInEvent;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_1_1_23 extends DorratecActivity {

    private Button btnAccept;

    private CheckBox cbAgree;
    private EditText etPassword;
    private TextView tvTermsUseLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_onboard_end_1_1_23);

        btnAccept = (Button)findViewById(R.id.btnAccept);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToQuiz(v);
            }
        });

        // Login starts as soon as the screen is shown; the button click path through jumpToQuiz
        // sends the same request again, for example after a failed attempt.
        startLogin();
    }

    public void validateUI() {
        btnAccept.setEnabled(DorratecUtils.validatePassword(etPassword.getText().toString()) && cbAgree.isChecked());
    }

    /**
     * Ignores the clicked view and simply reruns the login request with the same onboarding data.
     */
    public void jumpToQuiz(View v) {
        startLogin();
    }

    private void startLogin() {
        // The body follows a password grant: the onboarding card number is sent as the username,
        // together with the device token and fixed client and platform values.
        JSONObject myObject = new JSONObject();
        try {
            myObject.put("username", Globals.dorratecOnBoardingData.getCardNumber());
            myObject.put("password", Globals.dorratecOnBoardingData.getPassword());
            myObject.put("device_token", Globals.deviceToken);
            myObject.put("grant_type", "password");
            myObject.put("client_id", "mobile_app");
            myObject.put("platform", "android");
        } catch (Exception t) {
        }

        // The waiting popup is shown before the request goes out; onError closes it before showing
        // the failure message.
        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa logowanie...");

        AndroidNetworking.post(Consts.API_URL+"/account/login")
                .addStringBody(myObject.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // authData must be stored before loadPromo runs, because both follow-up
                        // requests read access_token from it for the Authorization header;
                        // optString yields an empty string if that field is missing.
                        Globals.authData = response;
                        Globals.currPassword = Globals.dorratecOnBoardingData.getPassword();
                        Globals.firstRun = true;

                        // Credentials are saved with the remember flag set, and both values are
                        // trimmed first, so a card number entered as " 1234 " is stored as "1234".
                        Prefs.putBoolean("AUTH_REMEMBER", true);

                        Prefs.putString("AUTH_LOGIN", Globals.dorratecOnBoardingData.getCardNumber().trim());
                        Prefs.putString("AUTH_PASS", Globals.dorratecOnBoardingData.getPassword().trim());

                        //Add to ixlera for identify user
                        Tracker.setCustomIdentifier(Globals.dorratecOnBoardingData.getCardNumber().trim());
                        // The custom identifier is set before the login event is sent, so the
                        // event is tied to this card number.
                        Tracker.send(new LoggedInEvent("LOGIN", null));

                        Bundle bundle = new Bundle();
                        bundle.putString("method", "DORRATEC");
                        mFirebaseAnalytics.logEvent("login", bundle);

                        // The registration event is wrapped so that an exception from it is only
                        // reported to Flurry and the chain still reaches loadPromo.
                        try {
                            new BranchEvent(BRANCH_STANDARD_EVENT.COMPLETE_REGISTRATION)
                                    .setTransactionID(Globals.dorratecOnBoardingData.getCardNumber().trim())
                                    .setDescription("User created an account")
                                    .addCustomDataProperty("cardNumber", Globals.dorratecOnBoardingData.getCardNumber().trim())
                                    .logEvent(ctx);
                        } catch (Exception ex) {
                            FlurryAgent.onError(Errors.GENERAL, ctx.getClass().getCanonicalName(), ex);
                        }

                        // Next step of the chain; it runs only after a successful login.
                        loadPromo();
                    }

                    @Override
                    public void onError(ANError error) {
                        // Re-enabling the button lets the user retry, since its click handler
                        // reruns startLogin.
                        btnAccept.setEnabled(true);

                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();

                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);

                        // The waiting popup is closed first so the error popup replaces it.
                        closePopup();

                        showPopup("MSG_ERR", "Próba logowania nieudana. Niepoprawny login i/lub hasło.");

                        //Send msg to ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "ScreenLogin")
                                .add("ErrorMessage", error.getMessage())
                                .add("Label", "Logowanie-błąd")
                                .build();

                        // Error details go to the event tracker with the login screen name and the
                        // message taken from the failed request.
                        Tracker.send(new CustomEvent("Screen.Error", "Logowanie-błąd", trackerParams));
                    }
                });
    }


    /**
     * Final step of the chain: fetches recommended items with the bearer token from authData,
     * keeps them in DataContainer.recommendedData and moves on to the main tabs.
     */
    private void loadRecommended() {

        AndroidNetworking.get(Consts.API_URL+"/transactions/recommended")
                .addHeaders("Authorization", "Bearer "+Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {

                        btnAccept.setEnabled(true);

                        DataContainer.recommendedData = response;

                        // The main tabs screen is started and this one finished before the other
                        // registered activities are closed.
                        Intent intent = new Intent(ctx, Activity_Main_Tabs.class);
                        ctx.startActivity(intent);
                        finish();

                        try {
                            // Closes every activity in DorratecUtils.activityHashMap whose key
                            // does not contain "Activity_Main_Tabs", so only the main tabs remain;
                            // any exception in the loop is printed and ignored because navigation
                            // has already happened.
                            for (Map.Entry<String, DorratecActivity> entry : DorratecUtils.activityHashMap.entrySet())  {
                                if (!entry.getKey().contains("Activity_Main_Tabs")) {
                                    entry.getValue().finish();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(Errors.GENERAL, "", anError);
                        anError.printStackTrace();

                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);

                        // On failure no recommendations are stored and the main screen is not
                        // opened; the user stays here with an error popup.
                        showPopup("MSG_ERR", "Wystąpił błąd.");

                        //Send msg to ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "Onboarding")
                                .add("ErrorMessage", anError.getMessage())
                                .add("Label", "Promocje-błąd")
                                .build();

                        Tracker.send(new CustomEvent("Screen.Error", "Promocje-błąd", trackerParams));
                    }
                });

    }

    /**
     * Second step of the chain: fetches the user's promotions with the bearer token from authData
     * and stores them in DataContainer.promoData before recommendations are requested.
     */
    private void loadPromo() {

        AndroidNetworking.get(Consts.API_URL+"/promos/user/")
                .addHeaders("Authorization", "Bearer "+Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DataContainer.promoData = response;

                        // Recommendations are requested only after promotions arrive, so both
                        // DataContainer fields are filled before the main tabs open.
                        loadRecommended();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.e(Errors.GENERAL, "", anError);
                        anError.printStackTrace();

                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);

                        // A failure here stops the chain, so loadRecommended is never called and
                        // the main screen is not opened.
                        showPopup("MSG_ERR", "Wystąpił błąd.");

                        //Send msg to ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "Onboarding")
                                .add("ErrorMessage", anError.getMessage())
                                .add("Label", "Promocje-błąd")
                                .build();

                        Tracker.send(new CustomEvent("Screen.Error", "Promocje-błąd", trackerParams));
                    }
                });

    }

}
