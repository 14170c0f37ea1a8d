/*
 * Shows the bundled cookies.html page in a WebView with JavaScript off, transparent over the
 * layout background. Every link tap is intercepted: links whose URL contains "policy.html" open
 * Activity_Privacy, and all others do nothing. proceed() moves on to Activity_1_1_3 for a new user
 * or Activity_1_1_24 otherwise, and closes this screen.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

public class Activity_Cookies extends DorratecActivity {

    WebView webView;
    boolean newUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cookies);


        webView = (WebView) findViewById(R.id.webView);
        webView.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl("file:///android_asset/cookies.html");
        webView.reload();
        webView.setVisibility(View.VISIBLE);
        // When the "newuser" extra is absent, the screen treats the user as new, so proceed() goes
        // to Activity_1_1_3.
        newUser = getIntent().getBooleanExtra("newuser", true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String url) {
                if (url.contains("policy.html")) {
                    Intent intent = new Intent(Activity_Cookies.this, Activity_Privacy.class);
                    startActivity(intent);
                }
                // Returning true stops the WebView from loading any link itself, so the page never
                // navigates away from cookies.html.
                return true;
            }
        });

    }

    /**
     * Its single View parameter fits the signature Android requires for a layout onClick handler.
     */
    public void proceed(View v){
        Intent intent = newUser ? new Intent(ctx, Activity_1_1_3.class) : new Intent(ctx, Activity_1_1_24.class);
        ctx.startActivity(intent);
        finish();
    }
}
