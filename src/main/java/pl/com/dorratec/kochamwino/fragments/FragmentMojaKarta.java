/*
 * Shows the user's loyalty card and links to purchase history, promotions and profits.
 * onCreateView wires the links and the barcode tap, then downloadData fetches the user's details
 * into the shared DataContainer.userCardData. On success the card number identifies the user to
 * the trackers, and setUserData fills the card image, points, spaced number, barcode and points
 * date before askAboutRate may schedule a rating prompt. showProfits reuses
 * DataContainer.cardsProfitsData when it holds at least three entries and fetches it otherwise.
 * setContext must run before onCreateView, which reads ctx at once.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import io.branch.referral.util.BRANCH_STANDARD_EVENT;
import io.branch.referral.util.BranchEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.MainActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToHistory;
import pl.com.dorratec.kochamwino.gui.Activity_All_Promo;
import pl.com.dorratec.kochamwino.gui.Activity_Barcode;
import pl.com.dorratec.kochamwino.gui.Activity_Profits;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class FragmentMojaKarta extends DorratecFragment {

    private View view;
    /**
     * Assigned in onCreateView before the download starts, so the response handler can log the
     * login event with it.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Built with new when the fragment is created, so it is a separate object from the activity
     * hosting this fragment; only the rate dialog buttons call it.
     */
    private MainActivity mainActivity = new MainActivity();

    /**
     * Must be called before onCreateView, which reads ctx immediately.
     */
    public void setContext(Context ctx,  int tab_position) {
        this.ctx = ctx;
        this.tab_position = tab_position;
        FirebaseAnalytics.getInstance(ctx);
    }

    /**
     * Requests the user's details with the access token from Globals.authData; the result reaches
     * setUserData asynchronously, after the view has been returned.
     */
    private void downloadData() {
        AndroidNetworking.get(Consts.API_URL + "/user/details/")
                .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Stored in the shared DataContainer first, because setUserData and
                        // askAboutRate read it from there rather than from the parameter.
                        DataContainer.userCardData = response;
                        // A missing karta key gives an empty number here, which skips the tracker
                        // identifier and the Firebase login event below; the Branch login event is
                        // still sent with that number.
                        String cardNumber = DataContainer.userCardData.optString("karta", "").trim();
                        if (cardNumber.length() > 0) {
                            Tracker.setCustomIdentifier(cardNumber);
                            try
                            {
                                Bundle params = new Bundle();
                                // A failure while logging to Firebase is sent to Flurry, so the
                                // rest of the handler still runs.
                                params.putString(FirebaseAnalytics.Param.METHOD, "DORRATEC");
                                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, params);
                            } catch (Exception ex) {
                                FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), ex);
                            }
                        }
                        /* Branch.io */
                        new BranchEvent(BRANCH_STANDARD_EVENT.LOGIN)
                                .setTransactionID(cardNumber)
                                .setDescription("User login")
                                .addCustomDataProperty("cardNumber",cardNumber)
                                .logEvent(ctx);
                        // Fills the views from the stored response; it needs view, which
                        // onCreateView set before the request started.
                        setUserData();

                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("CardNumber", cardNumber)
                                .add("Points", DataContainer.userCardData.optInt("punkty", -1))
                                .add("Label", "Moja Karta-info")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Info", "Moja Karta-info ", trackerParams));

                    }

                    @Override
                    public void onError(ANError anError) {
                        // On failure setUserData is not called, so the card views keep what the
                        // layout shows. The error is logged, sent to Flurry, shown in a popup and
                        // reported as a Screen.Error event.
                        Log.e(Errors.GENERAL, "", anError);
                        anError.printStackTrace();
                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
                        showPopup("MSG_ERR", "Wystąpił błąd podczas pobierania danych o karcie.");

                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "MojaKarta")
                                .add("ErrorMessage", anError.getMessage())
                                .add("Label", "Moja Karta-błąd")
                                .build();
                        Tracker.send(new CustomEvent("Screen.Error", "Moja Karta-błąd", trackerParams));
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adjustFontScale(ctx.getResources().getConfiguration());
        // Firebase is set up before downloadData runs, since its response handler logs through
        // mFirebaseAnalytics.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
        view = inflater.inflate(R.layout.fragment_moja_karta, container, false);

        TextView tv = (TextView)view.findViewById(R.id.tvShopHistory);
        // fromHtml renders the underline tag, so each link text appears underlined.
        tv.setText(Html.fromHtml("<u>Historia zakupów</u>"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerParams trackerParams = new TrackerParams.Builder()
                        .add("ScreenName", "HistoriaZakupów")
                        .add("Label", "Moja Karta-historia zakupów")
                        .build();
                Tracker.send(new CustomEvent("Screen.Click", "Moja Karta-historia zakupów", trackerParams));
                // Only posts EBSwitchToHistory on the default EventBus; whatever subscribes to
                // that event performs the switch.
                showOrders(view);
            }
        });
        tv = (TextView)view.findViewById(R.id.tvShowPromos);
        tv.setText(Html.fromHtml("<u>Dostępne promocje</u>"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPromos(view);
            }
        });
        tv = (TextView)view.findViewById(R.id.tvProfits);
        tv.setText(Html.fromHtml("<u>Moje korzyści</u>"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfits();
            }
        });

        downloadData();

        ImageView ivBarcode = view.findViewById(R.id.tvBardCodeCardNumberImage);
        ivBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ctx, Activity_Barcode.class);
                // Opens the barcode screen; Globals.barcodeWidth and barcodeHeight, written in
                // setUserData, hold the measured size of this image view.
                startActivity(i);
            }
        });

        return view;
    }

    /**
     * Opens the profits screen at once when DataContainer.cardsProfitsData already holds at least
     * three entries. With fewer, for example two, it fetches /cards first. The array must not be
     * null, because length() is called on it.
     */
    public void showProfits() {
        if (DataContainer.cardsProfitsData.length() >= 3) {
            Intent i = new Intent(ctx, Activity_Profits.class);
            startActivity(i);
        } else {
            // A waiting popup covers the request and is closed first in both callbacks.
            showPopup("MSG_NONE", "Proszę poczekać,\ntrwa pobieranie...");
            AndroidNetworking.get(Consts.API_URL + "/cards")
                    .addHeaders("Authorization", "Bearer " + Globals.authData.optString("access_token"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {

                        @Override
                        public void onResponse(JSONArray response) {
                            closePopup();
                            // The fetched array is cached, so a later tap skips the request when
                            // it has three or more entries.
                            DataContainer.cardsProfitsData = response;
                            Intent i = new Intent(ctx, Activity_Profits.class);
                            startActivity(i);

                            TrackerParams trackerParams = new TrackerParams.Builder()
                                    .add("ScreenName", "MojeKorzyści")
                                    .add("Label", "Moja Karta-moje korzyści")
                                    .build();
                            // This event is sent only on the fetched path, not when cached data
                            // opens the screen directly.
                            Tracker.send(new CustomEvent("Screen.Click", "Moja Karta-moje korzyści ", trackerParams));

                        }

                        @Override
                        public void onError(ANError anError) {
                            closePopup();
                            Log.e(Errors.GENERAL, "", anError);
                            anError.printStackTrace();
                            FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), anError);
                            // Default message, replaced by the message field of the JSON error
                            // body. A missing body, non-JSON text or a missing field throws inside
                            // the try and keeps the default.
                            String err = "Wystąpił błąd podczas pobierania";
                            try {
                                String errorBody = anError.getErrorBody();
                                JSONObject jObject = new JSONObject(errorBody);
                                err = jObject.getString("message");
                            } catch (Exception ex) {  }
                            Toast.makeText(ctx, err, Toast.LENGTH_LONG).show();

                            TrackerParams trackerParams = new TrackerParams.Builder()
                                    .add("ScreenName", "MojeKorzyści")
                                    .add("ErrorMessage", err)
                                    .add("Label", "Moja Karta-moje korzyści-błąd")
                                    .build();
                            Tracker.send(new CustomEvent("Screen.Error", "Moja Karta-moje korzyści-błąd", trackerParams));
                        }
                    });
        }
    }

    /**
     * Starts the promotions screen first, then records the click as a Screen.Click event.
     */
    public void showPromos(View v) {
        Intent i = new Intent(ctx, Activity_All_Promo.class);
        startActivity(i);

        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("ScreenName", "DostępnePromocje")
                .add("Label", "Moja Karta-dostępne promocje")
                .build();
        Tracker.send(new CustomEvent("Screen.Click", "Moja Karta-dostępne promocje", trackerParams));
    }

    public void showOrders(View v) {
        EventBus.getDefault().post(new EBSwitchToHistory());
    }

    /**
     * Called only from the details response; it reads everything from DataContainer.userCardData
     * and writes into the inflated view.
     */
    private void setUserData() {
        ImageView iv = view.findViewById(R.id.ivCardType);
        // typ_karty values 1 to 4 each pick their own card drawable; 0, a missing key or any other
        // value falls to karta_burgundowa.
        int cardType = DataContainer.userCardData.optInt("typ_karty", 0);
        switch(cardType) {
            case 1: iv.setImageResource(R.drawable.karta_srebrna); break;
            case 2: iv.setImageResource(R.drawable.karta_zlota); break;
            case 3: iv.setImageResource(R.drawable.karta_zielona); break;
            case 4: iv.setImageResource(R.drawable.karta_czarna); break;
            case 0:
            default: iv.setImageResource(R.drawable.karta_burgundowa); break;
        }

        TextView tv = view.findViewById(R.id.tvPointsValue);
        // Any negative value, including the -1 default for a missing key, shows dashes and the
        // plain label; otherwise DorratecUtils.getPoints supplies the label for that count.
        int points = DataContainer.userCardData.optInt("punkty", -1);
        if (points < 0)
            tv.setText("---");
        else
            tv.setText(Integer.toString(points));

        tv = view.findViewById(R.id.tvPointsTxt);
        if (points < 0) {
            tv.setText("punkty");
        } else {
            tv.setText(DorratecUtils.getPoints(points));
        }
        // Falls back to 000000 when karta is missing; unlike in downloadData, this value is not
        // trimmed.
        String cardNumber = DataContainer.userCardData.optString("karta", "000000");
        tv = view.findViewById(R.id.tvCardNumber);
        // Each character is followed by a space, so 1234 becomes 1 2 3 4 with a trailing space; 20
        // is only the builder's starting capacity.
        StringBuilder cardNo = new StringBuilder(20);
        for (int i = 0; i < cardNumber.length(); i=i+1) {
            cardNo.append(cardNumber.substring(i,i+1)).append(" ");
        }
        tv.setText(cardNo.toString());

        final ImageView ivBarCode = view.findViewById(R.id.tvBardCodeCardNumberImage);
        // Measured sizes at the moment the response arrives; they are copied to Globals and used
        // as the requested barcode size.
        int barcodeWidth = ivBarCode.getMeasuredWidth();
        int barcodeHeight = ivBarCode.getMeasuredHeight();
        Globals.barcodeWidth = barcodeWidth;
        Globals.barcodeHeight = barcodeHeight;

        MultiFormatWriter multiFormatWriter=new MultiFormatWriter();
        try {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(displaymetrics);

            // The raw card number is encoded, not the spaced text. An empty card number cannot be
            // encoded either (IllegalArgumentException): the barcode then stays empty.
            BitMatrix bitMatrix = multiFormatWriter.encode(cardNumber, BarcodeFormat.CODE_128,barcodeWidth,barcodeHeight);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            // BarcodeEncoder turns the bit matrix into a bitmap, which replaces the image view's
            // content.
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            ivBarCode.setImageBitmap(bitmap);
        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        TextView myCardTxt = view.findViewById(R.id.tvMyCardTxt);
        // The first ten characters of punkty_data are parsed as year-month-day. A missing or short
        // value or a bad format throws and is logged, and date1 then keeps the current time set
        // just above.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = new Date();
        try {
            date1 = sdf.parse(DataContainer.userCardData.optString("punkty_data").substring(0, 10));
        } catch (Exception ex) {
            Log.e("KWL", ex.getMessage());
        }
        // The date is shown as day.month.year in the default locale.
        myCardTxt.setText(String.format("Aktualnie posiadasz (%s)", new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date1)));

        // Runs last, after the card views are filled.
        askAboutRate();
    }

    /**
     * Schedules a rating prompt only when userCardData exists and its rate_app flag is true; the
     * prompt text comes from rate_app_message.
     */
    public void askAboutRate() {
        if (DataContainer.userCardData != null && DataContainer.userCardData.optBoolean("rate_app")) {
            // The dialog is built 3000 ms later on the main thread, which stays free meanwhile.
            view.postDelayed(() -> {
                try {
                    // The returned dialog is kept in myDialog so both button handlers can close
                    // it; any exception while building it is caught and printed.
                    myDialog = showPopup2Btn(true, DataContainer.userCardData.optString("rate_app_message"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Accepting requests review info from mainActivity before
                                    // closing the dialog.
                                    mainActivity.getReviewInfo();
                                    myDialog.dismiss();
                                    myDialog.cancel();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Declining closes the dialog first, then reports false
                                    // through sendAppRateInfo.
                                    myDialog.dismiss();
                                    myDialog.cancel();
                                    mainActivity.sendAppRateInfo(false);
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 3000);
        }
    }
}
