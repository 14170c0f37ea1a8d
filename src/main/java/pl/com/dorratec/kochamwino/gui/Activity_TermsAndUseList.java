/*
 * Fetches the list of regulations from the API, shows their names in a list, and opens the tapped
 * one in the single-regulation screen. onCreate wires an empty adapter and then starts the
 * download, so the list fills only when the response arrives. Each tap builds a "name,content"
 * CONTENTS extra plus a TITLE extra, sends an Ixlera click event with the regulation's id and
 * name, and passes on the caller's currentScreenName. A failed download shows an error popup with
 * the server's message when the error body carries one.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.flurry.android.FlurryAgent;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.TermsAndUseListAdapter;
import pl.com.dorratec.kochamwino.datatypes.TermsAndUseData;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_TermsAndUseList extends DorratecActivity {
    private Context ctx;
    /**
     * Shared between the network callback, which appends to it, and the click handler, which
     * indexes it by row position; it starts empty, so no row exists to tap before the data
     * arrives.
     */
    private List<TermsAndUseData> options = new ArrayList<TermsAndUseData>();
    private ListView list;
    String currentScreenName;
    /**
     * Scratch field used by both the response loop and the error handler; it holds only the last
     * object parsed.
     */
    JSONObject jo;

    /**
     * Keeps the last response array, which only the loop in onResponse reads.
     */
    private JSONArray responseData;
    TermsAndUseListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_list);

        ctx = this;

        currentScreenName = getIntent().getStringExtra("currentScreenName");

        list = (ListView) findViewById(R.id.listviewTitles);
        adapter = new TermsAndUseListAdapter(ctx, options);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Builds "name,content" for the tapped row, and gives the name as TITLE, so that
                // Activity_TermsAndUse takes the whole name as the title even with a comma in it.
                String contents = "";
                // The loop visits every item, but only the one at the tapped position builds
                // contents and fires the tracking event.
                for (int i = 0; i < options.size(); i++) {
                    if (position == i) {
                        contents = (options.get(i)).getName() + "," +
                                (options.get(i)).getContent();

                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "Regulamin")
                                .add("RegulaminID", (options.get(i)).getId())
                                .add("RegulaminName", (options.get(i)).getName())
                                .add("Label", "Regulamin")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Click", "Regulamin", trackerParams));
                    }
                }
                Intent i = new Intent(ctx, Activity_TermsAndUse.class);
                i.putExtra("CONTENTS", contents);
                // TITLE is the same name that starts CONTENTS, so Activity_TermsAndUse splits at
                // its length; for example, name "A, B" and content "<p>x</p>" give CONTENTS "A,
                // B,<p>x</p>", split index 4, title "A, B" and body "<p>x</p>".
                i.putExtra("TITLE", options.get(position).getName());
                i.putExtra("currentScreenName", currentScreenName);
                ctx.startActivity(i);
            }
        });

        downloadData();
    }

    /**
     * Sends a GET to /regulations with the stored access token as a Bearer header. The answer is
     * read as a JSON array of objects with nazwa, tresc and id fields, read through optString, so
     * a missing field becomes an empty string.
     */
    private void downloadData() {
        AndroidNetworking.get(Consts.API_URL + "/regulations")
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        try {

                            responseData = response;

                            // Items keep the server's order, which is the row order the click
                            // handler indexes into.
                            for (int i = 0; i < responseData.length(); i++) {
                                TermsAndUseData d = new TermsAndUseData();
                                jo = responseData.getJSONObject(i);
                                d.setName(jo.optString("nazwa"));
                                d.setContent(jo.optString("tresc"));
                                d.setId(jo.optString("id"));
                                options.add(d);
                                // Hands the adapter the updated list after every append, so its
                                // data matches options when the loop ends.
                                adapter.setData(options);
                            }

                        } catch (Exception e) {
                            // A malformed element makes getJSONObject throw and stops the loop;
                            // items parsed before it stay in the list, and only a log line records
                            // the failure.
                            Log.e(Errors.GENERAL, "Błąd pobrania regulaminów", e);
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        closePopup();
                        Log.e(Errors.GENERAL, "Błąd pobrania regulaminów", error);
                        error.printStackTrace();

                        // This default text remains when the error body is absent, is not JSON, or
                        // has no message string, because the empty catch keeps it.
                        String errMsg = "Wystąpił błąd podczas wykonywania operacji.";
                        try {
                            jo = new JSONObject(error.getErrorBody());
                            errMsg= jo.getString("message");
                        }catch (Exception e){

                        }

                        // Reports the failure to Flurry under the connection-error key, with this
                        // activity's class name as the message.
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                        showPopup("MSG_ERR", errMsg);
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // A fresh bundle on each resume; for example, currentScreenName "home" logs
        // "home/menu/ustawienia/regulaminy".
        Bundle bundle = new Bundle();
        bundle.putString("screen_class", "Start");
        bundle.putString("screen_name", currentScreenName + "/menu/ustawienia/regulaminy");
        this.mFirebaseAnalytics.logEvent("screen_view", bundle);

    }
}
