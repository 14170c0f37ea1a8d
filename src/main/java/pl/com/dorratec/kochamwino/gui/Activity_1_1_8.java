/*
 * E-mail and phone step of onboarding. A watcher on all three fields reruns validateUI after each
 * edit, enabling accept only for a valid e-mail, a prefix starting with "+" and a number of at
 * least nine characters. On accept, the e-mail is trimmed and lower-cased and the prefix and
 * number are joined. Both values are then stored in the shared onboarding data and sent as "email"
 * and "phone" extras to Activity_1_1_12.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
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
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_1_1_8 extends DorratecActivity {

    private Button btnAccept;
    private EditText etEmail;
    private EditText etPrefix;
    private EditText etPhoneNumber;
    private TextView tvErrorEmail;
    private TextView tvErrorPhone;
    private TextWatcher textWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_and_phone_1_1_8);

        btnAccept = (Button)findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtnAccept(v);
            }
        });

        etEmail = (EditText)findViewById(R.id.editEmail);
        etPrefix = (EditText)findViewById(R.id.editPhonePrefix);
        etPhoneNumber = (EditText)findViewById(R.id.editPhoneNr);

        tvErrorEmail = (TextView)findViewById(R.id.txtErrorEmail);
        tvErrorEmail.setText("");

        tvErrorPhone = (TextView)findViewById(R.id.txtError);
        tvErrorPhone.setText("");

        textWatcher = new TextWatcher() {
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
        };

        // All three fields share one watcher, so editing any of them re-checks the whole form.
        etPrefix.addTextChangedListener(textWatcher);
        etPhoneNumber.addTextChangedListener(textWatcher);
        etEmail.addTextChangedListener(textWatcher);

        boolean hasFocus = etEmail.requestFocus();
        if (hasFocus)
        {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        // Sets the button from the fields' starting text before any typing; the validateMail popup
        // check also runs here.
        validateUI();
    }

    public void clickBtnAccept(View view) {
        Intent intent = new Intent(this, Activity_1_1_12.class);
        intent.putExtra("email", etEmail.getText().toString().trim().toLowerCase());

        // Prefix and number are trimmed and joined with one space. For example, "+48" and
        // "123456789 " give "+48 123456789".
        String phoneData = etPrefix.getText().toString().trim().toLowerCase() + " " + etPhoneNumber.getText().toString().trim().toLowerCase();

        intent.putExtra("phone", phoneData);

        // The same trimmed, lowercased email and joined phone go to both the intent extras and the
        // shared onboarding data.
        Globals.dorratecOnBoardingData.setEmail(etEmail.getText().toString().trim().toLowerCase());
        Globals.dorratecOnBoardingData.setPhone(phoneData);

        startActivity(intent);
    }

    public void validateUI() {
        String email = etEmail.getText().toString().trim();
        // The prefix is checked untrimmed, so " +48" fails the "+" test even though accept would
        // trim it to "+48".
        String phone = etPrefix.getText().toString();
        // With "+48" and "12345678", the button stays disabled because the number has eight
        // characters; one more digit enables it if both e-mail checks pass.
        String nr = etPhoneNumber.getText().toString().trim();

        // Accept is enabled only when the trimmed email matches the platform pattern and passes
        // DorratecUtils.validateMail, the prefix starts with "+", and the trimmed number has at least
        // 9 characters.
        btnAccept.setEnabled(
                !(!Patterns.EMAIL_ADDRESS.matcher(email).matches() ||
                        !DorratecUtils.validateMail(email) ||
                        !phone.startsWith("+") ||
                        nr.length() < 9));


        // This check runs on every edit to any of the three fields, apart from the button state,
        // so the popup appears again after each change while validateMail rejects the e-mail.
        if (!DorratecUtils.validateMail(email)) {
            showPopup("MSG_ERR", "Niedozwolony znak w adresie mailowym");
        }
    }

}
