/*
 * Card-number entry screen. A PinView reruns validateUI after every change, which enables the
 * accept button only when the trimmed input has at least six characters. Accept passes the trimmed
 * number to the inherited checkOnBoarding. validateUI also runs once at the end of onCreate, after
 * both views are bound, so the button state matches the field's starting text.
 */
package pl.com.dorratec.kochamwino.gui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.chaos.view.PinView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

// ekran logowania numerem karty
public class Activity_1_1_31 extends DorratecActivity {

    Button btnAccept;
    PinView pinView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_cardnumber_1_1_31);

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        pinView = (PinView) findViewById(R.id.cardNrPinView);
        // Only afterTextChanged does any work; the other two callbacks are empty because the
        // interface requires them.
        pinView.addTextChangedListener(new TextWatcher() {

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
        });

        // The keyboard is forced visible only if focus actually landed on the pin field.
        boolean hasFocus = pinView.requestFocus();
        if (hasFocus)
        {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        validateUI();
    }

    private void accept() {
        checkOnBoarding(pinView.getEditableText().toString().trim(), null, null);

    }

    private void validateUI() {

        String cardnr = pinView.getEditableText().toString().trim();

        // For example, "12345" keeps the button disabled and "123456" enables it; spaces around
        // the digits are not counted.
        btnAccept.setEnabled(cardnr.length() >= 6);
    }

}
