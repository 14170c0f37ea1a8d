/*
 * Gives screens shared behaviour: a fixed font scale, popups, two account network flows and
 * routing of incoming links. onCreate pins the font scale, registers the instance in
 * DorratecUtils.activityHashMap under its class name, and either stores the launch URI in
 * Globals.deepLink or routes it at once through deepLinksSplit. Popup helpers share the myDialog
 * field, which closePopup dismisses and clears. remindPasswordStart and checkOnBoarding both show
 * a wait popup and close it in their callbacks before opening the next screen or an error popup.
 * Back presses, submissions and errors are also sent as Tracker custom events.
 */
package pl.com.dorratec.kochamwino;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.datatypes.TermsAndUseData;
import pl.com.dorratec.kochamwino.gui.Activity_1_1_27;
import pl.com.dorratec.kochamwino.gui.Activity_1_1_30;
import pl.com.dorratec.kochamwino.gui.Activity_1_1_32;
import pl.com.dorratec.kochamwino.gui.Activity_1_1_34;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.gui.Activity_KluboweZycie_Details;
import pl.com.dorratec.kochamwino.gui.Activity_Main_Tabs;
import pl.com.dorratec.kochamwino.gui.Activity_Password_Remind_Code;
import pl.com.dorratec.kochamwino.gui.Activity_Profits;
import pl.com.dorratec.kochamwino.gui.Activity_Settings;
import pl.com.dorratec.kochamwino.gui.Activity_TermsAndUse;
import pl.com.dorratec.kochamwino.gui.Activity_User_Profile;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class DorratecActivity extends Activity {

    /**
     * Set to this in onCreate. It is used for resources, intents and the class name sent to
     * Flurry, so it is null until onCreate has run.
     */
    protected Context ctx;
    protected FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds the most recently shown popup. Every showPopup variant overwrites it without
     * dismissing the earlier dialog, and closePopup dismisses only the dialog held here.
     */
    Dialog myDialog;
    /**
     * Filled by the regulation link response; options is cleared on each response, so it reflects
     * only the latest list.
     */
    private JSONArray data;
    private List<TermsAndUseData> options = new ArrayList<TermsAndUseData>();
    /**
     * Reset to "" at the start of deepLinksSplit and set to the JSON or text of a matched item. If
     * it is still empty afterwards, nothing matched, and that selects the fallback
     * Globals.fragmentFromPush codes.
     */
    String paramStr = "";
    /**
     * Reused for each regulation entry and for parsing error bodies in that callback;
     * checkOnBoarding declares its own local jo, which hides this one.
     */
    JSONObject jo;

    /**
     * Copies of remindPasswordStart's arguments with null turned into "". The response callback
     * reads them later to build the next screen's extras.
     */
    private String email1 = "";
    private String phone1 = "";

    /**
     * Sends a Screen.Info back event and then finishes this screen, returning to whatever is below
     * it on the task stack.
     */
    public void btnBack(View v) {
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("Params", "Back")
                .add("Label", "Powrót")
                .build();
        CustomEvent customEvent = new CustomEvent("Screen.Info", "Powrót", trackerParams);
        Tracker.send(customEvent);

        finish();
    }

    /**
     * Clearing the field after dismissing means a second call finds null and does nothing.
     */
    public void closePopup()
    {
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    /**
     * Setting fontScale to 1.0 and scaledDensity equal to density makes sp sizes render like dp,
     * so text ignores the system font size. For example, with density 2.0 scaledDensity becomes
     * 2.0 even when the user chose a larger font. The method reads ctx, so ctx must already be
     * set.
     */
    public void adjustFontScale(Configuration configuration) {

        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // Fills the metrics from the default display before they are written back with the changed
        // configuration.
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        ctx.getResources().updateConfiguration(configuration, metrics);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustFontScale(ctx.getResources().getConfiguration());
    }

    /**
     * action "MSG_ERR" shows only the close layout. "MSG_NONE" hides both controls, leaving a
     * message with no button, so code must call closePopup to remove it; the network flows use it
     * as their wait message. Any other action keeps btn1 with its dismiss listener. action is
     * compared with equals, so a null action throws.
     */
    public void showPopup(String action, String msg)
    {
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.popup_dialog);
        TextView tvMsg = (TextView) myDialog.findViewById(R.id.tvMessage);
        tvMsg.setText(msg);
        // Uniform auto-sizing shrinks the text of long messages so they fit the message view.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvMsg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        Button btn1 =  (Button) myDialog.findViewById(R.id.btn1);
        LinearLayout layClose = (LinearLayout) myDialog.findViewById(R.id.btnCloseLayout);

        // Tapping outside the popup does not dismiss it in any mode.
        myDialog.setCanceledOnTouchOutside(false);
        if (action.equals("MSG_ERR")) {

            btn1.setVisibility(View.GONE);
            layClose.setVisibility(View.VISIBLE);
            layClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        }
        else if (action.equals("MSG_NONE")) {

            layClose.setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
            myDialog.setCanceledOnTouchOutside(false);
        }
        // Attached in every mode; for "MSG_ERR" and "MSG_NONE" the button is hidden, so this
        // listener has no effect there.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        tvMsg.setText(msg);

        myDialog.show();
    }

    /**
     * The caller's listener replaces any default behaviour, so it must dismiss the returned dialog
     * itself if the popup should close. When setUpdateText is true the button reads "AKTUALIZUJ".
     */
    public Dialog showPopup1Btn(boolean setUpdateText, String title, String msg, View.OnClickListener btnClick)
    {
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.popup_dialog);
        TextView tvMsg = (TextView) myDialog.findViewById(R.id.tvMessage);
        tvMsg.setText(msg);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvMsg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        Button btn1 =  (Button) myDialog.findViewById(R.id.btn1);
        myDialog.setCanceledOnTouchOutside(false);

        tvMsg.setText(msg);
        btn1.setOnClickListener(btnClick);
        if (setUpdateText)
            btn1.setText("AKTUALIZUJ");

        myDialog.show();

        return myDialog;
    }

    /**
     * Uses the two-button layout. A null btnClick2 makes the second button a plain dismiss, while
     * btnClick1 is always the caller's. When setUpdateText is true the buttons read "AKTUALIZUJ"
     * and "POMIŃ".
     */
    public Dialog showPopup2Btn(boolean setUpdateText, String msg, View.OnClickListener btnClick1, View.OnClickListener btnClick2)
    {
        myDialog = new Dialog(this);
        myDialog.setContentView(R.layout.popup_dialog_2btn);
        TextView tvMsg = (TextView) myDialog.findViewById(R.id.tvMessage);
        tvMsg.setText(msg);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvMsg, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        myDialog.setCanceledOnTouchOutside(false);

        tvMsg.setText(msg);
        Button btn1 = (Button) myDialog.findViewById(R.id.btn1);
        btn1.setOnClickListener(btnClick1);
        Button btn2 = (Button) myDialog.findViewById(R.id.btn2);
        if (btnClick2 == null) {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myDialog.dismiss();
                }
            });
        } else
            btn2.setOnClickListener(btnClick2);

        if (setUpdateText) {
            btn1.setText("AKTUALIZUJ");
            btn2.setText("POMIŃ");
        }

        myDialog.show();

        return myDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // ctx has to be assigned before adjustFontScale, which reads resources through it.
        super.onCreate(savedInstanceState);

        ctx = this;

        adjustFontScale(getResources().getConfiguration());

        // The key is Class.toString(), for example "class
        // pl.com.dorratec.kochamwino.gui.Activity_Settings", so the map holds one entry per class,
        // and a new instance of a class replaces the older one.
        String name = this.getClass().toString();
        DorratecUtils.activityHashMap.put(name, this);
        App.setContext(this);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // getDataString is null when the screen was started without a URI. Without
        // Globals.authData the link is kept in Globals.deepLink for later handling. Otherwise it
        // is routed now, which matters for categories such as "regulation" that send the access
        // token.
        String dataStr = getIntent().getDataString();
        if (dataStr != null) {
            if (Globals.authData == null)
                Globals.deepLink = dataStr;
            else
                deepLinksSplit(dataStr);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        String name = this.getClass().toString();

        // Removes the entry for this class name only while it still holds this instance, so a
        // newer instance of the same class stays in the map.
        if (DorratecUtils.activityHashMap.get(name) == this)
            DorratecUtils.activityHashMap.remove(name);
    }

    protected void showMap() {

        // Opens MapsActivityPlaces on top of the current screen.
        Intent intent = new Intent(DorratecActivity.this, MapsActivityPlaces.class);
        startActivity(intent);
    }

    /**
     * Opens this app's store listing. It tries the market: scheme first and falls back to the web
     * URL when no installed app handles that scheme.
     */
    protected void notYetImplemented() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    protected void closeKeyboard() {

        // Only a focused view supplies the window token needed to hide the keyboard, so nothing
        // happens when no view has focus.
        View view = getCurrentFocus();

        if (view != null) {

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Shows a wait popup, records the inputs, tracks the click, then POSTs to
     * /account/passwordremind. On success the server's userid is saved and the code entry screen
     * opens; on failure an error popup appears.
     */
    protected void remindPasswordStart(String email, String phone)
    {
        String type ="";

        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa sprawdzanie...");

        this.email1 = email;
        if(email==null)
            this.email1 = "";
        this.phone1 = phone;
        if(phone==null)
            this.phone1 = "";

        // The tracked value is email whenever it is non-null, even if empty. For example, email ""
        // gives an empty tracked value, while the request below still chooses "sms" because email1
        // has length 0.
        if(email!= null)
            type = email;
        else
            type = phone;

        // POST /account/passwordremind
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("RemindPassword", type)
                .add("Label", "Przypomnij hasło-dalej")
                .build();
        CustomEvent customEvent = new CustomEvent("Screen.Click", "Przypomnij hasło-dalej", trackerParams);
        Tracker.send(customEvent);

        // The body always carries both fields. auth_method is "email" when email1 is non-empty and
        // "sms" otherwise; exceptions from put are ignored, so the body is sent as built.
        JSONObject params = new JSONObject();
        try {
            params.put("email", this.email1);
            params.put("phone", this.phone1);
            if(email1.length()>0) {
                params.put("auth_method", "email");
            }
            else
                params.put("auth_method", "sms");
        }
        catch(Exception e)
        {

        }
        AndroidNetworking.post(Consts.API_URL + "/account/passwordremind")
                .addStringBody(params.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        // The wait popup is closed first. optString stores "" when "userid" is
                        // missing. The auth extra is 0 for the email path and 1 for SMS, matching
                        // the auth_method that was sent.
                        try {

                            closePopup();
                            Globals.dorratecOnBoardingData.setUserId(json.optString("userid"));


                            Intent intent = new Intent(DorratecActivity.this, Activity_Password_Remind_Code.class);
                            intent.putExtra("email", email1);
                            intent.putExtra("phone", phone1);
                            if(email1.length()>0) {
                                intent.putExtra("auth", 0);
                            }
                            else
                                intent.putExtra("auth", 1);
                            startActivity(intent);


                        } catch (Exception e) {
                            FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), e);
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        closePopup();
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();

                        String msg = "Wystąpił błąd podczas operacji";

                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);

                        try {
                            String body = error.getErrorBody();
                            JSONObject jsonErr = new JSONObject(body);
                            msg = jsonErr.getString("message");
                        } catch (Exception e) {
                            // Return default error
                        }
                        showPopup("MSG_ERR", msg);

                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "Przypomnij hasło")
                                .add("ErrorMessage", msg)
                                .add("Label", "Przypomnij hasło-błąd")
                                .build();
                        CustomEvent customEvent = new CustomEvent("Screen.Error", "Przypomnij hasło-błąd", trackerParams);
                        Tracker.send(customEvent);

                    }
                });

    }

    /**
     * Shows a wait popup and tracks the first non-null identifier, checked in the order card,
     * email, phone. It then POSTs all three to /account/onboard, with null values sent as "".
     */
    protected void checkOnBoarding(String card, String email, String phone) {

        showPopup("MSG_NONE", "Proszę poczekać,\ntrwa sprawdzanie...");

        String type="";
        String label="";

        // The tracked value is the first of the given identifiers
        if(card != null)
        {
            type = card;
            label = "Onboarding karta";
        }
        else
        if(email!=null)
        {
            type = email;
            label = "Onboarding email";
        }
        else
        if(phone!=null)
        {
            type = phone;
            label = "Onboarding telefon";
        }

        // Nulls are replaced only after the tracking choice above, so that choice still sees which
        // arguments were actually given.
        if(card == null)
            card = "";
        if(email== null)
            email = "";
        if(phone== null)
            phone = "";

        TrackerParams trackerParams = new TrackerParams.Builder()
                .add("OnboardingParam", type)
                .add("Label", label)
                .build();
        CustomEvent customEvent = new CustomEvent("Screen.Click", label, trackerParams);
        Tracker.send(customEvent);

        // Local body object captured by both callbacks. Success stores it through setAuthData, and
        // a 404 inspects it to pick the follow-up screen.
        JSONObject jo = new JSONObject();
        try {
           jo.put("card", card);
           jo.put("email", email);
           jo.put("phone", phone);
        }
        catch(Exception e)
        {

        }
        AndroidNetworking.post(Consts.API_URL + "/account/onboard")
                .addStringBody(jo.toString())
                .setContentType("application/json")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject json) {
                        try {

                            closePopup();

                            // getString throws when "id" is missing. The exception is sent to
                            // Flurry and no screen opens, although the wait popup is already
                            // closed.
                            Globals.dorratecOnBoardingData.setUserId(json.getString("id"));
                            Globals.dorratecOnBoardingData.setUserType("exists");
                            Globals.dorratecOnBoardingData.setFname(json.optString("firstname", ""));
                            Globals.dorratecOnBoardingData.setLname(json.optString("lastname", ""));
                            Globals.dorratecOnBoardingData.setPhone(json.optString("phone", ""));
                            Globals.dorratecOnBoardingData.setEmail(json.optString("email", ""));

                            Globals.dorratecOnBoardingData.setAuthData(jo);

                            Intent intent = new Intent(DorratecActivity.this, Activity_1_1_34.class);
                            startActivity(intent);
                        }
                        catch (Exception e) {
                            FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), e);
                        }
                    }

                    @Override
                    public void onError(ANError error) {

                        closePopup();
                        Log.e(Errors.GENERAL, "", error);
                        error.printStackTrace();

                        // Starts empty rather than with a default text, so an error without a
                        // readable body shows or forwards an empty message.
                        String msg = "";

                        FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);

                        try {
                            String body = error.getErrorBody();
                            JSONObject jsonErr = new JSONObject(body);
                            msg = jsonErr.getString("message");
                        } catch (Exception e) {
                            // Return default error
                        }
                        // An unknown identifier (404) opens the screen that offers the other two.
                        if (error.getErrorCode() == 404) {
                            Class<?> screen = jo.optString("card").length() > 0 ? Activity_1_1_32.class
                                    : jo.optString("email").length() > 0 ? Activity_1_1_27.class : Activity_1_1_30.class;
                            startActivity(new Intent(DorratecActivity.this, screen).putExtra("msg", msg));
                        }
                        else
                            showPopup("MSG_ERR", msg);

                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add("ScreenName", "Onboarding")
                                .add("ErrorMessage", msg)
                                .add("Label", "Onboarding-błąd")
                                .build();
                        CustomEvent customEvent = new CustomEvent("Screen.Error", "Onboarding-błąd", trackerParams);
                        Tracker.send(customEvent);
                    }
                });
    }


    /**
     *DEEPLINKS MANAGE
     * @param dataString
     */
    public void deepLinksSplit(String dataString){
        // The stored notification payload and the previous link's match are cleared before routing.
        Prefs.putString("NOTIFICATION_DATA","");
        paramStr = "";
        // If the link has no category parameter, the method returns here, after only the clearing
        // above.
        Uri uri = Uri.parse(dataString);
        String defCategory = uri.getQueryParameter("category");
        if (defCategory == null)
            return;
        // Categories are matched with contains(), so "productList" also enters this product
        // branch; the productList block at the end runs only if no wine card was opened here.
        if(defCategory.contains("product")){
                // Each wine in Globals.wines whose PIM id equals the "code" parameter opens its
                // own wine card, so duplicate matches open several cards. A non-empty "button"
                // parameter is passed on as LINK_BUTTON.
                String pimId = uri.getQueryParameter("code");
                List<MojeWinaData> wines = Globals.wines;

                for(int i=0;i<wines.size(); i++)
                {
                    if(wines.get(i).getPimId().equals(pimId))
                    {
                        paramStr = new Gson().toJson(wines.get(i));

                        Intent intent = new Intent(ctx, Activity_Karta_Wina.class);

                        String btnLink= uri.getQueryParameter("button");
                        if(btnLink != null && !btnLink.equals(""))  intent.putExtra("LINK_BUTTON",btnLink);

                        intent.putExtra("WINE_DATA", paramStr);
                        startActivity(intent);

                    }
                }

                // No wine matched, so fragment code 5 is left for the main tabs to act on.
                if(paramStr.equals("")){
                    Globals.fragmentFromPush = 5;
                }

        }else
       if(defCategory.contains("article") || defCategory.contains("promotion")){

                // A missing or non-numeric idPIM throws NumberFormatException and leaves null, so
                // no item matches below.
                Integer idPim = null;
                try {
                    idPim = Integer.parseInt(uri.getQueryParameter("idPIM"));
                } catch (NumberFormatException e) {
                    // No article to open
                }
                // Articles are searched by default; a category containing "promotion" switches to
                // the promotions list.
                List<KluboweZycieData> list = DataContainer.articles;

                if(defCategory.contains("promotion")){
                    list = DataContainer.promotions;
                }

                for(int i=0;i<list.size(); i++)
                {
                    if(idPim != null && list.get(i).getId() == idPim)
                    {
                        paramStr = new Gson().toJson(list.get(i));
                        Intent intent = new Intent(ctx, Activity_KluboweZycie_Details.class);
                        intent.putExtra("article", paramStr);
                        ctx.startActivity(intent);
                    }
                }
                // Nothing matched: a promotion link leaves fragment code 1, an article link leaves
                // code 2.
                if(paramStr.equals("")){
                   if(defCategory.contains("promotion")){
                       Globals.fragmentFromPush = 1;
                   }else{
                       Globals.fragmentFromPush = 2;
                   }
                }


        }else if(defCategory.contains("profile")){
            // Only the tab values "userPoints" and "personalData" add a currentScreenName extra;
            // any other tab opens the profile without one.
            String page = uri.getQueryParameter("tab");
            Intent intent = new Intent(ctx, Activity_User_Profile.class);
            if("userPoints".equals(page))
                intent.putExtra("currentScreenName","PUSH_userPoints");
            else if("personalData".equals(page))
                intent.putExtra("currentScreenName","PUSH_personalData");
            ctx.startActivity(intent);
        }else if(defCategory.contains("regulation")){
            // The list is fetched asynchronously with the stored access token, so matching happens
            // in the callback after this method has returned.
            String idPim = uri.getQueryParameter("idPIM");
            AndroidNetworking.get(Consts.API_URL + "/regulations")
                    .addHeaders("Authorization","Bearer "+Globals.authData.optString("access_token"))
                    .setPriority(Priority.MEDIUM)
                    .build()
                    .getAsJSONArray(new JSONArrayRequestListener() {
                        @Override
                        public void onResponse(JSONArray response) {
                            try {
                                data = response;
                                options.clear();

                                // Each entry's "nazwa", "tresc" and "id" fields become one
                                // TermsAndUseData item, with optString giving "" for missing
                                // fields.
                                for (int i = 0; i < data.length(); i++) {

                                    TermsAndUseData item = new TermsAndUseData();

                                    jo = data.getJSONObject(i);

                                    item.setName(jo.optString("nazwa"));
                                    item.setContent(jo.optString("tresc"));
                                    item.setId(jo.optString("id"));

                                    options.add(item);
                                }

                                for(int i=0;i<options.size(); i++)
                                {
                                    if(options.get(i).getId().equals(idPim))
                                    {
                                        // The name and content are joined with a comma into a
                                        // single extra, and the name, which may hold a comma, is
                                        // also given as TITLE.
                                        paramStr = options.get(i).getName() + "," + options.get(i).getContent() ;
                                        Intent intent = new Intent(ctx, Activity_TermsAndUse.class);
                                        intent.putExtra("CONTENTS", paramStr);
                                        intent.putExtra("TITLE", options.get(i).getName());
                                        intent.putExtra("currentScreenName","PUSH");
                                        ctx.startActivity(intent);

                                        // After opening the matching terms screen, the current
                                        // screen is finished.
                                        finish();

                                    }
                                }

                                // No regulation id matched, so fragment code 6 is left. The
                                // exception path and the error callback also leave 6.
                                if(paramStr.equals(""))
                                    Globals.fragmentFromPush = 6;

                            } catch (Exception e) {
                                Log.e(Errors.GENERAL ,"Błąd pobrania regulaminów", e);
                                Globals.fragmentFromPush = 6;
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            // Closes any open popup, shows the server message or the default text,
                            // and reports the error to Flurry.
                            closePopup();
                            Log.e(Errors.GENERAL, "Błąd pobrania regulaminów", error);
                            error.printStackTrace();

                            String msg = "Wystąpił błąd podczas wykonywania operacji.";

                            try {
                                String body = error.getErrorBody();

                                jo = new JSONObject(body);
                                msg = jo.getString("message");
                            } catch (Exception e) {
                                // Return default error
                            }

                            FlurryAgent.onError(Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error);
                            showPopup("MSG_ERR", msg);
                            Globals.fragmentFromPush = 6;

                        }
                    });

        }else if(defCategory.contains("settings")){
            // The settings screen is told through "PUSH" that it was opened from a link.
            Intent intent = new Intent(ctx, Activity_Settings.class);
            intent.putExtra("currentScreenName","PUSH");
            ctx.startActivity(intent);
        }else if(defCategory.contains("cardInfo")){
            // cardType is passed on unchecked, so a link without it gives the profits screen a
            // null extra.
            String cardType = uri.getQueryParameter("cardType");
            Intent intent = new Intent(ctx, Activity_Profits.class);
            intent.putExtra("cardType",  cardType);
            startActivity(intent);
        }

        // This is not part of the else-if chain, so it runs after the product branch unless that
        // opened a wine card. A code list such as "a,b" becomes the array ["a","b"].
        if(defCategory.contains("productList") && paramStr.equals("")) {

            // Sprawdź czy masz PIMy globalny filtr lub zwykłe filtrowanie
            String pimsStr = uri.getQueryParameter("code");
            // A non-empty code list is stored in Globals.pims, and the main tabs open with
            // fragment code 5.
            if(pimsStr != null && !pimsStr.equals("")) {

                Globals.pims = pimsStr.split(",");
                Globals.fragmentFromPush = 5;
                Intent intent = new Intent(ctx, Activity_Main_Tabs.class);
                ctx.startActivity(intent);
            }
            else {
                // link z dodatkowymi parametrami filtrowania

                if (uri.getQueryParameter("filterTag") != null)
                    Globals.filterTag = uri.getQueryParameter("filterTag");

                if (uri.getQueryParameter("filterCategory") != null)
                    Globals.filterCategory = uri.getQueryParameter("filterCategory");

                if (uri.getQueryParameter("filterColor") != null)
                    Globals.filterColor = uri.getQueryParameter("filterColor");

                if (uri.getQueryParameter("filterTaste") != null)
                    Globals.filterTaste = uri.getQueryParameter("filterTaste");

                if (uri.getQueryParameter("filterCountry") != null)
                    Globals.filterCountry = uri.getQueryParameter("filterCountry").split(",");

                if (uri.getQueryParameter("filterPrice") != null)
                    Globals.filterPrice = uri.getQueryParameter("filterPrice");

                if (uri.getQueryParameter("filterStrain") != null)
                    Globals.filterStrain = uri.getQueryParameter("filterStrain").split(",");

                Globals.fragmentFromPush = 7;
                Intent intent = new Intent(ctx, Activity_Main_Tabs.class);
                ctx.startActivity(intent);
            }
        }
    }

    /**
     * Maps ids 0 to 4 to six-digit code strings. Any other id falls through the switch and returns
     * the same default as 0. For example, 4 gives "000003" and 7 gives "000001".
     */
    public String getCardTypeFromSAFO(int cardId) {
        String cardTypeStr = "000001";

        switch (cardId) {
            case 0:
                cardTypeStr = "000001";
                break;
            case 4:
                cardTypeStr = "000003";
                break;
            case 1:
                cardTypeStr = "000012";
                break;
            case 2:
                cardTypeStr = "000002";
                break;
            case 3:
                cardTypeStr = "000010";
                break;
        }
        return cardTypeStr;
    }


}
