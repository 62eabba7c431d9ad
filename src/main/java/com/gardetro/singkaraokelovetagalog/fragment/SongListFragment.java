/*
 * Shows every song from SongDao, sorted by title in the query, and narrows the rows with a title
 * search. Two lists are kept. allSongs holds the full result of the last refreshList, and
 * visibleSongs, the list given to the adapter, holds the subset that filter picks from allSongs.
 * refreshList resets both lists, so any active filter is dropped until filter is called again.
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

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.adapter.SongAdapter;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;

import java.util.ArrayList;
import java.util.List;

public class SongListFragment extends Fragment {
    /**
     * Full copy that filter uses as its source. It is never shown directly.
     */
    private List<ContentItem> allSongs;
    /**
     * Same instance as the adapter's data, so it is always changed in place.
     */
    private List<ContentItem> visibleSongs;
    private RecyclerView recyclerView;
    private SongAdapter adapter;
    private SongDao songDao;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recyler_view, container, false);
        visibleSongs = new ArrayList<ContentItem>();
        allSongs = new ArrayList<ContentItem>();
        songDao = SongDao.getInstance(getContext());
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        recyclerView = v.findViewById(R.id.recyclerView);
        adapter = new SongAdapter(getContext(), visibleSongs, false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // The list loads only when the view is created. This class has no onResume reload, so
        // later changes appear only when refreshList is called again.
        refreshList();
    }

    public void refreshList() {
        List<ContentItem> loaded = songDao.getAll();
        visibleSongs.clear();
        allSongs.clear();
        if (loaded != null) {
            visibleSongs.addAll(loaded);
            allSongs.addAll(loaded);
        }
        adapter.notifyDataSetChanged();
    }

    public void filter(String text) {
        // Null or empty text restores the full list.
        if (text == null || text.isEmpty()) {
            visibleSongs.clear();
            visibleSongs.addAll(allSongs);
        } else {
            visibleSongs.clear();
            for (int i = 0; i < allSongs.size(); i++) {
                // Case-insensitive substring match using default-locale upper case. For example,
                // "love" matches the title "Endless LOVE".
                if (allSongs.get(i).getTitle().toUpperCase().contains(text.toUpperCase())) {
                    visibleSongs.add(allSongs.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
