/*
 * Shows an informational screen whose title can be replaced by the "msg" intent extra, with a help
 * line that opens a mail app chooser and buttons leading to the email and card number login
 * screens.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

public class Activity_1_1_30 extends DorratecActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_login_type_1_1_30);

        TextView txtTitle = (TextView)findViewById(R.id.txtTitle);

        // The extra is optional; when absent the layout's own title stays.
        String msg = getIntent().getStringExtra("msg");
        if (msg != null) {
            txtTitle.setText(msg);
        }

        TextView textInfo = (TextView)findViewById(R.id.textInfo);
        // The underline tag rendered by Html.fromHtml marks the address, while a tap anywhere on
        // the text opens the chooser.
        textInfo.setText(Html.fromHtml("Jeśli masz pytania napisz do nas na adres <u>kontakt@sklep.example</u> w celu uzyskania pomocy"));
        textInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI targets email apps only, and createChooser asks
                // the user to pick one each time.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:kontakt@sklep.example")), "Wybierz program pocztowy..."));
            }
        });

        Button btnLoginEmail = (Button)findViewById(R.id.btnLoginEmail);

        btnLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens email login in Activity_1_1_25; this screen stays underneath on the back
                // stack.
                Intent intent = new Intent(ctx, Activity_1_1_25.class);
                startActivity(intent);
            }
        });

        Button btnLoginCard = (Button)findViewById(R.id.btnLoginCardNumber);

        btnLoginCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens card number login in Activity_1_1_31, again keeping this screen on the
                // back stack.
                Intent intent = new Intent(ctx, Activity_1_1_31.class);
                startActivity(intent);
            }
        });

    }
}
