/*
 * Adapter shared by the song list and the favourites tab. Each bind fills the title and content,
 * shows the favourite flag, and wires the checkbox to save every change to the database and to the
 * item in place. In favourites mode, unticking also removes the row from the list passed in.
 * Tapping a row starts SingActivity with the song id.
 */
package com.gardetro.singkaraokelovetagalog.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardetro.singkaraokelovetagalog.R;
import com.gardetro.singkaraokelovetagalog.activity.SingActivity;
import com.gardetro.singkaraokelovetagalog.database.SongDao;
import com.gardetro.singkaraokelovetagalog.model.ContentItem;

import java.util.List;

/**
 * Song rows with a favourite box. In the favourites list an unticked row leaves the list; a tap on
 * a row opens the sing screen.
 */
public class SongAdapter extends RecyclerView.Adapter<SongAdapter.ViewHolder> {

    private Context context;
    private List<ContentItem> songs;
    /**
     * True for the favourites tab; it decides whether unticking removes the row.
     */
    private boolean favouritesList;

    public SongAdapter(Context context, List<ContentItem> songs, boolean favouritesList) {
        this.context = context;
        this.songs = songs;
        this.favouritesList = favouritesList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_song, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ContentItem item = songs.get(position);
        holder.titleText.setText(item.getTitle());
        holder.contentText.setText(item.getContent());
        // Clears the old listener before setChecked. Otherwise restoring a recycled row's state
        // would fire it and write this flag to the database under the previous item's id.
        holder.favouriteBox.setOnCheckedChangeListener(null);
        holder.favouriteBox.setChecked(item.isFavourite());
        holder.favouriteBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The database is written first, then the item in memory, so a later bind shows
                // the saved state.
                SongDao.getInstance(context).setFavourite(item.getId(), checked);
                item.setFavourite(checked);
                if (favouritesList && !checked) {
                    // The position is looked up now rather than taken at bind time, because
                    // earlier removals shift the rows. For example, after row 1 is removed, the
                    // item bound at 3 sits at index 2.
                    int index = songs.indexOf(item);
                    // The list is the same object the caller passed in, so the caller also sees
                    // the removal.
                    songs.remove(index);
                    notifyItemRemoved(index);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SingActivity.class);
                // Only the id travels; SingActivity loads the song again from SongDao.
                intent.putExtra(SingActivity.EXTRA_SONG_ID, item.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    /**
     * Holds the row's three views, found once when the row is made.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleText, contentText;
        CheckBox favouriteBox;

        ViewHolder(View v) {
            super(v);
            titleText = v.findViewById(R.id.myTextViewTitle);
            contentText = v.findViewById(R.id.myTextViewContent);
            favouriteBox = (CheckBox) v.findViewById(R.id.myCheckBoxFavourite);
        }
    }
}
