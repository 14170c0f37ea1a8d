/*
 * Runs the app under Robolectric with its real Application class against local club and SDK
 * servers, a command rather than a check. It starts from the manifest's launcher intent and builds
 * each screen that the one before it starts, until a screen starts nothing more. It then prints
 * the visible texts of that last screen and draws it into a PNG file. Because the servers must be
 * listening before the Application reads its settings, they are started and pointed at once per
 * class.
 */
package pl.com.dorratec.kochamwino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.club.ClubServer;
import stubs.sdk.SdkServer;

/**
 * The start command (README), not a test: the app in its host here, Robolectric, with the
 * manifest's Application, against the club and SDK stand-ins on loopback. It launches the
 * launcher activity, follows the screens it hands on to, prints the texts the last one shows and
 * saves a picture of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void standIns() throws Exception {
        // Port 0 lets each server take any free port; pointAt then writes the resulting addresses
        // into the app's settings and the ixlera.baseUrl property.
        TestApp.pointAt(ClubServer.start(0), SdkServer.start(0));
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the first screen is whatever it
        // declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = null;
        while (intent != null) {
            // Each screen is built from the class named in the intent that started it, and given
            // that intent.
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // Running the main looper lets work the screen posted, such as starting the next
            // screen, happen before the check below.
            ShadowLooper.idleMainLooper();
            // A null intent ends the loop, leaving screen as the last one shown.
            intent = Shadows.shadowOf(screen).getNextStartedActivity();
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size; native graphics mode makes the drawing
        // real pixels.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start.png");
    }

    /**
     * Walks the view tree depth-first in child order; an invisible or gone view is skipped with
     * all its children, and only TextViews (buttons included) with non-empty text are printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
