/*
 * Sets the new password as the last step of recovery. The accept button is enabled only while
 * DorratecUtils.validatePassword accepts the typed text. Accepting stores the password in the
 * shared onboarding data and posts the user id, the code saved by the verification screen and the
 * trimmed password to the password-reset endpoint. On success it opens the login screen with the
 * user id and password as extras, then finishes the other registered activities.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class Activity_Password_Remineder_Newpass extends DorratecActivity {

    private EditText etPassword;
    private Button btnAccept;
    private TextView tvTermsUseLink;
    private CheckBox cbAgree;
    Intent myIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_password_remind_newpass);

        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBtnAccept(view);
            }
        });

        etPassword = findViewById(R.id.edPassword);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateUI();
            }
        });

        // The keyboard is forced open only if the field took focus. validateUI then runs once, so
        // the button state matches the field before the first edit.
        if (etPassword.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        validateUI();
    }


    public void clickBtnAccept(View view) {
        setInitialPassword();
    }

    public void validateUI() {
        // Checks the untrimmed text, while setInitialPassword sends the trimmed one.
        btnAccept.setEnabled(DorratecUtils.validatePassword(etPassword.getText().toString()));
    }

    // Finishes every open activity except the login screen (_1_2_2)
    private void destroyStackWindow() {
        try {
            // Walks the shared activityHashMap. Keys containing "_1_2_2" are skipped, which keeps
            // the login screen that was just started alive, and every other registered activity is
            // finished. An exception during the loop is caught and printed, and any remaining
            // entries are then left unfinished.
            for (Map.Entry<String, DorratecActivity> entry : DorratecUtils.activityHashMap.entrySet()) {
                String key = entry.getKey();
                if(key.contains("_1_2_2")){
                }else {
                    entry.getValue().finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setInitialPassword() {
        JSONObject jo = new JSONObject();
        String url = "";
        try {
            // Stored trimmed, so the password extra later passed to the login screen matches what
            // is sent here.
            Globals.dorratecOnBoardingData.setPassword(etPassword.getText().toString().trim());

            jo.put("user_id", Globals.dorratecOnBoardingData.getUserId());
            jo.put("code", Globals.dorratecOnBoardingData.getCode());
            jo.put("password", etPassword.getText().toString().trim());
            url = Consts.API_URL + "/account/passwordreset";
        } catch (Exception e1) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas ustawiania hasła");
            return;
        }
        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa konfiguracja...");
        // Same request shape as the code check, with a password field added. The MSG_NONE popup
        // stays until a callback closes it.
        AndroidNetworking.post(url).addStringBody(jo.toString()).setContentType("application/json").setPriority(Priority.MEDIUM).build().getAsJSONObject(new JSONObjectRequestListener() {
            public void onResponse(JSONObject response) {
                closePopup();
                try {
                    myIntent = new Intent(Activity_Password_Remineder_Newpass.this, Activity_1_2_2.class);
                    myIntent.putExtra("user_id", Globals.dorratecOnBoardingData.getUserId());
                    myIntent.putExtra("password", Globals.dorratecOnBoardingData.getPassword());
                    // startActivity comes before destroyStackWindow, so the login screen is
                    // already launched when the other activities are finished.
                    startActivity(myIntent);
                    destroyStackWindow();
                } catch (Exception e1) {
                    showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                }
            }

            public void onError(ANError error) {
                btnAccept.setEnabled(true);
                closePopup();
                String message = "Wystąpił błąd podczas ustawiania hasła";
                try {
                    // A JSON error body with a message field replaces the default text; any other
                    // body keeps the default.
                    message = new JSONObject(error.getErrorBody()).getString("message");
                } catch (Exception e1) {
                }
                Log.e(Errors.GENERAL, "", error);
                error.printStackTrace();
                FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                closePopup();
                showPopup("MSG_ERR", message);
            }
        });
    }
}
