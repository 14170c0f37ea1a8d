/*
 * Builds a fixed six-row settings menu, turns a row tap into either the start of another screen or
 * a visit to the app store, and reports screen views to Firebase Analytics. onCreate reads the
 * caller's currentScreenName extra once and passes it to each screen it opens, so the screen names
 * those screens log keep the same prefix. Every row except rating also sends an Ixlera
 * "Screen.Click" custom event whose ScreenName and Label repeat the row's tag. The screen keeps no
 * state beyond the option list, that screen name and the analytics bundle.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.SettingsListAdapter;

public class Activity_Settings extends DorratecActivity {
    /**
     * Set to this activity in onCreate; the click listener and rateApp use it to start activities
     * and to read the package name.
     */
    private Context ctx;
    /**
     * Taken from the incoming intent; if the caller sent no such extra it is null, and string
     * concatenation then makes the logged screen name begin with the text "null".
     */
    String currentScreenName;
    private List<String> options = new ArrayList<String>();
    private ListView list;
    /**
     * Reused across every onResume call; each call overwrites the same two keys, so the bundle
     * never gains stale entries.
     */
    Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        ctx = this;

        currentScreenName = getIntent().getStringExtra("currentScreenName");

        // The click handler dispatches on row position, so the order of these adds must match the
        // position checks below (0 = password ... 4 = privacy, 5 = notifications).
        options.add("Zmień hasło");
        options.add("Zgłoś problem");
        options.add("Oceń naszą aplikację");
        options.add("Regulaminy");
        options.add("Polityka prywatności");
        options.add("Powiadomienia");
        list = (ListView) findViewById(R.id.listviewOptions);
        // All labels are added before the adapter is built and set, and the list is not changed
        // afterwards.
        SettingsListAdapter adapter = new SettingsListAdapter(ctx, options);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // These are separate if blocks rather than else-if, but each position matches at
                // most one of them, so a tap starts at most one screen; positions outside 0 to 5
                // do nothing.
                if (position == 0) {
                    Intent i = new Intent(ctx, Activity_Current_Pass.class);
                    // Every opened screen gets the same currentScreenName; the terms list, for
                    // example, uses it as the start of its own screen_view name.
                    i.putExtra("currentScreenName", currentScreenName);
                    ctx.startActivity(i);

                    TrackerParams trackerParams = new TrackerParams.Builder()
                            .add("ScreenName", "ZmianaHasła")
                            .add("Label", "ZmianaHasła")
                            .build();
                    Tracker.send(new CustomEvent("Screen.Click", "ZmianaHasła", trackerParams));
                }

                if (position == 1) {
                    Intent i = new Intent(ctx, Activity_Send_Issue.class);
                    i.putExtra("currentScreenName", currentScreenName);
                    ctx.startActivity(i);

                    TrackerParams trackerParams = new TrackerParams.Builder()
                            .add("ScreenName", "ZgłośProblem")
                            .add("Label", "ZgłośProblem")
                            .build();
                    Tracker.send(new CustomEvent("Screen.Click", "ZgłośProblem", trackerParams));
                }

                // Rating only opens the store and sends no Ixlera event, unlike the other rows.
                if (position == 2) {
                    rateApp();
                }

                if (position == 3) {
                    Intent i = new Intent(ctx, Activity_TermsAndUseList.class);
                    i.putExtra("currentScreenName", currentScreenName);
                    ctx.startActivity(i);

                    TrackerParams trackerParams = new TrackerParams.Builder()
                            .add("ScreenName", "Regulaminy")
                            .add("Label", "Regulaminy")
                            .build();
                    Tracker.send(new CustomEvent("Screen.Click", "Regulaminy", trackerParams));

                }

                if (position == 4) {
                    Intent i = new Intent(ctx, Activity_Privacy.class);
                    i.putExtra("currentScreenName", currentScreenName);
                    ctx.startActivity(i);

                    // Unlike the other rows, this tag keeps the row label's space and diacritic as
                    // they are, so reports must match it exactly.
                    TrackerParams trackerParams = new TrackerParams.Builder()
                            .add("ScreenName", "Polityka prywatności")
                            .add("Label", "Polityka prywatności")
                            .build();
                    Tracker.send(new CustomEvent("Screen.Click", "Polityka prywatności", trackerParams));
                }

                if (position == 5) {
                    Intent i = new Intent(ctx, Activity_Settings_Notification.class);
                    i.putExtra("currentScreenName", currentScreenName);
                    ctx.startActivity(i);

                    TrackerParams trackerParams = new TrackerParams.Builder()
                            .add("ScreenName", "Powiadomienia")
                            .add("Label", "Powiadomienia")
                            .build();
                    Tracker.send(new CustomEvent("Screen.Click", "Powiadomienia", trackerParams));
                }
            }
        });
    }

    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store page from the back stack once the user leaves it, and
        // NEW_DOCUMENT with MULTIPLE_TASK open it in a task of its own, apart from this app's
        // task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // This fallback runs only when the market URI has no handler on the device.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + ctx.getPackageName())));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a Firebase screen_view on every return to the foreground, not only on first
        // creation; for example, currentScreenName "home" gives the screen_name
        // "home/menu/ustawienia".
        bundle.putString("screen_class", "Start");
        bundle.putString("screen_name", currentScreenName + "/menu/ustawienia");
        this.mFirebaseAnalytics.logEvent("screen_view", bundle);

    }
}
