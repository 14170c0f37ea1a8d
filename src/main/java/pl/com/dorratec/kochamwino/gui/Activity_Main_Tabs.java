/*
 * Runs the five-tab main screen: a ViewPager filled by ActivityMainTabAdapter and kept in step
 * with five menu buttons, btn_menu1 to btn_menu5. Both the pager and the buttons go through
 * changeTab, which logs a screen view to Firebase Analytics and the Tracker whenever the tab
 * changes. onCreate fixes the font scale, picks the starting tab from Globals.fragmentFromPush,
 * fetches notifications to drive the bell icon, and registers on EventBus; onDestroy unregisters.
 * The hamburger menu, the referral-code flow and the message popups all store their dialog in the
 * one myDialog field. onRestart takes a link from the intent or from the stored notification and
 * passes it to deepLinksSplit, which opens a detail screen or sets Globals state and restarts this
 * screen.
 */
package pl.com.dorratec.kochamwino.gui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.TextViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.flurry.android.FlurryAgent;
import com.google.android.play.core.review.ReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;
import com.ixlera.sdk.event.Tracker;
import com.ixlera.sdk.event.TrackerParams;
import com.ixlera.sdk.event.model.CustomEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import pl.com.dorratec.kochamwino.MainActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.adapters.ActivityMainTabAdapter;
import pl.com.dorratec.kochamwino.datatypes.EBCleanNotification;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToHistory;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToKluboweZycie;
import pl.com.dorratec.kochamwino.datatypes.EBSwitchToWineCatalog;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.datatypes.NotificationsData;
import pl.com.dorratec.kochamwino.datatypes.TermsAndUseData;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Consts;
import pl.com.dorratec.kochamwino.utils.DataContainer;
import pl.com.dorratec.kochamwino.utils.Errors;
import pl.com.dorratec.kochamwino.utils.Globals;

public class Activity_Main_Tabs extends AppCompatActivity {

    /**
     * Both are set to this activity in onCreate. The anonymous listeners below use them to start
     * activities, finish the screen and build dialogs.
     */
    Activity activity; // Obecna aktywność
    Context ctx; // Kontekst obecnij aktywności
    /**
     * Holds the 1-based tab number, 1 to 5. The pager index is currentPage - 1, and button ids are
     * looked up by the name "btn_menu" + currentPage.
     */
    int currentPage = 1;
    // tabele & layout :
    ViewPager viewPager;
    /**
     * Both are looked up in downloadDataNotifications. onCreate calls that before it registers on
     * EventBus, so the notification handler finds both views set.
     */
    ImageView ivHamburger = null, ivBell = null;
    /**
     * Rebuilt on each notifications response: cleared first, filled with active entries, then
     * reversed.
     */
    private List<NotificationsData> notificationsData = new ArrayList<>(10);
    /**
     * Shared by every popup in this class. Each new popup overwrites it, so closePopup can only
     * dismiss the most recently opened one.
     */
    Dialog myDialog;
    /**
     * Holds the thank-you popup from the share button, so that popup's own button listener can
     * dismiss it.
     */
    Dialog popupDlg;
    /**
     * Written by downloadDataNotifications as the Gson JSON of the reversed notification list.
     */
    String notificationsList = "";
    /**
     * Scratch object reused while parsing regulations and the regulations error body.
     */
    JSONObject jo;
    /**
     * screenName is the Firebase screen name of the current tab, set by changeTab. It stays empty
     * until the first tab change, and clickMenu maps that empty value to "Start".
     */
    String screenName = "", currentScreenName = "";

    ReviewManager manager = null;
    /**
     * Reused for the menu and referral screen-view events; its keys are overwritten before each
     * logEvent.
     */
    Bundle bundle = new Bundle();
    FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Forces font scale to 1.0 so text sizes ignore the system font-size setting. scaledDensity
     * becomes density × 1.0; for example, density 2.75 gives scaledDensity 2.75, so sp units
     * render the same as dp.
     */
    public void adjustFontScale( Configuration configuration ) {
        configuration.fontScale = 1.0f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        // Refills the resource metrics from the default display before scaledDensity is
        // overwritten.
        wm.getDefaultDisplay().getMetrics( metrics );
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Applies the fixed scale to the base context's resources, which the layout inflated
        // afterwards reads.
        getBaseContext().getResources().updateConfiguration( configuration, metrics );
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must run before setContentView, otherwise the layout would be inflated with the user's
        // font scale.
        adjustFontScale( getResources().getConfiguration() );
        setContentView( R.layout.activity_main_tabs );
        ctx = this;
        activity = this;

        // Starts on tab 5 when fragmentFromPush is 7, or when it is 5 and Globals.pims has fewer
        // than two entries. For example, pims of length 3 with value 5 keeps tab 1 here, and the
        // btn_menu5 click further down handles that case.
        if ((Globals.fragmentFromPush == 5 && Globals.pims.length < 2) || Globals.fragmentFromPush == 7) {
            currentPage = 5;
        }


        // Obtain the FirebaseAnalytics instance.
        cardNumber = Prefs.getString( "AUTH_LOGIN", "" );
        if (Prefs.getString( "AUTH_LOGIN", "" ).equals( "" )) {
            cardNumber = Globals.dorratecOnBoardingData.getCardNumber();
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance( this );
        // google analytics
        mFirebaseAnalytics.setUserId( cardNumber );
        mFirebaseAnalytics.setUserProperty( "userId", cardNumber );

        // Highlights the starting tab's button, found by resource name. For example, currentPage 5
        // looks up "btn_menu5".
        final Button btn = findViewById( getResources().getIdentifier( "btn_menu" + currentPage, "id", getPackageName() ) );
        btn.setBackgroundColor( getResources().getColor( R.color.rouge ) );

        // Inicjalizacja adaptera
        viewPager = findViewById( R.id.viewPager );
        // Five pages with an offscreen limit of 5 keeps every page's fragment alive while tabs
        // change.
        viewPager.setOffscreenPageLimit( 5 );
        ActivityMainTabAdapter adapter = new ActivityMainTabAdapter( this, getSupportFragmentManager(), 5 );
        viewPager.setAdapter( adapter );

        // The pager counts from 0 while currentPage counts from 1.
        viewPager.setCurrentItem( currentPage - 1 );

        viewPager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
            }

            @Override
            public void onPageSelected( int i ) {
                // A fresh plain View carries the 1-based page as its tag. Because its class name
                // lacks "Button", changeTab takes its branch that only recolours the button and
                // does not move the pager again.
                View v = new View( ctx );
                v.setTag( i + 1 );  // zakładki numerowane od 1

                // Globals.currentTab keeps the 0-based pager index, unlike currentPage.
                Globals.currentTab = i;
                changeTab( v );
            }

            @Override
            public void onPageScrollStateChanged( int i ) {
            }
        } );
        // The request is asynchronous; its callback later posts to EventBus and updates the bell.
        downloadDataNotifications();

        // Event bus
        EventBus.getDefault().register( this );

        // fragmentFromPush is only read here, not reset. Value 2 clicks the club-life tab button.
        if (Globals.fragmentFromPush == 2) {
            Button tab2 = findViewById( R.id.btn_menu2 );
            tab2.performClick();
        }
        // Value 5 clicks the catalogue tab button, covering the case where the code above kept tab
        // 1 because pims had two or more entries.
        if (Globals.fragmentFromPush == 5) {
            Button tab5 = findViewById( R.id.btn_menu5 );
            tab5.performClick();
        }
    }

    /**
     * Sends GET /not/notifications with the bearer token. From the response it rebuilds
     * notificationsData, counts entries newer than the stored NOTIFICATION_DATE, saves that count
     * and shows or hides the bell.
     */
    private void downloadDataNotifications(){

        // The views are looked up here rather than in onCreate, so the EventBus handler depends on
        // this method having run.
        ivHamburger = findViewById( R.id.ivHamburger );
        ivBell = findViewById( R.id.ivBell );

        AndroidNetworking.get( Consts.API_URL + "/not/notifications" )
                .addHeaders( "Authorization", "Bearer " + Globals.authData.optString( "access_token" ) )
                .setPriority( Priority.MEDIUM )
                .build()
                .getAsJSONArray( new JSONArrayRequestListener() {
                    @Override
                    public void onResponse( JSONArray response ) {
                        // Newness is decided by comparing strings. The first 19 characters of each
                        // item's "data" are compared with this stored value, which orders
                        // correctly only when both share the same fixed-width year-month-day-time
                        // layout.
                        String data_notyfikacji = Prefs.getString("NOTIFICATION_DATE","");

                        // A null response leaves the list, the count and the bell as they were.
                        if ( response == null ) {
                            return;
                        }

                        notificationsData.clear();
                        // clean notification
                        EventBus.getDefault().post( new EBCleanNotification(false));

                        int licznik = 0;
                        // Pobranie danych do listy powiadomień
                        for ( int i = 0; i < response.length(); i++ ) {
                            try {
                                JSONObject jObj = response.getJSONObject( i );
                                // Only entries with active true are kept. A missing "active" key
                                // throws, and the catch below skips that entry.
                                if (jObj.getBoolean( "active")){
                                    NotificationsData notifyObj = new NotificationsData();
                                    notifyObj.setId( jObj.getString( "_id" ) );
                                    notifyObj.setCategory( jObj.getString( "kategoria" ) );
                                    // Keeps the first 10 characters, the date part. A shorter
                                    // "data" value throws and the entry is skipped.
                                    notifyObj.setDate( jObj.getString( "data" ).substring( 0, 10 ) );
                                    notifyObj.setMessage( jObj.getString( "tresc" ) );

                                    // With no stored date, no entry is marked new and the counter
                                    // stays 0.
                                    if(!data_notyfikacji.equals( "" )) {
                                        // For example, an item whose time part reads 12:30:00
                                        // against a stored 12:00:00 on the same day compares
                                        // greater than 0 and counts as new.
                                        if (jObj.getString( "data" ).substring( 0, 19 ).compareTo( data_notyfikacji ) > 0) {
                                            notifyObj.setActive( true );
                                            licznik++;
                                        }
                                    }
                                    // Every active entry is added, whether or not it was marked
                                    // new.
                                    notificationsData.add( notifyObj );
                                }
                            } catch ( Exception e ) {
                                Log.e( "WYJATEK ", "WYJATEK " + e );
                            }
                        }
                        // The count is saved before the bell decision and is also read by
                        // clickMenu and the EventBus handler.
                        Prefs.putInt( "NOTIFICATION_COUNT", licznik );
                        // Reversal makes the last item of the server array the first item of the
                        // list.
                        Collections.reverse( notificationsData );
                        notificationsList = new Gson().toJson( notificationsData );

                        // NOTIFICATION_FLAG keeps the bell visible even when the count is 0.
                        if (Prefs.getBoolean( "NOTIFICATION_FLAG", false ) || Prefs.getInt( "NOTIFICATION_COUNT", 0 ) > 0) {
                            bell();
                        } else {
                            // clearAnimation stops the shake before the bell is hidden.
                            ivHamburger.setImageResource( R.drawable.shape_ );
                            ivBell.clearAnimation();
                            ivBell.setVisibility( View.INVISIBLE );
                        }
                    }
                    @Override
                    public void onError( ANError error ) {
                        Log.e( Errors.GENERAL, "", error );
                        error.printStackTrace();
                        FlurryAgent.onError( Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error );
                        try {
                            String responseBody = error.getErrorBody();
                            new JSONObject( responseBody ).getString( "message" );
                        } catch (Exception e) {
                            // Noop
                        }
                        ivHamburger.setImageResource( R.drawable.shape_ );
                    }
                } );
    }
    //////////////////////////////////////// Funkcje EventBus ////////////////////////////////////////
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent( EBCleanNotification data ) {
        // Runs on the main thread. State true, or a stored count above zero, shows the bell;
        // otherwise the bell is hidden.
        Log.i( "KWL", "onEvent: " + new Gson().toJson( data ) );
        if (data.isState() || Prefs.getInt( "NOTIFICATION_COUNT", 0 ) > 0) {
            bell();
        } else {
            ivHamburger.setImageResource( R.drawable.shape_ );
            ivBell.clearAnimation();
            ivBell.setVisibility( View.INVISIBLE );
        }
    }

    /**
     * Switches to tab 3 by clicking its button. With the default thread mode this runs on the
     * thread that posted the event.
     */
    @Subscribe
    public void onEvent( EBSwitchToHistory data ) {
        Log.i( "KWL", "onEvent: " + new Gson().toJson( data ) );
        Button btn = findViewById( R.id.btn_menu3 );
        btn.performClick();
    }

    @Subscribe
    public void onEvent( EBSwitchToKluboweZycie data ) {
        Log.i( "KWL", "onEvent: " + new Gson().toJson( data ) );
        Button btn = findViewById( R.id.btn_menu2 );
        btn.performClick();
    }

    @Subscribe
    public void onEvent( EBSwitchToWineCatalog data ) {
        Log.i( "KWL", "onEvent: " + new Gson().toJson( data ) );
        Button btn = findViewById( R.id.btn_menu5 );
        btn.performClick();
    }
    //////////////////////////////////////////////////////////////////////////////////////////////////
    public void changeTab( View v ) {
        // The tag's string form must be a base-10 integer; for example, tag 3 gives page 3. Any
        // other text throws NumberFormatException.
        int page = Integer.parseInt( v.getTag().toString(), 10 );

        // The old button is found from currentPage before currentPage is overwritten, so its
        // highlight can be cleared.
        if (page != currentPage) { // zmiana  zakładki
            final Button btn = findViewById( getResources().getIdentifier( "btn_menu" + currentPage, "id", getPackageName() ) );
            btn.setBackgroundColor( Color.TRANSPARENT );

            currentPage = page;

            // Menu buttons reach this branch. Any view whose class name contains "Button" is cast
            // to Button.
            if (v.getClass().getName().contains( "Button" )) {
                final Button b = (Button) v;
                b.setBackgroundColor( getResources().getColor( R.color.rouge ) );
                // currentPage is already updated, so the onPageSelected call this triggers reaches
                // changeTab with an equal page and returns at once. The false argument switches
                // pages without a scroll animation.
                viewPager.setCurrentItem( currentPage - 1, false );
            } else {
                // Reached from onPageSelected. It only highlights the button for the new page,
                // since the pager has already moved.
                final Button btn2 = findViewById( getResources().getIdentifier( "btn_menu" + currentPage, "id", getPackageName() ) );
                btn2.setBackgroundColor( getResources().getColor( R.color.rouge ) );
            }

            String screenClass = "";
            String flurryAgentParams = "";

            // Maps the page to a Firebase screen name, a screen class, and a Tracker label. A page
            // outside 1 to 5 leaves the class and label empty and keeps the previous screenName.
            switch (currentPage) {
                case 1:
                    screenName = "Start/";
                    screenClass = "Start";
                    flurryAgentParams = "StartView";
                    break;

                case 2:
                    screenName = "Klubowe_zycie/";
                    screenClass = "Klubowe życie";
                    flurryAgentParams = "KluboweŻycie";
                    break;

                case 3:
                    screenName = "Start/Moje_wina/";
                    // The stored sub-tab of the wines page picks the label. For example, value 2
                    // gives screenName "Start/Moje_wina/Zanotowane", Tracker label "MyWines
                    // Zanotowane", and screen class "Moje wina". A value outside 1 to 3 leaves the
                    // label empty.
                    int tabName = Prefs.getInt( "TAB_MOJE_WINA", 1 );
                    switch (tabName) {
                        case 1:
                            screenClass = "Ulubione";
                            break;
                        case 2:
                            screenClass = "Zanotowane";
                            break;
                        case 3:
                            screenClass = "Kupione";
                            break;
                    }
                    screenName = screenName + screenClass;
                    flurryAgentParams = "MyWines " + screenClass;
                    screenClass = "Moje wina";
                    break;

                case 4:
                    screenName = "Start/moja_karta";
                    screenClass = "Moja Karta";
                    flurryAgentParams = "MojaKarta";
                    break;

                case 5:
                    screenName = "Start/katalog_win";
                    screenClass = "Katalog Win";
                    flurryAgentParams = "Search";
                    break;
            }

            // firebase
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( ctx );
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString( FirebaseAnalytics.Param.SCREEN_NAME, screenName );
            firebaseBundle.putString( FirebaseAnalytics.Param.SCREEN_CLASS, screenClass );
            // Logged as a standard screen_view event with the name and class chosen above.
            mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SCREEN_VIEW, firebaseBundle );

            // ixlera
            TrackerParams trackerParams = new TrackerParams.Builder()
                    .add( "ScreenName", flurryAgentParams )
                    .add( "Label", screenClass )
                    .build();
            // The Tracker event uses the label as ScreenName and the screen class as Label.
            Tracker.send( new CustomEvent( "Screen.View", screenClass, trackerParams ) );
        }
    }

    /**
     * Builds the hamburger settings popup in myDialog, anchored to the top-right corner. Each
     * entry dismisses the popup first and then opens its screen, passing currentScreenName.
     * Opening the menu also logs a menu screen view.
     */
    public void clickMenu( View view ) {
        // Captured once per menu opening and read later by every entry's click listener.
        currentScreenName = screenName.equals( "" ) ? "Start" : screenName;
        myDialog = new Dialog( ctx, R.style.DialogTheme );
        myDialog.setContentView( R.layout.popup_settings );
        // Touches outside do not close the popup; the back key cancels it, and the cancel listener
        // dismisses it.
        myDialog.setCanceledOnTouchOutside( false );
        myDialog.setOnCancelListener(
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel( DialogInterface dialog ) {
                    myDialog.dismiss();
                }
            }
        );
        ImageView ivClose = (ImageView) myDialog.findViewById( R.id.ivClose );
        ivClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                    }
                }
        );

        TextView tvSettings = (TextView) myDialog.findViewById( R.id.tvSettingsSettings );
        tvSettings.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        Intent intent = new Intent( ctx, Activity_Settings.class );
                        intent.putExtra( "currentScreenName", currentScreenName );
                        ctx.startActivity( intent );
                        // ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add( "ScreenName", "Ustawienia" )
                                .add( "Label", "Ustawienia" )
                                .build();
                        Tracker.send( new CustomEvent( "Screen.Click", "Ustawienia", trackerParams ) );
                    }
                }
        );

        TextView tvLogout = (TextView) myDialog.findViewById( R.id.tvLogout );
        tvLogout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        Log.i( "KWL", "Logout" );
                        // Pokazanie ekranu głównego
                        Prefs.putBoolean( "AUTH_REMEMBER", false );
                        Intent intent = new Intent( ctx, MainActivity.class );
                        ctx.startActivity( intent );
                        activity.finish();

                        // ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add( "LogOut", cardNumber )
                                .add( "Label", "Wylogowanie" )
                                .build();
                        Tracker.send( new CustomEvent( "Screen.Click", "Wylogowanie", trackerParams ) );
                    }
                }
        );

        TextView tvSettingsProfile = (TextView) myDialog.findViewById( R.id.tvSettingsProfile );
        tvSettingsProfile.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        Intent intent = new Intent( ctx, Activity_User_Profile.class );
                        intent.putExtra( "currentScreenName", currentScreenName );
                        ctx.startActivity( intent );

                        // ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add( "ScreenName", "MójProfil" )
                                .add( "Label", "MójProfil" )
                                .build();
                        Tracker.send( new CustomEvent( "Screen.Click", "MójProfil", trackerParams ) );
                    }
                }
        );

        TextView tvRecommend = (TextView) myDialog.findViewById( R.id.tvRecommend );
        tvRecommend.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        // generateCode opens its wait popup, which replaces this menu dialog in
                        // myDialog.
                        generateCode();
                    }
                }
        );

        TextView tvNotify = (TextView) myDialog.findViewById( R.id.tvSettingsNotification );
        tvNotify.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        Intent intent = new Intent( ctx, Activity_Notifications.class );
                        intent.putExtra( "currentScreenName", currentScreenName );
                        ctx.startActivity( intent );
                        // ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add( "ScreenName", "Powiadomienia" )
                                .add( "Label", "Powiadomienia" )
                                .build();
                        Tracker.send( new CustomEvent( "Screen.Click", "Powiadomienia", trackerParams ) );
                    }
                }
        );

        TextView tvNotifyCounter = (TextView) myDialog.findViewById( R.id.tvNotifyCounter );
        // Shows the stored notification count; a count of 0 hides the badge.
        if (Prefs.getInt( "NOTIFICATION_COUNT", 0 ) > 0) {
            tvNotifyCounter.setText( String.valueOf( Prefs.getInt( "NOTIFICATION_COUNT", 0 ) ) );
        } else {
            tvNotifyCounter.setVisibility( View.INVISIBLE );
        }

        String appVersion = DorratecUtils.getAppVersion( ctx );
        TextView tvTerms = myDialog.findViewById( R.id.tvTerms );
        // The installed app version from DorratecUtils is appended to the footer text.
        tvTerms.setText( Html.fromHtml( "© Example S.A. 2020<br/><u>Polityka prywatności</u><br/>wersja " + appVersion + "" ) );
        tvTerms.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        Intent intent = new Intent( ctx, Activity_Privacy.class );
                        ctx.startActivity( intent );
                    }
                }
        );

        Window window = myDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // Dims the screen behind the popup; the top-right gravity is applied through the window
        // attributes.
        myDialog.getWindow().addFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        wlp.gravity = Gravity.TOP | Gravity.RIGHT;
        window.setAttributes( wlp );

        myDialog.show();

        // firebase
        bundle.putString( FirebaseAnalytics.Param.SCREEN_CLASS, "Start" );
        bundle.putString( FirebaseAnalytics.Param.SCREEN_NAME, currentScreenName + "/menu" );
        mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SCREEN_VIEW, bundle );

        // ixlera
        TrackerParams trackerParams = new TrackerParams.Builder()
                .add( "ScreenName", "Hamburger" )
                .add( "Label", "Hamburger" )
                .build();
        Tracker.send( new CustomEvent( "Screen.Click", "Hamburger", trackerParams ) );
    }

    /**
     * Shows the referral code popup. purchase is inserted as the złoty amount and points as the
     * points count in the share text and the thank-you message.
     */
    public void shareCode( final String code, final String purchase, final String points ) {
        // Replaces myDialog, so closePopup now refers to this popup.
        myDialog = new Dialog( ctx, R.style.DialogTheme );
        myDialog.setContentView( R.layout.popup_recommend_codes );

        TextView tvLink = (TextView) myDialog.findViewById( R.id.tvLink );
        tvLink.setText( Html.fromHtml( "<u>Kopiuj do schowka</u>" ) );
        tvLink.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        // Devices below Honeycomb use the older text ClipboardManager; newer ones
                        // put a plain-text ClipData on the primary clip.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService( Context.CLIPBOARD_SERVICE );
                            clipboard.setText( code );
                        } else {
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) ctx.getSystemService( Context.CLIPBOARD_SERVICE );
                            ClipData clip = ClipData.newPlainText( "Copied Text", code );
                            clipboard.setPrimaryClip( clip );
                        }
                        Toast.makeText( ctx, "Kod został skopiowany do schowka", Toast.LENGTH_SHORT ).show();
                    }
                }
        );

        TextView tvCode = (TextView) myDialog.findViewById( R.id.tvCode );
        tvCode.setText( code );

        ImageView btnclose = (ImageView) myDialog.findViewById( R.id.btnClose );
        btnclose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                    }
                }
        );
        Button btnshare = (Button) myDialog.findViewById( R.id.btnshare );
        btnshare.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        // The share intent is built now, but it is launched only when the
                        // thank-you popup's button is pressed.
                        Intent intent = new Intent( android.content.Intent.ACTION_SEND );
                        intent.setType( "text/plain" );
                        intent.putExtra( Intent.EXTRA_SUBJECT, ctx.getString( R.string.app_name ) );
                        intent.putExtra( Intent.EXTRA_TEXT, "Cześć, ściągnij aplikację Kocham Wino wpisując poniższy kod polecający: " + code + ". Zrób zakupy za min. " + purchase + "zł, dzięki temu ja otrzymam " + points + "pkt. Aplikację znajdziesz pod linkiem: \nhttps://app.example/RC" );

                        // showPopup1Btn also assigns myDialog, so both fields now point to the
                        // thank-you popup. For example, purchase "100" and points "50" produce "o
                        // min. wartości 100zł" and "dodatkowe 50 punktów".
                        popupDlg = showPopup1Btn( "MSG_OK",
                                "Dziękujemy za polecenie Klubu Kocham Wino. \n" +
                                        "Gdy tylko osoba, której poleciłeś Klub zarejestruje się \n" +
                                        "i dokona pierwszej transakcji \n" +
                                        "o min. wartości " + purchase + "zł, \n" +
                                        "na Twoim koncie pojawi się dodatkowe " + points + " punktów.",
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick( View view ) {
                                        popupDlg.dismiss();
                                        // Wraps the intent in a chooser titled with the app name.
                                        ctx.startActivity( Intent.createChooser( intent, ctx.getString( R.string.app_name ) ) );
                                    }
                                } );
                    }
                }
        );
        Button btnsend = (Button) myDialog.findViewById( R.id.btnsend );
        btnsend.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                        // This button opens Activity_RecommendApp instead of sharing the code.
                        ctx.startActivity( new Intent( ctx, Activity_RecommendApp.class ) );
                    }
                }
        );
        myDialog.show();
    }

    /**
     * Shows a wait popup, then sends GET /referal/generate with the bearer token. A successful
     * reply is passed to shareCode; a failure shows the server's message in an error popup and
     * logs it to analytics.
     */
    public void generateCode(){
        // MSG_NONE hides every button and blocks outside touches, so the wait popup stays until
        // closePopup.
        showPopup( "MSG_NONE", "Proszę poczekać,\ntrwa generowanie kodu..." );
        final JSONObject jResp = new JSONObject();

        final String url = Consts.API_URL + "/referal/generate";

        AndroidNetworking.get( url )
                .addHeaders( "Authorization", "Bearer " + Globals.authData.optString( "access_token" ) )
                .setPriority( Priority.MEDIUM )
                .build()
                .getAsJSONObject( new JSONObjectRequestListener() {
                    @Override
                    public void onResponse( JSONObject response ) {
                        // closePopup must run before shareCode. shareCode overwrites myDialog, so
                        // closing afterwards would dismiss the share popup and leave the wait
                        // popup on screen.
                        closePopup();
                        try {
                            // All three values are read as strings. A missing key throws, and the
                            // catch shows the error popup.
                            String code = response.getString( "kod" );
                            String purchase = response.getString( "purchase" );
                            String points = response.getString( "points" );
                            shareCode( code, purchase, points );

                            // firebase
                            bundle.putString( FirebaseAnalytics.Param.SCREEN_CLASS, "Start" );
                            bundle.putString( FirebaseAnalytics.Param.SCREEN_NAME, currentScreenName + "/menu/poleć_znajomemu" );
                            mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SCREEN_VIEW, bundle );

                            // ixlera
                            TrackerParams trackerParams = new TrackerParams.Builder()
                                    .add( "ScreenName", "PolećZnajomemu" )
                                    .add( "KodPolecający ", code )
                                    .add( "Label", "PolećZnajomemu" )
                                    .build();
                            Tracker.send( new CustomEvent( "Screen.Click", "PolećZnajomemu", trackerParams ) );

                        } catch (Exception e) {
                            // The catch also covers exceptions thrown inside shareCode and the
                            // analytics calls.
                            showPopup( "MSG_ERR", "Błąd podczas generowania kodu" );
                        }
                    }
                    @Override
                    public void onError( ANError error ) {
                        // Closes the wait popup, then replaces the default message with the
                        // "message" field of the error body when that body parses as JSON.
                        closePopup();
                        Log.e( Errors.GENERAL, "", error );
                        error.printStackTrace();
                        String message = "Wystąpił błąd podczas wykonywania operacji.";
                        try {
                            message = new JSONObject( error.getErrorBody() ).getString( "message" );
                        } catch (Exception e) {
                            // Noop
                        }
                        FlurryAgent.onError( Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error );
                        showPopup( "MSG_ERR", message );

                        // firebase
                        if (message.equalsIgnoreCase( "Zbyt dużo kodów dzisiaj" )) {
                            bundle.putString( FirebaseAnalytics.Param.SCREEN_CLASS, "Start" );
                            bundle.putString( FirebaseAnalytics.Param.SCREEN_NAME,
                                    currentScreenName + "/menu/poleć_znajomemu/zbyt_dużo_kodów" );
                            mFirebaseAnalytics.logEvent( FirebaseAnalytics.Event.SCREEN_VIEW, bundle );
                        }

                        // ixlera
                        TrackerParams trackerParams = new TrackerParams.Builder()
                                .add( "ScreenName", "PolećZnajomemu" )
                                .add( "ErrorMessage", message )
                                .add( "Label", "PolećZnajomemu-błąd" )
                                .build();
                        Tracker.send( new CustomEvent( "Screen.Error", "PolećZnajomemu-błąd", trackerParams ) );
                    }
        } );
    }

    /**
     * Zamyka oknao dialogowe
     */
    public void closePopup() {
        // Dismisses only the dialog myDialog currently points to. A second call does nothing
        // because the field is set to null.
        if (myDialog != null) {
            myDialog.dismiss();
            myDialog = null;
        }
    }

    /**
     * Displays simple message pop-up
     * @param type Pop-up type
     * @param message Message to display
     */
    public void showPopup( String type, String message ) {

        // Each call builds a new dialog and stores it in myDialog. MSG_ERR shows only the close
        // layout, MSG_NONE hides both controls, and any other type keeps the layout's defaults
        // with btn1 closing the dialog.
        myDialog = new Dialog( this );
        myDialog.setContentView( R.layout.popup_dialog );
        // Set text view
        TextView tvMessage = (TextView) myDialog.findViewById( R.id.tvMessage );
        tvMessage.setText( message );
        // Uniform auto-size shrinks long messages to fit the text view.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvMessage, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM );

        myDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.BLACK ) );

        // Wybierz właściwy layout
        Button btn1 = (Button) myDialog.findViewById( R.id.btn1 );
        final LinearLayout btnCloseLayout = (LinearLayout) myDialog.findViewById( R.id.btnCloseLayout );

        myDialog.setCanceledOnTouchOutside( false );
        // Wybranie layoutu
        if (type.equals( "MSG_ERR" )) {
            btn1.setVisibility( View.GONE );
            btnCloseLayout.setVisibility( View.VISIBLE );
            btnCloseLayout.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            myDialog.dismiss();
                        }

                    }
            );
        } else if ( type.equals( "MSG_NONE" )) {
            // With both controls hidden, only the back key or closePopup closes this dialog.
            btnCloseLayout.setVisibility( View.GONE );
            btn1.setVisibility( View.GONE );
            myDialog.setCanceledOnTouchOutside( false );
        }

        // Attached for every type, but the button is hidden for MSG_ERR and MSG_NONE.
        btn1.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick( View view ) {
                        myDialog.dismiss();
                    }
                }
        );
        // Ustawienie wiadomości
        tvMessage.setText( message );
        myDialog.show();
    }

    /**
     * Same layout as showPopup, but btn1 runs the caller's listener and nothing else closes the
     * dialog by touch. The listener has to dismiss the dialog itself, which is why the dialog is
     * returned. The dialog is also stored in myDialog.
     */
    public Dialog showPopup1Btn(String type, String message, View.OnClickListener onClickListener) {

        myDialog = new Dialog( this );
        myDialog.setContentView( R.layout.popup_dialog );
        // Set text view
        TextView tvMessage = (TextView) myDialog.findViewById( R.id.tvMessage );
        tvMessage.setText( message );
        TextViewCompat.setAutoSizeTextTypeWithDefaults(tvMessage, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM );

        myDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.BLACK ) );

        // Wybierz właściwy layout
        Button btn1 = myDialog.findViewById( R.id.btn1 );

        myDialog.setCanceledOnTouchOutside( false );

        // Ustawienie wiadomości
        tvMessage.setText( message );

        btn1.setOnClickListener(onClickListener);

        myDialog.show();

        return myDialog;
    }


    /**
     * Shows the bell and starts the shake animation from R.anim.shake.
     */
    private void bell() {

        try {
            ivHamburger.setImageResource( R.drawable.shape_ );
            ivBell.setVisibility( View.VISIBLE );
            Animation shake = AnimationUtils.loadAnimation( ctx, R.anim.shake );
            ivBell.startAnimation( shake );
        } catch (Exception e) {
            // The exception is logged; when its message equals the text shown, bell is called
            // again.
            Log.e( "WYJATEK bell ", "WYJATEK bell " + e );
            String result = e.getMessage();
            if (result.equalsIgnoreCase( "Only the original thread that created a view hierarchy can touch its views." )) {
                bell();
            }
        }
    }


    /**
     * Parses the link as a URI and dispatches on substrings of its category parameter, in chain
     * order: product, article or promotion, profile, regulation, settings, cardInfo. Only the
     * first match runs. paramStr records whether a matching item was opened, and each unmatched
     * case sets Globals.fragmentFromPush for the next creation of this screen.
     */
    public void deepLinksSplit(String notificationData){
        // Czyszczenie zapisanych danych powiadomienia
        Prefs.putString("NOTIFICATION_DATA","");
        // An earlier link's match must not hide this link's fallbacks below.
        paramStr = "";

        // The stored notification is cleared first, so it is not replayed even if the link turns
        // out to be unusable.
        Uri uri = Uri.parse( notificationData );
        String category = uri.getQueryParameter( "category" );
        if ( category == null ) {
            // A link without a category parameter does nothing more.
            return;
        }

        if ( category.contains("product") ) {
            String code = uri.getQueryParameter( "code" );
            // Compares the whole code parameter with each wine's pim id. Every matching wine opens
            // its own card. A missing code never matches, because equals(null) is false.
            for ( int i = 0; i < Globals.wines.size(); i++ ) {
                if ( Globals.wines.get( i ).getPimId().equals( code ) ) {
                    paramStr = new Gson().toJson( Globals.wines.get( i ) );
                    Intent intent = new Intent( ctx, Activity_Karta_Wina.class );

                    String button = uri.getQueryParameter( "button" );

                    // LINK_BUTTON is passed on only when the button parameter is present and
                    // non-empty.
                    if( button != null && !button.equals( "" )) {
                        intent.putExtra( "LINK_BUTTON", button );
                    }
                    intent.putExtra( "WINE_DATA", paramStr );
                    startActivity( intent );
                }
            }
            if( paramStr.equals( "" )){
                // With no wine found, only the global is set; this branch does not restart the
                // screen itself.
                Globals.fragmentFromPush = 5;
            }
        } else if ( category.contains("article") || category.contains("promotion") ) {
                // A missing or non-numeric idPIM matches nothing, so the fallback below applies.
                int idPIM = -1;
                try {
                    idPIM = Integer.parseInt( uri.getQueryParameter( "idPIM" ) );
                } catch ( NumberFormatException e ) {
                    // No article to open
                }

                // Promotions are searched when the category contains "promotion", and articles
                // otherwise. A category containing both words searches promotions.
                List<KluboweZycieData> list = DataContainer.articles;
                if ( category.contains("promotion")) {
                    list = DataContainer.promotions;
                }
                for ( int i = 0; i < list.size(); i++ ) {
                    // Every item whose id equals idPIM opens a details screen.
                    if ( list.get( i ).getId() == idPIM ) {
                        paramStr = new Gson().toJson( list.get( i ) );
                        Intent intent = new Intent(ctx, Activity_KluboweZycie_Details.class);
                        intent.putExtra( "article", paramStr );
                        ctx.startActivity( intent );
                    }
                }
                if( paramStr.equals( "" )){
                    if (category.contains("promotion")) {
                        // No match sets 1 for promotions and 2 for articles. onCreate reacts to 2
                        // by clicking the club-life tab.
                        Globals.fragmentFromPush = 1;
                    } else {
                        Globals.fragmentFromPush = 2;
                    }
                }
        }else if ( category.contains("profile")) {
            // The tab parameter is compared below; it may be null.
            String page = uri.getQueryParameter( "tab" );
        /*   Zdarzenie, które wywoła otworzenie profilu użytkownika na konkretnej stronie
                possibleValues:
                - userPoints
                - personalData */

            Intent intent = new Intent( ctx, Activity_User_Profile.class );

            // Values other than userPoints and personalData, or no tab, open the profile without
            // currentScreenName.
            if ( "userPoints".equals( page ) ) {
                intent.putExtra( "currentScreenName", "PUSH_userPoints" );
            } else if ( "personalData".equals( page ) ) {
                intent.putExtra( "currentScreenName", "PUSH_personalData" );
            }
            ctx.startActivity( intent );
        }else if ( category.contains("regulation") ) {
            // Kept as a string and compared with the regulation ids from the response.
            String idPIM = uri.getQueryParameter( "idPIM" );

            // The request is asynchronous, so this method returns before the regulation is found.
            // The productList check below cannot match a "regulation" category.
            AndroidNetworking.get( Consts.API_URL + "/regulations" )
                    .addHeaders( "Authorization", "Bearer " + Globals.authData.optString( "access_token" ) )
                    .setPriority( Priority.MEDIUM )
                    .build()
                    .getAsJSONArray( new JSONArrayRequestListener() {
                        @Override
                        public void onResponse( JSONArray response ) {
                            try {
                                // options is cleared on each response, so repeated regulation
                                // links do not pile up entries.
                                responseData = response;
                                options.clear();
                                // Pobranie danych do listy regulaminów
                                for ( int i = 0; i < responseData.length(); i++ ) {
                                    TermsAndUseData regu = new TermsAndUseData();

                                    jo = responseData.getJSONObject( i );
                                    // optString returns an empty string for a missing key. A null
                                    // idPIM therefore never matches, since equals(null) is false.
                                    regu.setName( jo.optString( "nazwa" ) );
                                    regu.setContent( jo.optString( "tresc" ) );
                                    regu.setId( jo.optString( "id" ) );

                                    options.add( regu );
                                }
                                for ( int i = 0; i < options.size(); i++ ) {
                                    if ( options.get( i ).getId().equals( idPIM ) ) {
                                        // Sent as "name,content" in a single extra, and the name,
                                        // which may hold a comma, also as TITLE.
                                        paramStr = options.get( i ).getName() + "," + options.get( i ).getContent();
                                        Intent intent = new Intent( ctx, Activity_TermsAndUse.class );
                                        intent.putExtra( "CONTENTS", paramStr );
                                        intent.putExtra( "TITLE", options.get( i ).getName() );
                                        intent.putExtra( "currentScreenName", "PUSH" );
                                        ctx.startActivity( intent );
                                    }
                                }
                                // No regulation with that id sets 6.
                                if( paramStr.equals( "" )){
                                    Globals.fragmentFromPush = 6;
                                }
                            } catch ( Exception e ) {
                                Log.e( Errors.GENERAL, "Błąd pobrania regulaminów", e );
                                // A parse failure also sets 6.
                                Globals.fragmentFromPush = 6;
                            }
                        }
                        @Override
                        public void onError( ANError error ) {
                            closePopup();
                            Log.e( Errors.GENERAL, "Błąd pobrania regulaminów", error );
                            error.printStackTrace();
                            String message = "Wystąpił błąd podczas wykonywania operacji.";
                            try {
                                // Takes the server's message when the error body parses as JSON;
                                // otherwise the default text stays.
                                jo = new JSONObject( error.getErrorBody() );
                                message = jo.getString( "message" );
                            } catch ( Exception e ) {
                                // Noop
                            }
                            FlurryAgent.onError( Errors.CONN_ERROR, ctx.getClass().getCanonicalName(), error );
                            showPopup( "MSG_ERR", message );
                            Globals.fragmentFromPush = 6;
                        }
                    } );
        }else if ( category.contains("settings")) {
            Intent intent = new Intent( ctx, Activity_Settings.class );
            intent.putExtra( "currentScreenName", "PUSH" );
            ctx.startActivity( intent );
        }else if ( category.contains("cardInfo")) {
            // cardType is passed on as-is, even when the parameter is absent.
            String cardType = uri.getQueryParameter( "cardType" );
            Intent intent = new Intent( ctx, Activity_Profits.class );
            intent.putExtra( "cardType", cardType);
            startActivity( intent );
        }
        // This is a separate if, not part of the chain above. "productList" also contains
        // "product", so such a link first runs the single-product lookup above, and this block
        // only when that opened no wine card.
        if ( category.contains("productList") && paramStr.equals( "" ) ) {

            String code = uri.getQueryParameter("code");
            // Both the code split and the filters end by starting this activity again with new
            // Globals state.
            if ( code != null && !code.equals("") ) {
                // Splits on commas. For example, "A1,B2,C3" gives three pims, so onCreate keeps
                // tab 1 and then clicks the catalogue tab.
                Globals.pims = uri.getQueryParameter( "code" ).split( "," );
                Globals.fragmentFromPush = 5;

                // ponowne uruchomienie ekranu z zakładkami
                Intent intent = new Intent( ctx, Activity_Main_Tabs.class );
                ctx.startActivity( intent );
            } else {
                // pobieranie parametrów filtrów do pól statycznych
                if ( uri.getQueryParameter( "filterTag" ) != null ) {
                    Globals.filterTag = uri.getQueryParameter( "filterTag" );
                }
                if ( uri.getQueryParameter( "filterCategory" ) != null ) {
                    Globals.filterCategory = uri.getQueryParameter( "filterCategory" );
                }
                if ( uri.getQueryParameter( "filterColor" ) != null ) {
                    Globals.filterColor = uri.getQueryParameter( "filterColor" );
                }
                if ( uri.getQueryParameter( "filterTaste" ) != null ) {
                    Globals.filterTaste = uri.getQueryParameter( "filterTaste" );
                }
                if ( uri.getQueryParameter( "filterCountry" ) != null ) {
                    Globals.filterCountry = uri.getQueryParameter( "filterCountry" ).split( "," );
                }
                if ( uri.getQueryParameter( "filterPrice" ) != null ) {
                    Globals.filterPrice = uri.getQueryParameter( "filterPrice" );
                }
                if ( uri.getQueryParameter( "filterStrain" ) != null ) {
                    Globals.filterStrain = uri.getQueryParameter( "filterStrain" ).split( "," );
                }
                // Value 7 makes onCreate start directly on tab 5.
                Globals.fragmentFromPush = 7;

                Intent intent = new Intent( ctx, Activity_Main_Tabs.class );
                ctx.startActivity( intent );
            }
        }
    }

    /**
     * paramStr is shared between the branches of deepLinksSplit and its asynchronous regulation
     * callback, and is reset at the start of each call. cardNumber is set in onCreate.
     */
    String paramStr = "", cardNumber = "";
    /**
     * Both hold the most recent regulations response, parsed in the deepLinksSplit callback.
     */
    private List<TermsAndUseData> options = new ArrayList<>();
    private JSONArray responseData;

    @Override
    public void onRestart() {
        super.onRestart();

        String data = getIntent().getDataString();
        // The intent's link is taken once, so later restarts do not open it again.
        getIntent().setData( null );

        // Dane powiadomienia zapisane w Prefs
        String notificationData = Prefs.getString("NOTIFICATION_DATA","");
        // Without an intent link, the link is cut out of the stored notification text. That text
        // must contain "item":" followed by the link and then ","type. For example,
        // {"item":"X","type":"Y"} yields X.
        if( data == null && (!notificationData.equals( "" ))) {
            // wyciągnięcie linku z pola "item"
            String[] spl = notificationData.split( "\"item\":\"" );
            // spl[1] exists only when the "item" marker is present in the stored text.
            String[] spl2 = spl[ 1 ].split( "\",\"type" );
            if (spl2[ 0 ] != null && !spl2[ 0 ].equals( "" )) {
                data = spl2[ 0 ];
            }
        }

        // An empty or missing link is ignored; anything else is routed through deepLinksSplit.
        if (data != null && !data.equals("")) {
            deepLinksSplit( data );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so this destroyed activity no longer receives
        // events.
        EventBus.getDefault().unregister( this );
    }

}
