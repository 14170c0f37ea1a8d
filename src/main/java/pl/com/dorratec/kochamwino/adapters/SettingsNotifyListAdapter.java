/*
 * Lists SettingNotificationData entries as rows holding the entry's name and an image for its
 * on/off state. Each getView call passes the current Configuration to adjustFontScale, then
 * inflates a fresh list_row_notify_settings row without reusing convertView.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.SettingNotificationData;

public class SettingsNotifyListAdapter extends DorratecBaseAdapter {
	
	List<SettingNotificationData>		settings;


	public SettingsNotifyListAdapter(Context context,List<SettingNotificationData> settings) {
		super();
		this.context = context;
		this.settings = settings;
	}

	@Override
	public int getCount() {
		return settings.size();
	}

	@Override
	public Object getItem(int position) {
		return settings.get(position);
	}


	@Override
	public long getItemId(int position) {
		// Every position reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Configuration config = context.getResources().getConfiguration(); 
        adjustFontScale( config);
        
		final LayoutInflater inflat = LayoutInflater.from(context);
		View row = inflat.inflate(R.layout.list_row_notify_settings, null);

		TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
		tvTitle.setText(settings.get(position).getName());
		ImageView imgRow = (ImageView)row.findViewById(R.id.imgRow);
		// The image is read from isActive on every bind, so after an entry's flag changes,
		// notifyDataSetChanged is enough to show option_activ or option_no.
		if(settings.get(position).isActive()){
			imgRow.setImageResource(R.drawable.option_activ);
		}else{
			imgRow.setImageResource(R.drawable.option_no);
		}

		
		return row;
	}

}
