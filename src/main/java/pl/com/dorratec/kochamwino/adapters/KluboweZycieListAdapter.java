/*
 * Renders club categories as rows that show only a background image. It also sizes the owning
 * fragment's layout to a fixed height chosen from the number of categories. Each getView call
 * inflates a new row, writes the height into fragment.layout's parameters, and loads the header
 * image when a URL exists. The list comes from the constructor or setData, and fragment.layout
 * must already sit inside a LinearLayout when rows are drawn.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.KluboweZycieData;
import pl.com.dorratec.kochamwino.fragments.FragmentKluboweZycie;
import pl.com.dorratec.kochamwino.utils.DorratecUtils;

//Custom adapter for KluboweZycie ListAdapter
public class KluboweZycieListAdapter extends DorratecBaseAdapter {
    /**
     * Starts as an empty list, but the constructor replaces it with the caller's list.
     */
    List<KluboweZycieData> articlesList = new ArrayList<KluboweZycieData>(5);
    /**
     * Owner whose layout field is resized while rows are drawn.
     */
    FragmentKluboweZycie fragment;

    public KluboweZycieListAdapter(Context context, FragmentKluboweZycie fragment, List<KluboweZycieData> data) {
        this.context = context;
        this.fragment = fragment;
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
        View rowView = LayoutInflater.from(context).inflate(R.layout.list_row_klubowe_zycie_cathegory, null);
        // fixed container heights for the supported numbers of categories
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fragment.layout.getLayoutParams();
        if (articlesList.size() == 2) {
            params.height = 406;
        } else if (articlesList.size() == 4) {
            params.height = 813;
        } else if (articlesList.size() == 6) {
            params.height = 1220;
        } else if (articlesList.size() == 8) {
            params.height = 1626;
        } else if (articlesList.size() == 10) {
            params.height = 2032;
        }
        // Runs in every row's getView, so the same height is applied once per row.
        fragment.layout.setLayoutParams (params);

        KluboweZycieData tempItem = articlesList.get(position);

        ImageView ivBackground = (ImageView) rowView.findViewById(R.id.ivLandshaft);
        // The background loads only for a non-empty header URL; getHeaderTlo must not return null.
        if (tempItem.getHeaderTlo().length() > 0) {
            DorratecUtils.loadArticleImage(context, ivBackground, null, R.drawable.foto_klubowe_zycie, tempItem.getHeaderTlo());
        }
        return rowView;
    }

    /**
     * Adopts the caller's list. Without refresh, neither the rows nor the container height change
     * until the list view asks again.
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
