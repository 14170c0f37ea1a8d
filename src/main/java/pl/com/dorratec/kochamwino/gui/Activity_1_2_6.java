/*
 * Phone-number entry screen whose accept button is enabled only while the prefix starts with "+"
 * and the trimmed number has at least nine characters. Accepting sends no request here; it
 * finishes this screen and opens the generic info screen with a fixed message and a button
 * caption.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

public class Activity_1_2_6 extends DorratecActivity {
    Button btnAccept;
    EditText etPhoneNrPrefix;
    EditText etPhoneNr;
    TextWatcher textWatcher;
    TextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone_1_1_28);

        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("Wpisz numer telefonu, podany podczas rejestracji");

        btnAccept = (Button) findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });
        // Starts disabled; validateUI below sets the state again from the fields' actual contents.
        btnAccept.setEnabled(false);

        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateUI();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUI();
            }
        };

        etPhoneNrPrefix = (EditText) findViewById(R.id.editPhonePrefix);
        etPhoneNrPrefix.addTextChangedListener(textWatcher);

        etPhoneNr = (EditText) findViewById(R.id.editPhoneNr);
        etPhoneNr.addTextChangedListener(textWatcher);

        txtError = (TextView) findViewById(R.id.txtError);
        txtError.setText("");

        validateUI();

        // The keyboard is forced visible only when focus actually moves to the number field.
        if (this.etPhoneNr.requestFocus()) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void validateUI() {
        String phoneNrPrefix = etPhoneNrPrefix.getText().toString();
        String edPhoneNrStr = etPhoneNr.getText().toString().trim();

        // The prefix is not trimmed, so a leading space fails the "+" check; the number's length
        // counts inner spaces, so "600 12 34" (9 characters) passes.
        btnAccept.setEnabled(phoneNrPrefix.startsWith("+") && edPhoneNrStr.length() >= 9);
    }

    private void accept() {
        // Finishing before starting the info screen keeps this screen off the back stack.
        this.finish();
        Intent intent = new Intent(this.ctx, Activity_Generic_Info.class);
        intent.putExtra("msg", "Na podany numer telefonu wysłaliśmy hasło tymczasowe do aplikacji");
        intent.putExtra("btnCategory", "Powrót do ekranu logowania");
        startActivity(intent);
    }
}
