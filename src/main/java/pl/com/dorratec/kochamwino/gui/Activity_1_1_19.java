/*
 * Verifies a 6-digit code that the onboarding flow sent by SMS or e-mail, and can ask for a new
 * one. onCreate wires the pin view, accept button and resend link, then fills the title and info
 * text from the launching Intent. Accept stays disabled until the trimmed pin has exactly 6
 * characters; when pressed, the code is stored in Globals.dorratecOnBoardingData and posted to a
 * confirm endpoint, and success opens Activity_Onboard_Recommend. Resend builds its body and URL
 * through the static codeRequest. Every network path shows a wait popup first and replaces it with
 * the result or the server's error message.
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
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import org.json.JSONException;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_1_1_19 extends DorratecActivity {

    /**
     * Filled from the "email" and "phone" extras and used only in the info text; a missing extra
     * gives null, which concatenation prints as "null".
     */
    String email, phoneNumber;
    Intent intent;
    Intent myIntent;
    private Button btnAccept;
    private TextView txtTitle;
    private TextView txtInfo;
    private TextView txtSendAgain;
    private TextView txtError;
    private PinView pinView;
    private TextWatcher textWatcher;
    /**
     * 1 makes the info text name the phone number; any other value, including the default 0 when
     * the "auth" extra is missing, names the e-mail address.
     */
    private int authType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_1_1_19);
        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clickBtnAccept(v);
            }
        });

        // Rechecks after every edit, so the accept button follows the pin length as the user
        // types.
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //EMPTY
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //EMPTY
            }

            @Override
            public void afterTextChanged(Editable editable) {
                validateUI();
            }
        };

        intent = getIntent();
        this.txtTitle = findViewById(R.id.txtTitle);
        this.txtInfo = findViewById(R.id.txtInfo);

        this.txtSendAgain = findViewById(R.id.txtInfoSendAgain);
        // Underlined through Html.fromHtml so it reads as a link; tapping it calls sendCodeAgain.
        this.txtSendAgain.setText(Html.fromHtml("<u>Wyślij nowy kod weryfikacyjny</u>"));
        this.txtSendAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCodeAgain();
            }
        });

        this.txtError = findViewById(R.id.txtError);
        this.txtError.setText("");

        this.pinView = findViewById(R.id.pinAuth);
        pinView.addTextChangedListener(textWatcher);

        email = intent.getStringExtra("email");
        phoneNumber = intent.getStringExtra("phone");

        this.authType = intent.getIntExtra("auth", 0);
        if (this.authType == 1) {
            txtTitle.setText("Potwierdzenie numeru ");
            txtInfo.setText("Wysłaliśmy 6-cyfrowy kod na numer:\n" + phoneNumber + "\nWpisz go tutaj.");
        } else {
            txtTitle.setText("Potwierdź swój adres e-mail");
            txtInfo.setText("Wysłaliśmy 6-cyfrowy kod na adres:\n" + email + "\nWpisz go tutaj.");
        }

        // The keyboard is forced open only when the pin view actually took focus.
        if (this.pinView.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Runs once at start so the button matches the empty pin: length 0 is not 6, so accept
        // starts disabled.
        validateUI();
    }


    public void clickBtnAccept(View v) {
        startVerification();
    }

    public void validateUI() {
        // Trims before counting, so "12345 " counts as 5 and leaves accept disabled, while
        // "123456" enables it.
        String onboardCode = pinView.getText().toString().trim();
        btnAccept.setEnabled(onboardCode.length() == 6);
    }

    /**
     * Builds the confirm request from the entered code and the shared onboarding data, then posts
     * it asynchronously; any failure while building the body shows an error popup and sends
     * nothing.
     */
    private void startVerification() {
        String url = "";
        JSONObject jsonObject = new JSONObject();
        try {
            String code = this.pinView.getText().toString().trim();
            // Saved in the shared onboarding data before the request; Activity_1_1_22 later reads
            // it back with getCode for its password request.
            Globals.dorratecOnBoardingData.setCode(code);

            jsonObject.put("user_id", Globals.dorratecOnBoardingData.getUserId());
            jsonObject.put("code", code);
            // An "exists" user type sends only user_id and code to confirmonboard; any other type
            // also sends an empty password to confirm. A null user type throws here and ends in
            // the error popup below.
            if (Globals.dorratecOnBoardingData.getUserType().equals("exists")) {
                url = Consts.API_URL + "/account/confirmonboard";
            } else {
                jsonObject.put("password", "");
                url = Consts.API_URL + "/account/confirm";
            }
        } catch (Exception e) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas weryfikacji");
            return;
        }

        // The wait popup goes up before the asynchronous post, and each listener path closes it.
        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa weryfikacja...");
        AndroidNetworking.post(url)
                .addStringBody(jsonObject.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build().getAsJSONObject(
                new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject res) {
                        // The response body is not read; any success moves on to the recommend
                        // screen.
                        closePopup();
                        try {
                            myIntent = new Intent(Activity_1_1_19.this, Activity_Onboard_Recommend.class);
                            startActivity(myIntent);
                        } catch (Exception e) {
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        String text = "Wystąpił błąd podczas weryfikacji";
                        // Re-enables accept so the user can retry the same code after a failure.
                        btnAccept.setEnabled(true);
                        closePopup();
                        try {
                            // A "message" field in a JSON error body replaces the default text; a
                            // null or non-JSON body, or one without that key, is swallowed and
                            // leaves the default.
                            String responseString = anError.getErrorBody();
                            JSONObject json = new JSONObject(responseString);
                            text = json.getString("message");
                        } catch (Exception e) {
                        }

                        Log.e(Errors.GENERAL, "", anError);
                        anError.printStackTrace();
                        // Reports the connection error to Flurry, tagged with the canonical class
                        // name of ctx.
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);

                        closePopup();
                        showPopup("MSG_ERR", text);
                    }
                });
    }

    /**
     * Fills the body of a request for a code and gives its address (also Activity_1_1_12's first
     * request).
     */
    static String codeRequest(JSONObject jsonObject) throws JSONException {
        // Users of type "exists" send only user_id and auth_method to onboardauth; every other
        // type sends the full profile from the shared data to signup. The JSON is filled in place,
        // and the chosen URL is the return value.
        if (Globals.dorratecOnBoardingData.getUserType().equals("exists")) {
            jsonObject.put("user_id", Globals.dorratecOnBoardingData.getUserId());
            jsonObject.put("auth_method", Globals.dorratecOnBoardingData.getAuthType());
            return Consts.API_URL + "/account/onboardauth";
        }
        jsonObject.put("firstname", Globals.dorratecOnBoardingData.getFname());
        jsonObject.put("lastName", Globals.dorratecOnBoardingData.getLname());
        jsonObject.put("email", Globals.dorratecOnBoardingData.getEmail());
        jsonObject.put("phone", Globals.dorratecOnBoardingData.getPhone());
        jsonObject.put("birth", Globals.dorratecOnBoardingData.getDob());
        jsonObject.put("auth_method", Globals.dorratecOnBoardingData.getAuthType());
        return Consts.API_URL + "/account/signup";
    }

    /**
     * Asks the server to send a new code, using codeRequest for both the body and the URL.
     */
    void sendCodeAgain() {
        String url = "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Any failure in codeRequest, such as a JSONException or a null user type, shows an
            // error popup and sends no request.
            url = codeRequest(jsonObject);
        } catch (Exception e) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas weryfikacji");
            return;
        }

        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa wysyłanie...");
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
                            // Success only confirms that the code was sent; the response itself is
                            // ignored.
                            showPopup("MSG_OK", "Kod został wysłany");
                        } catch (Exception e) {
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        String text = "Wystąpił błąd podczas weryfikacji";
                        // Calls validateUI instead of enabling accept outright, so the button
                        // still depends on the pin length.
                        validateUI();
                        closePopup();
                        try {
                            String responseString = anError.getErrorBody();
                            JSONObject json = new JSONObject(responseString);
                            text = json.getString("message");
                        } catch (Exception e) {
                        }
                        Log.e(Errors.GENERAL, "", anError);
                        anError.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);

                        closePopup();
                        showPopup("MSG_ERR", text);
                        // Beyond the popup, a failed resend also sends a "Screen.Error" tracker
                        // event that carries the text shown to the user.
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "Onboarding")
                                .add("ErrorMessage", text)
                                .add("Label", "Onboarding-błąd")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Error", "Onboarding-błąd", trackerParams));
                    }
                });
    }
}
