package com.ralnoro.iwawahome2.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnoro.iwawahome2.beans.AppEntry;
import com.ralnoro.zalvovex.iwawahome.R;

/**
 * Rows of the app list: one ParentApplicationsListModeListViewItem per app, bound to the
 * fragment's kids and apps; the fragment's selected row shows its edit pane.
 */
public class ParentApplicationsListAdapter extends BaseAdapter {
    private final ParentApplicationsListModeFragment fragment;

    public ParentApplicationsListAdapter(ParentApplicationsListModeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return fragment.apps == null ? 0 : fragment.apps.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentApplicationsListModeListViewItem row = (ParentApplicationsListModeListViewItem) convertView;
        if (row == null) {
            row = (ParentApplicationsListModeListViewItem) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listview_parent_applications_item, parent, false);
            row.setOnEditChangeListener(fragment);
        }
        row.setTag(position);
        row.setKids(fragment.kids);
        row.setAppEntry((AppEntry) fragment.apps.get(position));
        row.setEdit(position == fragment.selectedPosition);
        return row;
    }
}
