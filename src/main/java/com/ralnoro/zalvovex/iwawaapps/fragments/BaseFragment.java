/*
 * Base for the pager fragments. Each one registers with the default EventBus in onCreate,
 * unregisters in onDestroy and calls refresh on every resume. packageNames is static and shared by
 * all instances, and destroying any one of them sets it to null for the rest.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;

public class BaseFragment extends Fragment {
    public FragmentActivity activity;
    // Packages whose launcher activities the fragments list
    public static HashSet packageNames;
    public BaseFragment() {
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
		activity = getActivity();
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
        packageNames = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }
    /**
     * Hook with an empty body, called on each resume; subclasses override it to reload their
     * content.
     */
    public void refresh() {
    }
    public void onPageShown() {
    }
}
