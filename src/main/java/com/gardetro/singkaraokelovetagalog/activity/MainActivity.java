/*
 * Hosts the tabbed main screen. Tab positions index a fixed array of four fragment instances, and
 * each tab switch swaps the chosen one into the container. Every change in the search box goes to
 * the song-list fragment, whatever tab is showing.
 */
package com.gardetro.singkaraokelovetagalog.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.fragment.FavouritesFragment;
import com.gardetro.singkaraokelovetagalog.fragment.LocalFilesFragment;
import com.gardetro.singkaraokelovetagalog.fragment.OnlineSongsFragment;
import com.gardetro.singkaraokelovetagalog.fragment.SongListFragment;

/**
 * Main screen: a search box over four tabs (songs, favourites, online songs, recordings). Each
 * selected tab puts its fragment in the container, so the fragment loads afresh when it resumes.
 */
public class MainActivity extends AppCompatActivity implements ActionBar.TabListener {

    /**
     * Kept in its own field so the search watcher can reach it; it is also element 0 of fragments.
     */
    private SongListFragment songListFragment = new SongListFragment();
    /**
     * The order must match the labels in R.array.tabs, because onTabSelected uses the tab position
     * as the index. The same instances are reused on every switch, so each keeps its fields across
     * tab changes.
     */
    private Fragment[] fragments = {songListFragment, new FavouritesFragment(), new OnlineSongsFragment(), new LocalFilesFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Adding the first tab also selects it, which calls onTabSelected and puts fragment 0 in
        // the container.
        for (String label : getResources().getStringArray(R.array.tabs)) {
            actionBar.addTab(actionBar.newTab().setText(label).setTabListener(this));
        }
        ((EditText) findViewById(R.id.myEditTextSearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The text goes to the song fragment even while another tab is showing.
                songListFragment.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The framework commits ft after this returns, so no commit call is made here.
        ft.replace(R.id.container, fragments[tab.getPosition()]);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    public void requestStoragePermission() {
        // Asks for read and write storage together under request code 1; the answer is not handled
        // in this class.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }
}
