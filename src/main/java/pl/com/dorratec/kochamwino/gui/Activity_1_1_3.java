/*
 * Asks for the date of birth in three PinView fields for day, month and year, and lets only adults
 * continue. A shared TextWatcher revalidates after every edit and moves focus forward once the day
 * or month field holds two characters, while key listeners on month and year move focus back when
 * delete is pressed in an empty field. acceptBtn checks the date again, rejects users under 18 and
 * stores the date in year-month-day form in the onboarding data before opening Activity_1_1_6.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.chaos.view.PinView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_1_1_3 extends DorratecActivity {

    PinView pinViewD;
    PinView pinViewM;
    PinView pinViewY;

    TextWatcher textWatcher;
    /**
     * Holds the text reported by the last onTextChanged call; afterTextChanged reads it when a
     * field becomes empty.
     */
    CharSequence lastChar;

    private Button btnAcceptDob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_date_of_birth_1_1_3);

        btnAcceptDob = (Button)findViewById(R.id.btnAccept);
        btnAcceptDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptBtn(v);
            }
        });

        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastChar = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs before any focus change, so the button state always reflects the
                // edit just made.
                validateUI();

                // Two characters complete a day or month: a full day field hands focus to month, a
                // full month field to year; the year field is not moved by this branch.
                if (s.toString().length() == 2) {
                    if (pinViewD.isFocused()) {
                        if (pinViewM.requestFocus()) {
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        return;
                    }
                    if (pinViewM.isFocused()) {
                        if (pinViewY.requestFocus()) {
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        return;
                    }


                }
                // Backward step when a field is emptied: from year to month or from month to day;
                // the day field has no earlier field.
                if (s.toString().length() == 0 && !lastChar.toString().equals("")) {

                    if (pinViewY.isFocused()) {
                        if (pinViewM.requestFocus()) {
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                        return;
                    }
                    if (pinViewM.isFocused()) {
                        if (pinViewD.requestFocus()) {
                            getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                }

            }
        };

        pinViewD = (PinView)findViewById(R.id.dobPinViewD);
        // Each field is cleared before the watcher is attached, so the clearing itself triggers no
        // validation or focus moves.
        pinViewD.getEditableText().clear();
        pinViewD.addTextChangedListener(textWatcher);

        pinViewM = (PinView)findViewById(R.id.dobPinViewM);
        pinViewM.getEditableText().clear();
        pinViewM.addTextChangedListener(textWatcher);

        pinViewY = (PinView)findViewById(R.id.dobPinViewY);
        pinViewY.getEditableText().clear();
        pinViewY.addTextChangedListener(textWatcher);



        // Entry starts in the day field, with the keyboard forced visible if that field gets
        // focus.
        if (pinViewD.requestFocus()) {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        validateUI();

        // Delete pressed in an already empty year field moves focus to month; returning false lets
        // the PinView still handle the key itself.
        pinViewY.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_DEL:
                            if (pinViewY.getEditableText().toString().equals("")) {
                                if (pinViewM.requestFocus()) {
                                    getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        // The same backward move from an empty month field to the day field.
        pinViewM.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    switch(keyCode)
                    {
                        case KeyEvent.KEYCODE_DEL:
                            if (pinViewM.getEditableText().toString().equals("")) {
                                if (pinViewD.requestFocus()) {
                                    getWindow().setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Joins the trimmed parts in day, month, year order: "05", "03" and "1990" give "05031990".
     */
    public String getDateFromPin() {
        return pinViewD.getEditableText().toString().trim()+pinViewM.getEditableText().toString().trim()+pinViewY.getEditableText().toString().trim();
    }

    public void validateUI() {

        String date = getDateFromPin();

        // A total length of 8, as in "05031990", is required on top of DorratecUtils.validateDate.
        if (date.length() == 8 && DorratecUtils.validateDate(date)) {
            btnAcceptDob.setEnabled(true);
        } else {
            btnAcceptDob.setEnabled(false);
        }
    }

    public void acceptBtn(View v) {
        String date = getDateFromPin();

        // The date is checked again here without the length test, and before the age check, so an
        // invalid date shows its own popup first.
        if (!DorratecUtils.validateDate(date)) {
            showPopup("MSG_ERR", "Data jest nieprawidłowa! /Wprowadź prawidłową datę.");
        } else if (!DorratecUtils.isUserOver18(date)) {
            showPopup("MSG_ERR", "APLIKACJA PRZEZNACZONA TYLKO DLA OSÓB PEŁNOLETNICH");
        } else {
            // Stored as year-month-day, so the example above becomes "1990-03-05".
            Globals.dorratecOnBoardingData.setDob(pinViewY.getEditableText().toString().trim()+"-"+pinViewM.getEditableText().toString().trim()+"-"+pinViewD.getEditableText().toString().trim());
            startActivity(new Intent(this, Activity_1_1_6.class));
        }
    }

}
