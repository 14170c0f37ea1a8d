/*
 * Binds a list of MojeWinaData to rows showing title and capacity, badge labels, country, score, a
 * slash-joined description, five star images and prices. Button and image taps go back to the
 * owning FragmentMojeWina with the row position. Every getView call first passes the current
 * Configuration to adjustFontScale, then inflates a new row, so no view state carries over between
 * rows. getCount and getItem treat a null list as empty, but addData dereferences it, so a
 * non-null list must be set before adding. setData may skip notification; addData and refresh
 * always notify.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.com.dorratec.kochamwino.R;
import pl.com.dorratec.kochamwino.datatypes.MojeWinaData;
import pl.com.dorratec.kochamwino.fragments.FragmentMojeWina;

public class MojeWinoListAdapter extends DorratecBaseAdapter {
	List<MojeWinaData>		winesList;
	FragmentMojeWina	fragment;

	public MojeWinoListAdapter(Context context, FragmentMojeWina fragment, List<MojeWinaData> winesList) {
		super();
		this.context = context;
		this.fragment = fragment;
		this.winesList = winesList;
	}

	@Override
	public int getCount() {
		return winesList == null ? 0 : winesList.size();
	}

	@Override
	public Object getItem(int position) {
		return winesList == null ? null : winesList.get(position);
	}

	public void addData(List<MojeWinaData> newData) {
		winesList.addAll(newData);
		notifyDataSetChanged();
	}
	public void setData(List<MojeWinaData> data, boolean notify) {
		winesList = data;
		if (notify)
			notifyDataSetChanged();
	}
	public void refresh(){
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Configuration config = context.getResources().getConfiguration(); 
        adjustFontScale( config);
        
		MojeWinaData row_data = winesList.get(position);
		String string;
		final LayoutInflater inflat = LayoutInflater.from(context);
		View row = inflat.inflate(R.layout.list_row_moje_wina, null);

		// Tytuł - nazwa oraz pojemność w litrach
		TextView tvTitle = (TextView) row.findViewById(R.id.tvTitle);
		// The capacity is appended in its default string form, e.g. title Merlot and capacity 0.75
		// give "Merlot, 0.75l".
		tvTitle.setText(row_data.getTitle() + ", " + row_data.getCapacity() + "l");
		
		TextView tvNew = (TextView) row.findViewById(R.id.tvNew);
		TextView tvBestseller  = (TextView) row.findViewById(R.id.tvBestseller);
		TextView tvWithdrawn   = (TextView) row.findViewById(R.id.tvWithdrawn);
		// Each badge is set explicitly either way; GONE rather than INVISIBLE removes the label's
		// space when its flag is false.
		if (row_data.isNewest())
			tvNew.setVisibility(View.VISIBLE);
		else tvNew.setVisibility(View.GONE);
		if (row_data.isBestseller())
			tvBestseller.setVisibility(View.VISIBLE);
		else tvBestseller.setVisibility(View.GONE);
		if (row_data.isWithdrawn())
			tvWithdrawn.setVisibility(View.VISIBLE);
		else tvWithdrawn.setVisibility(View.GONE);
		
		TextView tvCountry = (TextView) row.findViewById(R.id.tvCountry);
		// Uppercased with the default locale, and line breaks become spaces so the country stays
		// on one line.
		tvCountry.setText( row_data.getCountry().toUpperCase().replace("\n", " "));
		
		TextView tvScore = (TextView) row.findViewById(R.id.tvScore);
		// String.format uses the default locale, so a comma separator is turned into a dot: 4.5
		// gives "4,50" under Polish settings and ends as "4.50".
		string = String.format("%.2f", row_data.getScore()).replace(",", ".");
        tvScore.setText(string);
		
		
		TextView tvDescr = (TextView) row.findViewById(R.id.tvDescr);
		// Empty text fields are skipped and a year of 0 or less is left out, so category Wino,
		// empty color, taste wytrawne and year 2015 give "Wino / wytrawne / 2015". With nothing
		// left, the text is cleared.
		List<String> arr = new ArrayList<String>(10);
		if (!"".equals(row_data.getCategory()))
			arr.add( row_data.getCategory());
		if (!"".equals(row_data.getColor()))
			arr.add( row_data.getColor());
		if (!"".equals(row_data.getTaste()))
			arr.add( row_data.getTaste());
		if (row_data.getYear() > 0)
			arr.add( String.format("%d", row_data.getYear()));
		if (arr.size() > 0)
			tvDescr.setText( TextUtils.join(" / ", arr ) );
		else tvDescr.setText("");

	  drawStars(row, row_data.getStars());
		
		TextView tvPrice = (TextView) row.findViewById(R.id.tvPrice);
		// The swap runs the other way from the score: the price always shows a decimal comma, e.g.
		// 39.9 becomes "39,90 zł" whatever separator the locale uses.
		string = String.format("%.2f zł", row_data.getPrice()).replace(".", ",");
		tvPrice.setText(string);
		
		// The struck-out original price appears only when it is non-zero and differs exactly from
		// the current price, e.g. 39.99 against 49.99 shows "49,99 Zł" crossed out. Otherwise the
		// view keeps its layout visibility. OR-ing in the flag keeps the paint's existing flags.
		if (row_data.getPriceOryginal() != 0 && row_data.getPrice() != row_data.getPriceOryginal()){
			TextView tvPriceStrikeThru = (TextView) row.findViewById(R.id.tvPriceStrikeThru);  
			tvPriceStrikeThru.setVisibility(View.VISIBLE);
			string = String.format("%.2f Zł", row_data.getPriceOryginal()).replace(".", ",");
			tvPriceStrikeThru.setText(string);
			tvPriceStrikeThru.setPaintFlags( tvPriceStrikeThru.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		
		final Button btnAddNote = (Button) row.findViewById(R.id.btnAddNote);
		// position is captured per row, but getItem runs at click time, so it reads whatever list
		// the adapter holds then.
		btnAddNote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				fragment.addNote(position, getItem(position));
			}
		});
		
		final Button btnAddScore = (Button) row.findViewById(R.id.btnAddScore);
		btnAddScore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				fragment.addScore(position, getItem(position));
			}
		});
		
		ImageView ivBottle = (ImageView) row.findViewById(R.id.ivBottle); 
		// The bottle picture depends only on the row index, not on the wine: rows 0 and 1 get
		// their own drawables and every later row gets the same third one.
		if (position == 0)
			ivBottle.setImageResource(R.drawable.ma05);
		else if (position == 1)
			ivBottle.setImageResource(R.drawable.pi09);
		else 
			ivBottle.setImageResource(R.drawable.vr01);
		
		
		
		ImageView ivBottleLike = (ImageView)row.findViewById(R.id.ivBottleLike);
		ivBottleLike.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The like tap passes only the position; the item argument is null.
				fragment.clickLike(position, null);
				
			}});
		return row;
	}
	
	/**
	 * Resets all five star views to shape_2_copy_5, then gives the first `stars` of them
	 * shape_2_copy_2. Each branch re-applies every earlier star, so stars = 3 fills ivScore1 to
	 * ivScore3 and leaves 4 and 5 reset. A value of 0, a negative value or a value above 5 matches
	 * no branch and leaves all five reset.
	 */
	private void drawStars(View row, int stars) {
		ImageView iv  = (ImageView) row.findViewById(R.id.ivScore1);
		iv.setBackgroundResource(R.drawable.shape_2_copy_5);
		iv  = (ImageView) row.findViewById(R.id.ivScore2);
		iv.setBackgroundResource(R.drawable.shape_2_copy_5);
		iv  = (ImageView) row.findViewById(R.id.ivScore3);
		iv.setBackgroundResource(R.drawable.shape_2_copy_5);
		iv  = (ImageView) row.findViewById(R.id.ivScore4);
		iv.setBackgroundResource(R.drawable.shape_2_copy_5);
		iv  = (ImageView) row.findViewById(R.id.ivScore5);
		iv.setBackgroundResource(R.drawable.shape_2_copy_5);

		
		if (stars == 1) 
			row.findViewById(R.id.ivScore1).setBackgroundResource( R.drawable.shape_2_copy_2);
		else if (stars == 2) { 
			row.findViewById(R.id.ivScore1).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore2).setBackgroundResource( R.drawable.shape_2_copy_2);
		}else if (stars == 3) {
			row.findViewById(R.id.ivScore1).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore2).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore3).setBackgroundResource( R.drawable.shape_2_copy_2);
		}else if (stars == 4) {
			row.findViewById(R.id.ivScore1).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore2).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore3).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore4).setBackgroundResource( R.drawable.shape_2_copy_2);
		}else if (stars == 5) {
			row.findViewById(R.id.ivScore1).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore2).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore3).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore4).setBackgroundResource( R.drawable.shape_2_copy_2);
			row.findViewById(R.id.ivScore5).setBackgroundResource( R.drawable.shape_2_copy_2);
		}
	}

}
