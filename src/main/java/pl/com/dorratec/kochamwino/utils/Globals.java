/*
 * Holds app-wide mutable state in public static fields: onboarding data, an Activity reference,
 * the device token, run flags, the selected wine and deep link, the filter choices, barcode sizes
 * and auth data. Because every field is static, all readers and writers share one value.
 */
package pl.com.dorratec.kochamwino.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pl.com.dorratec.kochamwino.datatypes.DorratecOnBoardingData;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;

public class Globals {

    public static DorratecOnBoardingData dorratecOnBoardingData = new DorratecOnBoardingData();

    public static Activity that;

    public static String deviceToken = "";
    public static boolean firstRun = false;

    public static MojeWinaData currentWine;
    public static List<MojeWinaData> wines;
    public static String deepLink="";

    public static String[] pims = {""};

    public static String filterTag = "";
    public static String filterCategory = "";
    public static String filterColor = "";
    public static String filterTaste = "";
    /**
     * filterCountry and filterStrain start as null while the other filters start empty, so readers
     * must check them for null.
     */
    public static String[] filterCountry = null;
    public static String filterPrice = "";
    public static String[] filterStrain = null;

    public static int barcodeWidth = 0;
    public static int barcodeHeight = 0;

    public static int paramForMonster = 0;

    public static int fragmentFromPush = 0;
    public static List<KluboweZycieData> cat = new ArrayList<KluboweZycieData>();

    public static int currentTab=0;

    public static String currPassword = "";

    /**
     * Null until assigned.
     */
    public static JSONObject authData=null;
}
