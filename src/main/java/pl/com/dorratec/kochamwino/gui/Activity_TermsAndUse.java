package pl.com.dorratec.kochamwino.gui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.TextView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;

/**
 * Shows one regulation. The CONTENTS extra holds "title,html body", with the title also in TITLE
 * where it may hold a comma; without CONTENTS (the sign-up screens' links) the club's regulations
 * from the assets.
 */
public class Activity_TermsAndUse extends DorratecActivity {
    String contents;
    int separatorIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        contents = getIntent().getStringExtra("CONTENTS");
        if (contents == null)
            contents = "Regulamin programu Kocham Wino," + DorratecUtils.loadFromAssets(this, "regulamin.html");

        // The title is the TITLE extra that CONTENTS starts with, else everything before the first
        // comma; the body is everything after the comma that follows the title.
        String title = getIntent().getStringExtra("TITLE");
        separatorIndex = title != null ? title.length() : contents.indexOf(",");

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(contents.substring(0, separatorIndex));

        // The body is rendered as HTML.
        Spanned s = Html.fromHtml(contents.substring(separatorIndex + 1));

        TextView tvText = (TextView) findViewById(R.id.tvText);
        tvText.setText(s);
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentScreenName = getIntent().getStringExtra("currentScreenName");

        Bundle bundle = new Bundle();
        bundle.putString("screen_class", "Start");
        // The analytics path ends with the regulation title.
        bundle.putString("screen_name", currentScreenName + "/menu/ustawienia/regulaminy/" + contents.substring(0, separatorIndex));
        this.mFirebaseAnalytics.logEvent("screen_view", bundle);

    }
}
