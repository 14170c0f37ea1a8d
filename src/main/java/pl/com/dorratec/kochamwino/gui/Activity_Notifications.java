/*
 * Shows the signed-in user's notifications from the server and lets the user delete them one at a
 * time. downloadData runs once from onCreate and again on each swipe-to-refresh. It keeps the
 * active entries, flags those newer than the last saved check time and hands the list, newest
 * first, to the adapter. It then clears the stored unread flag and count and saves the current
 * time as the new check time. delNotification sends the delete request and removes the row right
 * away, without waiting for the server's reply.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.daimajia.swipe.util.Attributes;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.NotificationsListAdapter;
import pl.com.dorratec.kochamwino.components.SwipeRefreshLayoutWithEmpty;
import pl.com.dorratec.kochamwino.datatypes.EBCleanNotification;
import pl.com.dorratec.kochamwino.datatypes.NotificationsData;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Notifications extends DorratecActivity {

    private Context ctx;
    private ListView list;
    private NotificationsListAdapter adapter;
    /**
     * The adapter is built over this same list in onCreate, and downloadData clears and refills
     * it. Its indexes are the positions that delNotification receives.
     */
    private List<NotificationsData> notificationsData = new ArrayList<>(10);
    /**
     * Set only by a swipe refresh. After a failed download, the error popup's button closes the
     * screen on the first load but keeps it open after a failed refresh.
     */
    private boolean isRefreshing = false;
    SwipeRefreshLayoutWithEmpty swipeRefresh = null;
    TextView empty = null;
    /**
     * Reused for every analytics event, so each event overwrites the same two keys before logging.
     */
    Bundle bundle = new Bundle();
    String currentScreenName;

    /**
     * Fire-and-forget delete: a success response is ignored, and a failure only shows a toast. The
     * row has already been removed locally by delNotification.
     */
    private void removeNotification(NotificationsData data) {

        JSONObject jsonObject = new JSONObject ();

        try {
            jsonObject.put("id", data.getId());
        } catch (Exception ex) {}

        AndroidNetworking.post(Consts.API_URL+"/not/delnotification/")
                .addHeaders("Authorization", "Bearer "+ Globals.authData.optString("access_token"))
                .setContentType("application/json")
                .addStringBody(jsonObject.toString())
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }

                    @Override
                    public void onError(ANError anError) {
                        String message = "Wystąpił błąd podczas pobierania";

                        // If the error body is not JSON or has no "message" key, the exception is
                        // swallowed and the default text is shown.
                        try {
                            String errorBody = anError.getErrorBody();
                            JSONObject jError = new JSONObject(errorBody);
                            message = jError.getString("message");
                        } catch (Exception ex) {}

                        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
                    }
                });


        bundle.putString("screen_class", "Start");
        bundle.putString("screen_name", currentScreenName+"/menu/powiadomienia/usun/"+data.getId());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    private void downloadData() {

        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa pobieranie...");

        AndroidNetworking.get(Consts.API_URL+"/not/notifications")
                .addHeaders("Authorization", "Bearer "+ Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        closePopup();
                        swipeRefresh.setRefreshing(false);
                        // Read before anything is written, so the comparison below uses the check
                        // time saved on the previous successful load.
                        String notCheckDate = Prefs.getString("NOTIFICATION_DATE", "");

                        if (response==null) return;

                        // Clearing the stored unread state and posting EBCleanNotification(false)
                        // lets other listeners drop their unread marker once the list has been
                        // fetched.
                        Prefs.putBoolean("NOTIFICATION_FLAG", false);
                        Prefs.putInt("NOTIFICATION_COUNT", 0);

                        notificationsData.clear();
                        EventBus.getDefault().post(new EBCleanNotification(false));

                        int responseLen = response.length();

                        // Any entry with a missing field or a date string too short for substring
                        // throws, is caught per item and is skipped without stopping the loop.
                        for (int i=0; i<responseLen; i++) {
                            try {
                                JSONObject jNotification = response.getJSONObject(i);

                                if (jNotification.getBoolean("active")) {
                                    NotificationsData nData = new NotificationsData();
                                    nData.setId(jNotification.getString("_id"));

                                    nData.setCategory(jNotification.getString("kategoria"));
                                    // Keeps only the first 10 characters, the yyyy-MM-dd part, for
                                    // display.
                                    nData.setDate(jNotification.getString("data").substring(0, 10));
                                    nData.setMessage(jNotification.getString("tresc"));

                                    // When no check time is stored, as on the first visit, no
                                    // entry is marked as new.
                                    if (!notCheckDate.equals("")) {
                                        // The first 19 characters have the same fixed-width
                                        // yyyy-MM-dd'T'HH:mm:ss layout as the stored check time,
                                        // so plain string comparison orders them by time. A later
                                        // entry compares greater and is marked as new.
                                        String mDate = jNotification.getString("data").substring(0, 19);
                                        if (mDate.compareTo(notCheckDate) > 0) {
                                            nData.setActive(true);
                                        }
                                    }

                                    notificationsData.add(nData);
                                }

                            } catch (Exception ex) {}
                        }

                        // Reverses the server's order, so the last element of the response appears
                        // at the top.
                        Collections.reverse(notificationsData);

                        // responseLen counts inactive entries too, so the "brak" screen name is
                        // logged only when the server returned nothing at all.
                        if (responseLen == 0) {
                            bundle.putString("screen_name", currentScreenName+"/menu/powiadomienia/brak");
                        } else {
                            bundle.putString("screen_name", currentScreenName+"/menu/powiadomienia");
                        }

                        bundle.putString("screen_class", "Start");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                        adapter.setData(notificationsData);
                        isRefreshing = false;

                        // The new check time uses the device's clock and default time zone, in the
                        // same 19-character format read at the top of this handler.
                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        System.out.println(sdf.format(cal.getTime()) );

                        Prefs.putString("NOTIFICATION_DATE", sdf.format(cal.getTime()));
                    }

                    @Override
                    public void onError(ANError error) {
                        closePopup();
                        swipeRefresh.setRefreshing(false);
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR,
                                ctx.getClass().getCanonicalName(), error);

                        String message = "Wystąpił błąd podczas pobierania";

                        try {
                            String errorBody = error.getErrorBody();
                            JSONObject jResp = new JSONObject(errorBody);
                            message = jResp.getString("message");
                        } catch (Exception ex) {}

                        // showPopup1Btn displays the server's message, or the default text, with
                        // one button; its handler runs the isRefreshing logic.
                        showPopup1Btn(false, "MSG_ERR", message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!isRefreshing) finish();
                                isRefreshing = false;
                            }
                        });
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        ctx = this;

        Intent intent = getIntent();
        currentScreenName = intent.getStringExtra("currentScreenName");

        adapter = new NotificationsListAdapter(ctx, notificationsData);
        // Single mode lets only one row's swipe layout be open at a time.
        adapter.setMode(Attributes.Mode.Single);
        list = (ListView) findViewById(R.id.lvNotificationsList);
        list.setAdapter(adapter);

        empty = (TextView) findViewById(R.id.emptyResults);
        empty.setText("\nBrak powiadomień");
        // The ListView shows this text in place of the list whenever the adapter holds no items.
        list.setEmptyView(empty);

        swipeRefresh= (SwipeRefreshLayoutWithEmpty) findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                downloadData();
            }
        });

        // Initial load; isRefreshing is still false, so a failure here closes the screen once the
        // error popup is dismissed.
        downloadData();
    }

    /**
     * position must be a valid index into notificationsData. The item is read before
     * adapter.removeItem so the delete request carries the right id.
     */
    public void delNotification(int position) {

        removeNotification(notificationsData.get(position));

        adapter.removeItem(position);

        // Setting the adapter again rebuilds the rows, and restoring the saved state keeps the
        // scroll position the user had.
        Parcelable state = list.onSaveInstanceState();
        list.setAdapter(adapter);
        list.onRestoreInstanceState(state);
    }

    private void makeDummyData(int count) {
        for(int i=0; i<count; i++) {
            NotificationsData data = new NotificationsData();
            data.setCategory(String.format("TEST - %d", i+1));
            data.setDate("31 STYCZNIA 2020");
            data.setMessage("Zapraszamy do świata Kocham Wino na pełną przygód podróż po smakach całego świata. To tutaj odkrywamy nowe smaki i poznajemy tajemnice wina. Zarażamy pasją i uczymy, że najważniejsza jest radość z każdego kieliszka. Edukujemy w możliwie najprzyjemniejszy sposób – poprzez degustację. ");
            notificationsData.add(data);
        }
    }
}
