/*
 * Shows one wine as a single page. onCreateView inflates a row layout, fills it from the wine
 * given to setData, and wires the like, note and score taps to methods inherited from the parent
 * fragment class; a tap anywhere else on the page opens the wine card activity. While building its
 * view, the fragment also registers on the default EventBus. Through onEvent and refreshData, it
 * then swaps in an updated copy of the same wine and redraws the like icon and the two buttons.
 * onCreateView reads ctx and wine directly, so setContext and setData must be called before the
 * view is built.
 */
package pl.com.dorratec.kochamwino.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.datatypes.RefreshDataWines;
import pl.com.dorratec.kochamwino.gui.Activity_Karta_Wina;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;

public class FragmentWyborDlaCiebie extends DorratecFragment {

    /**
     * Kept after inflation so refreshData can look its child views up again when an update
     * arrives.
     */
    private View view;
    private ViewHolder holder;
    /**
     * Starts as a default-constructed wine so the field is never null before setData. It is
     * replaced by setData and by a matching update in refreshData.
     */
    private MojeWinaData wine = new MojeWinaData();

    /**
     * Sets the inherited context used for resources, drawables, image loading and the launch
     * intent. onCreateView dereferences it without a check, so it must be set first.
     */
    public void setContext(Context ctx)
    {
        this.ctx = ctx;
    }
    /**
     * Stores the given reference without copying it. The view reads it only when built or
     * refreshed.
     */
    public void setData(MojeWinaData wine)
    {
        this.wine = wine;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            adjustFontScale(ctx.getResources().getConfiguration());
            view = inflater.inflate(R.layout.list_row_wybrane_wina, container, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvCountry = (TextView) view.findViewById(R.id.tvCountry);
            holder.tvDescr = (TextView) view.findViewById(R.id.tvDescr);
            holder.tvScore = (TextView) view.findViewById(R.id.tvScore);
            holder.tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            holder.tvPriceStrikeThru = (TextView) view.findViewById(R.id.tvPriceStrikeThru);

            holder.ivBottle = (ImageView) view.findViewById(R.id.ivBottle);
            holder.ivBottleLike = (ImageView) view.findViewById(R.id.ivBottleLike);
            holder.ivScore1 = (ImageView) view.findViewById(R.id.ivScore1);
            holder.ivScore2 = (ImageView) view.findViewById(R.id.ivScore2);
            holder.ivScore3 = (ImageView) view.findViewById(R.id.ivScore3);
            holder.ivScore4 = (ImageView) view.findViewById(R.id.ivScore4);
            holder.ivScore5 = (ImageView) view.findViewById(R.id.ivScore5);

            holder.btnAddNote = (Button) view.findViewById(R.id.btnAddNote);
            holder.btnAddScore = (Button) view.findViewById(R.id.btnAddScore);

            holder.tvTitle.setText(wine.getTitle() + ", " + wine.getCapacity()  + "l");
            holder.tvCountry.setText(wine.getCountry().toUpperCase().replace("\n"," "));
            // Formats with two decimals in the default locale, then turns a comma into a dot. So
            // 4.5 shows "4.50" even where the locale writes "4,50".
            holder.tvScore.setText(String.format("%.2f",wine.getScore()).replace(",","."));
            // The price goes the other way, dot to comma, so 39.9 shows "39,90 zł".
            holder.tvPrice.setText(String.format("%.2f zł",wine.getPrice()).replace(".",","));

            // The old price shows only when it is non-zero and differs from the current price. For
            // example, an original of 49.99 with a price of 39.99 shows "49,99 zł" struck through.
            if (wine.getPriceOryginal() != 0 && wine.getPrice() != wine.getPriceOryginal()) {
                holder.tvPriceStrikeThru.setVisibility(View.VISIBLE);
                holder.tvPriceStrikeThru.setText(String.format("%.2f zł", wine.getPriceOryginal()).replace(".", ","));
                // OR-ing keeps the view's existing paint flags and adds strike-through on top.
                holder.tvPriceStrikeThru.setPaintFlags(holder.tvPriceStrikeThru.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            else
            {
                // GONE rather than INVISIBLE, so the field takes no room when there is no second
                // price.
                holder.tvPriceStrikeThru.setVisibility(View.GONE);
            }

            // Collects category, colour, taste and a positive year, in that order, skipping empty
            // strings and years of zero or below. Category "Still", colour "Red", empty taste and
            // year 0 give "Still / Red".
            List<String> words = new ArrayList<>(10);
            String descr = "";
            if (!"".equals(wine.getCategory()))
                words.add(wine.getCategory());
            if (!"".equals(wine.getColor()))
                words.add(wine.getColor());
            if (!"".equals(wine.getTaste()))
                words.add(wine.getTaste());
            if (wine.getYear() > 0)
                words.add(String.format("%d", wine.getYear()));
            // An empty list clears the text explicitly, so no earlier description is left showing.
            if (words.size() > 0) {
                descr = TextUtils.join(" / ", words);
                holder.tvDescr.setText(descr);
            }
            else
                holder.tvDescr.setText("");

            if (wine.isLiked())
                holder.ivBottleLike.setImageResource(R.drawable.like_active);
            else
                holder.ivBottleLike.setImageResource(R.drawable.like_inactive);

            DorratecUtils.loadImage(ctx, holder.ivBottle, holder.ivBottleLike, R.drawable.butelka_zaslepka, wine.getImageUrl());

            // Fills the five star images from the wine's star count; see drawStars for
            // out-of-range counts.
            drawStars(holder, wine.getStars());

            // A noted wine gets the white style, the "Zanotowano" label and a left icon; otherwise
            // the button is red with no icon. In both states a tap calls addNote.
            if (wine.isCommented())
            {
                holder.btnAddNote.setText(" Zanotowano ");
                holder.btnAddNote.setBackground(ctx.getDrawable(R.drawable.dorratec_button_white));
                holder.btnAddNote.setTextColor(ctx.getResources().getColor(R.color.btntxt));
                holder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);
            }
            else
            {
                holder.btnAddNote.setBackground(ctx.getDrawable(R.drawable.dorratec_button_red));
                holder.btnAddNote.setText("  Dodaj notatkę  ");
                holder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.btnAddNote.setTextColor(ctx.getResources().getColor(R.color.white));
            }
            // The anonymous listeners read the wine field at tap time, not when they are created.
            // After refreshData replaces the field, they act on the updated copy.
            holder.btnAddNote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addNote(-1, wine);
                }
            });

            // Unlike the note button, a scored wine has its click listener removed, so this page
            // offers no score tap once the wine is scored.
            if (wine.isScored())
            {
                holder.btnAddScore.setText(" Oceniono ");
                holder.btnAddScore.setBackground(ctx.getDrawable(R.drawable.dorratec_button_white));
                holder.btnAddScore.setTextColor(ctx.getResources().getColor(R.color.btntxt));
                holder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);
                holder.btnAddScore.setOnClickListener(null);
            }
            else
            {
                holder.btnAddScore.setBackground(ctx.getDrawable(R.drawable.dorratec_button_red));
                holder.btnAddScore.setText("  Oceń wino  ");
                holder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.btnAddScore.setTextColor(ctx.getResources().getColor(R.color.white));

                holder.btnAddScore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addScore(-1, wine);
                    }
                });

            }

            holder.ivBottleLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickLike(-1, wine);
                }
            });

        // onCreateView can run again on the same instance while it is still registered, and
        // EventBus throws when an object is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Serializes the current wine to JSON with Gson and passes it under "WINE_DATA" to the
        // wine card activity.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, Activity_Karta_Wina.class);
                Gson gson = new Gson();
                String sjson = gson.toJson(wine);
                intent.putExtra("WINE_DATA", sjson);
                startActivity(intent);
            }
        });
        return view;
    }

    // Left at destroy, not with the view: a page whose view is gone still takes its wine's updates.
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. Since refreshData
     * touches views, updates must be posted from the main thread.
     */
    @Subscribe
    public void onEvent(RefreshDataWines event) {
        // Logs the whole event as JSON under the tag "KWL" before filtering it.
        Log.i("KWL", "onEvent: "+new Gson().toJson(event));
        // Only events whose section is "REFRESH" lead to a redraw; every other section is ignored
        // here.
        if (event.getSection().equals("REFRESH"))
            refreshData(event);
    }

    private void refreshData(RefreshDataWines event) {
        // Accepts only single-wine updates; a null list, an empty list, or one with several wines
        // is ignored.
        if (event.getWines() == null || event.getWines().size() != 1) return;

        MojeWinaData updatedWine = event.getWines().get(0);
        // Every page receives every refresh, so updates for other wines are dropped by comparing
        // PIM ids.
        if (!updatedWine.getPimId().equals(wine.getPimId()))
            return;

        // From here on, the listeners and the page tap use the updated wine.
        wine = updatedWine;

        // The three views are looked up again in the view saved by onCreateView and stored back in
        // the holder.
        holder.ivBottleLike = (ImageView) view.findViewById(R.id.ivBottleLike);
        holder.btnAddNote = (Button) view.findViewById(R.id.btnAddNote);
        holder.btnAddScore = (Button) view.findViewById(R.id.btnAddScore);

        // Only the like icon and the two buttons are redrawn. Title, country, prices, description,
        // image and stars keep the values from when the view was built.
        if (wine.isLiked())
            holder.ivBottleLike.setImageResource(R.drawable.like_active);
        else
            holder.ivBottleLike.setImageResource(R.drawable.like_inactive);


        if (wine.isScored()) {
            holder.btnAddScore.setText(" Oceniono ");
            holder.btnAddScore.setBackground(ctx.getDrawable(R.drawable.dorratec_button_white));
            holder.btnAddScore.setTextColor(ctx.getResources().getColor(R.color.btntxt));
            holder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);
        }
        else
        {
            holder.btnAddScore.setBackground(ctx.getDrawable(R.drawable.dorratec_button_red));
            holder.btnAddScore.setText(" Oceń wino ");
            holder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.btnAddScore.setTextColor(ctx.getResources().getColor(R.color.white));
        }

        if (wine.isCommented()) {
            holder.btnAddNote.setText(" Zanotowano ");
            holder.btnAddNote.setBackground(ctx.getDrawable(R.drawable.dorratec_button_white));
            holder.btnAddNote.setTextColor(ctx.getResources().getColor(R.color.btntxt));
            holder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);
        }
        else
        {
            holder.btnAddNote.setBackground(ctx.getDrawable(R.drawable.dorratec_button_red));
            holder.btnAddNote.setText("  Dodaj notatkę  ");
            holder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.btnAddNote.setTextColor(ctx.getResources().getColor(R.color.white));
        }
    }

    /**
     * Sets all five images to the first drawable, then gives the first stars of them the second
     * one. Stars 3 gives ivScore1 to ivScore3 the second drawable and leaves 4 and 5 on the first.
     * Any count outside 1 to 5, such as 0 or 7, leaves all five on the first drawable.
     */
    private void drawStars(ViewHolder holder, int stars) {

        // Resetting first makes the result depend only on stars, not on what was drawn before.
        holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore5.setBackgroundResource(R.drawable.shape_2_copy_5);

        if (stars == 1) {
           holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
        }
        else
        if (stars == 2) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
        }
        else
        if (stars == 3) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
        }
        else
        if (stars == 4) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_2);
        }
        else
        if (stars == 5) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore5.setBackgroundResource(R.drawable.shape_2_copy_2);
        }

    }

    /**
     * Holds child views found once in onCreateView so later redraws skip the search. Being static,
     * it keeps no reference to the fragment.
     */
    static class ViewHolder {
        private TextView tvTitle;
        private TextView tvCountry;
        private TextView tvDescr;
        private TextView tvScore;
        private TextView tvPrice;
        private TextView tvPriceStrikeThru;

        private ImageView ivBottle;
        private ImageView ivBottleLike;
        private ImageView ivScore1;
        private ImageView ivScore2;
        private ImageView ivScore3;
        private ImageView ivScore4;
        private ImageView ivScore5;
        private Button btnAddNote;
        private Button btnAddScore;
    }

}
