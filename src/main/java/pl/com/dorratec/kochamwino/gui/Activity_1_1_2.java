/*
 * Onboarding choice screen: each of the two handlers sends a "Screen.Click" tracker event with its
 * own label and then opens Activity_Cookies. The handlers differ only in the event label and
 * parameter and in the "newuser" extra, which is true for joining and false for an existing
 * member.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

public class Activity_1_1_2 extends DorratecActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_choose_1_1_2);

    }

    public void joinToProgram(View v) {
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("NewClient", "")
                .add("Label", "Chcę dołączyć do klubu Kocham Wino")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Chcę dołączyć do klubu Kocham Wino", trackerParams));
        Intent i = new Intent(ctx, Activity_Cookies.class);
        // The "newuser" flag is the only thing that tells Activity_Cookies which path the user
        // chose.
        i.putExtra("newuser", true);
        ctx.startActivity(i);
    }

    public void alreadyInProgram(View v) {
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("ExistingClient", "")
                .add("Label", "Należę do klubu Kocham Wino")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Należę do klubu Kocham Wino", trackerParams));
        Intent i = new Intent(ctx, Activity_Cookies.class);
        // The same target screen, but with newuser false for an existing member.
        i.putExtra("newuser", false);
        ctx.startActivity(i);
    }
}
