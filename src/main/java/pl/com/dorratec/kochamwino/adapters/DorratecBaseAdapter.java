package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters. Subclasses set context in their constructors and pin the font
 * scale to 1 as DorratecActivity does.
 */
public abstract class DorratecBaseAdapter extends BaseAdapter {

    protected Context context;

    public void adjustFontScale(Configuration configuration) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }
}
