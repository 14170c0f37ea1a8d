/*
 * Lets a signed-in user set a new password by typing it twice. The Accept button is enabled only
 * while both fields pass DorratecUtils.validatePassword, checked again after every edit. On
 * Accept, the trimmed entries are compared. A mismatch shows an inline error. A match POSTs the
 * old password from Globals.currPassword and the new one to /account/passwordchange with the
 * bearer token. Success updates the in-memory and remembered password, then a popup closes the
 * screen; failure shows the server's message when it has one. Each outcome is reported to Firebase
 * and Tracker.
 */
package pl.com.dorratec.kochamwino.gui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Change_Pass extends DorratecActivity {

    /**
     * Caller-supplied prefix for every analytics screen path built here; if the extra is missing,
     * string concatenation puts "null" at the start of each path.
     */
    String currentScreenName;
    /**
     * One Bundle is reused for every Firebase event in this screen; each event overwrites the same
     * two keys before logging.
     */
    Bundle bundle = new Bundle();
    private TextWatcher textWatcher;
    private EditText etPassword1;
    private EditText etPassword2;
    private Button btnAccept;
    private TextView tvError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentScreenName = getIntent().getStringExtra("currentScreenName");
        setContentView(R.layout.activity_change_pass);

        btnAccept = findViewById(R.id.btnAccept);
        // Starts disabled; the validateUI call at the end of onCreate sets its real state.
        btnAccept.setEnabled(false);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBtnAccept(view);
            }
        });

        tvError = (TextView) findViewById(R.id.txtError);
        tvError.setText("");

        // One watcher is shared by both fields, so an edit in either field re-runs validation over
        // both.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUI();
            }
        };
        etPassword1 = (EditText) findViewById(R.id.edPassword1);
        etPassword1.addTextChangedListener(textWatcher);

        etPassword2 = (EditText) findViewById(R.id.edPassword2);
        etPassword2.addTextChangedListener(textWatcher);

        // The keyboard is forced visible only when the first field actually took focus.
        if (etPassword1.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        validateUI();
    }

    public void clickBtnAccept(View v) {
        // Both sides are trimmed before comparing, so "abc " and "abc" count as equal. The trimmed
        // value is also what gets sent and stored.
        if (etPassword1.getText().toString().trim().equals(etPassword2.getText().toString().trim())) {
            changePassword();

        } else {
            tvError.setText("Podane hasła są różne");
            tvError.setVisibility(View.VISIBLE);
            // Reports the mismatch as its own screen path, ending in "nowe_edycja_różne".
            bundle.putString("screen_class", "Start");
            bundle.putString("screen_name", currentScreenName+"/menu/ustawienia/zmień_hasło/nowe_edycja_różne");
            mFirebaseAnalytics.logEvent("screen_view",bundle);

            // Sends the same error text to Tracker, under the shared "ZmianaHasła-błąd" label that
            // Activity_Current_Pass also uses.
            TrackerParams params=new TrackerParams.Builder()
                    .add("ScreenName", "ZmianaHasła")
                    .add("ErrorMessage", "Podane hasła są różne")
                    .add("Label", "ZmianaHasła-błąd")
                    .build();
            Tracker.send(new CustomEvent("Screen.Error","ZmianaHasła-błąd", params) );

        }
    }

    /**
     * Checks each field on its own against the password rule; whether the two fields are equal is
     * checked only when Accept is clicked.
     */
    public void validateUI() {
        btnAccept.setEnabled(DorratecUtils.validatePassword(etPassword1.getText().toString()) && DorratecUtils.validatePassword(etPassword2.getText().toString()));
    }

    private void changePassword() {

        // The waiting popup opens before the request, and each of the two callbacks closes it
        // first.
        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa zmiana hasła...");

        JSONObject params = new JSONObject();
        // If building the JSON body throws, the method returns without sending any request.
        try {
            // The old password is the in-memory value that Activity_Current_Pass compared the
            // user's entry against before opening this screen.
            params.put("oldpassword", Globals.currPassword);
            params.put("newpassword", etPassword1.getText().toString().trim());
        } catch (Exception e) {
            return;
        }

        // Sends the body as a JSON string with an explicit content type, authorised by the access
        // token held in Globals.authData.
        AndroidNetworking.post(Consts.API_URL + "/account/passwordchange")
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .addStringBody(params.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                                     @Override
                                     public void onResponse(JSONObject responseObject) {

                                         closePopup();

                                         btnAccept.setEnabled(true);
                                         // Keeps the in-memory password in step with the server,
                                         // so a later check in Activity_Current_Pass compares
                                         // against the new password.
                                         Globals.currPassword = etPassword1.getText().toString().trim();

                                         //zmieniamy zapamiętane w konfiguracji hasło
                                         if (Prefs.getBoolean("AUTH_REMEMBER", false))
                                             Prefs.putString("AUTH_PASS", etPassword1.getText().toString().trim());

                                         // The popup's button is the only path out after success:
                                         // it closes this screen.
                                         showPopup1Btn(false, "MSG_OK", "Hasło zmienione.", new View.OnClickListener() {
                                             @Override
                                             public void onClick(View view) {
                                                 finish();
                                             }
                                         });
                                         // Success is logged under the "nowe_edycja/sukces" screen
                                         // path.
                                         bundle.putString("screen_class", "Start");
                                         bundle.putString("screen_name",  currentScreenName+"/menu/ustawienia/zmień_hasło/nowe_edycja/sukces");
                                         mFirebaseAnalytics.logEvent("screen_view",bundle);

                                         TrackerParams params=new TrackerParams.Builder()
                                                 .add("ScreenName", "ZmianaHasła-sukces")
                                                 .add("Label", "ZmianaHasła-sukces")
                                                 .build();
                                         Tracker.send(new CustomEvent("Screen.View","ZmianaHasła-sukces", params) );

                                     }

                                     @Override
                                     public void onError(ANError anError) {

                                         closePopup();
                                         Log.e(Errors.GENERAL, "", anError);
                                         anError.printStackTrace();
                                         String msg = "Wystąpił błąd podczas zmiany hasła.";
                                         try {
                                             // Tries to read a JSON error body and use its
                                             // "message" field. If the body is not JSON or has no
                                             // such key, the generic message set above is kept.
                                             JSONObject errorData = new JSONObject(anError.getErrorBody());
                                             msg = errorData.getString("message");
                                         } catch (Exception e) {

                                         }

                                         // Connection errors are also reported to Flurry, tagged
                                         // with this activity's class name.
                                         FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
                                         showPopup("MSG_ERR", msg);
                                         // Failure is logged under the "nowe_edycja/błąd" path,
                                         // and the Tracker event carries whichever message was
                                         // shown to the user.
                                         bundle.putString("screen_class", "Start");
                                         bundle.putString("screen_name",  currentScreenName+"/menu/ustawienia/zmień_hasło/nowe_edycja/błąd");
                                         mFirebaseAnalytics.logEvent("screen_view",bundle);
                                         TrackerParams params=new TrackerParams.Builder()
                                                 .add("ScreenName", "ZmianaHasła")
                                                 .add("ErrorMessage", msg)
                                                 .add("Label", "ZmianaHasła-błąd")
                                                 .build();
                                         Tracker.send(new CustomEvent("Screen.Error","ZmianaHasła-błąd", params) );

                                     }
                                 }
                );
    }

    /**
     * Logs the base screen path each time the screen comes to the foreground, including when it
     * returns from another screen.
     */
    @Override
    public void onResume() {
            super.onResume();
        bundle.putString("screen_class", "Start");
        bundle.putString("screen_name",  currentScreenName+"/menu/ustawienia/zmień_hasło/nowe_edycja");
        mFirebaseAnalytics.logEvent("screen_view",bundle);
    }
}
