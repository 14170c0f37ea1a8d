/*
 * Verifies the six-digit code sent during password recovery. onCreate reads the e-mail, phone and
 * auth type passed in the Intent, words the prompt for SMS or e-mail, and enables the accept
 * button only while the PIN holds six characters. Accepting stores the code in the shared
 * onboarding data and posts it, with the stored user id, to the password-reset endpoint. Success
 * opens the new-password screen, which reads that same shared data. The resend link posts to the
 * remind endpoint and replaces the stored user id with the one the server returns.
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
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.chaos.view.PinView;
import com.flurry.android.FlurryAgent;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Password_Remind_Code extends DorratecActivity {

    private Button btnAccept;
    private PinView pinView;
    private TextWatcher textWatcher;
    /**
     * 1 means the code went by SMS. Any other value, including the default 0 when the extra is
     * absent, selects the e-mail wording.
     */
    private int authType = 0;
    private TextView txtTitle;
    private TextView txtInfo;
    private TextView txtSendAgain;
    private TextView txtError;
    Intent intent;
    String email;
    String phoneNumber;
    Intent myIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_confirm_1_1_19);
        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickBtnAccept(view);
            }
        });
        textWatcher = new TextWatcher() {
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
        };
        intent = getIntent();
        txtTitle = findViewById(R.id.txtTitle);
        txtInfo = findViewById(R.id.txtInfo);
        txtSendAgain = findViewById(R.id.txtInfoSendAgain);
        txtSendAgain.setText(Html.fromHtml("<u>Wyślij nowy kod weryfikacyjny</u>"));
        txtSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCodeAgain();
            }
        });
        txtError = findViewById(R.id.txtError);
        txtError.setText("");
        pinView = findViewById(R.id.pinAuth);
        pinView.addTextChangedListener(textWatcher);
        // Either extra can be absent and come back as null. sendCodeAgain relies on a null or
        // empty email to choose SMS.
        email = intent.getStringExtra("email");
        phoneNumber = intent.getStringExtra("phone");
        authType = intent.getIntExtra("auth", 0);
        // 1 = code sent by SMS
        if (authType == 1) {
            txtTitle.setText("Potwierdzenie\nnumeru ");
            txtInfo.setText("Wysłaliśmy 6-cyfrowy kod na numer:\n" + phoneNumber + "\nWpisz go tutaj.");
        } else {
            txtTitle.setText("Potwierdź swój\nadres e-mail");
            txtInfo.setText("Wysłaliśmy 6-cyfrowy kod na adres:\n" + email + "\nWpisz go tutaj.");
        }
        // The keyboard is forced visible only if the PIN view actually took focus.
        if (pinView.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Runs once at start, so the button begins disabled: an empty PIN has length 0, not 6.
        validateUI();
    }

    public void clickBtnAccept(View view) {

        startVerification();
    }

    public void validateUI() {
        // This is an exact length test after trimming. "12345" leaves the button disabled,
        // "123456" enables it, and a seventh character would disable it again.
        btnAccept.setEnabled(pinView.getText().toString().trim().length() == 6);
    }

    private void startVerification() {

        JSONObject jo = new JSONObject();
        try {
            String code = pinView.getText().toString().trim();
            // Saved before the request so the new-password screen can send the same code together
            // with the password.
            Globals.dorratecOnBoardingData.setCode(code);
            jo.put("user_id", Globals.dorratecOnBoardingData.getUserId());
            jo.put("code", code);
        } catch (Exception e1) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas weryfikacji");
            return;
        }

        String url = Consts.API_URL + "/account/passwordreset";
        // The MSG_NONE popup stays up until closePopup runs in one of the listener callbacks.
        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa weryfikacja...");

        AndroidNetworking.post(url)
                .addStringBody(jo.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {

                        closePopup();
                        try {
                            // Any successful JSON response moves the user on; the response body
                            // itself is not read.
                            myIntent = new Intent(Activity_Password_Remind_Code.this, Activity_Password_Remineder_Newpass.class);
                            startActivity(myIntent);
                        } catch (Exception e1) {
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        // Re-enables the button after a failed request so the user can try again.
                        btnAccept.setEnabled(true);
                        closePopup();

                        String message = "Wystąpił błąd podczas weryfikacji";
                        try {
                            // If the server sent a JSON body with a message field, that text
                            // replaces the default. A non-JSON or empty body throws, the exception
                            // is swallowed, and the default message stays.
                            String errorBody = error.getErrorBody();
                            JSONObject jo = new JSONObject(errorBody);
                            message = jo.getString("message");
                        } catch (Exception e1) {
                        }
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        // Reports the failure to Flurry under the connection-error key, tagged
                        // with the class name of ctx.
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                        closePopup();
                        showPopup("MSG_ERR", message);


                    }
                });
    }

    void sendCodeAgain() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("email", email);
            jo.put("phone", phoneNumber);
            // Chooses SMS when no e-mail is known, otherwise e-mail. For example, email null with
            // phone "+48123456789" sends auth_method "sms", and both fields are still included in
            // the body.
            jo.put("auth_method", (email == null || email.isEmpty()) ? "sms" : "email");
        } catch (Exception e1) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas weryfikacji");
        }

        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa wysyłanie...");

        AndroidNetworking.post(Consts.API_URL + "/account/passwordremind")
                .addStringBody(jo.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        closePopup();
                        try {
                            // The new user id overwrites the shared value that startVerification
                            // sends as user_id. A response without userid throws and shows the
                            // read-error popup instead of the success message.
                            Globals.dorratecOnBoardingData.setUserId(response.getString("userid"));
                            showPopup("MSG_OK", "Kod został wysłany");

                        } catch (Exception e) {
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Recomputes the button state from the PIN length rather than forcing it
                        // on.
                        validateUI();
                        closePopup();

                        String message = "Wystąpił błąd podczas weryfikacji";
                        try {

                            String errorBody = error.getErrorBody();
                            JSONObject jo = new JSONObject(errorBody);
                            message = jo.getString("message");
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
