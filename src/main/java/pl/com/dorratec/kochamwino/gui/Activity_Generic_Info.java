/*
 * Shows a message screen whose text and button label come from the "msg" and "btnCategory" intent
 * extras. Tapping the button simply closes it, returning to whichever screen opened it.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;

public class Activity_Generic_Info extends DorratecActivity {

    Button btnOK;
    TextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_info_screen);

        Intent intent = getIntent();

        btnOK = (Button) findViewById(R.id.btnOK);
        // The caller decides the button's wording through the "btnCategory" extra.
        btnOK.setText(intent.getStringExtra("btnCategory"));
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });

        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(intent.getStringExtra("msg"));

    }

    /**
     * Only closes the screen; the caller gets no result back.
     */
    private void accept(){
        finish();
    }

}
