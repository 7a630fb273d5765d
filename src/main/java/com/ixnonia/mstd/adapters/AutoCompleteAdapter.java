/*
 * Supplies autocomplete suggestions from a list of strings. The filter keeps items containing the
 * typed text regardless of case, falls back to the whole list when nothing matches, and moves
 * items starting with the typed text to the front. Published results replace the filtered list
 * that getCount and getItem read, so the adapter shows nothing until a filter pass has published.
 */
package com.ixnonia.mstd.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    /**
     * items is the source list from the constructor. filtered is the last published result and
     * stays null before the first.
     */
    private List<String> items;
    private List<String> filtered;

    public AutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public AutoCompleteAdapter(Context context, int textViewResourceId, List<String> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }

    public AutoCompleteAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        items = Arrays.asList(objects);
    }

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
        super(context, resource, textViewResourceId, objects);
        items = Arrays.asList(objects);
    }

    public AutoCompleteAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        items = objects;
    }

    @Override
    public int getCount() {
        return filtered != null ? filtered.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // A position past the end of the filtered list yields an empty string instead of an
        // exception.
        return (position < filtered.size()) ? filtered.get(position) : "";
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves the results empty with count 0, so publishResults only
                // invalidates.
                if (constraint != null) {

                    List<String> result = new ArrayList<String>();
                    for (String item : items) {
                        // Both sides are upper-cased, so "AL" matches "Alice".
                        if (item.toUpperCase().contains(constraint.toString().toUpperCase()))
                            result.add(item);
                    }
                    // No match: fall back to the full list
                    if (result.size() == 0) {
                        result = new ArrayList<String>(items);
                    }
                    sortItemsByPrefix(result, constraint.toString());
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // A count of 0 keeps the previously published list and only invalidates the views.
                if (results != null && results.count > 0) {
                    @SuppressWarnings("unchecked")
                    List<String> values = (List<String>) results.values;
                    filtered = values;
                    notifyDataSetChanged();
                } else {

                    notifyDataSetInvalidated();
                }

            }
        };
        return filter;
    }


    // Bubbles items starting with the prefix ahead of the others
    void sortFilteredItemsByPrefix(String prefix) {
        // Reorders the published list in place, so filtered must already be set by a filter pass.
        sortItemsByPrefix(filtered, prefix);
    }

    private static void sortItemsByPrefix(List<String> list, String prefix) {
        // Bubble passes swap a non-matching item with a following match, repeating until a pass
        // makes no swap; order within each group is kept. With ["bob","alice","al"] and "al", the
        // first pass gives ["alice","al","bob"] and the second ends the loop. An empty prefix
        // never swaps, so one pass ends it.
        boolean done = false;
        prefix = prefix.toLowerCase();
        while (!done) {
            done = true;
            for (int i = 0; i < (list.size() - 1); i++) {
                String item = list.get(i);
                String nextItem = list.get(i + 1);
                if (prefix.length() > 0 && nextItem.toLowerCase().startsWith(prefix)) {
                    if (!item.toLowerCase().startsWith(prefix)) {
                        list.set(i, nextItem);
                        list.set(i + 1, item);
                        done = false;
                    }
                }
            }
        }
    }
}
