/*
 * Decodes one wine from the launching intent, fills the parts of the card that never change once
 * in onCreate, and draws the changeable parts in show(). show() runs at the end of onCreate and
 * again whenever the hosted CardFragment reports an updated item. The card and its fragment share
 * the single wine object: the like, note and score calls receive it, and show() reads that same
 * object back. The fragment is attached synchronously before any listener is set, so no click can
 * reach an unattached fragment.
 */
package pl.com.dorratec.kochamwino.gui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.EBLoadSimilarWines;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaComment;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.fragments.DorratecFragment;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;

/**
 * The wine card: the wine of extra WINE_DATA (Gson JSON of MojeWinaData) with what its row shows,
 * its description, grapes, taste, aroma, awards and members' comments. Like, note and score go
 * through DorratecFragment's calls, as from the rows; they need an attached fragment, so this
 * screen is an AppCompatActivity holding a view-less CardFragment. "Similar wines" posts
 * EBLoadSimilarWines for the catalogue; extra LINK_BUTTON, when given, is a button opening it.
 */
public class Activity_Karta_Wina extends AppCompatActivity {

    /**
     * Star views in display order; show() gives the first getStars() of them the filled shape.
     */
    private static final int[] STARS = {R.id.ivScore1, R.id.ivScore2, R.id.ivScore3, R.id.ivScore4, R.id.ivScore5};

    /**
     * Package-private so that show(), reached through CardFragment, and every button listener work
     * on this one object.
     */
    MojeWinaData wine;
    private CardFragment fragment;

    /** Hosts the like, note and score calls for this one wine, and redraws the card after them. */
    public static class CardFragment extends DorratecFragment {

        /**
         * The fragment has no view, so attaching is the only point at which it learns its host.
         */
        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Kept in the inherited ctx before any of the fragment's calls can run.
            ctx = context;
        }

        /**
         * The position is ignored: the card holds only one wine, passed as 0, so any update
         * redraws the whole card. The cast requires that this fragment is hosted by
         * Activity_Karta_Wina.
         */
        @Override
        protected void updateItemAtPosition(int position) {
            ((Activity_Karta_Wina) getActivity()).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karta_wina);
        // The extra is required, because every later step reads wine.
        wine = new Gson().fromJson(getIntent().getStringExtra("WINE_DATA"), MojeWinaData.class);

        fragment = new CardFragment();
        // commitNow runs onAttach before returning, so the listeners set below always find an
        // attached fragment; a plain commit would defer the attach.
        getSupportFragmentManager().beginTransaction().add(fragment, "card").commitNow();

        findViewById(R.id.ivBottleLike).setOnClickListener(v -> fragment.clickLike(0, wine));
        findViewById(R.id.btnAddNote).setOnClickListener(v -> fragment.addNote(0, wine));
        findViewById(R.id.btnAddScore).setOnClickListener(v -> {
            // A wine can be scored only once: after that, the button reads " Oceniono" and clicks
            // do nothing.
            if (!wine.isScored())
                fragment.addScore(0, wine);
        });
        findViewById(R.id.btnSimilar).setOnClickListener(v -> {
            // The card closes right after posting; loading the similar wines is left to the
            // event's subscribers.
            EventBus.getDefault().post(new EBLoadSimilarWines(wine));
            finish();
        });
        final String link = getIntent().getStringExtra("LINK_BUTTON");
        // Without the extra, btnLink keeps its layout visibility and gets no listener.
        if (link != null) {
            Button btnLink = findViewById(R.id.btnLink);
            btnLink.setVisibility(View.VISIBLE);
            btnLink.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
        }

        DorratecUtils.loadImage(this, (ImageView) findViewById(R.id.ivBottle), null, R.drawable.butelka_zaslepka, wine.getImageUrl());
        ((TextView) findViewById(R.id.tvDescription)).setText(wine.getDescription());
        List<String> details = new ArrayList<String>();
        // Label and value pairs. An empty value is dropped, so a wine with only taste and aroma
        // shows two lines: "Smak: …" and "Aromat: …".
        String[][] fields = {{"Szczep", wine.getCategory()}, {"Smak", wine.getTaste()}, {"Aromat", wine.getAroma()},
                {"Nagrody", wine.getPrize()}};
        for (String[] field : fields) {
            if (!"".equals(field[1]))
                details.add(field[0] + ": " + field[1]);
        }
        ((TextView) findViewById(R.id.tvDetails)).setText(TextUtils.join("\n", details));
        LinearLayout layComments = findViewById(R.id.layComments);
        // With no comment list, nothing is added. Each comment becomes one TextView, e.g. "Ann
        // (4/5), date" followed by the text on a second line.
        if (wine.getComments() != null) {
            for (MojeWinaComment comment : wine.getComments()) {
                TextView tv = new TextView(this);
                tv.setText(comment.getImie() + " (" + comment.getOcena() + "/5), " + comment.getData() + "\n" + comment.getKomentarz());
                layComments.addView(tv);
            }
        }
        // Fills everything that like, note and score can change.
        show();
    }

    /** The fields that change with like, note and score, drawn as the wine rows draw them. */
    void show() {
        ((TextView) findViewById(R.id.tvTitle)).setText(wine.getTitle() + ", " + wine.getCapacity() + "l");
        findViewById(R.id.tvNew).setVisibility(wine.isNewest() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvBestseller).setVisibility(wine.isBestseller() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvWithdrawn).setVisibility(wine.isWithdrawn() ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.tvCountry)).setText(wine.getCountry().toUpperCase().replace("\n", " "));
        ((TextView) findViewById(R.id.tvScore)).setText(String.format("%.2f", wine.getScore()).replace(",", "."));
        ((TextView) findViewById(R.id.tvPrice)).setText(String.format("%.2f zł", wine.getPrice()).replace(".", ","));
        // The old price appears struck through only when one is set and differs from the current
        // price. For example, price 39.99 and original 49.99 show "49,99 zł" struck out.
        TextView tvOld = findViewById(R.id.tvPriceStrikeThru);
        if (wine.getPriceOryginal() != 0.0 && wine.getPrice() != wine.getPriceOryginal()) {
            tvOld.setVisibility(View.VISIBLE);
            tvOld.setText(String.format("%.2f zł", wine.getPriceOryginal()).replace(".", ","));
            tvOld.setPaintFlags(tvOld.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
        List<String> descr = new ArrayList<String>();
        // Empty parts are skipped and the year is added only when positive, e.g. "Merlot /
        // czerwone / wytrawne / 2018".
        for (String part : new String[] {wine.getCategory(), wine.getColor(), wine.getTaste()}) {
            if (!"".equals(part))
                descr.add(part);
        }
        if (wine.getYear() > 0)
            descr.add(String.format("%d", wine.getYear()));
        ((TextView) findViewById(R.id.tvDescr)).setText(TextUtils.join(" / ", descr));
        ((ImageView) findViewById(R.id.ivBottleLike)).setImageResource(wine.isLiked() ? R.drawable.like_active : R.drawable.like_inactive);
        // With getStars() = 3, stars 0–2 get the filled shape and stars 3–4 the empty one.
        for (int i = 0; i < STARS.length; i++) {
            findViewById(STARS[i]).setBackgroundResource(i < wine.getStars() ? R.drawable.shape_2_copy_2 : R.drawable.shape_2_copy_5);
        }
        ((Button) findViewById(R.id.btnAddNote)).setText(wine.isCommented() ? " Zanotowano " : "Dodaj notatkę");
        ((Button) findViewById(R.id.btnAddScore)).setText(wine.isScored() ? " Oceniono" : "Oceń wino");
    }
}
