/*
 * Entry screen for recovering account access. It shows a help message that opens a mail-app
 * chooser when tapped, and it offers two ways forward: the e-mail recovery screen or the phone
 * recovery screen. Map requests from the shared base activity open the places map.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.MapsActivityPlaces;
import pl.com.dorratec.kochamwino.R;

public class Activity_Password_Remind1 extends DorratecActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_remind_1);

        TextView htmlTextView = (TextView) findViewById(R.id.textInfo);
        String textExp = "Jeśli masz problem z odzyskaniem dostępu do aplikacji napisz do nas na adres <u>kontakt@sklep.example</u> w celu uzyskania pomocy";
        // Html.fromHtml turns the <u> tag into underlining, so the address reads like a link. The
        // listener is on the whole TextView, so a tap anywhere on the text starts the mail flow.
        htmlTextView.setText(Html.fromHtml(textExp));
        htmlTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail. The
                // subject is preset and the body is left empty.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:kontakt@sklep.example"));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Problem z dostępem do konta");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(Intent.createChooser(emailIntent, "Wybierz program pocztowy..."));
            }
        });
    }

    @Override
    protected void showMap() {
        Intent intent = new Intent(this, MapsActivityPlaces.class);
        startActivity(intent);
    }

    /**
     * The View argument is unused; it lets the method serve as a click handler. loginPhoneNumber
     * below does the same for the phone screen.
     */
    public void loginEmail(View view) {
        Intent myIntent = new Intent(ctx, Activity_Password_Remind_Email.class);
        startActivity(myIntent);
    }

    public void loginPhoneNumber(View view) {
        Intent myIntent = new Intent(ctx, Activity_Password_Reminder_Phone.class);
        startActivity(myIntent);
    }
}
