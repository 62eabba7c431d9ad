/*
 * Lists the files in the recordings folder, newest first, in a RecyclerView through a FileAdapter.
 * On each resume it checks for permission to read storage. With permission it rebuilds the shared
 * files list from the folder, drops hidden files and notifies the adapter; without it, it asks
 * MainActivity to request the permission. A text view is shown when the list ends up empty.
 */
package com.gardetro.singkaraokelovetagalog.fragment;

import android.Manifest;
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
import com.gardetro.singkaraokelovetagalog.activity.MainActivity;
import com.gardetro.singkaraokelovetagalog.adapter.FileAdapter;
import com.gardetro.singkaraokelovetagalog.util.AppConstants;

import gudamuic.bananaone.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LocalFilesFragment extends Fragment {
    private FileAdapter adapter;
    /**
     * Owned here and handed to FileAdapter when it is created. loadFiles refills this same list so
     * the adapter sees the changes.
     */
    private List<File> files;
    private RecyclerView recyclerView;
    private TextView emptyText;
    /**
     * Cast in onCreate, so the host activity must be a MainActivity or a ClassCastException is
     * thrown.
     */
    private MainActivity mainActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.recyler_view, container, false);
        files = new ArrayList<File>();
        initViews(v);
        return v;
    }

    private void initViews(View v) {

        emptyText = v.findViewById(R.id.no_recordings_tv);
        recyclerView = v.findViewById(R.id.recyclerView);
        adapter = new FileAdapter(files, getContext());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Files load before the empty check so the text matches the fresh list. Without permission
        // the list keeps whatever it held before.
        loadFiles();
        if (files != null && files.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        super.onResume();
    }

    public void loadFiles() {

        if (PermissionUtils.hasPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            try {
                File file = new File(AppConstants.recordingsPath);
                // listFiles returns null when the path is not a readable folder. In that case the
                // old list and its rows stay as they were.
                File list[] = file.listFiles();
                if (list != null) {
                    files.clear();
                    // newest first
                    Arrays.sort(list, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return compareByModified(o1, o2);
                        }

                        public int compareByModified(File a, File b) {
                            return a.lastModified() > b.lastModified() ? -1 : a.lastModified() < b.lastModified() ? 1 : 0;
                        }
                    });
                    // Hidden files are removed after sorting, and removing through the iterator
                    // keeps the order of the remaining files.
                    Collections.addAll(files, list);
                    Iterator<File> iterator = files.iterator();
                    while (iterator.hasNext()) {
                        // On Unix-like systems such as Android, isHidden is true for names that
                        // start with a dot.
                        if (iterator.next().isHidden()) {
                            iterator.remove();
                        }
                    }
                }
                // The adapter is notified even when listFiles returned null, so the views redraw
                // with the old contents.
                adapter.notifyDataSetChanged();
            } catch (NullPointerException e) {
            }
        } else {
            // The request goes through MainActivity. Nothing reloads here, so the list fills on a
            // later loadFiles call, such as the next onResume.
            mainActivity.requestStoragePermission();
        }
    }
}
