/*
 * Shows the member's profile and loyalty card from DataContainer.userCardData: name, phone,
 * e-mail, birth date, points with their date, the card number with a CODE_128 barcode, and a card
 * image chosen by card type. Two tab labels switch between a data view and a points view by
 * toggling the visibility of paired views, and each switch logs a Firebase screen_view.
 * setUserData fills every field once in onCreate, so card data that changes later is not shown
 * while this activity lives. Missing or malformed values fall back to placeholders such as "---"
 * instead of failing.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_User_Profile extends DorratecActivity {
    String currentScreenName;

    /**
     * One bundle shared by both tab listeners and onResume; each writes the same two keys before
     * logging, so no stale key carries over.
     */
    Bundle bundle = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        currentScreenName = getIntent().getStringExtra("currentScreenName");

        TextView tab02 = (TextView) findViewById(R.id.tab02);
        // This listener must be set before the push check below, because performClick runs only
        // the listener attached at that moment.
        tab02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.viewTab1).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewTab2).setVisibility(View.VISIBLE);
                findViewById(R.id.viewLegend1).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewLegend2).setVisibility(View.VISIBLE);

                bundle.putString("screen_class", "Start");
                bundle.putString("screen_name", currentScreenName + "/menu/profil/punkty");
                mFirebaseAnalytics.logEvent("screen_view", bundle);
            }
        });

        // Opening from the points push jumps straight to the points tab. The click also logs its
        // screen_view.
        if ("PUSH_userPoints".equals(currentScreenName)){
            tab02.performClick();
        }

        TextView tab01 = (TextView) findViewById(R.id.tab01a);
        tab01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.viewTab1).setVisibility(View.VISIBLE);
                findViewById(R.id.viewTab2).setVisibility(View.INVISIBLE);
                findViewById(R.id.viewLegend1).setVisibility(View.VISIBLE);
                findViewById(R.id.viewLegend2).setVisibility(View.INVISIBLE);

                bundle.putString("screen_class", "Start");
                bundle.putString("screen_name", currentScreenName + "/menu/profil/dane");
                mFirebaseAnalytics.logEvent("screen_view", bundle);
            }
        });

        setUserData();
    }

    /**
     * Every value is read with optString or optInt, so a missing key yields an empty string or the
     * given default instead of an exception.
     */
    private void setUserData() {
        TextView tv;
        tv = (TextView) findViewById(R.id.txtFirstLastName);

        // If only one of the two names is present, the view shows that name followed by a single
        // space.
        tv.setText(DataContainer.userCardData.optString("imie") + " " + DataContainer.userCardData.optString("nazwisko"));

        tv = (TextView) findViewById(R.id.tvPhoneNr);

        tv.setText(DataContainer.userCardData.optString("telefon", ""));

        tv = (TextView) findViewById(R.id.tvEmail);

        tv.setText(DataContainer.userCardData.optString("email", ""));

        tv = (TextView) findViewById(R.id.tvDob);

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            // The first ten characters must be a yyyy-MM-dd date; for example,
            // "1990-05-17T00:00:00" shows as 17.05.1990. An empty or shorter value makes substring
            // throw, and the field then shows "---".
            date = df.parse(DataContainer.userCardData.optString("data_urodzenia").substring(0, 10));
            SimpleDateFormat dateFormatted = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            tv.setText(dateFormatted.format(date));
        } catch (Exception e) {
            tv.setText("---");
        }

        tv = (TextView) findViewById(R.id.tvPointsValue);

        // A value of -1 marks missing points, and both the number and its label then show
        // placeholders; optInt also returns -1 when the value cannot be read as a number.
        int pts = DataContainer.userCardData.optInt("punkty", -1);
        if (pts < 0) {
            tv.setText("---");
        } else {
            tv.setText(Integer.toString(pts));
        }

        tv = (TextView) findViewById(R.id.tvPointsTxt);

        if (pts < 0) {
            tv.setText("punkty");
        } else {
            // For a known count, the label text comes from DorratecUtils.getPoints.
            tv.setText(DorratecUtils.getPoints(pts));
        }


        tv = (TextView) findViewById(R.id.tvCardNumber);

        // Without a card number, the six-zero default is both displayed and encoded in the
        // barcode.
        String cardNumber = DataContainer.userCardData.optString("karta", "000000");
        // 20 is only the starting capacity; a longer number still fits because the builder grows.
        // For example, "1234" becomes "1 2 3 4 " with a trailing space.
        StringBuilder sb = new StringBuilder(20);

        // Separate every digit of the card number with a space
        for (int i = 0; i < cardNumber.length(); i++)
            sb.append(cardNumber.substring(i, i + 1)).append(" ");

        tv.setText(sb.toString());

        ImageView barcodeImage = (ImageView) findViewById(R.id.tvBardCodeCardNumberImage);

        Bitmap bitmap;
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;

        try {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getMetrics(displaymetrics);

            // Encodes the raw number, not the spaced display text, at the size held in Globals; if
            // encoding throws, the image view keeps whatever it showed before and only a stack
            // trace is printed.
            result = writer.encode(cardNumber, BarcodeFormat.CODE_128, Globals.barcodeWidth, Globals.barcodeHeight);

            BarcodeEncoder encoder = new BarcodeEncoder();
            bitmap = encoder.createBitmap(result);

            barcodeImage.setImageBitmap(bitmap);

        } catch (WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        tv = (TextView) findViewById(R.id.tvPointsTxtDescr);
        date = new Date();
        try {
            // Unlike the birth date, a bad or missing points date falls back to today's date
            // instead of a placeholder, so the caption always shows a date.
            date = df.parse(DataContainer.userCardData.optString("punkty_data").substring(0, 10));
        } catch (Exception e) {
            Log.e("KWL", e.getMessage());
        }
        SimpleDateFormat dateFormatted = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        tv.setText(String.format("Aktualnie posiadasz (%s)", dateFormatted.format(date)));

        ImageView cardType = (ImageView) findViewById(R.id.ivCardType);

        int ct = DataContainer.userCardData.optInt("typ_karty", 0);

        // Types 1 to 4 each pick their own drawable; 0, a missing value and any other number all
        // show the karta_burgundowa image.
        switch (ct) {
            case 1:
                cardType.setImageResource(R.drawable.karta_srebrna);
                break;
            case 2:
                cardType.setImageResource(R.drawable.karta_zlota);
                break;
            case 3:
                cardType.setImageResource(R.drawable.karta_zielona);
                break;
            case 4:
                cardType.setImageResource(R.drawable.karta_czarna);
                break;
            default:
                cardType.setImageResource(R.drawable.karta_burgundowa);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the data tab on every resume, even when the points tab is showing, for example
        // after opening from the points push.
        bundle.putString("screen_class", "Start");
        bundle.putString("screen_name", currentScreenName + "/menu/profil/dane");
        this.mFirebaseAnalytics.logEvent("screen_view", bundle);

    }
}
