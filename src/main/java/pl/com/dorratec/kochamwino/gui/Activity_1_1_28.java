/*
 * Collects a phone number as a country prefix plus a local number, then passes their concatenation
 * to checkOnBoarding. One TextWatcher is attached to both fields, so editing either reruns
 * validateUI, which keeps the accept button disabled until both parts look complete.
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

public class Activity_1_1_28 extends DorratecActivity {

    EditText etPhoneNrPrefix;
    EditText etPhoneNr;
    Button btnAccept;
    TextView txtError;

    TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_phone_1_1_28);

        btnAccept = (Button)findViewById(R.id.btnAccept);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        // Disabled until validateUI sees a valid prefix and number pair.
        btnAccept.setEnabled(false);

        // validateUI runs in both onTextChanged and afterTextChanged, so each edit is validated
        // twice with the same result.
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateUI();
            }

            @Override
            public void afterTextChanged(Editable s) {
                validateUI();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        };

        etPhoneNrPrefix = (EditText)findViewById(R.id.editPhonePrefix);
        etPhoneNrPrefix.addTextChangedListener(textWatcher);

        etPhoneNr = (EditText)findViewById(R.id.editPhoneNr);
        etPhoneNr.addTextChangedListener(textWatcher);

        txtError = (TextView)findViewById(R.id.txtError);
        txtError.setText("");

        validateUI();
        
        // Focus goes to the local number field rather than the prefix, and the keyboard is forced
        // visible only if focus succeeded.
        if (etPhoneNr.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    private void validateUI() {
        // The prefix must begin with "+" and is not trimmed, so a leading space fails; the trimmed
        // number needs at least 9 characters. "+48" with "600100200" enables the button, "48" with
        // the same number does not.
        btnAccept.setEnabled(etPhoneNrPrefix.getText().toString().startsWith("+") && etPhoneNr.getText().toString().trim().length() >= 9);

    }

    private void accept() {
        closeKeyboard();
        // The untrimmed prefix is joined with the trimmed number: "+48" and " 600100200 " give
        // "+48600100200", passed as the third argument with the other two null.
        checkOnBoarding(null, null, etPhoneNrPrefix.getText().toString()+etPhoneNr.getText().toString().trim());
    }
}
