/*
 * Binds NotificationsData to swipeable rows through the swipe library's two steps: generateView
 * inflates the row layout, and fillValues fills in category, date, message and an active-marker
 * dot. getSwipeLayoutResourceId tells the library which view inside the row swipes. The delete
 * button stores its row index as a tag. Tapping it closes any open swipe rows and asks the hosting
 * Activity_Notifications to delete that index, so the context passed in must be that activity or
 * the cast throws. removeItem and setData change the list and notify the view.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.NotificationsData;
import pl.com.dorratec.kochamwino.gui.Activity_Notifications;

public class NotificationsListAdapter extends BaseSwipeAdapter {
	
	List<NotificationsData> notificationsData;
	Context context;

	public NotificationsListAdapter(Context context, List<NotificationsData> notificationsData) {
		this.context = context;
		this.notificationsData = notificationsData;
	}

	@Override
	public int getCount() {
		return notificationsData.size();
	}

	@Override
	public Object getItem(int location) {
		return notificationsData.get(location);
	}


	/**
	 * A null list or an index outside 0..size-1 is ignored, and no notification is sent.
	 */
	public void removeItem(int loc) {
		if (notificationsData != null) {
			if (loc >= 0 && loc < notificationsData.size()) {
				notificationsData.remove(loc);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = LayoutInflater.from(context).inflate(R.layout.list_row_notyfikacja, null);


		return v;
	}
	
	public void setData(List<NotificationsData> notificationsData) {
		this.notificationsData = notificationsData;
		notifyDataSetChanged();
	}
	
	@Override
	public void fillValues(int position, View convertView) {

		if (convertView == null)
		{
			convertView = View.inflate(context, R.layout.list_row_notyfikacja, null);

			new ViewHolder(convertView);
		}
		ViewHolder holder = new ViewHolder(convertView);
		NotificationsData item = (NotificationsData) getItem(position);
		holder.tvCategory.setText(item.getCategory());
		holder.tvDate.setText(item.getDate());
		holder.tvMessage.setText(item.getMessage());
		// The tag carries the index to the listener, which parses it back from its string form
		// when the button is clicked.
		holder.btnDelete.setTag(position);
		holder.btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final int loc = Integer.valueOf(v.getTag().toString());
				closeAllItems();
				((Activity_Notifications)context).delNotification(loc);
			}
		});
		// INVISIBLE keeps the dot's space, so text in active and inactive rows lines up.
		holder.dot.setVisibility(item.isActive() ? View.VISIBLE : View.INVISIBLE);

	}

	class ViewHolder {
		TextView tvCategory;
		TextView tvDate;
		TextView tvMessage;
		ImageView btnDelete;
		LinearLayout dot;

		public ViewHolder(View convertView) {
			  tvCategory = (TextView)convertView.findViewById(R.id.tvCategory);
			  tvDate     = (TextView) convertView.findViewById(R.id.tvDate);
			  tvMessage  = (TextView) convertView.findViewById(R.id.tvText);
			  btnDelete  = (ImageView) convertView
					.findViewById(R.id.ivItemRemove);
			  dot = (LinearLayout) convertView.findViewById(R.id.dot);
			// Storing the holder on the row lets it be fetched later with getTag.
			convertView.setTag(this);
		}

	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}
}
