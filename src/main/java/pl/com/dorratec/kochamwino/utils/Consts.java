/*
 * Holds the app's shared string constants: keys for the tab, notification, sort, settings, filter,
 * message and auth groups, plus the base addresses for the API and images. Each key's value spells
 * out its own name.
 */
package pl.com.dorratec.kochamwino.utils;

public class Consts {

    /**
     * The value matches the field name, so if one is renamed, edit the literal too to keep the two
     * alike.
     */
    public static final String TAB_MOJE_WINA = "TAB_MOJE_WINA";

    /**
     * Four notification keys, each distinct, so none can stand in for another.
     */
    public static final String NOTIFICATION_FLAG = "NOTIFICATION_FLAG";
    public static final String NOTIFICATION_COUNT = "NOTIFICATION_COUNT";
    public static final String NOTIFICATION_DATE = "NOTIFICATION_DATE";
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";

    /**
     * One sort key for each area named in its suffix.
     */
    public static final String SORT_MOJE_WINA = "SORT_MOJE_WINA";
    public static final String SORT_KLUBOWE_ZYCIE = "SORT_KLUBOWE_ZYCIE";
    public static final String SORT_KATALOG_WINA = "SORT_KATALOG_WINA";

    /**
     * Seven numbered keys, CAT1 to CAT7, one for each settings category.
     */
    public static final String SETTINGS_NOTYF_CAT1 = "SETTINGS_NOTYF_CAT1";
    public static final String SETTINGS_NOTYF_CAT2 = "SETTINGS_NOTYF_CAT2";
    public static final String SETTINGS_NOTYF_CAT3 = "SETTINGS_NOTYF_CAT3";
    public static final String SETTINGS_NOTYF_CAT4 = "SETTINGS_NOTYF_CAT4";
    public static final String SETTINGS_NOTYF_CAT5 = "SETTINGS_NOTYF_CAT5";
    public static final String SETTINGS_NOTYF_CAT6 = "SETTINGS_NOTYF_CAT6";
    public static final String SETTINGS_NOTYF_CAT7 = "SETTINGS_NOTYF_CAT7";

    /**
     * MW filter set: four price keys, four colour keys, one taste key, four category keys, plus
     * ALL, BESTSELLER and NEW.
     */
    public static final String MW_FILTER_PRICE1 = "MW_FILTER_PRICE1";
    public static final String MW_FILTER_PRICE2 = "MW_FILTER_PRICE2";
    public static final String MW_FILTER_PRICE3 = "MW_FILTER_PRICE3";
    public static final String MW_FILTER_PRICE4 = "MW_FILTER_PRICE4";
    public static final String MW_FILTER_COLOR1 = "MW_FILTER_COLOR1";
    public static final String MW_FILTER_COLOR2 = "MW_FILTER_COLOR2";
    public static final String MW_FILTER_COLOR3 = "MW_FILTER_COLOR3";
    public static final String MW_FILTER_COLOR4 = "MW_FILTER_COLOR4";
    public static final String MW_FILTER_TASTE = "MW_FILTER_TASTE";
    public static final String MW_FILTER_CAT1 = "MW_FILTER_CAT1";
    public static final String MW_FILTER_CAT2 = "MW_FILTER_CAT2";
    public static final String MW_FILTER_CAT3 = "MW_FILTER_CAT3";
    public static final String MW_FILTER_CAT4 = "MW_FILTER_CAT4";
    public static final String MW_FILTER_ALL = "MW_FILTER_ALL";
    public static final String MW_FILTER_BESTSELLER = "MW_FILTER_BESTSELLER";
    public static final String MW_FILTER_NEW = "MW_FILTER_NEW";

    /**
     * The KW set follows the MW layout but has seven category keys and adds three SEEK keys. Its
     * values start with a different prefix, so no KW key equals an MW key.
     */
    public static final String KW_FILTER_PRICE1 = "KW_FILTER_PRICE1";
    public static final String KW_FILTER_PRICE2 = "KW_FILTER_PRICE2";
    public static final String KW_FILTER_PRICE3 = "KW_FILTER_PRICE3";
    public static final String KW_FILTER_PRICE4 = "KW_FILTER_PRICE4";
    public static final String KW_FILTER_COLOR1 = "KW_FILTER_COLOR1";
    public static final String KW_FILTER_COLOR2 = "KW_FILTER_COLOR2";
    public static final String KW_FILTER_COLOR3 = "KW_FILTER_COLOR3";
    public static final String KW_FILTER_COLOR4 = "KW_FILTER_COLOR4";
    public static final String KW_FILTER_TASTE = "KW_FILTER_TASTE";
    public static final String KW_FILTER_CAT1 = "KW_FILTER_CAT1";
    public static final String KW_FILTER_CAT2 = "KW_FILTER_CAT2";
    public static final String KW_FILTER_CAT3 = "KW_FILTER_CAT3";
    public static final String KW_FILTER_CAT4 = "KW_FILTER_CAT4";
    public static final String KW_FILTER_CAT5 = "KW_FILTER_CAT5";
    public static final String KW_FILTER_CAT6 = "KW_FILTER_CAT6";
    public static final String KW_FILTER_CAT7 = "KW_FILTER_CAT7";
    public static final String KW_FILTER_ALL = "KW_FILTER_ALL";
    public static final String KW_FILTER_BESTSELLER = "KW_FILTER_BESTSELLER";
    public static final String KW_FILTER_NEW = "KW_FILTER_NEW";
    public static final String KW_FILTER_SEEK1 = "KW_FILTER_SEEK1";
    public static final String KW_FILTER_SEEK2 = "KW_FILTER_SEEK2";
    public static final String KW_FILTER_SEEK3 = "KW_FILTER_SEEK3";

    /**
     * These four numbered taste keys sit beside the single KW_FILTER_TASTE and have distinct
     * values, so they never collide with it.
     */
    public static final String KW_FILTER_TASTE1 = "KW_FILTER_TASTE1";
    public static final String KW_FILTER_TASTE2 = "KW_FILTER_TASTE2";
    public static final String KW_FILTER_TASTE3 = "KW_FILTER_TASTE3";
    public static final String KW_FILTER_TASTE4 = "KW_FILTER_TASTE4";

    /**
     * Three message status values.
     */
    public static final String MSG_OK = "MSG_OK";
    public static final String MSG_ERR = "MSG_ERR";
    public static final String MSG_NONE = "MSG_NONE";

    /**
     * Three keys for the login, password and remember-me values.
     */
    public static final String AUTH_LOGIN = "AUTH_LOGIN";
    public static final String AUTH_PASS = "AUTH_PASS";
    public static final String AUTH_REMEMBER = "AUTH_REMEMBER";

    /**
     * Unlike the keys above, this and the two image addresses are not final, so any code can
     * reassign them at run time and later reads see the new value.
     */
    public static String API_URL="https://api.wineclub.example/v4";

    /**
     * Both image base addresses end with a slash, so a relative path can be appended directly.
     * This one has one more path segment than the next.
     */
    public static String API_IMAGE_BASE_URL="https://api.wineclub.example/j3GsmoZgcL/260/";
    public static String API_ARTICLE_IMAGE_BASE_URL="https://api.wineclub.example/j3GsmoZgcL/";

}
