/*
 * Login screen that runs a fixed chain of requests. Pressing accept, or auto-login from intent
 * extras, first posts the app version for a check, then posts the credentials, then loads the
 * user's promotions, and last the recommended items before the main tabs open. Each step starts
 * the next only from its success callback, so the order is always version check, login, promo,
 * recommended. The fields message and apkStatus are shared between the version-check callbacks and
 * checkUpdateApp, and popupDlg holds the dialog currently open so click handlers can dismiss it.
 * Every failure callback closes the progress popup and re-enables the button.
 */
package pl.com.dorratec.kochamwino.gui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class Activity_1_2_2 extends DorratecActivity {
    TextView edUsername, edPassword;
    CheckBox cbRemember;
    TextView textInfo, textError;
    Button btnAccept;
    Dialog popupDlg;
    TextWatcher textWatcher;
    /**
     * Text from the version-check reply; an empty value means there is no notice, so login goes
     * ahead straight away.
     */
    String message = "";
    /**
     * Update mode from the version check: 1 offers an optional update, 2 shows only an update
     * button, and any other value goes straight to login.
     */
    int apkStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("ScreenName", "ScreenLogin")
                .add("Label", "Ekran logowania")
                .build();
        Tracker.send(new CustomEvent("Screen.View", "Ekran logowania", trackerParams));

        // Only shows a warning popup when offline; creation continues either way.
        checkConnection(ctx);

        setContentView(R.layout.activity_enter_user_pass_1_2_2);

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // accept() only starts the asynchronous chain, so the tracking below runs at once,
                // not after login succeeds.
                accept();
                String auth_login = Prefs.getString("AUTH_LOGIN", "");

                // With no saved login, the onboarding card number is reported instead, the same
                // fallback onResume uses.
                if (auth_login.equals("")) {
                    auth_login = Globals.dorratecOnBoardingData.getCardNumber();
                }

                TrackerParams trackerParams = new TrackerParams.Builder()
                        .add("Login", auth_login)
                        .add("Label", "Logowanie-dalej")
                        .build();
                Tracker.send(new CustomEvent("Screen.Click", "Logowanie-dalej", trackerParams));
            }
        });

        cbRemember = (CheckBox) findViewById(R.id.cbRemember);

        textInfo = (TextView) findViewById(R.id.textInfo);
        textInfo.setText(Html.fromHtml("<u>Przypomnieć Ci dane do logowania?</u>"));
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rememberPass();

                TrackerParams trackerParams = new TrackerParams.Builder()
                        .add("RemindPassword", "")
                        .add("Label", "Przypomnij hasło")
                        .build();
                Tracker.send(new CustomEvent("Screen.Click", "Przypomnij hasło", trackerParams));
            }
        });

        textError = (TextView) findViewById(R.id.txtError);
        textError.setText("");

        // Both fields share one watcher, so any edit to either one re-evaluates the accept button
        // through validateUI.
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateUI();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUI();
            }
        };

        edPassword = (TextView) findViewById(R.id.edPassword);
        edPassword.addTextChangedListener(textWatcher);

        edUsername = (TextView) findViewById(R.id.edUsername);
        edUsername.addTextChangedListener(textWatcher);
        edUsername.requestFocus();

        // The box is forced on, so the saved credentials below are always loaded into the fields.
        cbRemember.setChecked(true);

        if (cbRemember.isChecked()) {
            edUsername.setText(Prefs.getString("AUTH_LOGIN", ""));
            edPassword.setText(Prefs.getString("AUTH_PASS", ""));
        }

        Intent intent = getIntent();
        // Extras override the saved credentials; both user_id and password must be present,
        // otherwise neither is applied.
        if (intent != null && intent.getStringExtra("user_id") != null && intent.getStringExtra("password") != null) {
            edUsername.setText(intent.getStringExtra("user_id"));
            edPassword.setText(intent.getStringExtra("password"));
        }

        // Also covers the case where no text was set at all, so the button starts disabled when
        // the fields are empty.
        validateUI();

        // Auto-login needs both fields non-empty and the extras present; saved preferences alone
        // only fill in the form and never log in.
        if (cbRemember.isChecked() && edUsername.getText().length() > 0 && edPassword.getText().length() > 0) {
            // Auto login
            if (intent != null && intent.getStringExtra("user_id") != null && intent.getStringExtra("password") != null) {
                accept();
            }
        }
    }

    /**
     * Disables the button first so taps are ignored while requests are pending; each failure
     * callback in the chain re-enables it.
     */
    private void accept() {
        closeKeyboard();
        btnAccept.setEnabled(false);
        showPopup("MSG_NONE", "Proszę poczekać,\nsprawdzamy wersję aplikacji!");
        validateAppVersion();
    }

    /**
     * Returns quietly when any active network exists, whatever its type; a missing
     * ConnectivityManager or no active network falls through to the one-button error popup.
     */
    private void checkConnection(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
            if (activeNetwork != null) {
                // connected to the internet
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    // connected to wifi
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // connected to the mobile provider's data plan
                }
                return;
            }
        }
        popupDlg = showPopup1Btn(false, "MSG_ERR", "Brak połączenia z internetem! \nAplikacja nie może działać prawidłowo!", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDlg.dismiss();
            }
        });
    }

    /**
     * Posts the app version and platform; the reply decides whether an update notice is shown
     * through checkUpdateApp or login starts directly through startLogin.
     */
    private void validateAppVersion() {
        JSONObject filterObject = new JSONObject();
        try {
            filterObject.put("version", DorratecUtils.getAppVersion(ctx));
            filterObject.put("platform", "android");
        } catch (Exception ignored) {
        }

        AndroidNetworking.post(Consts.API_URL + "/account/versioncheck")
                .addStringBody(filterObject.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // If either key is missing, both values are reset, so the reply is treated
                        // as having no notice and login proceeds.
                        try {
                            message = jsonObject.getString("message");
                            apkStatus = jsonObject.getInt("apk_status");
                        } catch (Exception e) {
                            message = "";
                            apkStatus = 0;
                        }

                        if (message.isEmpty()) {
                            startLogin();
                        } else {
                            checkUpdateApp();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        closePopup();
                        btnAccept.setEnabled(true);
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);

                        // Reset before parsing so that a failure partway through never leaves
                        // values from an earlier check.
                        message = "";
                        apkStatus = 0;
                        try {
                            message = error.getErrorBody();
                            JSONObject data = new JSONObject(message);
                            message = data.getString("message");
                            apkStatus = data.getInt("apk_status");
                        } catch (Exception err) {
                            // A body that is not JSON, or that lacks either key, gets this generic
                            // text while apkStatus stays 0.
                            message = "Wystąpił błąd podczas sprawdzania wersji aplikacji";
                        }

                        // A 3xx code shows the server message and logs in once it is acknowledged;
                        // any other code goes through checkUpdateApp, so for example a 500 with an
                        // unreadable body (apkStatus 0) still proceeds to startLogin.
                        if (error.getErrorCode() >= 300 && error.getErrorCode() < 400) {
                            popupDlg = showPopup1Btn(false, "MSG_ERR", message, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    popupDlg.dismiss();
                                    startLogin();
                                }
                            });
                        } else {
                            checkUpdateApp();
                        }
                    }
                });
    }

    /**
     * Sends the trimmed credentials plus the device token; on success the response becomes the
     * shared auth data and the chain continues with loadPromo.
     */
    private void startLogin() {
        closePopup();
        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa logowanie...");

        JSONObject filterObject = new JSONObject();
        try {
            filterObject.put("username", edUsername.getText().toString().trim());
            filterObject.put("password", edPassword.getText().toString().trim());
            filterObject.put("device_token", Globals.deviceToken);
            filterObject.put("grant_type", "password");
            filterObject.put("client_id", "mobile_app");
            filterObject.put("platform", "android");
        } catch (Exception ignored) {
        }

        AndroidNetworking.post(Consts.API_URL + "/account/login")
                .addHeaders("version", DorratecUtils.getAppVersion(ctx))
                .addStringBody(filterObject.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Globals.authData = response;
                        // Keeps the same trimmed password that was sent, not the raw field text.
                        Globals.currPassword = edPassword.getText().toString().trim();
                        loadPromo();
                    }

                    @Override
                    public void onError(ANError error) {
                        closePopup();
                        btnAccept.setEnabled(true);
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                        // Every failure, including network errors, is shown to the user as a wrong
                        // login or password.
                        showPopup("MSG_ERR", "Próba logowania nieudana. Niepoprawny login i/lub hasło.");

                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "ScreenLogin")
                                .add("ErrorMessage", error.getMessage())
                                .add("Label", "Logowanie-błąd")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Error", "Logowanie-błąd", trackerParams));
                    }
                });
    }

    /**
     * Final step of the chain: on success it saves the remember choice and the credentials, opens
     * the main tabs and finishes the other tracked screens.
     */
    private void loadRecommended() {
        AndroidNetworking.get(Consts.API_URL + "/transactions/recommended")
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        btnAccept.setEnabled(true);
                        closePopup();

                        DataContainer.recommendedData = response;
                        // Credentials are written only after the whole chain succeeds, so a failed
                        // login never overwrites the saved ones.
                        Prefs.putBoolean("AUTH_REMEMBER", cbRemember.isChecked());

                        if (cbRemember.isChecked()) {
                            Prefs.putString("AUTH_LOGIN", edUsername.getText().toString().trim());
                            Prefs.putString("AUTH_PASS", edPassword.getText().toString().trim());
                        }

                        // Start tabs
                        Intent newIntent = new Intent(ctx, Activity_Main_Tabs.class);
                        ctx.startActivity(newIntent);
                        finish();

                        // Clean up finish
                        try {
                            // Finishes every tracked screen whose key lacks Activity_Main_Tabs, so
                            // pressing back from the tabs does not return to earlier screens; any
                            // exception during the sweep is printed and ignored.
                            for (Map.Entry<String, DorratecActivity> activityEntry : DorratecUtils.activityHashMap.entrySet()) {
                                if (!activityEntry.getKey().contains("Activity_Main_Tabs")) {
                                    activityEntry.getValue().finish();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        closePopup();
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        btnAccept.setEnabled(true);
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                        showPopup("MSG_ERR", "Wystąpił błąd.");
                    }
                });
    }

    /**
     * Uses the access token from the response stored in startLogin, so it must run after a
     * successful login; it stores the promotions for the promo list screen and only then calls
     * loadRecommended.
     */
    private void loadPromo() {
        AndroidNetworking.get(Consts.API_URL + "/promos/user/")
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DataContainer.promoData = response;
                        loadRecommended();
                    }

                    @Override
                    public void onError(ANError error) {
                        closePopup();
                        btnAccept.setEnabled(true);
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                        showPopup("MSG_ERR", "Wystąpił błąd.");

                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "ScreenLogin")
                                .add("ErrorMessage", error.getMessage())
                                .add("Label", "Promocje-błąd")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Error", "Promocje-błąd", trackerParams));
                    }
                });
    }

    /**
     * Both trimmed fields need at least 4 characters; for example "abc " trims to length 3 and
     * keeps the button disabled.
     */
    private void validateUI() {
        String edUsernameStr = edUsername.getText().toString().trim();
        String edPasswordStr = edPassword.getText().toString().trim();

        btnAccept.setEnabled(edUsernameStr.length() >= 4 && edPasswordStr.length() >= 4);
    }

    private void rememberPass() {
        // Clearing the password fires the watcher, which disables the accept button until a new
        // password is typed.
        edPassword.setText("");
        Intent intent = new Intent(ctx, Activity_Password_Remind1.class);
        startActivity(intent);
    }

    /**
     * apkStatus 1 gives two buttons, update or continue to login; 2 gives only an update button,
     * so login cannot go on from that popup; any other value logs in at once.
     */
    private void checkUpdateApp() {
        if (apkStatus == 1) {
            popupDlg = showPopup2Btn(true, message,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            updateApp();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupDlg.dismiss();
                            popupDlg.cancel();
                            startLogin();
                        }
                    });
        } else if (apkStatus == 2) {
            popupDlg = showPopup1Btn(true, "MSG_OK", message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateApp();
                }
            });
        } else {
            startLogin();
        }
    }

    private void updateApp() {
        // Tries the store app first through the market scheme and falls back to the web store page
        // when no activity handles that link.
        Uri marketUri = Uri.parse("market://details?id=" + ctx.getPackageName());
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName()));
            startActivity(myIntent);
        }
    }

    /**
     * Reports the saved login, or the onboarding card number when none is saved, as both the
     * Firebase user id and the userId property, then logs the screen view on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        mFirebaseAnalytics.setUserId(Prefs.getString("AUTH_LOGIN", ""));

        if (Prefs.getString("AUTH_LOGIN", "").equals("")) {
            mFirebaseAnalytics.setUserId(Globals.dorratecOnBoardingData.getCardNumber());
        }

        mFirebaseAnalytics.setUserProperty("userId", Prefs.getString("AUTH_LOGIN", ""));

        if (Prefs.getString("AUTH_LOGIN", "").equals("")) {
            mFirebaseAnalytics.setUserProperty("userId", Globals.dorratecOnBoardingData.getCardNumber());
        }

        Bundle params = new Bundle();
        params.putString("screen_name", "Ekran logowania" + "/");
        params.putString("screen_class", "Ekran logowania");
        mFirebaseAnalytics.logEvent("screen_view", params);
    }
}
