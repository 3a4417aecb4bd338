package com.garvidor.szjt.adapter;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list adapter over a list of groups, managed like an ArrayAdapter. Subclasses map
 * each group to its children. getObjects() holds the groups shown; the filter narrows them to
 * those whose toString() contains the typed text (case-insensitive), an empty text shows all.
 */
public abstract class ExpandedArrayAdapter<T> extends BaseExpandableListAdapter implements Filterable {

	private final Context context;
	/** Every group added. */
	private final List<T> allObjects = new ArrayList<T>();
	/** The groups shown: all of them, or the last filter's result. */
	private List<T> objects = new ArrayList<T>();
	private Filter filter;

	public ExpandedArrayAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public List<T> getObjects() {
		return objects;
	}

	/**
	 * Adds to the full list and to the shown list; a later filter runs over the full list.
	 */
	public void addAll(List<T> items) {
		synchronized (allObjects) {
			allObjects.addAll(items);
		}
		objects.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		synchronized (allObjects) {
			allObjects.clear();
		}
		objects.clear();
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
					List<T> result = new ArrayList<T>();
					synchronized (allObjects) {
						for (T item : allObjects) {
							if (text.length() == 0 || String.valueOf(item).toLowerCase().contains(text)) {
								result.add(item);
							}
						}
					}
					FilterResults results = new FilterResults();
					results.values = result;
					results.count = result.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					objects = (List<T>) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}
}
