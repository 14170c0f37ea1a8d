/*
 * First step of changing the password: the user types the current password. On Accept, the trimmed
 * entry is compared with Globals.currPassword. A match closes this screen and opens
 * Activity_Change_Pass, passing along the analytics screen prefix. A mismatch shows an error popup
 * and reports the failure to Firebase and Tracker. The button is effectively always enabled, so
 * any entry, even an empty one, can be submitted and checked.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Current_Pass extends DorratecActivity {

        /**
         * Analytics path prefix from the caller; it is read at the end of onCreate, which still
         * comes before onResume uses it.
         */
        String currentScreenName;
        Bundle bundle = new Bundle();
        private TextWatcher textWatcher;
        private EditText etPassword1;
        private Button btnAccept;
        private TextView tvError;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_current_pass);

                btnAccept = findViewById(R.id.btnAccept);
                btnAccept.setEnabled(false);
                btnAccept.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                                clickBtnAccept(view);
                        }
                });

                tvError = (TextView) findViewById(R.id.txtError);
                tvError.setText("");

                textWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                                validateUI();
                        }
                };
                etPassword1 = (EditText) findViewById(R.id.edPassword1);
                etPassword1.addTextChangedListener(textWatcher);
                // The keyboard is forced visible only if the password field took focus.
                if (etPassword1.requestFocus())
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                validateUI();
                currentScreenName = getIntent().getStringExtra("currentScreenName");
        }

        public void clickBtnAccept(View v) {
                // Only the typed value is trimmed; the stored password is compared exactly as
                // held, so an empty entry matches only an empty stored password.
                if (etPassword1.getText().toString().trim().equals(Globals.currPassword)) {
                        // This screen is finished before the next one starts, so Back from
                        // Activity_Change_Pass does not return here.
                        finish();

                        Intent intent = new Intent(ctx, Activity_Change_Pass.class);
                        // Forwards the same prefix so the next screen's analytics paths continue
                        // this one's.
                        intent.putExtra("currentScreenName",currentScreenName );
                        ctx.startActivity(intent);
                } else {
                        // Reports the wrong entry under the "niepoprawne_hasło" path, and to
                        // Tracker with the same label Activity_Change_Pass uses for its errors.
                        showPopup("MSG_ERR","Podano niepoprawne bieżące hasło.");
                        bundle.putString("screen_class", "Start");
                        bundle.putString("screen_name", currentScreenName+"/menu/ustawienia/zmień_hasło/niepoprawne_hasło");
                        mFirebaseAnalytics.logEvent("screen_view",bundle);
                        TrackerParams params=new TrackerParams.Builder()
                                .add("ScreenName", "ZmianaHasła")
                                .add("ErrorMessage", "Podano niepoprawne bieżące hasło.")
                                .add("Label", "ZmianaHasła-błąd")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Error","ZmianaHasła-błąd", params) );
                }
        }

        /**
         * Enables the button in every case, whatever the field holds, so each watcher call leaves
         * it enabled.
         */
        public void validateUI() {
                btnAccept.setEnabled(true);
        }

        /**
         * Logs the password-change entry path each time the screen comes to the foreground.
         */
        @Override
        public void onResume() {
                super.onResume();
                bundle.putString("screen_class", "Start");
                bundle.putString("screen_name", currentScreenName+"/menu/ustawienia/zmień_hasło");

                mFirebaseAnalytics.logEvent("screen_view",bundle);
        }
}
