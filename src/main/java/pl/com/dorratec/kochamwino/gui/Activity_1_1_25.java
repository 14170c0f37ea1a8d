/*
 * Collects an email address and passes it to checkOnBoarding once it looks valid. A single
 * TextWatcher reruns validateUI after every edit, which sets the accept button state and warns
 * about characters rejected by DorratecUtils.validateMail; accept closes the keyboard and hands
 * the trimmed address on.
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

public class Activity_1_1_25 extends DorratecActivity {

    EditText etEmail;
    Button btnAccept;
    TextView txtError;

    TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_email_1_1_25);

        btnAccept = (Button)findViewById(R.id.btnAccept);

        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        // Starts disabled; validateUI below sets the real state once the email field has been
        // found.
        btnAccept.setEnabled(false);

        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                validateUI();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        };

        etEmail = (EditText)findViewById(R.id.editEmail);
        etEmail.addTextChangedListener(textWatcher);

        txtError = (TextView)findViewById(R.id.txtError);
        txtError.setText("");

        validateUI();

        // The soft keyboard is forced visible only if the email field actually took focus.
        if (etEmail.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

    }

    private void validateUI() {

        String email = etEmail.getText().toString().trim();
        boolean isValid = DorratecUtils.validateMail(email);

        btnAccept.setEnabled(email.length() > 3 && Patterns.EMAIL_ADDRESS.matcher(email).matches() && isValid);

        // This runs after every edit, so each change that leaves a rejected character in the field
        // shows the popup again.
        if (!isValid) {
            showPopup("MSG_ERR", "Niedozwolony znak w adresie mailowym");
        }
    }

    private void accept() {
        closeKeyboard();
        // The trimmed email goes in the second argument; the first and third are null.
        checkOnBoarding(null, etEmail.getText().toString().trim(), null);
    }
}
