/*
 * Collects a phone number for password recovery from separate prefix and number fields. An edit in
 * either field re-checks both, and accepting hands the joined number, with no e-mail, to the base
 * activity's remindPasswordStart.
 */
package pl.com.dorratec.kochamwino.gui;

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

public class Activity_Password_Reminder_Phone extends DorratecActivity {

    Button btnAccept;
    EditText etPhoneNrPrefix;
    EditText etPhoneNr;
    TextWatcher textWatcher;
    TextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_phone_1_1_28);
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText("WPISZ NUMER TELEFONU PODANY PODCZAS REJESTRACJI");
        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });
        btnAccept.setEnabled(false);
        // Shared by both fields. onTextChanged and afterTextChanged both call validateUI; it only
        // sets the button state, so running it twice per edit gives the same result.
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateUI();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                validateUI();
            }


        };


        etPhoneNrPrefix = findViewById(R.id.editPhonePrefix);
        etPhoneNrPrefix.addTextChangedListener(textWatcher);
        etPhoneNr = findViewById(R.id.editPhoneNr);
        etPhoneNr.addTextChangedListener(textWatcher);
        txtError = findViewById(R.id.txtError);
        txtError.setText("");
        validateUI();
        if (etPhoneNr.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

    }

    private void validateUI() {
        // Requires a prefix starting with "+" and at least 9 characters in the trimmed number.
        // "+48" with "12345678" stays disabled; "+48" with "123456789" enables the button.
        btnAccept.setEnabled(!(!etPhoneNrPrefix.getText().toString().startsWith("+") || etPhoneNr.getText().toString().trim().length() < 9));
    }

    private void accept() {
        closeKeyboard();
        // The prefix is used untrimmed and joined directly to the trimmed number, so "+48" and
        // "123456789" become "+48123456789".
        remindPasswordStart(null, etPhoneNrPrefix.getText().toString() + etPhoneNr.getText().toString().trim());
    }
}
