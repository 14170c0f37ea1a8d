package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * Where the verification code goes: by SMS to the phone or to the e-mail address (extras "phone"
 * and "email"). The choice becomes the onboarding data's auth type; a new member is signed up
 * (/account/signup), an existing one gets a code (/account/onboardauth), and Activity_1_1_19
 * takes the code.
 */
public class Activity_1_1_12 extends DorratecActivity {

    private String email, phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_auth_1_1_12);

        email = getIntent().getStringExtra("email");
        phone = getIntent().getStringExtra("phone");
        ((Button) findViewById(R.id.btnSms)).setText("SMS na numer " + phone);
        ((Button) findViewById(R.id.btnEmail)).setText("E-mail na adres " + email);
    }

    public void sendSms(View v) {
        sendCode(1);
    }

    public void sendEmail(View v) {
        sendCode(0);
    }

    /**
     * auth as Activity_1_1_19 takes it: 1 SMS, 0 e-mail. The request is Activity_1_1_19's resend.
     */
    private void sendCode(final int auth) {
        Globals.dorratecOnBoardingData.setAuthType(auth == 1 ? "sms" : "email");
        String url;
        JSONObject jsonObject = new JSONObject();
        try {
            url = Activity_1_1_19.codeRequest(jsonObject);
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
                        // Signup answers the new member's id, which the code screens send.
                        Globals.dorratecOnBoardingData.setUserId(res.optString("id", Globals.dorratecOnBoardingData.getUserId()));
                        Intent intent = new Intent(Activity_1_1_12.this, Activity_1_1_19.class);
                        intent.putExtra("email", email);
                        intent.putExtra("phone", phone);
                        intent.putExtra("auth", auth);
                        startActivity(intent);
                    }

                    @Override
                    public void onError(ANError anError) {
                        String text = "Wystąpił błąd podczas wysyłania kodu";
                        closePopup();
                        try {
                            text = new JSONObject(anError.getErrorBody()).getString("message");
                        } catch (Exception e) {
                        }
                        Log.e(Errors.GENERAL, "", anError);
                        showPopup("MSG_ERR", text);
                    }
                });
    }
}
