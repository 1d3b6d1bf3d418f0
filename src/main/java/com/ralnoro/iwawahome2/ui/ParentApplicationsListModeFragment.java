/*
 * ListFragment that shows the app rows of ParentApplicationActivity. Once the activity is created,
 * it picks the kids, either the single kid that was passed or all kids from the data manager. It
 * then fills up to four header name views and attaches an adapter built with this fragment. The
 * activity sends lists through setApps. selectedPosition holds the single row whose edit pane is
 * open, with -1 meaning none, and onEditChange toggles it.
 */
package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;

import androidx.fragment.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;

import java.util.ArrayList;
import java.util.List;

public class ParentApplicationsListModeFragment extends ListFragment implements OnEditChangeListener {
    private static final String TAG = ParentApplicationsListModeFragment.class.getSimpleName();
    private ParentApplicationsListAdapter adapter;
    private int[] kidNameViewIds = new int[] {R.id.txt_kid1, R.id.txt_kid2, R.id.txt_kid3, R.id.txt_kid4};
    List apps;
    List kids;
    int selectedPosition = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ParentApplicationActivity activity = (ParentApplicationActivity) getActivity();
        if (activity.kid != null) {
            kids = new ArrayList<Kid>();
            kids.add(activity.kid);
        } else {
            kids = activity.getDataManager().getAllKids();
        }
        // The header has four name slots; a fifth kid or later gets no column.
        for (int i = 0; i < kids.size() && i < kidNameViewIds.length; i++) {
            // The header name views are looked up in the activity's layout, not in the fragment's
            // own view.
            TextView kidNameView = (TextView)getActivity().findViewById(kidNameViewIds[i]);
            kidNameView.setText(((Kid)kids.get(i)).getName());
            kidNameView.setVisibility(View.VISIBLE);
        }
        adapter = new ParentApplicationsListAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_applications_listmode, container, false);
        return view;
    }

    public Kid getKid(int position) {
        // kids is null only before onActivityCreated has run. After that, a position past the end
        // of the list throws.
        if (kids == null) {
            return null;
        } else {
            return (Kid) kids.get(position);
        }
    }

    public void setApps(List apps) {
        // A new list resets the selection, so no row stays open from the old data.
        selectedPosition = -1;
        this.apps = apps;
        adapter.notifyDataSetChanged();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
        // Scrolls the list back to the top after a change that is made outside the rows.
        getListView().setSelection(0);
    }

    @Override
    public void onEditChange(int position) {
        // Tapping the open row closes it. Tapping any other row opens that row instead, so at most
        // one row is open.
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        adapter.notifyDataSetChanged();
        // When the last row is opened, the list scrolls to it so that its expanded pane can be
        // seen. For example, with 10 rows this happens at position 9.
        if (selectedPosition == position && position == adapter.getCount() - 1) {
            getListView().setSelection(position);
        }
    }
}
