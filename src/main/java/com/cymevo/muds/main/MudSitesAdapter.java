/*
 * RecyclerView adapter that also serves as an Rx Action1 subscriber: each list delivered through
 * call() replaces the held sites and redraws every row. Rows show a site's title, host and port,
 * and pass clicks and long clicks to the listener given at construction, which may be null.
 */
package com.cymevo.muds.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymevo.muds.R;
import com.cymevo.muds.data.model.MudSite;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class MudSitesAdapter extends RecyclerView.Adapter<MudSitesAdapter.ViewHolder> implements Action1<List<MudSite>> {

    public interface MudSiteClickListener {
        void onClick(MudSite mudSite);

        boolean onLongClick(MudSite mudSite);
    }

    /**
     * The adapter keeps its own copy of the rows, and call() copies into it, so later changes to
     * an emitted list do not alter what is displayed.
     */
    private final List<MudSite> mMudSites = new ArrayList<>();
    private final MudSiteClickListener mMudSiteClickListener;

    public MudSitesAdapter(final MudSiteClickListener mudSiteClickListener) {
        mMudSiteClickListener = mudSiteClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final View vh = layoutInflater.inflate(R.layout.mud_site_item, parent, false);
        return new ViewHolder(vh);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry skips binding, so a recycled holder keeps the text and listeners from its
        // previous position.
        final MudSite mudSite = mMudSites.get(position);
        if (mudSite != null) {
            holder.mTitle.setText(mudSite.title());
            holder.mDesc.setText("地址：" + mudSite.host() + " 端口：" + mudSite.port());
            // Listeners are set again on every bind so a recycled holder reports the site at its
            // current position, not an earlier one.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(final View v) {
                    if (mMudSiteClickListener != null) {
                        mMudSiteClickListener.onClick(mudSite);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(final View v) {
                    if (mMudSiteClickListener != null) {
                        // The listener's return value decides whether the long press counts as
                        // consumed; without a listener it never does.
                        return mMudSiteClickListener.onLongClick(mudSite);
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mMudSites.size();
    }

    @Override
    public void call(final List<MudSite> mudSites) {
        // Clear then addAll makes each emission a full replacement: an empty list empties the
        // view, and a null list makes addAll throw a NullPointerException after the old rows are
        // already cleared.
        mMudSites.clear();
        mMudSites.addAll(mudSites);
        // The whole list is redrawn because no per-item difference is computed.
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not repeat
     * findViewById calls.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitle;
        final TextView mDesc;
        final ImageView mIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            mTitle = (TextView) itemView.findViewById(R.id.item_title);
            mDesc = (TextView) itemView.findViewById(R.id.item_desc);
            mIcon = (ImageView) itemView.findViewById(R.id.item_icon);
        }
    }
}
