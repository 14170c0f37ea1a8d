/*
 * Marketing-consent screen. It shows the bundled dorratec.html in a WebView with JavaScript
 * enabled. proceed reads the page's checkboxes through JavaScript, requires cb1, and turns cb2a,
 * cb2b and cb2c into a three-character 0/1 string. sendSettings posts that string as JSON with the
 * user id and opens Activity_1_1_22 whether the request succeeds or fails.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Marketing extends DorratecActivity {

    /**
     * Set in onCreate and used again in proceed to run JavaScript against the loaded page.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing);

        DorratecUtils.loadFromAssets(ctx, "dorratec.html");

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript must be on for the evaluateJavascript calls in proceed to return the checkbox
        // states.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            // Returning true for every URL keeps each link click out of the WebView; only a link
            // containing "regulamin.html" leads anywhere, to the terms screen.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // the terms link opens the terms screen
                if (url.contains("regulamin.html")){
                    Intent myIntent = new Intent(Activity_Marketing.this, Activity_TermsAndUse.class);
                    Activity_Marketing.this.startActivity(myIntent);
                }
                return true; // then it is not handled by default action
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Page load errors are only logged under the tag "KWL"; the user sees nothing.
                Log.e("KWL", description);
            }
            @Override
            public void onLoadResource (WebView view, String url) {

                if (url.equals("http://yoururl.com")) {
                }
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);                  // hack for WebView to be transparent
        webView.loadUrl("file:///android_asset/dorratec.html");

    }

    /**
     * The two JavaScript calls run asynchronously and are chained, so the second runs only after
     * the first reports cb1 as exactly "true". The results come back JSON-encoded: the boolean
     * arrives as true, and the string as "\"100\"" when only cb2a is checked. The quotes are
     * stripped to give "100".
     */
    public void proceed(View v){

            webView.evaluateJavascript(
                    "document.getElementById('cb1').checked",
                    new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if (!s.equals("true")){
                                showPopup("MSG_ERR", "Wymagane jest zaznaczenie zgody na uczestnictwo w programie Kocham Wino.");
                            } else {
                                webView.evaluateJavascript("(function() { return  (document.getElementById('cb2a').checked ? '1':'0') + (document.getElementById('cb2b').checked ? '1':'0') + (document.getElementById('cb2c').checked ? '1':'0');   })();",
                                        new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String s) {
                                                sendSettings(s.replace("\"",""));
                                            }
                                        });
                            }
                        }
                    });

    };

    /**
     * Expects at least three characters, read by position as email, sms and call; "100" gives
     * email "1", sms "0" and call "0". A shorter string throws inside the try, and the error popup
     * is shown.
     */
    public void sendSettings(String settings){

        String url = null;
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", Globals.dorratecOnBoardingData.getUserId());
            json.put("email", settings.substring(0,1));
            json.put("sms", settings.substring(1,2));
            json.put("call", settings.substring(2,3));
            url = Consts.API_URL + "/account/mktgcommunitation";
        } catch (Exception e){
            showPopup( "MSG_ERR", "Wystąpił błąd podczas weryfikacji");
        }


        // This wait popup is shown before the request and closed in both network callbacks.
        showPopup( "MSG_NONE", "Proszę poczekać,\ntrwa wysyłanie...");

        final Intent myIntent = new Intent(this, Activity_1_1_22.class);

        // The body is the JSON text sent as application/json. The response content is never read,
        // and both onResponse and onError close the popup and open the same next screen.
        AndroidNetworking.post(url)
                .addStringBody(json.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closePopup();
                        try {
                            startActivity(myIntent);
                        } catch (Exception e){
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        closePopup();
                        try {
                            startActivity(myIntent);
                        } catch (Exception e){
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }
                });

    }

}
