/*
 * Provides a base Fragment that shows message popups and lets the user add, edit or delete a note
 * on a wine, rate a wine with stars and a comment, and toggle whether the wine is liked. The flow
 * is the same for each action: addNote or addScore stores the wine in selectedWine and opens
 * myDialog, and a button in that dialog calls saveNoteToProduct, removeNote or saveScoreToProduct.
 * clickLike skips the dialog. Each of these methods sends an authorised request to the API; on
 * success it updates the wine's flags, puts the wine back into DataContainer.winesData and
 * winesFiltered by PIM id, redraws the list and posts EventBus events. The dialog, button, input,
 * wine and analytics Bundle live in fields shared by all these methods, so only one note or score
 * dialog works at a time. Every dialog and toast uses ctx, which this class reads but never
 * assigns, so a subclass has to set it before any of these methods run.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.datatypes.RefreshDataWines;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * Subclasses supply ctx and, where they have one, the ListView and filtered wine list. This class
 * supplies the dialogs and the server calls that work on them.
 */
public class DorratecFragment extends Fragment {
    /**
     * Used for every Dialog, Toast, system service and package-name lookup in this class.
     */
    protected Context ctx;
    protected int tab_position;
    /**
     * Holds the confirmation dialog that showPopup2Btn returns when a note is deleted. The accept
     * listener can then dismiss it.
     */
    Dialog _popup;
    /**
     * The most recent two-button dialog. The default cancel listener dismisses whatever this field
     * holds at the moment of the click.
     */
    Dialog _pmyDialog;
    /**
     * Shared by showPopup and showFirstRun. Each call replaces the reference, so closePopup can
     * reach only the newest one.
     */
    private Dialog _myDialog;
    /**
     * The bottom-anchored note or score dialog. The save, remove and star handlers dismiss it or
     * look views up in it, so addNote or addScore must have created it first.
     */
    protected Dialog myDialog;
    /**
     * May be null. updateItemAtPosition then skips the redraw.
     */
    protected ListView list;
    /**
     * A success handler replaces an entry here only when findWineByPimId gives a non-negative
     * index.
     */
    protected List<MojeWinaData> winesFiltered = new ArrayList<MojeWinaData>(100);
    /**
     * Assigned in onAttach: while the fields are initialised there is no context yet.
     */
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * One Bundle is reused for every Firebase event. Keys are overwritten and never cleared, so a
     * value set by an earlier call stays in later events until it is replaced.
     */
    Bundle bundle = new Bundle();
    /**
     * Row position passed to addNote or addScore. It stays -1 until one of them runs.
     */
    int rowIndex = -1;
    /**
     * The wine the open dialog or pending request refers to. Network callbacks read this field
     * when the response arrives, not when the request is sent.
     */
    MojeWinaData selectedWine = null;
    /**
     * Input of whichever note or score dialog was built last. The save listeners read its text at
     * click time.
     */
    EditText et;
    /**
     * Save button of the current note or score dialog. The text watcher and scoreClick enable it.
     */
    Button btn;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Pins the font scale to 1.0, so text ignores the system font-size setting. scaledDensity
     * becomes density times 1.0: with density 2.0 and a user font scale of 1.3, scaledDensity is
     * 2.0 and not 2.6. It changes both the configuration passed in and ctx's resources.
     */
    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Refreshes the metrics from the default display before scaledDensity is overwritten, so
        // the density it is derived from is current.
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        ctx.getResources().updateConfiguration(configuration, metrics);
    }

    /**
     * Returns a uniformly random int between min and max, both included. For min 1 and max 5,
     * nextInt(5) gives 0..4, and adding 1 gives 1..5. If min equals max it throws, even though
     * that range would hold one value.
     */
    protected static int getRandomNumberInRange(int min, int max) {
        if (min >= max) {
            throw new IllegalArgumentException("max must be greater than min");
        }

        Random r = new Random();
        return r.nextInt((max - min) + 1) + min;
    }

    /**
     * msgID picks the close control. "MSG_ERR" hides the button and shows the close area.
     * "MSG_NONE" hides both and turns off outside-touch cancel, leaving closePopup or the back
     * key. Any other id, such as "MSG_OK", keeps the layout's default visibility. msgID must not
     * be null, since equals is called on it.
     */
    public void showPopup(String msgID, String message) {
        // A new dialog replaces the reference without dismissing one that is still showing.
        _myDialog = new Dialog(ctx);
        _myDialog.setContentView(R.layout.popup_dialog);
        TextView tv = (TextView) _myDialog.findViewById(R.id.tvMessage);
        tv.setText(message);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        _myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        final Button btn = (Button) _myDialog.findViewById(R.id.btn1);
        final LinearLayout closeLayout = (LinearLayout) _myDialog.findViewById(R.id.btnCloseLayout);


        if (msgID.equals("MSG_ERR")) {
            btn.setVisibility(View.GONE);
            closeLayout.setVisibility(View.VISIBLE);
            closeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    _myDialog.dismiss();
                }
            });
        } else if (msgID.equals("MSG_NONE")) {
            closeLayout.setVisibility(View.GONE);
            btn.setVisibility(View.GONE);
            // With no visible control and outside touches ignored, the caller has to close this
            // dialog through closePopup.
            _myDialog.setCanceledOnTouchOutside(false);
        }
        // Set in every case. When the button is GONE this listener is never reached.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _myDialog.dismiss();
            }
        });
        tv.setText(message);
        _myDialog.show();
    }

    /**
     * Nulls the reference after dismissing, so calling it again, or before any popup, does
     * nothing.
     */
    public void closePopup() {
        if (_myDialog != null) {
            _myDialog.dismiss();
            _myDialog = null;
        }
    }

    /**
     * This shares _myDialog with showPopup, so closePopup closes this too. It needs
     * Globals.dorratecOnBoardingData to be set before it is called.
     */
    public void showFirstRun() {
        _myDialog = new Dialog(ctx);
        _myDialog.setContentView(R.layout.popup_info);
        TextView tv = (TextView) _myDialog.findViewById(R.id.tvMessage);
        // Reads the first name from the onboarding data. A null Globals.dorratecOnBoardingData
        // throws here, before the dialog is shown.
        tv.setText("Cześć " + Globals.dorratecOnBoardingData.getFname() + ",");
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        _myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        final Button btn = (Button) _myDialog.findViewById(R.id.btnAccept);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _myDialog.dismiss();
            }
        });
        _myDialog.show();
    }

    /**
     * Builds a two-button dialog that outside touches cannot close. The accept listener is
     * attached as given, so it must dismiss the dialog itself; the returned Dialog lets it do so,
     * as addNote does through _popup. A null cancel listener gets a default that only dismisses.
     * customLabels replaces both button texts; otherwise the layout's labels stay.
     */
    public Dialog showPopup2Btn(boolean customLabels, String message,
                                View.OnClickListener clickListenerAccept,
                                View.OnClickListener clickListenerCancel) {
        _pmyDialog = new Dialog(ctx);
        _pmyDialog.setContentView(R.layout.popup_dialog_2btn);
        TextView tv = (TextView) _pmyDialog.findViewById(R.id.tvMessage);
        tv.setText(message);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tv, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        _pmyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        _pmyDialog.setCanceledOnTouchOutside(false);
        tv.setText(message);
        final Button btn1 = (Button) _pmyDialog.findViewById(R.id.btn1);
        btn1.setOnClickListener(clickListenerAccept);

        final Button btn2 = (Button) _pmyDialog.findViewById(R.id.btn2);
        if (clickListenerCancel == null) {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses the dialog held in _pmyDialog at click time. If another
                    // showPopup2Btn call ran in between, that newer dialog is the one closed.
                    _pmyDialog.dismiss();
                }
            });
        } else {
            btn2.setOnClickListener(clickListenerCancel);
        }
        if (customLabels) {
            btn1.setText("OCEŃ");
            btn2.setText("POMIŃ");
        }
        _pmyDialog.show();
        return _pmyDialog;
    }

    /**
     * data must be a MojeWinaData, or the cast throws. A non-blank saved note in
     * DataContainer.userNotes selects the edit layout, pre-fills the input and wires a delete
     * button; otherwise the add layout is used. The three non-blank checks must agree, because the
     * delete button is looked up only in the edit case.
     */
    public void addNote(int position, Object data) {
        myDialog = new Dialog(ctx, R.style.DialogTheme);
        selectedWine = (MojeWinaData) data;
        String note = DataContainer.userNotes.get(selectedWine.getPimId());
        // A note of only spaces, for example "   ", trims to length 0 and is treated as no note.
        if (note != null && note.trim().length() > 0) {
            myDialog.setContentView(R.layout.popup_notes_edit);
            TrackerParams params = new TrackerParams.Builder()
                    .add("ScreenName", "SearchEdycja")
                    .add("ProductID", selectedWine.getPimId())
                    .add("Label", "Katalog Win-edycja")
                    .build();
            Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-edycja", params));
        } else {
            myDialog.setContentView(R.layout.popup_notes);
            TrackerParams params = new TrackerParams.Builder()
                    .add("ScreenName", "SearchNotatka")
                    .add("ProductID", selectedWine.getPimId())
                    .add("Label", "Katalog Win-notatka")
                    .build();
            Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-notatka", params));
        }
        rowIndex = position;

        TextView tv = (TextView) myDialog.findViewById(R.id.tvMessage);
        if (note != null && note.trim().length() > 0) {
            tv.setText("Edytuj notatkę");
            // Only the screen name goes in here. The screen class and the logEvent call come after
            // show, at the end of the method.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/notatka/edycja");
        } else {
            tv.setText("Dodaj notatkę");
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/notatka");
        }

        TextView tvDrinkText = (TextView) myDialog.findViewById(R.id.tvBottleText);
        // Header text, for example "Merlot, 0.75l" followed by a blank line, then the details.
        String tvDrink = selectedWine.getTitle() + ", " + selectedWine.getCapacity() + "l\n\n";
        List<String> list = new ArrayList<String>(10);
        // Lists only non-empty category, colour and taste, and the year only if positive, in that
        // order. With category "wino", colour "czerwone" and empty taste and year, the line reads
        // "wino / czerwone".
        if (!"".equals(selectedWine.getCategory()))
            list.add(selectedWine.getCategory());
        if (!"".equals(selectedWine.getColor()))
            list.add(selectedWine.getColor());
        if (!"".equals(selectedWine.getTaste()))
            list.add(selectedWine.getTaste());
        if (selectedWine.getYear() > 0)
            list.add(String.format("%d", selectedWine.getYear()));
        if (list.size() > 0)
            tvDrink += TextUtils.join(" / ", list);
        tvDrinkText.setText(tvDrink);
        ImageView cancelbtn = (ImageView) myDialog.findViewById(R.id.btnClose);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        btn = (Button) myDialog.findViewById(R.id.btnSaveNote);
        // Starts disabled. The text watcher below enables it.
        btn.setEnabled(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads et at click time. et is assigned further down, before the dialog is shown,
                // so it points at this dialog's input.
                saveNoteToProduct(et.getText().toString());
            }
        });
        // The delete button is wired only for an existing note, which is when the edit layout is
        // shown.
        if (note != null && note.trim().length() > 0) {
            Button btnDel = (Button) myDialog.findViewById(R.id.btnDelNote);
            btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Katalog Win");
                    bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/notatka/usun/potwierdzenie");
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                    // Asks for confirmation in a second dialog over the note dialog. The null
                    // cancel listener gives the default close-only behaviour. The accept path
                    // dismisses the confirmation, then removeNote closes the note dialog.
                    _popup = showPopup2Btn(false, "Czy na pewno usunąć notatkę?",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    _popup.dismiss();
                                    removeNote();
                                    TrackerParams params = new TrackerParams.Builder()
                                            .add("ScreenName", "SearchUsuń")
                                            .add("ProductID", selectedWine.getPimId())
                                            .add("Label", "Katalog Win-usuń")
                                            .build();
                                    Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-usuń", params));
                                }
                            },
                            null);
                }
            });
        }
        et = (EditText) myDialog.findViewById(R.id.inputNote);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String q = editable.toString().trim();
                // Save needs at least two characters after trimming. "a" keeps it disabled, and "
                // ab " enables it.
                btn.setEnabled(q.length() >= 2);
            }
        });
        // The text is set after the watcher is attached, so a pre-filled note of two or more
        // characters enables Save at once.
        if (note != null && note.trim().length() > 0) {
            et.setText(note);
        }

        ImageView imgBottle = (ImageView) myDialog.findViewById(R.id.imgBottle);
        DorratecUtils.loadImage(ctx, imgBottle, null, -1, selectedWine.getImageUrl());
        Window window = myDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dialog is pinned to the bottom of the screen with the content behind it dimmed. The
        // attributes must be written back with setAttributes for the gravity to apply.
        myDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        myDialog.show();
        // Completes the screen-view event whose SCREEN_NAME was chosen above. The event is logged
        // only after the dialog is shown.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Katalog Win");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    /**
     * Deletes a note by posting an empty "notatka" for the wine to the comment endpoint. Local
     * state (userNotes, the commented flag, both lists) changes only in onResponse. On a request
     * error it only shows a toast and reports to Flurry and the Tracker. Any exception while
     * building the request is caught the same way.
     */
    public void removeNote() {
        myDialog.dismiss();
        try {
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id_wina", selectedWine.getPimId());
            jsonBody.put("notatka", "");
            String URL = Consts.API_URL + "/user/comment";
            AndroidNetworking.post(URL)
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .addJSONObjectBody(jsonBody)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("KWL", response.toString());
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Katalog Win");
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/notatka/usun/sukces");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                            TrackerParams params = new TrackerParams.Builder()
                                    .add("ScreenName", "SearchUsuńSukces")
                                    .add("ProductID", selectedWine.getPimId())
                                    .add("Label", "Katalog Win-usuń sukces")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-usuń sukces", params));

                            showPopup("MSG_OK", "Notatka została usunięta");
                            // Removing the entry makes the next addNote for this wine open the add
                            // layout instead of the edit layout.
                            DataContainer.userNotes.remove(selectedWine.getPimId());
                            selectedWine.setCommented(false);
                            // Writes the same object back at the index found. A negative index
                            // means the wine is not in that list, and it is skipped.
                            int pos = DataContainer.findWineByPimId(DataContainer.winesData, selectedWine.getPimId());
                            if (pos >= 0)
                                DataContainer.winesData.set(pos, selectedWine);
                            pos = DataContainer.findWineByPimId(winesFiltered, selectedWine.getPimId());
                            if (pos >= 0)
                                winesFiltered.set(pos, selectedWine);

                            // The position is not used by the base implementation, which redraws
                            // every visible row.
                            updateItemAtPosition(-1);
                            selectedWine.setRefreshData(true);
                            // Posts both a RefreshDataWines wrapper and the wine itself, so
                            // subscribers to either type are told.
                            EventBus.getDefault().post(new RefreshDataWines("REFRESH", selectedWine));
                            EventBus.getDefault().post(selectedWine);
                        }

                        @Override
                        public void onError(ANError error) {
                            Toast.makeText(ctx, "Błąd podczas usuwania notatki", Toast.LENGTH_LONG).show();
                            FlurryAgent.onError(Errors.GENERAL, "", error);
                            TrackerParams params = new TrackerParams.Builder()
                                    .add("ScreenName", "SearchUsuń")
                                    .add("ErrorMessage", error.getMessage())
                                    .add("Label", "Katalog Win-usuń-błąd")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Error", "Katalog Win-notatka usuń-błąd", params));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FlurryAgent.onError(Errors.GENERAL, "", e);
            Toast.makeText(ctx, "Błąd podczas usuwania notatki", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves or replaces the note by posting its text to the same comment endpoint removeNote uses.
     * On success the wine is marked commented and synced into both lists. The note is sent as
     * typed but stored locally trimmed.
     */
    public void saveNoteToProduct(String note) {
        myDialog.dismiss();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id_wina", selectedWine.getPimId());
            jsonBody.put("notatka", note);
            String URL = Consts.API_URL + "/user/comment";
            AndroidNetworking.post(URL)
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .addJSONObjectBody(jsonBody)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("KWL", response.toString());
                            // Whether userNotes already had an entry decides between the "saved"
                            // and "updated" messages and events. This is why the new note is
                            // stored only at the end of this handler.
                            if (DataContainer.userNotes.get(selectedWine.getPimId()) == null) {
                                showPopup("MSG_OK", "Twoja notatka została zapisana.");
                                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Katalog Win");
                                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/notatka/sukces");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                                TrackerParams params = new TrackerParams.Builder()
                                        .add("ScreenName", "SearchNotatka Sukces")
                                        .add("ProductID", selectedWine.getPimId())
                                        .add("Label", "Katalog Win-notatka sukces")
                                        .build();
                                Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-notatka sukces", params));
                            } else {
                                showPopup("MSG_OK", "Twoja notatka została zaktulizowana.");
                                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Katalog Win");
                                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/notatka/edycja/sukces");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                                TrackerParams params = new TrackerParams.Builder()
                                        .add("ScreenName", "SearchEdycja Sukces")
                                        .add("ProductID", selectedWine.getPimId())
                                        .add("Label", "Katalog Win-edycja sukces")
                                        .build();
                                Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-edycja sukces", params));
                            }
                            selectedWine.setCommented(true);
                            int pos = DataContainer.findWineByPimId(DataContainer.winesData, selectedWine.getPimId());
                            if (pos >= 0)
                                DataContainer.winesData.set(pos, selectedWine);
                            pos = DataContainer.findWineByPimId(winesFiltered, selectedWine.getPimId());
                            if (pos >= 0)
                                winesFiltered.set(pos, selectedWine);

                            updateItemAtPosition(-1);
                            EventBus.getDefault().post(new RefreshDataWines("REFRESH", selectedWine));
                            selectedWine.setRefreshData(true);
                            EventBus.getDefault().post(selectedWine);
                            // Stored last, after the check above, so a first save is still
                            // reported as new. The trimmed text is what addNote later treats as an
                            // existing note.
                            DataContainer.userNotes.put(selectedWine.getPimId(), note.trim());
                        }

                        @Override
                        public void onError(ANError error) {
                            Toast.makeText(ctx, "Błąd podczas dodawania notatki", Toast.LENGTH_LONG).show();
                            FlurryAgent.onError(Errors.GENERAL, "", error);
                            TrackerParams params = new TrackerParams.Builder()
                                    .add("ScreenName", "SearchNotatka/SearchEdycja")
                                    .add("ErrorMessage", error.getMessage())
                                    .add("Label", "Katalog Win-notatka-błąd")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Error", "Katalog Win-notatka-błąd", params));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FlurryAgent.onError(Errors.GENERAL, "", e);
            Toast.makeText(ctx, "Błąd podczas dodawania notatki", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Star count picked in the score dialog. addScore does not reset it, but Save stays disabled
     * until a star is tapped, so each save sends a value picked in that dialog.
     */
    private int scoreValue = 0;
    /**
     * Each star's tag must parse as an int, or parseInt throws. Stars 1 up to the tapped value get
     * the filled drawable and the rest the other one: tag "3" fills stars 1-3 and clears 4-5. Then
     * Save is enabled.
     */
    View.OnClickListener scoreClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            scoreValue = Integer.parseInt(v.getTag().toString());
            for (int i = 1; i <= 5; i++) {
                // Finds the star ids by name, so ivScore1 to ivScore5 must exist in myDialog's
                // current layout, or findViewById returns null.
                int id = getResources().getIdentifier("ivScore" + i, "id", ctx.getPackageName());
                ImageView ivJudge = (ImageView) myDialog.findViewById(id);
                if (i <= scoreValue) {
                    ivJudge.setImageResource(R.drawable.shape_2_copy_7);
                } else {
                    ivJudge.setImageResource(R.drawable.shape_2_copy_11);
                }
            }
            btn.setEnabled(true);
        }
    };

    /**
     * data must be a MojeWinaData. Unlike addNote, the analytics events are sent when the dialog
     * is built, before it is shown. Saving stays disabled until scoreClick runs.
     */
    public void addScore(int position, Object data) {
        myDialog = new Dialog(ctx, R.style.DialogTheme);
        myDialog.setContentView(R.layout.popup_score);
        rowIndex = position;
        selectedWine = (MojeWinaData) data;
        TextView tv = (TextView) myDialog.findViewById(R.id.tvMessage);
        tv.setText("Oceń wino");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Katalog Win");
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/ocena");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

        TrackerParams params = new TrackerParams.Builder()
                .add("ScreenName", "SearchOcena")
                .add("ProductID", selectedWine.getPimId())
                .add("Label", "Katalog Win-ocena")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-ocena", params));

        TextView tvDrinkText = (TextView) myDialog.findViewById(R.id.tvBottleText);
        String tvDrink = selectedWine.getTitle() + ", " + selectedWine.getCapacity() + "l\n\n";
        List<String> list = new ArrayList<String>(10);
        if (!"".equals(selectedWine.getCategory()))
            list.add(selectedWine.getCategory());
        if (!"".equals(selectedWine.getColor()))
            list.add(selectedWine.getColor());
        if (!"".equals(selectedWine.getTaste()))
            list.add(selectedWine.getTaste());
        if (selectedWine.getYear() > 0)
            list.add(String.format("%d", selectedWine.getYear()));
        if (list.size() > 0)
            tvDrink += TextUtils.join(" / ", list);
        tvDrinkText.setText(tvDrink);
        ImageView cancelbtn = (ImageView) myDialog.findViewById(R.id.btnClose);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        btn = (Button) myDialog.findViewById(R.id.btnSaveScore);
        btn.setEnabled(false);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the comment typed in this dialog together with the stars picked.
                saveScoreToProduct(et.getText().toString(), scoreValue);
            }
        });
        // All five stars share one listener. The difference comes only from each view's tag.
        ImageView ivScore = (ImageView) myDialog.findViewById(R.id.ivScore1);
        ivScore.setOnClickListener(scoreClick);
        ivScore = (ImageView) myDialog.findViewById(R.id.ivScore2);
        ivScore.setOnClickListener(scoreClick);
        ivScore = (ImageView) myDialog.findViewById(R.id.ivScore3);
        ivScore.setOnClickListener(scoreClick);
        ivScore = (ImageView) myDialog.findViewById(R.id.ivScore4);
        ivScore.setOnClickListener(scoreClick);
        ivScore = (ImageView) myDialog.findViewById(R.id.ivScore5);
        ivScore.setOnClickListener(scoreClick);
        // Replaces et with the score dialog's input, so the save listener above reads this field
        // and not an earlier note dialog's input.
        et = (EditText) myDialog.findViewById(R.id.inputNote);

        Window window = myDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        myDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);

        ImageView imgBottle = (ImageView) myDialog.findViewById(R.id.imgBottle);
        DorratecUtils.loadImage(ctx, imgBottle, null, -1, selectedWine.getImageUrl());

        myDialog.show();
    }

    /**
     * Posts the wine id, the comment and the star count to the rate endpoint. The scoreValue
     * parameter hides the field, so the callback's RateStars value is the number passed in. On
     * success the wine is marked scored and synced like a note save.
     */
    public void saveScoreToProduct(String note, int scoreValue) {
        myDialog.dismiss();
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id_wina", selectedWine.getPimId());
            jsonBody.put("notatka", note);
            jsonBody.put("stars", scoreValue);
            String URL = Consts.API_URL + "/user/rate";
            AndroidNetworking.post(URL)
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .addJSONObjectBody(jsonBody)
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("KWL", response.toString());
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Katalog Win");
                            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/katalog_win/" + selectedWine.getTitle() + "/ocena/sukces");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                            showPopup("MSG_OK", "Twoja ocena została dodana.\nDziękujemy");
                            TrackerParams params = new TrackerParams.Builder()
                                    .add("ScreenName", "SearchOcenaSukces")
                                    .add("RateStars", scoreValue)
                                    .add("ProductID", selectedWine.getPimId())
                                    .add("Label", "Katalog Win-ocena sukces")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-ocena sukces", params));

                            selectedWine.setScored(true);
                            int pos = DataContainer.findWineByPimId(DataContainer.winesData, selectedWine.getPimId());
                            if (pos >= 0)
                                DataContainer.winesData.set(pos, selectedWine);

                            pos = DataContainer.findWineByPimId(winesFiltered, selectedWine.getPimId());
                            if (pos >= 0)
                                winesFiltered.set(pos, selectedWine);

                            updateItemAtPosition(-1);
                            EventBus.getDefault().post(new RefreshDataWines("REFRESH", selectedWine));
                            selectedWine.setRefreshData(true);
                            EventBus.getDefault().post(selectedWine);
                        }

                        @Override
                        public void onError(ANError error) {
                            // Falls back to the default text when the error body is missing, is
                            // not JSON, or has no "message" key. Any of these throws and is
                            // ignored.
                            String msg = "Błąd podczas dodawania oceny.";
                            try {
                                String s = error.getErrorBody();
                                JSONObject jsonObject = new JSONObject(s);
                                msg = jsonObject.getString("message");
                            } catch (Exception e1) {
                                //SILENCE
                            }
                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                            FlurryAgent.onError(Errors.GENERAL, "", error);
                            TrackerParams params = new TrackerParams.Builder()
                                    .add("ScreenName", "SearchOcena")
                                    .add("ErrorMessage", msg)
                                    .add("Label", "Katalog Win-ocena-błąd")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Click", "Katalog Win-ocena-błąd", params));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FlurryAgent.onError(Errors.GENERAL, "", e);
            Toast.makeText(ctx, "Błąd podczas usuwania oceny", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The wine's current liked flag picks the endpoint: a liked wine gets a GET to
     * /user/unlike/{id}, any other a GET to /user/like/{id}. Analytics are logged only for a like.
     * Unlike the other actions, this passes the real row position to updateItemAtPosition.
     */
    public void clickLike(int position, Object data) {
        selectedWine = (MojeWinaData) data;
        try {
            String URL = Consts.API_URL;
            if (selectedWine.isLiked())
                URL += "/user/unlike/" + selectedWine.getPimId();
            else {
                URL += "/user/like/" + selectedWine.getPimId();
                bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Znajdź wino");
                bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/znajdz_wino/katalog_win/" + selectedWine.getTitle() + "/serduszko");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);

                TrackerParams params = new TrackerParams.Builder()
                        .add("ScreenName", "Dodaj do ulubionych")
                        .add("ProductID", selectedWine.getPimId())
                        .add("Label", "Serduszko")
                        .build();
                Tracker.send(new CustomEvent("Screen.Click", "Serduszko", params));
            }
            AndroidNetworking.get(URL)
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .setTag("test")
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.i("KWL", response.toString());
                            // Flips the flag instead of setting it, so it follows the request made
                            // above: a liked wine sent to unlike ends up false. It assumes
                            // selectedWine still holds the same wine when the response comes back.
                            selectedWine.setLiked(!selectedWine.isLiked());
                            int pos = DataContainer.findWineByPimId(DataContainer.winesData, selectedWine.getPimId());
                            if (pos >= 0)
                                DataContainer.winesData.set(pos, selectedWine);
                            pos = DataContainer.findWineByPimId(winesFiltered, selectedWine.getPimId());
                            if (pos >= 0)
                                winesFiltered.set(pos, selectedWine);

                            updateItemAtPosition(position);
                            EventBus.getDefault().post(selectedWine);
                            EventBus.getDefault().post(new RefreshDataWines("REFRESH", selectedWine));
                        }

                        @Override
                        public void onError(ANError error) {
                            // Same fallback scheme as the score error: the server's "message" if
                            // it can be parsed, else this default text.
                            String msg = "Błąd podczas dodawania oceny.";
                            try {
                                String s = error.getErrorBody();
                                JSONObject jsonObject = new JSONObject(s);
                                msg = jsonObject.getString("message");
                            } catch (Exception e) {
                                //SILENCE
                            }
                            Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
                            FlurryAgent.onError(Errors.GENERAL, "", error);
                            TrackerParams params = new TrackerParams.Builder()
                                    .add("ScreenName", "Dodaj do ulubionych")
                                    .add("ErrorMessage", msg)
                                    .add("Label", "Serduszko-błąd")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Error", "Serduszko-błąd", params));
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            FlurryAgent.onError(Errors.GENERAL, "", e);
            Toast.makeText(ctx, "Błąd podczas operacji", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The base version ignores position and invalidates every visible row of list, so each row
     * redraws from its adapter's data. It does nothing when list is null. Subclasses may override
     * it to use the position.
     */
    protected void updateItemAtPosition(int position) {
        Log.i("KWL", "updateItemAtPosition");
        if (list != null)
            list.invalidateViews();
    }

    /**
     * Returns true only when checkSelfPermission reports PERMISSION_GRANTED. The boxed result is
     * never null.
     */
    public Boolean CheckRunTimePermissions(Context myContext, String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(myContext, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }
}
