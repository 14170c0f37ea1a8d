/*
 * Login-type chooser. It can replace the title with the "msg" string extra, makes the help text
 * start an e-mail to the help address, and gives each of its two buttons its own screen:
 * Activity_1_1_25 for the e-mail button and Activity_1_1_28 for the phone-number button. None of
 * the handlers calls finish, so each new screen opens on top of this one and the screen keeps no
 * state of its own.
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

public class Activity_1_1_32 extends DorratecActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_login_type_1_1_32);
        TextView txt = (TextView)findViewById(R.id.txtTitle);
        String msg = getIntent().getStringExtra("msg");
        // Without the extra, the title keeps the text the layout gives it.
        if (msg != null) {
            txt.setText(msg);
        }

        TextView tv = (TextView) findViewById(R.id.textInfo);
        // The help text is HTML so the address shows underlined. A tap anywhere on the text starts
        // an e-mail to that address.
        tv.setText(Html.fromHtml("Jeśli masz pytania napisz do nas na adres <u>pomoc@sklep.example</u> w celu uzyskania pomocy"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the choice to apps that handle e-mail
                // addresses, and createChooser shows the picker under the given Polish title.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:pomoc@sklep.example")), "Wybierz program pocztowy..."));
            }
        });

        Button btn = (Button) findViewById(R.id.btnLoginEmail);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, Activity_1_1_25.class);
                startActivity(intent);
            }
        });

        btn = (Button) findViewById(R.id.btnLoginPhoneNr);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, Activity_1_1_28.class);
                startActivity(intent);
            }
        });
    }

}
