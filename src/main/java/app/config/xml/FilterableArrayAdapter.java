package app.config.xml;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ralnoro.iwawahome2.apps.browser.BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public final class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that represent the data of this ArrayAdapter. The content of this
     * list is referred to as "the array" in the documentation.
     */
    public List<T> objects;

    /**
     * Lock used to modify the content of {@link #originalValues}. This lock is also used by the
     * filter (see {@link #getFilter()}) to make a synchronized copy of the original list of data.
     */
    public final Object lock = new Object();

    /**
     * The resource indicating what views to inflate to display the content of this array adapter in
     * a drop down widget.
     */
    public final int dropDownResource;

    /**
     * The resource indicating what views to inflate to display the content of this array adapter.
     */
    public final int resource;

    /**
     * Indicates whether or not {@link #notifyDataSetChanged()} must be called whenever {@link
     * #add(String)} is called.
     */
    public boolean notifyOnChange = true;

    public final LayoutInflater inflater;

    /** Contains the list of objects that represent the data of this ArrayAdapter. The original
     * content of "the array". */
    public ArrayList<T> originalValues;

    /** The last used filter to generate a filtered dataset for search auto-completion. */
    public ArrayFilter filter;
    
    /**
     * Constructor
     *
     * @param activity The current activity.
     * @param values The objects to represent in the ListView.
     */
    public FilterableArrayAdapter(BrowserActivity activity, ArrayList<T> values) {
        inflater = (LayoutInflater) activity.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        dropDownResource = android.R.layout.simple_dropdown_item_1line;
        resource = android.R.layout.simple_dropdown_item_1line;
        objects = values;
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(String object) {
        if (originalValues != null) {
            synchronized (lock) {
                originalValues.add((T) object);
                if (notifyOnChange) notifyDataSetChanged();
            }
        } else {
            objects.add((T) object);
            if (notifyOnChange) notifyDataSetChanged();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return objects.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T getItem(int position) {
        return objects.get(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, resource, convertView, parent);
    }

    public View createViewFromResource(int position, int resource, View convertView, ViewGroup parent) {
    	View view = null;
    	TextView text = null;

        if (convertView == null) {
            view = inflater.inflate(resource, parent, false);
        } else {
        	view = convertView;
        }

        try {
            text = (TextView) view;
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        T item = getItem(position);
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, dropDownResource, convertView, parent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    /**
     * Returns the filter to be used with this adapter.
     *
     * @return a Filter object that can be used to constrain content with the Filter interface.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) filter = new ArrayFilter();
        return filter;
    }

    /**
     * Filter for auto-completion.
     *
     * <p>A value qualifies if it starts with the CharSequence or if one of its space-separated
     * words contains it. Result limit to the first 5 hits.
     */
    public final class ArrayFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<T> values = originalValues;
            if (values == null) {
                synchronized (lock) {
                    originalValues = new ArrayList<T>(objects);
                    values = originalValues;
                }
            }

            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<T> list = new ArrayList<T>(originalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();
                ArrayList<T> tmpValues;
                synchronized (lock) {
                    tmpValues = new ArrayList<T>(values);
                }
                int count = tmpValues.size();
                ArrayList<T> newValues = new ArrayList<T>(count);

                for (int i = 0; i < count; i++) {
                    T value = tmpValues.get(i);
                    String valueText = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        String[] words = valueText.split(" ");
                        int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].indexOf(prefixString) != -1) {
                                // One matching word is enough
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }
                if (newValues.size() > 5) {
                    results.values = newValues.subList(0, 5);
                    results.count = 5;
                } else {
                    results.values = newValues;
                    results.count = newValues.size();
                }
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // noinspection unchecked
            objects = (List<T>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
