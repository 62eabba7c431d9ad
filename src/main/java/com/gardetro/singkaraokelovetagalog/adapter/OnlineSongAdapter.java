/*
 * Adapter for the online songs tab, built from MoreItem entries. Rows show the title, and a tap
 * hands the link to whatever app handles ACTION_VIEW for it.
 */
package com.gardetro.singkaraokelovetagalog.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gudamuic.bananaone.model.MoreItem;

import java.util.List;

/**
 * Online song rows; a tap opens the song's link.
 */
public class OnlineSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<MoreItem> songs;

    public OnlineSongAdapter(Context context, List<MoreItem> songs) {
        this.context = context;
        this.songs = songs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MoreItem item = songs.get(position);
        ((TextView) holder.itemView).setText(item.getTitle());
        // Set again on every bind, so a recycled row opens its current item's link.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.parse does no checking, so an empty link from a missing "link" field still
                // builds an intent; startActivity throws ActivityNotFoundException when no app can
                // handle it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
