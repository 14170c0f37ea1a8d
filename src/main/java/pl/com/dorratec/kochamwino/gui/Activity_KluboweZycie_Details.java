/*
 * Shows one club-life entry that arrives as JSON in the "article" intent extra. onCreate parses it
 * with Gson into the shared article field, logs a screen view, and fills the category, title,
 * price, HTML body, points and header images. It then calls initView to build the image gallery.
 * onResume reads the same article to log promotion views, so screen-view logging is split between
 * the two methods by whether the category is empty.
 */
package pl.com.dorratec.kochamwino.gui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import pl.com.dorratec.kochamwino.DorratecActivity;
import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.Errors;

public class Activity_KluboweZycie_Details extends DorratecActivity {

    private LinearLayout mGallery;
    private LayoutInflater mInflater;
    /**
     * Starts as an empty instance and is replaced by the parsed entry; onCreate, initView and
     * onResume all read it.
     */
    private KluboweZycieData article = new KluboweZycieData();
    private TextView tvTerms;
    private Button btnTerms;
    private TextView tv;
    private ScrollView scrollKZ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_klubowe_zycie_details);
        String s = getIntent().getStringExtra("article");
        // If parsing fails, the error is reported to Flurry under Errors.GENERAL and the activity
        // is asked to finish.
        try {
            article = new Gson().fromJson(s, KluboweZycieData.class);
        } catch (Exception e) {
            FlurryAgent.onError(Errors.GENERAL, "", e);
            finish();
        }
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Klubowe życie");
        // A missing "name" extra becomes the text "null" in this screen name. Only an article, which
        // has a category, is counted here; a promotion (category "") is counted in onResume.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Klubowe_zycie/" + getIntent().getStringExtra("name") + "_" + article.getTytul());
        if (article.getKategoria().length()>0){
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }

        mInflater = LayoutInflater.from(this);

        tvTerms = (TextView) findViewById(R.id.tvTerms);


        scrollKZ = findViewById(R.id.scrollKZ);

        tv = findViewById(R.id.tvCategory);
        tv.setText(article.getKategoriaName());

        tv = findViewById(R.id.tvTitle);
        tv.setText(article.getTytul());

        tv = findViewById(R.id.tvPriceClub);
        // The price goes through %d, so getCena must return an integer type; for example, 120
        // shows as "120 ZŁ".
        tv.setText(String.format("%d ZŁ", article.getCena()));

        // The WebView is hidden, loaded with the entry's HTML using a null base URL, reloaded, and
        // only then made visible.
        final WebView tvLongDescr = findViewById(R.id.tvLongDescr);
        tvLongDescr.setVisibility(View.GONE);
        tvLongDescr.setBackgroundColor(Color.TRANSPARENT);                  // hack for WebView to be transparent
        tvLongDescr.loadDataWithBaseURL(null, article.getTresc(), "text/html", "utf-8", null);
        tvLongDescr.reload();
        tvLongDescr.setVisibility(View.VISIBLE);


        int points = article.getPunkty();
        tv = findViewById(R.id.tvPointsValue);
        tv.setText(String.format("%d", points));

        tv = findViewById(R.id.tvPointsTxt);
        // The word form follows the count: 1 gives "punkt", a last digit of 2 to 4 (but not 12 to
        // 14 as the last two) gives "punkty", and the rest give "punktów", so 22 gives "punkty"
        // and 5 or 12 give "punktów".
        if ((points!=1) && ((points%10<2) || (points%10>4) || ((points%100>=12) && (points%100<=14)))){
            tv.setText("punktów");
        } else {
            if (points==1){
                tv.setText("punkt");
            } else {
                tv.setText("punkty");
            }
        }

        LinearLayout layoutPoints = findViewById(R.id.layoutPoints);
        // The points row is shown only for a positive count; INVISIBLE keeps its space in the
        // layout, where GONE would collapse it.
        if (points>0){
            layoutPoints.setVisibility(View.VISIBLE);
        } else {
            layoutPoints.setVisibility(View.INVISIBLE);
        }

        // The header background is loaded only when its URL is non-empty and passes the
        // foto_klubowe_zycie drawable, where the bottle and gallery images pass -1.
        if (article.getHeaderTlo().length()>0){
            ImageView img = findViewById(R.id.ivLandshaft);
            DorratecUtils.loadArticleImage(ctx, img, null, R.drawable.foto_klubowe_zycie, article.getHeaderTlo());
            img.setVisibility(View.VISIBLE);
        }
        // The bottle image stays hidden unless the entry has a bottle URL to load.
        ImageView ivBottle = findViewById(R.id.ivBottle);
        ivBottle.setVisibility(View.INVISIBLE);
        if (article.getHeaderButelka().length()>0){
            DorratecUtils.loadArticleImage(ctx, ivBottle, null, -1, article.getHeaderButelka());
            ivBottle.setVisibility(View.VISIBLE);
        }

        // Must run after mInflater is set, because initView inflates the gallery items with it.
        initView();

    }

    // init the view container
    private void initView() {
        // Adds one inflated item per non-empty URL and skips null or empty entries. A null or
        // empty list hides the whole gallery, while a list of only blank URLs leaves it visible
        // with no items.
        mGallery = (LinearLayout) findViewById(R.id.id_gallery);
        if (article.getGaleria()!=null) {
            if (article.getGaleria().size()!=0){
                int len = article.getGaleria().size();
                for (int i = 0; i < len; i++) {
                    View v = mInflater.inflate(R.layout.gallery_klubowe_zycie, mGallery, false);
                    ImageView ivGallery = v.findViewById(R.id.ivGallery);
                    String imgUrl = article.getGaleria().get(i);
                    if ((imgUrl!=null)&&(imgUrl.length()>0)) {
                        DorratecUtils.loadArticleImage(ctx, ivGallery, null, -1, imgUrl);
                        mGallery.addView(v);
                    }
                }
            } else {
                mGallery.setVisibility(View.GONE);
            }
        } else {
            mGallery.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Bundle bundle = new Bundle();
        // This runs on every resume, including right after onCreate. Only a promotion (category "")
        // is counted under this "Start/promocje/" name; an article was counted in onCreate.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Start/promocje/" + article.getTytul());
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Start");
        if (article.getKategoria().length()==0){
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

}
