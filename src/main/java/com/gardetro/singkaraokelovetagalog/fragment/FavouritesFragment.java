/*
 * Loads favourite songs from SongDao into a RecyclerView through a SongAdapter built with its flag
 * set to true, and shows a text view in place of rows when there are none. The fragment owns the
 * songs list and the adapter reads that same instance, so refreshList refills it in place instead
 * of replacing it. The list reloads on resume and whenever the adapter reports removed rows.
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
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.adapter.SongAdapter;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows songs marked as favourite. The list starts empty and is filled by refreshList, which the
 * onResume override calls.
 */
public class FavouritesFragment extends Fragment {

    /**
     * Shared DAO singleton, set in onCreateView before refreshList can run.
     */
    private SongDao songDao;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private SongAdapter adapter;
    /**
     * This is the same list object the adapter received. It must be cleared and refilled, not
     * reassigned, or the adapter would keep showing the old list.
     */
    private List<ContentItem> songs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recyler_view, container, false);
        songDao = SongDao.getInstance(getContext());
        songs = new ArrayList<ContentItem>();
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        emptyText = v.findViewById(R.id.no_recordings_tv);
        recyclerView = v.findViewById(R.id.recyclerView);
        adapter = new SongAdapter(getContext(), songs, true);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // A row unticked here leaves the list; reloading shows the empty text once none are left.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                refreshList();
            }
        });
    }

    public void refreshList() {

        try {
            // Each call runs a fresh database query on the calling thread, which is the UI thread
            // when the call comes from onResume.
            List<ContentItem> favourites = songDao.getFavourites();
            // The list is cleared before the size check so that an empty result also removes rows
            // shown earlier.
            songs.clear();
            if (favourites != null && favourites.size() > 0) {
                songs.addAll(favourites);
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            // notifyDataSetChanged triggers the observer's onChanged, not onItemRangeRemoved, so
            // this reload does not fire the observer again.
            adapter.notifyDataSetChanged();
        } catch (NullPointerException e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads each time the fragment resumes, which picks up favourites changed while
        // it was away.
        refreshList();
    }
}
