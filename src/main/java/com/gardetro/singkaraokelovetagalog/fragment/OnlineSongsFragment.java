/*
 * Shows the MoreItem entries held by MainApplication through an OnlineSongAdapter, with a
 * LoadingLayout covering the list while there is nothing to show. Nothing is fetched here. Each
 * resume, or a tap on the loading layout, copies whatever getMoreItems currently returns into the
 * adapter's list. When that source is null or empty, the loading layout is shown with
 * setLoading(false), and tapping it tries the copy again.
 */
package com.gardetro.singkaraokelovetagalog.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardetro.singkaraokelovetagalog.MainApplication;
import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.adapter.OnlineSongAdapter;
import com.gardetro.singkaraokelovetagalog.widget.LoadingLayout;

import gudamuic.bananaone.model.MoreItem;

import java.util.ArrayList;
import java.util.List;

public class OnlineSongsFragment extends Fragment {

    private RecyclerView recyclerView;
    private LoadingLayout loadingLayout;
    private OnlineSongAdapter adapter;
    /**
     * This is the list handed to the adapter. reloadSongs clears and refills it rather than
     * replacing it.
     */
    private List<MoreItem> songs;
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recyler_view_more, container, false);
        // The value from getActivity() must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        songs = new ArrayList<MoreItem>();
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerView);
        adapter = new OnlineSongAdapter(getContext(), songs);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        loadingLayout = v.findViewById(R.id.myLoadingLayout);
        loadingLayout.setOnclick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap retries the copy, and the result depends on whether MainApplication has
                // items by then.
                reloadSongs();
            }
        });
    }

    private void reloadSongs() {
        // The list is cleared first so that an empty source also removes rows shown earlier.
        songs.clear();
        // The cast assumes the app's Application class is MainApplication.
        List<MoreItem> items = ((MainApplication) mainActivity.getApplication()).getMoreItems();
        // The layout is hidden first and shown again only for an empty result, so it ends up
        // visible exactly when there are no songs.
        hideLoading();
        if (items != null && items.size() > 0) {
            songs.addAll(items);
        } else {
            showLoading();
        }
        adapter.notifyDataSetChanged();
    }

    public void showLoading() {
        // The null check allows this public method to be called before onCreateView has bound the
        // layout.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.setLoading(false);
        }
    }

    public void hideLoading() {
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        reloadSongs();
    }
}
