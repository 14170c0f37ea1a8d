/*
 * Lets the user choose how to log in: each public handler takes the clicked View and opens the
 * matching entry screen, email in Activity_1_1_25, phone number in Activity_1_1_28 and card number
 * in Activity_1_1_31, leaving this screen on the back stack.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

public class Activity_1_1_24 extends DorratecActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_login_type_1_1_24);
    }

    public void loginEmail(View v) {
        startActivity(new Intent(ctx, Activity_1_1_25.class));
    }

    public void loginPhoneNumber(View v) {
        startActivity(new Intent(ctx, Activity_1_1_28.class));
    }

    public void loginCardNumber(View v) {
        startActivity(new Intent(ctx, Activity_1_1_31.class));
    }
}
