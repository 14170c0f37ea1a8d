/*
 * Shows the first name, last name, e-mail and phone already held in the shared onboarding data,
 * one per text view, and greets the user by first name in an auto-sized title. The screen shows
 * whatever earlier steps stored there, such as the upper-cased names from Activity_1_1_6 and the
 * e-mail and phone from Activity_1_1_8. Accepting forwards the stored e-mail and phone as "email"
 * and "phone" extras to Activity_1_1_12, and tapping the help text calls the inherited showMap.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.Globals;

/**
 * Summary screen that shows the onboarding data from Globals.dorratecOnBoardingData for the user to
 * confirm.
 */
public class Activity_1_1_34 extends DorratecActivity {

    TextView tvTitle, tvFName, tvLName, tvEmail, tvNumber;
    Button btnAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_summary_1_1_34);

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        TextView tv = findViewById(R.id.textInfo);
        tv.setText(Html.fromHtml("Jeśli masz pytania napisz do nas na adres <u>pomoc@sklep.example</u> w celu uzyskania pomocy"));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMap();
            }
        });

        tvFName = findViewById(R.id.tvFName);
        tvLName = findViewById(R.id.tvLName);
        tvNumber = findViewById(R.id.tvPhoneNr);
        tvEmail = findViewById(R.id.tvEmail);

        tvFName.setText(Globals.dorratecOnBoardingData.getFname());
        tvLName.setText(Globals.dorratecOnBoardingData.getLname());
        tvEmail.setText(Globals.dorratecOnBoardingData.getEmail());
        tvNumber.setText(Globals.dorratecOnBoardingData.getPhone());
        tvTitle = (TextView)findViewById(R.id.txtTitle);
        // Uniform auto-size shrinks the greeting to fit its view, because its length depends on
        // the stored first name.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        // For a stored first name "ANNA", the title reads "Cześć. ANNA, zgadza się?".
        tvTitle.setText(String.format("Cześć. %s, zgadza się?", Globals.dorratecOnBoardingData.getFname()));
    }

    private void accept() {
        Intent intent = new Intent(this, Activity_1_1_12.class);
        // These extras use the same keys Activity_1_1_8 sends to Activity_1_1_12, so that screen
        // gets the same kind of input from either path.
        intent.putExtra("email", Globals.dorratecOnBoardingData.getEmail());
        intent.putExtra("phone", Globals.dorratecOnBoardingData.getPhone());
        startActivity(intent);
    }
}
