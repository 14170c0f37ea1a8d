/*
 * Shows a list of strings, one title row each, inflating list_row_settings anew for every
 * position. Font scale is adjusted once, in the constructor, from the configuration of the context
 * passed in, rather than on each getView call as some sibling adapters do.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pl.com.dorratec.kochamwino.R;

public class SettingsListAdapter extends DorratecBaseAdapter {
	
	List<String>		settings;


	public SettingsListAdapter(Context context,List<String> settings) {
		super();
		this.context = context;
		this.settings = settings;

		Configuration config = context.getResources().getConfiguration(); 
        adjustFontScale( config);
	}

	@Override
	public int getCount() {
		// settings must be non-null, since size() is called on it directly.
		return settings.size();
	}

	@Override
	public Object getItem(int position) {
		return settings.get(position);
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {


		final LayoutInflater inflat = LayoutInflater.from(context);
		View row = inflat.inflate(R.layout.list_row_settings, null);

		TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
		tvTitle.setText(settings.get(position));


		return row;
	}

}
