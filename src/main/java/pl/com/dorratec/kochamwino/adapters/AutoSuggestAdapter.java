/*
 * Provides the word suggestions for an autocomplete field built on a list of wine names.
 * setOrygData stores the full name list that the filter searches, and setData fills the list the
 * dropdown shows through getCount and getItem. The filter computes counted words with findWines
 * but only places them in FilterResults. publishResults just notifies observers and leaves the
 * shown list as it is, so the shown entries change only through setData.
 */
package pl.com.dorratec.kochamwino.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class AutoSuggestAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * Full list of names searched by the filter; only setOrygData replaces its contents.
     */
    private List<String> orygData = new ArrayList<>();
    /**
     * Entries the dropdown shows, read by getCount, getItem and getObject.
     */
    private List<String> mlistData = new ArrayList<>();

    public AutoSuggestAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Copies the elements in, so later changes to the caller's list do not reach the adapter.
     * setOrygData below does the same.
     */
    public void setData(List<String> list) {
        mlistData.clear();
        mlistData.addAll(list);
    }

    public void setOrygData(List<String> list) {
        orygData.clear();
        orygData.addAll(list);
    }

    @Override
    public int getCount() {
        return mlistData.size();
    }

    @Override
    public String getItem(int position) {
        return mlistData.get(position);
    }

    public String getObject(int position) {
        return mlistData.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with count 0, which publishResults
                // treats as invalid data.
                if (constraint != null) {
                    List<String> results = findWines(orygData, constraint.toString());
                    // Assign the data to the FilterResults
                    filterResults.values = results;
                    filterResults.count = results.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Any non-empty result notifies a change, while null or empty results mark the
                // data invalid instead.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Returns each distinct lowercase word that contains the constraint, tagged with the number of
     * matching names that include it. For example, names "Rioja Reserva" and "Reserva Blanco" with
     * constraint "res" both match, so "reserva" is counted once per name and the result is
     * "reserva (2)". Matching ignores case, and the output order follows the HashMap, so it is not
     * fixed.
     */
    public List<String> findWines(List<String> wines, String constraint) {
        // look for full phrase
        List<String> entries = new ArrayList<String>(10);
        for (String wine : wines) {
            if (wine.toLowerCase().contains(constraint.toLowerCase())) {
                entries.add(wine);
            }
        }
        // If no name contains the phrase, no word in a name can contain it either, so the empty
        // list is returned.
        if (entries.size() == 0) {
            // not valid phrase was entered -> we shouldn't analyze anymore
            return entries;
        }
        // look for specific word
        HashMap<String, Integer> counterMap = new HashMap<String, Integer>(10);
        for (String entry : entries) {
            // Splits on single spaces, so a word keeps any punctuation attached to it, such as a
            // trailing comma.
            String[] separated = entry.toLowerCase().split(" ");
            // Putting the words through a set drops repeats within one name, so each name adds at
            // most 1 to a word's count.
            ArrayList<String> keys = new ArrayList<String>(new HashSet<String>(new ArrayList<String>(Arrays.asList(separated))));
            for (String word : keys) {
                if (word.toLowerCase().contains(constraint.toLowerCase())) {
                    if (counterMap.containsKey(word)) {
                        counterMap.put(word, counterMap.get(word) + 1);
                    } else {
                        counterMap.put(word, 1);
                    }
                }
            }
        }
        // convert map to list of "word (count)" entries
        entries.clear();
        for (Map.Entry<String,Integer> entry : counterMap.entrySet()) {
            entries.add((entry.getKey() + " (" + entry.getValue() + ")"));
        }
        return entries;
    }
}
