/*
 * Renders club articles as list rows. It inflates a new row for every position and fills the
 * category, the title, a points count with its matching Polish noun, and header background and
 * bottle images. The article list comes from the constructor or setData and is read by position.
 * Observers are notified only by setData with refresh set to true, or by refresh.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;

//Custom adapter for KluboweZycie Articles ListAdapter
public class KluboweZycieArticlesAdapter extends DorratecBaseAdapter {
    /**
     * Replaced by the caller's list in the constructor and in setData without copying. It must not
     * be null, because getCount reads its size.
     */
    List<KluboweZycieData> articlesList = new ArrayList<KluboweZycieData>(100);

    public KluboweZycieArticlesAdapter(Context context, List<KluboweZycieData> data) {
        this.context = context;
        articlesList = data;
    }

    @Override
    public int getCount() {
        return articlesList.size();
    }

    @Override
    public Object getItem(int position) {
        return articlesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        adjustFontScale(context.getResources().getConfiguration());
        // A new row is inflated on every call and convertView is ignored, so nothing carries over
        // between rows.
        View rowView = LayoutInflater.from(context).inflate(R.layout.list_row_klubowe_zycie, null);
        KluboweZycieData tempItem = articlesList.get(position);
        // update data in our views
        TextView tvCategory = (TextView) rowView.findViewById(R.id.tvCategory);
        tvCategory.setText(tempItem.getKategoriaName());

        TextView tvTitle = (TextView) rowView.findViewById(R.id.tvTitle);
        tvTitle.setText(tempItem.getTytul());

        TextView tvPointsValue = (TextView) rowView.findViewById(R.id.tvPointsValue);
        int punkty = tempItem.getPunkty();
        tvPointsValue.setText(String.format("%d", punkty));
        TextView tvPoints = (TextView) rowView.findViewById(R.id.tvPointsTxt);
        // The Polish word form follows the count. 1 gives "punkt", a last digit of 2 to 4 (but not
        // 12 to 14 as the last two) gives "punkty", and the rest give "punktów", so 22 gives
        // "punkty" and 5 or 12 give "punktów".
        if (punkty != 1 && (punkty % 10 < 2 || punkty % 10 > 4 || (punkty % 100 >= 12 && punkty % 100 <= 14))) {
            tvPoints.setText ("punktów");
        } else if (punkty == 1) {
            tvPoints.setText ("punkt");
        } else {
            tvPoints.setText ("punkty");
        }

        LinearLayout points = (LinearLayout) rowView.findViewById(R.id.layoutPoints);
        // Zero or negative points hide the points block but keep its space (INVISIBLE), so the row
        // layout does not shift.
        if (punkty <= 0) {
            points.setVisibility(View.INVISIBLE);
        } else {
            points.setVisibility(View.VISIBLE);
        }

        // The background loads only for a non-empty header URL; otherwise the layout's own image
        // stays. getHeaderTlo must not return null.
        if (tempItem.getHeaderTlo().length() > 0) {
            ImageView ivBackground = (ImageView) rowView.findViewById(R.id.ivLandshaft);
            DorratecUtils.loadArticleImage(context, ivBackground, null, R.drawable.foto_klubowe_zycie, tempItem.getHeaderTlo());
        }

        ImageView ivBottle = (ImageView) rowView.findViewById(R.id.ivBottle);
        // The bottle starts hidden and is shown only when a bottle URL exists, so a row without
        // one never shows an image.
        ivBottle.setVisibility(View.INVISIBLE);
        if (tempItem.getHeaderButelka().length() > 0) {
            DorratecUtils.loadArticleImage(context, ivBottle, null,-1, tempItem.getHeaderButelka ());
            ivBottle.setVisibility(View.VISIBLE);
        }
        return rowView;
    }

    /**
     * Adopts the caller's list. Without refresh, the view updates only on a later refresh.
     */
    public void setData (List<KluboweZycieData> data, boolean refresh) {
        Log.i ("KWL", "setData");
        articlesList = data;
        if (refresh) notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }
}
