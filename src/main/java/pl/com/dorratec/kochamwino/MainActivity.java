package pl.com.dorratec.kochamwino;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pixplicity.easyprefs.library.Prefs;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.gui.Activity_1_1_2;
import pl.com.dorratec.kochamwino.gui.Activity_1_2_2;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * The launcher, started again after log-out: a member whose login and password are remembered
 * goes to the login screen, everyone else to the onboarding choice. FragmentMojaKarta also makes
 * one with new for the app-rating answer; those calls use the screen that App keeps, as such an
 * instance has no context of its own.
 */
public class MainActivity extends DorratecActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean remembered = Prefs.getBoolean("AUTH_REMEMBER", false)
                && !Prefs.getString("AUTH_LOGIN", "").isEmpty() && !Prefs.getString("AUTH_PASS", "").isEmpty();
        startActivity(new Intent(this, remembered ? Activity_1_2_2.class : Activity_1_1_2.class));
        finish();
    }

    /**
     * The member agreed to rate the app: the answer goes to the backend, then Play's in-app review
     * runs. Whether the review flow starts, fails or ends, the app goes on as before.
     */
    public void getReviewInfo() {
        sendAppRateInfo(true);
        final ReviewManager manager = ReviewManagerFactory.create(App.context);
        manager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                manager.launchReviewFlow((Activity) App.context, task.getResult());
            } else {
                Log.w(Errors.GENERAL, "In-app review unavailable", task.getException());
            }
        });
    }

    /**
     * Reports the member's answer to the rating question (POST /user/rateapp), so that
     * /user/details stops asking.
     */
    public void sendAppRateInfo(boolean answer) {
        JSONObject body = new JSONObject();
        try {
            body.put("answer", answer);
        } catch (Exception ignored) {
        }
        AndroidNetworking.post(Consts.API_URL + "/user/rateapp")
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .addStringBody(body.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("KWL", "App rating answer sent: " + answer);
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.e(Errors.GENERAL, "App rating answer not sent", error);
                    }
                });
    }
}
