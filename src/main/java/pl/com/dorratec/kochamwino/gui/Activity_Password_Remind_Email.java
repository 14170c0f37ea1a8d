/*
 * Collects the e-mail address for password recovery. Each edit re-checks the address and enables
 * the accept button only when it passes. Accepting hands the trimmed address, with no phone
 * number, to the base activity's remindPasswordStart.
 */
package pl.com.dorratec.kochamwino.gui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;

public class Activity_Password_Remind_Email extends DorratecActivity {

    Button btnAccept;
    EditText etEmail;
    TextWatcher textWatcher;
    TextView txtError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_email_1_1_25);
        TextView txtSendAgain2 = findViewById(R.id.txtSendAgain2);
        txtSendAgain2.setText("WPISZ ADRES E-MAIL PODANY PODCZAS REJESTRACJI");
        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accept();
            }
        });
        // Starts disabled; validateUI recalculates the state once the field is wired up below.
        btnAccept.setEnabled(false);
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                validateUI();
            }
        };
        etEmail = findViewById(R.id.editEmail);
        etEmail.addTextChangedListener(textWatcher);
        txtError = findViewById(R.id.txtError);
        txtError.setText("");
        validateUI();
        // The keyboard is forced open only if the field accepted focus.
        if (etEmail.requestFocus())
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * afterTextChanged calls this once per edit. It enables the button only when the text is longer
     * than 3 characters, matches Patterns.EMAIL_ADDRESS and passes DorratecUtils.validateMail. A popup appears each time validateMail rejects the text.
     */
    private void validateUI() {

        String email = etEmail.getText().toString().trim();
        boolean isValid = true;
        if (!DorratecUtils.validateMail(email)) {
            showPopup("MSG_ERR", "Niedozwolony znak w adresie mailowym");
            isValid = false;
        }
        // All three checks must hold for the button to be enabled. "a@b" has only 3 characters, so
        // the length test alone keeps the button disabled.
        btnAccept.setEnabled(!(email.length() <= 3 || !Patterns.EMAIL_ADDRESS.matcher(email).matches() || !isValid));

    }

    private void accept() {
        // The keyboard is closed before the request starts. The null second argument means no
        // phone number is given.
        closeKeyboard();
        remindPasswordStart(etEmail.getText().toString().trim(), null);
    }
}
