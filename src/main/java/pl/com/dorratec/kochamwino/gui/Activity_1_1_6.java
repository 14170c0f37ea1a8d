/*
 * Name-entry step of onboarding. One shared TextWatcher on both name fields reruns validateUI
 * after every edit, enabling accept only when each trimmed name has at least two characters. On
 * accept, the trimmed, upper-cased names are written into the shared onboarding data and
 * Activity_1_1_8 opens next. The first-name field asks for focus, and the keyboard is forced
 * visible when it gets it.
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
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_1_1_6 extends DorratecActivity {

    private EditText etFirstName;
    private EditText etLastName;
    private TextView tvErrorFirstName;
    private TextView tvErrorLastName;
    /**
     * One watcher instance serves both fields, so a change to either one re-checks both names.
     */
    private TextWatcher textWatcher;
    private Button btnAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_names_1_1_6);


        btnAccept = (Button)findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickBtnAccept(v);
            }
        });

        tvErrorFirstName = (TextView)findViewById(R.id.txtErrorFirstName);
        // Both error labels start out empty.
        tvErrorFirstName.setText("");
        tvErrorLastName = (TextView)findViewById(R.id.txtErrorLastName);
        tvErrorLastName.setText("");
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

        etFirstName = (EditText)findViewById(R.id.editFirstName);
        etFirstName.addTextChangedListener(textWatcher);

        etLastName = (EditText)findViewById(R.id.editLastName);
        etLastName.addTextChangedListener(textWatcher);

        boolean hasFocus = etFirstName.requestFocus();
        if (hasFocus)
        {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }



        // Runs once before any typing, so the button state matches the fields' starting text.
        validateUI();
    }

    public void clickBtnAccept(View view) {
        // Names are stored trimmed and upper-cased, so " anna " becomes "ANNA"; Activity_1_1_34
        // later shows them in this form.
        Globals.dorratecOnBoardingData.setFname(etFirstName.getText().toString().trim().toUpperCase());
        Globals.dorratecOnBoardingData.setLname(etLastName.getText().toString().trim().toUpperCase());

        Intent intent = new Intent(this, Activity_1_1_8.class);
        startActivity(intent);
    }

    public void validateUI() {
        String lname = etLastName.getText().toString().trim();
        String fname = etFirstName.getText().toString().trim();

        // A single letter such as "A" in either field keeps the button disabled; "Al" in both
        // fields enables it.
        btnAccept.setEnabled(lname.length() > 1 && fname.length() > 1);
    }
}
