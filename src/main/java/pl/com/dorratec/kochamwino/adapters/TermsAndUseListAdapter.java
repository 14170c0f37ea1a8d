/*
 * Shows TermsAndUseData entries by name, reusing the list_row_settings row layout, with font scale
 * adjusted once in the constructor. setData replaces the list and always notifies, unlike the
 * setData of sibling adapters that can skip it.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.TermsAndUseData;

public class TermsAndUseListAdapter extends DorratecBaseAdapter {
	
	List<TermsAndUseData>				options;

	public TermsAndUseListAdapter(Context context,List<TermsAndUseData> options) {
		super();
		this.context = context;
		this.options = options;
        adjustFontScale( context.getResources().getConfiguration());
    }

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}
	
	public void setData(List<TermsAndUseData> options) {
		this.options = options;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflat = LayoutInflater.from(context);
		// A new row is inflated on each call; convertView is not reused.
		View row = inflat.inflate(R.layout.list_row_settings, null);
		TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
		tvTitle.setText(options.get(position).getName());
		return row;
	}

}
