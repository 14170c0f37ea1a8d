/*
 * Renders a catalog of wine entries as list rows and passes row taps back to the owning fragment.
 * getView reuses row views through a ViewHolder stored in the view's tag. It then fills the title,
 * badges, country, score, prices, a joined description line, the like icon, the bottle image and
 * up to five stars from the entry at that position. Taps on the note button, score button and like
 * icon call the fragment's addNote, addScore and clickLike with the position and the item. The
 * list can be replaced, appended to, cleared, narrowed to a subset by pimId, or have single
 * entries swapped by updateData. Every change notifies observers except setData with refresh set
 * to false.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.fragments.DorratecFragment;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;
import pl.com.dorratec.kochamwino.utils.DataContainer;

//Custom adapter for KatalogWin ListAdapter
public class KatalogWinListAdapter extends DorratecBaseAdapter {
    /**
     * Rows shown by the adapter. The constructor and setData(data, refresh) adopt the caller's
     * list object itself, so addData, clearData and updateData also change that caller's list.
     */
    List<MojeWinaData> winesList = new ArrayList<MojeWinaData>(100);
    /**
     * Receives the note, score and like taps from every row.
     */
    DorratecFragment fragment;

    public KatalogWinListAdapter(Context context, DorratecFragment fragment, List<MojeWinaData> data) {
        this.context = context;
        this.fragment = fragment;
        winesList = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        if (winesList == null) return 0;
        return winesList.size();
    }

    @Override
    public Object getItem(int position) {
        if (winesList!=null) {
            return winesList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        adjustFontScale(context.getResources().getConfiguration());
        MojeWinaData tempItem = winesList.get(position);

        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the attributes the XML sets for the row root's layout
            // are not applied against the list.
            convertView = inflater.inflate(R.layout.list_row_katalog_win, null);
            // create ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.tvCountry = (TextView) convertView.findViewById(R.id.tvCountry);
            viewHolder.tvDescr = (TextView) convertView.findViewById(R.id.tvDescr);
            viewHolder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvPriceStrikeThru = (TextView) convertView.findViewById(R.id.tvPriceStrikeThru);
            viewHolder.ivBottle = (ImageView) convertView.findViewById(R.id.ivBottle);
            viewHolder.ivBottleLike = (ImageView) convertView.findViewById(R.id.ivBottleLike);

            viewHolder.ivScore1 = (ImageView) convertView.findViewById(R.id.ivScore1);
            viewHolder.ivScore2 = (ImageView) convertView.findViewById(R.id.ivScore2);
            viewHolder.ivScore3 = (ImageView) convertView.findViewById(R.id.ivScore3);
            viewHolder.ivScore4 = (ImageView) convertView.findViewById(R.id.ivScore4);
            viewHolder.ivScore5 = (ImageView) convertView.findViewById(R.id.ivScore5);

            viewHolder.btnAddNote = (Button) convertView.findViewById(R.id.btnAddNote);
            viewHolder.btnAddScore = (Button) convertView.findViewById(R.id.btnAddScore);

            viewHolder.photoWine = (ImageView) convertView.findViewById(R.id.photoWine);

            // store the holder with the view.
            convertView.setTag(viewHolder);
        } else {
            // we've just avoided calling findViewById() on resource every time
            // just use the viewHolder
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind, before the image load below, which is also handed this view.
        viewHolder.ivBottleLike.setVisibility(View.INVISIBLE);
        // update data in our views
        viewHolder.tvTitle.setText(tempItem.getTitle() + ", " + tempItem.getCapacity() + "l");
        // The three badge views are looked up on every bind instead of once when the holder is
        // built. Each is shown or set to GONE by its flag, and both cases are handled so a
        // recycled row never keeps an old badge.
        viewHolder.tvNew = (TextView) convertView.findViewById(R.id.tvNew);
        if (tempItem.isNewest()) {
            viewHolder.tvNew.setVisibility (View.VISIBLE);
        } else {
            viewHolder.tvNew.setVisibility (View.GONE);
        }
        viewHolder.tvBestseller = (TextView) convertView.findViewById(R.id.tvBestseller);
        if (tempItem.isBestseller ()) {
            viewHolder.tvBestseller.setVisibility (View.VISIBLE);
        } else {
            viewHolder.tvBestseller.setVisibility (View.GONE);
        }
        viewHolder.tvWithdrawn = (TextView) convertView.findViewById(R.id.tvWithdrawn);
        if (tempItem.isWithdrawn()) {
            viewHolder.tvWithdrawn.setVisibility (View.VISIBLE);
        } else {
            viewHolder.tvWithdrawn.setVisibility (View.GONE);
        }

        // The country is upper-cased and its line breaks become spaces, which keeps it on one
        // line.
        viewHolder.tvCountry.setText(tempItem.getCountry().toUpperCase().replace("\n", " "));
        // The score always uses a dot as the decimal mark. String.format follows the default
        // locale and may write a comma, so 4.5 can become "4,50" and is then changed to "4.50".
        viewHolder.tvScore.setText(String.format("%.2f", tempItem.getScore ()).replace(",", "."));
        // The price goes the other way and always uses a comma, so 39.9 becomes "39,90 zł".
        viewHolder.tvPrice.setText(String.format("%.2f zł", tempItem.getPrice ()).replace(".", ","));
        // The struck-through old price shows only when an original price is set (not 0.0) and
        // differs from the current price. Otherwise it is set to GONE, so a recycled row does not
        // keep an earlier one.
        if (tempItem.getPriceOryginal () != 0.0 && tempItem.getPrice () != tempItem.getPriceOryginal ()) {
            viewHolder.tvPriceStrikeThru.setVisibility (View.VISIBLE);
            viewHolder.tvPriceStrikeThru.setText(String.format("%.2f zł", tempItem.getPriceOryginal()).replace(".", ","));
            // Adds the strike-through flag to the existing paint flags and keeps the other flags.
            viewHolder.tvPriceStrikeThru.setPaintFlags(viewHolder.tvPriceStrikeThru.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            viewHolder.tvPriceStrikeThru.setVisibility (View.GONE);
        }

        // Builds the description from the non-empty category, color and taste plus a positive
        // year, joined by " / ". For example, category "Red", an empty color, taste "Dry" and year
        // 2018 give "Red / Dry / 2018". With nothing set, the text is cleared.
        List<String> tmpList= new ArrayList<String>(10);
        if (!"".equals(tempItem.getCategory ())) {
            tmpList.add (tempItem.getCategory ());
        }
        if (!"".equals(tempItem.getColor ())) {
            tmpList.add (tempItem.getColor ());
        }
        if (!"".equals(tempItem.getTaste ())) {
            tmpList.add (tempItem.getTaste ());
        }
        if (tempItem.getYear() > 0) {
            tmpList.add(String.format("%d", tempItem.getYear ()));
        }
        if (tmpList.size() > 0) {
            viewHolder.tvDescr.setText(TextUtils.join(" / ", tmpList));
        } else {
            viewHolder.tvDescr.setText("");
        }
        // Both branches set an image, so a recycled row never shows the previous wine's like
        // state.
        if (tempItem.isLiked ()) {
            viewHolder.ivBottleLike.setImageResource (R.drawable.like_active);
        } else {
            viewHolder.ivBottleLike.setImageResource (R.drawable.like_inactive);

        }
        DorratecUtils.loadImage(context, viewHolder.ivBottle, viewHolder.ivBottleLike, R.drawable.butelka_zaslepka, tempItem.getImageUrl ());
        // Fills stars from the entry's star count; see drawStars for the range.
        drawStars(viewHolder, tempItem.getStars());

        // Both branches set the text, background, left icon and text color, so a recycled row is
        // fully reset between the noted and not-noted looks.
        if (tempItem.isCommented()) {
            viewHolder.btnAddNote.setText (" Zanotowano ");
            viewHolder.btnAddNote.setBackground (context.getDrawable(R.drawable.dorratec_button_white));
            viewHolder.btnAddNote.setTextColor (context.getResources().getColor(R.color.btntxt));
            viewHolder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);
        } else {
            viewHolder.btnAddNote.setBackground (context.getDrawable(R.drawable.rectangle_copy_3));
            viewHolder.btnAddNote.setText("Dodaj notatkę");
            viewHolder.btnAddNote.setCompoundDrawablesWithIntrinsicBounds (0,0, 0, 0);
            viewHolder.btnAddNote.setTextColor (context.getResources().getColor(R.color.white));
        }
        // The note button stays clickable in both states. Its listener is replaced on each bind
        // and captures this call's position, so a recycled row never reports an old position.
        viewHolder.btnAddNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.addNote (position, getItem (position));
            }
        });

        // A scored wine's button has its listener removed, so the list offers no second score.
        // Unscored rows get a new listener on each bind.
        if (tempItem.isScored()) {
            viewHolder.btnAddScore.setText(" Oceniono");
            viewHolder.btnAddScore.setBackground (context.getDrawable(R.drawable.dorratec_button_white));
            viewHolder.btnAddScore.setTextColor (context.getResources().getColor(R.color.btntxt));
            viewHolder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_rozwin, 0, 0, 0);
            viewHolder.btnAddScore.setOnClickListener(null);
        } else {
            viewHolder.btnAddScore.setBackground (context.getDrawable(R.drawable.rectangle_copy_3));
            viewHolder.btnAddScore.setText("Oceń wino");
            viewHolder.btnAddScore.setCompoundDrawablesWithIntrinsicBounds (0,0, 0, 0);
            viewHolder.btnAddScore.setTextColor (context.getResources().getColor(R.color.white));
            viewHolder.btnAddScore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.addScore (position, getItem (position));
                }
            });
        }
        // Set on every bind whatever the liked state, passing this call's position and item.
        viewHolder.ivBottleLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.clickLike (position, getItem (position));
            }
        });

        return convertView;
    }

    /**
     * Returns true only when the given context currently holds the named permission.
     */
    public Boolean CheckRunTimePermissions(Context con, String permission) {
        if (ContextCompat.checkSelfPermission(con, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Replaces every entry whose pimId equals the given one and notifies once per replacement.
     * With no match, the list and the view stay unchanged. data.getPimId() must not be null, since
     * equals is called on it.
     */
    public void updateData (MojeWinaData data) {
        for (int i = 0; i < winesList.size(); i++) {
            MojeWinaData item = winesList.get (i);
            if (data.getPimId().equals(item.getPimId())) {
                winesList.set(i, data);
                Log.i("KWL", "updateData: " + data.getPimId());
                notifyDataSetChanged (); // anyone observing sees change
            }
        }
    }

    // Appends a list to the list adapter
    public void addData (List<MojeWinaData> items) {
        // Appends to the current list object, which may be a caller's list adopted by the
        // constructor or by setData.
        winesList.addAll(items);
        notifyDataSetChanged();
    }

    // Removes the held data from the adapter
    public void clearData() {
        // Clears the current list object itself, which may be a list the caller still holds.
        winesList.clear();
        notifyDataSetChanged();
    }

    /**
     * Adopts the list itself. With refresh false the view is not told, and it redraws only after a
     * later refresh or another notify.
     */
    public void setData (List<MojeWinaData> data, boolean refresh) {
        Log.i("KWL", "setData");
        winesList = data;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Shows the entries of source whose pimId matches an entry in data, in data's order, taking
     * the object from source rather than the one from data. For example, source A, B, C with data
     * C, A gives C, A. An item whose index is negative is skipped. With null or empty data, the
     * whole source list is shown.
     */
    public void setData (List<MojeWinaData> source, List<MojeWinaData> data, boolean refresh) {
        Log.i ("KWL", "setData");
        winesList = source;
        if (data != null && data.size() > 0) {
            winesList = new ArrayList<MojeWinaData>();
            for (MojeWinaData item : data) {
                int index = DataContainer.findWineByPimId(source, item.getPimId());
                if (index >= 0) winesList.add(source.get(index));
            }
        }
        if (refresh) {
            notifyDataSetChanged ();
        }
    }


    /**
     * Lets the owner redraw after it has changed the adopted list directly or called setData
     * without refresh.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Resets all five star views to shape_2_copy_5 first, so a recycled row loses its earlier
     * stars. It then sets the first number of them to shape_2_copy_2; for example, 3 changes
     * ivScore1 to ivScore3. Any number outside 1 to 5 leaves all five at the reset shape.
     */
    private void drawStars (ViewHolder holder, int number) {
        holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_5);
        holder.ivScore5.setBackgroundResource(R.drawable.shape_2_copy_5);

        if (number == 1) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
        } else if (number == 2) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
        } else if (number == 3) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
        } else if (number == 4) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_2);
        } else if (number == 5) {
            holder.ivScore1.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore2.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore3.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore4.setBackgroundResource(R.drawable.shape_2_copy_2);
            holder.ivScore5.setBackgroundResource(R.drawable.shape_2_copy_2);
        }
    }

    // the view holder that will contain references to individual views to avoid looking up the view multiple times via a findViewById (this is expensive)
    static class ViewHolder {
        private TextView tvTitle;
        private ImageView ivBottle;
        private ImageView ivBottleLike;
        private TextView tvCountry;
        private TextView tvDescr;
        private TextView tvScore;
        /**
         * Star views from the first to the fifth, in the order drawStars fills them.
         */
        private ImageView ivScore1;
        private ImageView ivScore2;
        private ImageView ivScore3;
        private ImageView ivScore4;
        private ImageView ivScore5;

        private Button btnAddNote;
        private Button btnAddScore;

        /**
         * Badge views, assigned during each bind rather than when the holder is built.
         */
        private TextView tvNew;
        private TextView tvBestseller;
        private TextView tvWithdrawn;

        private TextView tvPrice;
        private TextView tvPriceStrikeThru;

        private ImageView photoWine;

    }
}
