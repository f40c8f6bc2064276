/*
 * Shows a grid of web apps built from two string arrays and opens the tapped one in MmAppActivity.
 * The adapter fills each cell's name from the labels array and always sets the same logo; the
 * click handler takes the url and label at the tapped position and passes them, with that logo, to
 * MmAppActivity.launch.
 */
package com.elneren.chat.messenger.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.elneren.chat.messenger.MmAppActivity;
import com.elneren.chat.messenger.R;

/** Web apps that open in the in-app browser. */
public class FreeAppFragment extends Fragment {

    public static FreeAppFragment newInstance() {
        return new FreeAppFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the GridView itself, so the inflated view is cast and returned
        // directly.
        GridView appGrid = (GridView) inflater.inflate(R.layout.fragment_free_app, container, false);
        // The labels and the urls are index-parallel.
        final String[] labels = getResources().getStringArray(R.array.free_app_labels);
        final String[] urls = getResources().getStringArray(R.array.free_app_urls);
        appGrid.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_add_watched_app, R.id.app_name, labels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView recycles convertView and sets the label text; only the logo is set
                // here.
                View view = super.getView(position, convertView, parent);
                ((ImageView) view.findViewById(R.id.logo)).setImageResource(R.mipmap.ic_freeapp);
                return view;
            }
        });
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // urls must have at least as many entries as labels, because position indexes both
                // arrays.
                MmAppActivity.launch(view.getContext(), urls[position], labels[position], R.mipmap.ic_freeapp);
            }
        });
        return appGrid;
    }
}
