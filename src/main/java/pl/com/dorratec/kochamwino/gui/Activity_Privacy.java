/*
 * Shows the privacy policy text, loaded from a bundled asset file, in the about layout. Each time
 * the screen resumes it logs a Firebase screen_view event.
 */
package pl.com.dorratec.kochamwino.gui;

import android.os.Bundle;
import android.widget.TextView;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;

public class Activity_Privacy extends DorratecActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tvTitle)).setText("Polityka prywatności");
        String text = DorratecUtils.loadFromAssets(ctx, "polityka_prywatnosci_Dorratec.txt");
        ((TextView) findViewById(R.id.tvText)).setText(text);
    }

	@Override
	public void onResume() {
		super.onResume();
		Bundle bundle = new Bundle();
		String currentScreenName = getIntent().getStringExtra(
				"currentScreenName");
		bundle.putString("screen_class", "Start");
		// The screen name is the caller's currentScreenName extra followed by the settings and
		// privacy-policy path.
		bundle.putString("screen_name",
				(currentScreenName+"/menu/ustawienia/polityka_prywatności"));
		mFirebaseAnalytics.logEvent("screen_view", bundle);
	}
}
