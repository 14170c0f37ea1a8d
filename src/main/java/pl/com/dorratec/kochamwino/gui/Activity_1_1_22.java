/*
 * Lets the user set a password after the code is verified. Accept is enabled only while the
 * password passes DorratecUtils.validatePassword and the agreement box is ticked; edits to the
 * field and changes to the box both rerun that check. On accept, the trimmed password, the stored
 * user_id and the code saved by the verification screen are posted to a confirm endpoint. A
 * successful response must carry "card_number". That value is stored in the shared onboarding
 * data, Activity_1_1_23 opens, and every other tracked activity is finished.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;

import java.util.Map;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_1_1_22 extends DorratecActivity {

    Intent myIntent;
    private Button btnAccept;
    private TextView tvTermsUseLink;
    private CheckBox cbAgree;
    private EditText etPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_pass_1_1_22);

        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickBtnAccept(v);
            }
        });

        // Toggling the agreement box rechecks the accept button, since the box is half of its
        // condition.
        this.cbAgree = findViewById(R.id.cbAgree);
        this.cbAgree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                validateUI();
            }
        });

        this.tvTermsUseLink = findViewById(R.id.tvLinkTermsUse);
        // The terms link starts invisible, but it keeps its click handler, which opens
        // Activity_TermsAndUse.
        this.tvTermsUseLink.setVisibility(View.INVISIBLE);
        this.tvTermsUseLink.setText(Html.fromHtml("<u>Czytaj regulamin</u>"));
        this.tvTermsUseLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToTermsUse(view);
            }
        });


        this.etPassword = findViewById(R.id.edPassword);
        this.etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateUI();
            }
        });

        // The keyboard is forced open only when the password field actually took focus.
        if (this.etPassword.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Sets the accept state from the starting field values before any user input.
        validateUI();

    }


    public void clickBtnAccept(View v) {
        setInitialPassword();
    }

    /**
     * Accept needs a password that passes DorratecUtils.validatePassword and a ticked agreement box.
     * Changes to either one rerun this check.
     */
    public void validateUI() {
        btnAccept.setEnabled(DorratecUtils.validatePassword(this.etPassword.getText().toString()) && this.cbAgree.isChecked());
    }

    public void jumpToTermsUse(View view) {
        Intent intent = new Intent(this, Activity_TermsAndUse.class);
        startActivity(intent);
    }

    /**
     * Finishes every tracked activity except the 1_1_23 screen.
     */
    private void destroyStackWindow() {
        try {
            // Keeps any entry whose key contains "1_1_23": for example, a key "Activity_1_1_22" is
            // finished, while "Activity_1_1_23" stays. Any exception during the loop is only
            // printed.
            for (Map.Entry<String, DorratecActivity> entry : DorratecUtils.activityHashMap.entrySet()) {
                String strKey = entry.getKey();
                DorratecActivity activity = entry.getValue();
                if (!strKey.contains("1_1_23")) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen password along with the user id and the verification code, and on success
     * opens the final onboarding screen.
     */
    private void setInitialPassword() {
        String url = "";
        JSONObject jsonObject = new JSONObject();
        try {
            String password = this.etPassword.getText().toString().trim();
            // The trimmed password is also kept in the shared onboarding data; the request sends
            // the same trimmed value.
            Globals.dorratecOnBoardingData.setPassword(password);
            jsonObject.put("user_id", Globals.dorratecOnBoardingData.getUserId());
            // This code was stored by Activity_1_1_19 when the user confirmed it.
            jsonObject.put("code", Globals.dorratecOnBoardingData.getCode());
            jsonObject.put("password", this.etPassword.getText().toString().trim());
            // Same endpoint choice as on the verification screen: "exists" goes to confirmonboard,
            // anything else to confirm.
            if (Globals.dorratecOnBoardingData.getUserType().equals("exists")) {
                url = Consts.API_URL + "/account/confirmonboard";
            } else {
                url = Consts.API_URL + "/account/confirm";
            }
        } catch (Exception e) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas ustawiania hasła");
            return;
        }

        // The wait popup is shown before the asynchronous post and closed in both listener paths.
        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa konfiguracja...");
        AndroidNetworking.post(url)
                .addStringBody(jsonObject.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(
                new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject res) {
                        closePopup();
                        try {
                            // A response without "card_number" throws here, so the user sees an
                            // error popup and stays on this screen.
                            Globals.dorratecOnBoardingData.setCardNumber(res.getString("card_number"));
                            myIntent = new Intent(Activity_1_1_22.this, Activity_1_1_23.class);
                            startActivity(myIntent);
                            // The next screen is started first and the tracked stack is cleared
                            // afterwards, so that stack may include this screen.
                            destroyStackWindow();
                        } catch (Exception e) {
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        String text = "Wystąpił błąd podczas ustawiania hasła";
                        // Re-enables accept after a failure, even though the password and box have
                        // not changed, so the user can try again.
                        btnAccept.setEnabled(true);
                        closePopup();
                        try {
                            String responseString = anError.getErrorBody();
                            JSONObject json = new JSONObject(responseString);
                            // Uses the server's "message" from a JSON error body when there is
                            // one; any parse failure keeps the default text.
                            text = json.getString("message");
                        } catch (Exception e) {
                        }

                        Log.e(Errors.GENERAL, "", anError);
                        anError.printStackTrace();
                        // The failure is logged and sent to Flurry as a connection error with this
                        // screen's class name, then shown in a popup.
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);

                        closePopup();
                        showPopup("MSG_ERR", text);
                    }
                });
    }
}
