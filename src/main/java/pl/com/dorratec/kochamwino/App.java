package pl.com.dorratec.kochamwino;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.ixlera.sdk.core.Ixlera;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * The app's Application: sets up what the screens take as given (the prefs helper, the marketing
 * SDK, the notification channel that MyFirebaseMessagingService posts on) and keeps the screen
 * that started last, for code that has no context of its own (MainActivity made with new).
 */
public class App extends Application {

    /** The SDK's client API key and app id: placeholders, a real build puts its own here. */
    private static final String IXLERA_API_KEY = "KOCHAM_WINO_API_KEY";
    private static final String IXLERA_APP_ID = "kochamwino";

    static Context context;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.init(this);

        // A run or test points the SDK at another backend with -Dixlera.baseUrl=...; unset (null)
        // keeps the SDK's default.
        Ixlera.Builder.with(this, IXLERA_API_KEY, IXLERA_APP_ID).baseUrl(System.getProperty("ixlera.baseUrl")).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("dorratec", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
