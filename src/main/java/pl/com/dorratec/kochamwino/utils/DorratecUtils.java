package pl.com.dorratec.kochamwino.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import pl.com.dorratec.kochamwino.DorratecActivity;

/**
 * Helpers shared by the screens: input rules, Polish wording, dates, assets and images.
 */
public class DorratecUtils {

    /**
     * Every open DorratecActivity under its class name, so a screen can finish the others.
     */
    public static Map<String, DorratecActivity> activityHashMap = new HashMap<>();

    private static final Random random = new Random();

    /**
     * The versionName of the manifest, or "" when it cannot be read.
     */
    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the text holds only characters allowed in an e-mail address (those of
     * Patterns.EMAIL_ADDRESS). An empty or partly typed address passes; the callers check the
     * format with Patterns.EMAIL_ADDRESS.
     */
    public static boolean validateMail(String email) {
        return email.matches("[a-zA-Z0-9.+_%@-]*");
    }

    /**
     * At least 8 characters besides leading and trailing blanks, which are cut off when the
     * password is stored.
     */
    public static boolean validatePassword(String password) {
        return password.trim().length() >= 8;
    }

    /**
     * Whether ddMMyyyy, e.g. "31122000", is a date of the calendar.
     */
    public static boolean validateDate(String ddMMyyyy) {
        return ddMMyyyy.matches("\\d{8}") && parseDate(ddMMyyyy) != null;
    }

    /**
     * Whether someone born on ddMMyyyy has turned 18; on the 18th birthday they have.
     */
    public static boolean isUserOver18(String ddMMyyyy) {
        Date birth = parseDate(ddMMyyyy);
        if (birth == null) return false;
        Calendar adult = Calendar.getInstance();
        adult.setTime(birth);
        adult.add(Calendar.YEAR, 18);
        return !adult.after(Calendar.getInstance());
    }

    private static Date parseDate(String ddMMyyyy) {
        SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(ddMMyyyy, position);
        return position.getIndex() == ddMMyyyy.length() ? date : null;
    }

    /**
     * The Polish word for "points" that goes after the number: 1 punkt, 2 punkty, 5 punktów,
     * 22 punkty, 12 punktów.
     */
    public static String getPoints(int points) {
        if (points == 1) return "punkt";
        int lastDigit = points % 10;
        int lastTwo = points % 100;
        if (lastDigit >= 2 && lastDigit <= 4 && (lastTwo < 12 || lastTwo > 14)) return "punkty";
        return "punktów";
    }

    /**
     * A random index from 0 to bound - 1, or 0 when bound is 0 or less.
     */
    public static int getRandom(int bound) {
        return bound > 0 ? random.nextInt(bound) : 0;
    }

    /**
     * A server time such as "2021-03-04T10:15:30.000Z" (UTC) as local time "04.03.2021 11:15". Text
     * that is not such a time is returned as it is.
     */
    public static String convertFromUTCToLocal(String utc) {
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        in.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(in.parse(utc));
        } catch (ParseException e) {
            return utc;
        }
    }

    /**
     * The whole asset file as UTF-8 text, or "" when it cannot be read.
     */
    public static String loadFromAssets(Context ctx, String fileName) {
        try (InputStream in = ctx.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Loads a wine's image, named relative to Consts.API_IMAGE_BASE_URL, into iv. placeholder is a
     * drawable shown while loading and on failure, or -1 for none. ivLike is the like icon over the
     * bottle, or null; the callers set its icon themselves, and it is shown with the bottle.
     */
    public static void loadImage(Context ctx, ImageView iv, ImageView ivLike, int placeholder, String url) {
        load(ctx, iv, placeholder, Consts.API_IMAGE_BASE_URL + url);
        if (ivLike != null) ivLike.setVisibility(View.VISIBLE);
    }

    /**
     * As loadImage, for an article's images, named relative to Consts.API_ARTICLE_IMAGE_BASE_URL.
     */
    public static void loadArticleImage(Context ctx, ImageView iv, ImageView ivLike, int placeholder, String url) {
        load(ctx, iv, placeholder, Consts.API_ARTICLE_IMAGE_BASE_URL + url);
    }

    private static void load(Context ctx, ImageView iv, int placeholder, String url) {
        RequestCreator request = Picasso.with(ctx).load(url);
        if (placeholder > 0) {
            request.placeholder(placeholder).error(placeholder);
        }
        request.into(iv);
    }
}
