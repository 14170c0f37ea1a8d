/*
 * Onboarding step that asks how the user found the app: a shop picked on a map, a code from
 * another user, or free text. The three radio buttons are kept exclusive by hand, and each one
 * reshapes the single input field and decides when Accept is enabled. Accept on the code option
 * first posts the code to /referal/use and continues only on success; the other options go
 * straight to startVerification. startVerification posts the chosen source with the onboarding
 * user id to /referal/send, then opens Activity_Marketing whether that post succeeded or failed.
 * The shop list is fetched once per screen instance and stored in DataContainer.winePlaces before
 * MapsActivityPlaces is started for a result.
 */
package pl.com.dorratec.kochamwino.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.MapsActivityPlaces;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Onboard_Recommend extends DorratecActivity {

    /**
     * Request code for MapsActivityPlaces; onActivityResult acts only on this code.
     */
    private static final int MAP_REQUEST_CODE = 101;

    Intent intent;

    private Button btnAccept;
    private TextView txtShop;
    private EditText editText;
    private RadioButton rbShop, rbUser, rbOther;

    /**
     * Built on each Accept click. Both response handlers in startVerification launch it, so it
     * must be set before the request is sent.
     */
    Intent myIntent = null;
    /**
     * Becomes true after the first successful /places download. Later picks of the shop option
     * open the map straight away using the cached list.
     */
    boolean mapsLoaded = false;
    /**
     * Filled from the map result and read by startVerification for its "id". Cleared whenever the
     * shop option is clicked again or the map returns without a result.
     */
    JSONObject selectedShop = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_recommend);

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setEnabled(false);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { clickBtnAccept(v); }
        });

        intent = getIntent();

        rbShop = (RadioButton) findViewById(R.id.rbMap);
        rbUser = (RadioButton) findViewById(R.id.rbUser);
        rbOther = (RadioButton) findViewById(R.id.rbOther);

        txtShop = (TextView) findViewById(R.id.txtShop);

        editText = (EditText) findViewById(R.id.inputNote);
        // Returning true consumes Enter once the trimmed text already has three or more lines,
        // which caps the free-text input at three lines. For example, "a\nb\nc" splits into 3
        // parts, so Enter is blocked. "a\nb\n" trims to "a\nb", which gives 2 parts, so a third
        // line is still allowed.
        editText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    String testStr = editText.getText().toString().trim();
                    String strs[] = testStr.split("\n");
                    return strs.length >= 3;
                }

                return false;
            }
        });

        rbShop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {

                }
            }
        });

        rbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {

                }
            }
        });

        rbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!buttonView.isPressed()) {

                }
            }
        });

        // Each click handler checks its own button and unchecks the other two. Choosing a shop
        // hides the input and keeps Accept disabled until the map returns a shop.
        rbShop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbShop.setChecked(true);
                rbUser.setChecked(false);
                rbOther.setChecked(false);
                txtShop.setVisibility(View.INVISIBLE);
                editText.setVisibility(View.INVISIBLE);
                editText.setText("");
                editText.setHint("");
                selectedShop = null;
                loadPlaces();
                btnAccept.setEnabled(false);
                // INPUT_METHOD_SERVICE is a static Context constant, so reading it through ctx
                // gives the same value.
                InputMethodManager imm = (InputMethodManager) Activity_Onboard_Recommend.this.getSystemService(ctx.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });

        // Code option: a single-line field limited to 7 characters with a Send action. Accept is
        // enabled at once, even while the field is still empty.
        rbUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbShop.setChecked(false);
                rbUser.setChecked(true);
                rbOther.setChecked(false);
                txtShop.setVisibility(View.INVISIBLE);
                editText.setVisibility(View.VISIBLE);
                editText.setText("");
                editText.setLines(1);
                editText.setMaxLines(1);
                editText.setHint("Wprowadź otrzymany kod");
                editText.setSingleLine(true);
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(7) });
                editText.setVerticalScrollBarEnabled(false);
                InputMethodManager imm = (InputMethodManager) Activity_Onboard_Recommend.this.getSystemService(ctx.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                // Hides the keyboard, then toggles it with SHOW_FORCED, so it opens for the
                // reconfigured field.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                editText.requestFocus();
                editText.setSelection(0);

                btnAccept.setEnabled(true);
            }
        });

        // Free-text option: up to 70 characters over at most 3 scrollable lines. The key listener
        // above blocks a fourth line.
        rbOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rbShop.setChecked(false);
                rbUser.setChecked(false);
                rbOther.setChecked(true);
                txtShop.setVisibility(View.INVISIBLE);
                editText.setVisibility(View.VISIBLE);
                editText.setText("");
                editText.setHint("Wprowadź skąd wiesz o aplikacji");
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(70) });
                editText.setVerticalScrollBarEnabled(true);
                editText.setMovementMethod(ScrollingMovementMethod.getInstance());
                editText.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
                editText.setSingleLine(false);
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                editText.setLines(3);
                editText.setMaxLines(3);
                InputMethodManager imm = (InputMethodManager) Activity_Onboard_Recommend.this.getSystemService(ctx.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                editText.requestFocus();
                editText.setSelection(0);

                btnAccept.setEnabled(true);
            }
        });

    }

    public void clickBtnAccept(View v) {
        myIntent = new Intent(this, Activity_Marketing.class);

        // The code option must pass the /referal/use check first; every other choice submits
        // directly.
        if (rbUser.isChecked()) checkCode();
        else startVerification();
    }

    /**
     * The shop list is downloaded without an auth header. On failure a toast is shown and the shop
     * option is unchecked, while Accept stays disabled from the click handler.
     */
    private void loadPlaces() {
        if (mapsLoaded) {
            Intent intent = new Intent(ctx, MapsActivityPlaces.class);
            intent.putExtra("recommend", true);
            startActivityForResult(intent, MAP_REQUEST_CODE);
        } else {
            showPopup("MSG_NONE", "Proszę poczekać,\ntrwa pobieranie listy sklepów...");

            AndroidNetworking.get(Consts.API_URL + "/places")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            closePopup();
                            Log.d("KWL", response.toString());

                            // Stored in a static field of DataContainer, a shared holder, rather
                            // than passed as an extra to the map activity.
                            DataContainer.winePlaces = response;

                            mapsLoaded = true;
                            Intent intent = new Intent(ctx, MapsActivityPlaces.class);
                            intent.putExtra("recommend", true);
                            startActivityForResult(intent, MAP_REQUEST_CODE);
                        }

                        @Override
                        public void onError(ANError error) {
                            closePopup();
                            Log.e(Errors.GENERAL, "", error);
                            error.printStackTrace();
                            FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);

                            Toast.makeText(ctx, "Błąd podczas pobierania listy sklepów", Toast.LENGTH_LONG).show();
                            rbShop.setChecked(false);
                        }
                    });
        }
    }

    /**
     * On RESULT_OK the "shop" extra is parsed as JSON and its "nazwa" field is shown; only then is
     * Accept enabled. A parse failure unchecks the shop option and leaves Accept disabled. Any
     * other result resets the shop selection and hides the shop label.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode) {
            case MAP_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    String shopResult = data.getStringExtra("shop");

                    try {
                        selectedShop = new JSONObject(shopResult);
                        txtShop.setText(selectedShop.optString("nazwa"));
                        txtShop.setVisibility(View.VISIBLE);
                        showPopup("MSG_OK", "Wybrałeś sklep \n\n"+txtShop.getText());
                        btnAccept.setEnabled(true);
                    } catch (JSONException e) {
                        rbShop.setChecked(false);
                        e.printStackTrace();
                    }

                } else {
                    selectedShop = null;
                    rbShop.setChecked(false);
                    btnAccept.setEnabled(false);
                    txtShop.setVisibility(View.INVISIBLE);
                }
                break;

        }

    }

    /**
     * Sends the trimmed field text as "kod". On success startVerification sends the same text
     * again as addinfo with source "user". On error the server's "message" is shown when the body
     * parses, and Accept is re-enabled.
     */
    private void checkCode() {
        JSONObject credentials = new JSONObject();
        String strURL = null;

        try {
            credentials.put("kod", editText.getText().toString().trim());
            strURL = Consts.API_URL +"/referal/use";
        } catch (Exception ex) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas weryfikacji");
        }

        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa wysyłanie...");

        AndroidNetworking.post(strURL)
                .addStringBody(credentials.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closePopup();
                        startVerification();
                    }

                    @Override
                    public void onError(ANError error) {
                        btnAccept.setEnabled(true);
                        closePopup();
                        String message = "Wystąpił błąd podczas weryfikacji kodu";

                        try {
                            String errorBody = error.getErrorBody();
                            JSONObject jError = new JSONObject(errorBody);
                            message = jError.getString("message");
                        } catch (Exception ex) {}

                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                        closePopup();
                        showPopup("MSG_ERR", message);
                    }
                });
    }

    /**
     * Sets source and addinfo from whichever radio is checked. If none is checked, only user_id is
     * sent. A checked shop option always has selectedShop set here, because Accept is enabled for
     * it only after a map result has been parsed.
     */
    private void startVerification() {
        JSONObject credentials = new JSONObject();
        String strURL = null;

        try {
            if (rbShop.isChecked()) {
                credentials.put("source", "store");
                credentials.put("addinfo", selectedShop.optString("id"));
            }

            if (rbUser.isChecked()) {
                credentials.put("source", "user");
                credentials.put("addinfo", editText.getText().toString().trim());
            }

            if (rbOther.isChecked()) {
                credentials.put("source", "other");
                credentials.put("addinfo", editText.getText().toString().trim());
            }

            credentials.put("user_id", Globals.dorratecOnBoardingData.getUserId());
            strURL = Consts.API_URL + "/referal/send";
        } catch (Exception ex) {
            showPopup("MSG_ERR", "Wystąpił błąd podczas weryfikacji");
        }

        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa wysyłanie...");

        AndroidNetworking.post(strURL)
                .addStringBody(credentials.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        closePopup();

                        try {
                            startActivity(myIntent);
                        }
                        catch (Exception ex) {
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }
                    }

                    // Failure is not blocking: Accept is re-enabled, but onboarding still moves on
                    // to the marketing screen just as on success.
                    @Override
                    public void onError(ANError error) {
                        btnAccept.setEnabled(true);
                        closePopup();
                        try {
                            startActivity(myIntent);
                        }
                        catch (Exception ex) {
                            showPopup("MSG_ERR", "Błąd podczas odczytu danych.");
                        }

                    }
                });
    }

}
