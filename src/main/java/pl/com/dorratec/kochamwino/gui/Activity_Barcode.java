/*
 * Shows the user's card number twice: once as spaced-out characters and once as a Code 128 barcode
 * image sized from the screen. The card number comes from the "karta" key of
 * DataContainer.userCardData. The screen runs full screen and closes when the barcode area is
 * tapped. If encoding fails, the error is only printed and the image view keeps whatever the
 * layout gives it.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DataContainer;

public class Activity_Barcode extends DorratecActivity {

    Button btnOK;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        // When the card data has no "karta" key, the fallback "000000" is shown and encoded
        // instead, so the screen never works with an absent value.
        String msg = DataContainer.userCardData.optString("karta","000000");

        TextView tvCardNumber = (TextView) findViewById(R.id.tvCardNumber);
        StringBuilder sb = new StringBuilder(20);
        // Each character is followed by one space, so "1234" becomes "1 2 3 4 " with a trailing
        // space; an empty string leaves the text empty.
        for(int i=0;i<msg.length();++i){
            sb.append(msg.substring(i,i+1)).append(" ");
        }
        tvCardNumber.setText(sb.toString());

        ImageView barCodeCardNumber = (ImageView) findViewById(R.id.tvBardCodeCardNumberImage);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        try{
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            // The barcode is three quarters of the screen width by half the screen height.
            // Division runs before multiplication in integer arithmetic, e.g. width 1081 gives
            // 1081/4 = 270, then 270*3 = 810.
            BitMatrix bitMatrix = multiFormatWriter.encode(msg, BarcodeFormat.CODE_128,dm.widthPixels/4*3,dm.heightPixels/2);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
            barCodeCardNumber.setImageBitmap(bitmap);
        }
        catch(WriterException | IllegalArgumentException we){
            we.printStackTrace();
        }

        getIntent();

        LinearLayout llBarCode = (LinearLayout) findViewById(R.id.llBarCode);
        // The whole barcode container acts as the close control.
        llBarCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Hides the status bar for this window so the barcode gets as much of the display as
        // possible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }
}
