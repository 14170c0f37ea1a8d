/*
 * Feeds a list of KluboweZycieData items to a list view, one image row per item. getView inflates
 * a new row on every call and forces the row's frame to 700 px tall. When the item has a non-empty
 * header background string, getView hands that string to DorratecUtils.loadArticleImage to fill
 * the row's image. setData swaps the list reference and notifies only when asked, so a caller can
 * pass false and call refresh later.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.content.res.Configuration;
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

public class KluboweZycieListAdapter2 extends DorratecBaseAdapter {

	List<KluboweZycieData>		articlesList	= new ArrayList<KluboweZycieData>(100);
	FragmentKluboweZycie	fragment;


	public KluboweZycieListAdapter2(
			Context context,
			FragmentKluboweZycie fragment,
			List<KluboweZycieData> articlesList) {
		super();
		this.context = context;
		this.fragment = fragment;
		this.articlesList = articlesList;
	}

	
	public void setData(List<KluboweZycieData> articlesList, boolean notify){
		Log.i("KWL", "setData");
		this.articlesList = articlesList;
		if (notify)
			notifyDataSetChanged();
	}
	
	public void refresh(){
		notifyDataSetChanged();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// LayoutParams.height is in pixels, so the frame is 700 px tall on every screen density.
		int height = 700;

		Configuration config = context.getResources().getConfiguration(); 
        adjustFontScale( config);
        
		final LayoutInflater inflat = LayoutInflater.from(context);
		View row = inflat.inflate(R.layout.list_row_klubowe_zycie_cathegory, null);
		
		
		LinearLayout frameLayout = (LinearLayout)row.findViewById(R.id.frameLayout);
		// The cast requires the frame's parent in the row layout to be a LinearLayout.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)frameLayout.getLayoutParams();
		params.height = height;
		frameLayout.setLayoutParams(params);
		
		
		
		KluboweZycieData row_data = articlesList.get(position);
		ImageView imageView = (ImageView) row.findViewById(R.id.ivLandshaft);
		// getHeaderTlo must be non-null because length() is called on it; rows with an empty
		// string keep the image set in the layout.
		if (row_data.getHeaderTlo().length() > 0) 
			DorratecUtils.loadArticleImage(context, imageView, null,  R.drawable.foto_klubowe_zycie, row_data.getHeaderTlo());
		
		return row;
	}

	@Override
	public long getItemId(int position) {
		// Every position reports id 0, so ids do not tell rows apart.
		return 0;
	}

}
