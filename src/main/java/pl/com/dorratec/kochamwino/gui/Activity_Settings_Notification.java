/*
 * Shows seven notification-category toggles, keeps each one in shared preferences under the keys
 * SETTINGS_NOTYF_CAT1 to SETTINGS_NOTYF_CAT7, and pushes the whole set to the server after every
 * change. The row position doubles as the category index: row i maps to key suffix i+1 and to the
 * JSON field cat_(i+1). A tap flips the in-memory item, stores the new value, then posts all seven
 * current values as one JSON object.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.SettingsNotifyListAdapter;
import pl.com.dorratec.kochamwino.datatypes.SettingNotificationData;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Settings_Notification extends DorratecActivity {
    private Context ctx;
    /**
     * Row order here fixes each category's preference key and server field, so inserting a row in
     * the middle would move every later category to another key.
     */
    private List<SettingNotificationData> options = new ArrayList<SettingNotificationData>();
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_notifications);

        ctx = this;

        // A missing key defaults to true, so a fresh install shows every category switched on, and
        // sendUpdate reports it as on too.
        options.add(new SettingNotificationData("Mam wystarczającą ilość punktów", Prefs.getBoolean("SETTINGS_NOTYF_CAT1", true)));
        options.add(new SettingNotificationData("Uwzględnij moje ulubione alkohole", Prefs.getBoolean("SETTINGS_NOTYF_CAT2", true)));
        options.add(new SettingNotificationData("Wydarzenia", Prefs.getBoolean("SETTINGS_NOTYF_CAT3", true)));
        options.add(new SettingNotificationData("Degustacje", Prefs.getBoolean("SETTINGS_NOTYF_CAT4", true)));
        options.add(new SettingNotificationData("Akcesoria alkoholowe", Prefs.getBoolean("SETTINGS_NOTYF_CAT5", true)));
        options.add(new SettingNotificationData("Wyjazdy do winnic", Prefs.getBoolean("SETTINGS_NOTYF_CAT6", true)));
        options.add(new SettingNotificationData("Akcje promocyjne", Prefs.getBoolean("SETTINGS_NOTYF_CAT7", true)));


        list = (ListView) findViewById(R.id.listviewNotifications);
        SettingsNotifyListAdapter adapter = new SettingsNotifyListAdapter(ctx, options);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {

                SettingNotificationData d = options.get(position);
                // Flips the object already held in the list; set puts it back at the same index,
                // and invalidateViews redraws the rows so the changed switch shows at once.
                d.setActive(!d.isActive());
                options.set(position, d);
                list.invalidateViews();

                // Receives the value after the flip, which is the state now shown.
                updateNotificationSettings(position, d.isActive());
            }
        });

    }

    private void updateNotificationSettings(int index, boolean isActive) {
        // Position 0 becomes SETTINGS_NOTYF_CAT1 and position 6 becomes SETTINGS_NOTYF_CAT7, the
        // same keys onCreate reads.
        String prefName = String.format("SETTINGS_NOTYF_CAT%d", index + 1);
        Prefs.putBoolean(prefName, isActive);
        sendUpdate();
    }

    /**
     * Rebuilds the full payload from preferences rather than from options, so it sends what was
     * just stored. With seven rows the body is cat_1 to cat_7, each a boolean, and the request
     * carries the stored access token as a Bearer header.
     */
    private void sendUpdate() {
        try {
            JSONObject djo = new JSONObject();

            for (int i = 0; i < options.size(); i++) {
                String prefName = String.format("SETTINGS_NOTYF_CAT%d", i + 1);

                // Uses the same default of true as onCreate, so a key that was never written is
                // sent as active.
                Boolean is_cat_active = Prefs.getBoolean(prefName, true);

                djo.put("cat_" + (i + 1), is_cat_active);
            }

            AndroidNetworking.post(Consts.API_URL + "/user/preferences")
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .addJSONObjectBody(djo)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // On success the server's reply is only logged; the UI already shows
                            // the new state.
                            Log.i("KWL", response.toString());
                        }

                        @Override
                        public void onError(ANError error) {
                            // After a failed post, both the toggle and the stored preference keep
                            // the new value; only a toast and a Flurry error report signal the
                            // failure.
                            Toast.makeText(ctx, "Błąd podczas wysłania zgłoszenia", Toast.LENGTH_LONG).show();
                            FlurryAgent.onError(Errors.GENERAL, "", error);
                        }
                    });

        } catch (Exception e) {
            // Catches failures while the body or request is built, such as a JSONException from
            // put, and reports them the same way as a network error.
            e.printStackTrace();
            FlurryAgent.onError(Errors.GENERAL, "", e);
            Toast.makeText(ctx, "Błąd podczas wysłania zgłoszenia", Toast.LENGTH_LONG).show();
        }
    }
}
