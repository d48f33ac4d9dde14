/*
 * Keeps game output as a list capped at mDisplayCount with the newest line last, dropping the
 * oldest lines when the cap is exceeded. Every change calls notifyDataSetChanged. Each row's
 * MudTextView renders one MudDisplayInfo and forwards link taps to the listener given at
 * construction.
 */
package com.cymevo.muds.mud;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cymevo.muds.R;
import com.cymevo.muds.data.model.MudDisplayInfo;
import com.cymevo.muds.widget.MudTextView;

import java.util.ArrayList;
import java.util.List;

public class MudOutputAdapter extends RecyclerView.Adapter<MudOutputAdapter.MudItemHolder> {

    class MudItemHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.output_item) MudTextView mDisplayText;

        public MudItemHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }

    private final MudTextView.OnLinkItemClickListener mLinkItemClickListener;
    private final List<MudDisplayInfo> mOutputs;
    private final int mDisplayCount;

    public MudOutputAdapter(MudTextView.OnLinkItemClickListener linkItemClickListener, int displayCount) {
        mOutputs = new ArrayList<>();
        mLinkItemClickListener = linkItemClickListener;
        mDisplayCount = displayCount;
    }

    /**
     * Adds one line and drops at most one from the front. With a cap of 3, [a,b,c] plus d becomes
     * [b,c,d].
     */
    public void append(MudDisplayInfo mudDisplayInfo) {
        mOutputs.add(mudDisplayInfo);

        // 只显示最近的行数
        if (mOutputs.size() > mDisplayCount) {
            mOutputs.remove(0);
        }

        notifyDataSetChanged();
    }

    /**
     * Drops as many of the oldest lines as the batch pushed over the cap. With a cap of 3, [a,b]
     * plus [c,d,e] gives 5 lines, extraLen 2, and leaves [c,d,e].
     */
    public void addpendAll(List<MudDisplayInfo> mudDisplayInfos) {
        mOutputs.addAll(mudDisplayInfos);

        // 只显示最近的行数
        int extraLen = mOutputs.size() - mDisplayCount;
        while (extraLen > 0) {
            mOutputs.remove(0);
            --extraLen;
        }

        notifyDataSetChanged();
    }

    public void clear() {
        mOutputs.clear();
        notifyDataSetChanged();
    }

    @Override
    public MudItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mud_output_item, parent, false);
        return new MudItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MudItemHolder holder, int position) {
        MudDisplayInfo mudDisplayInfo = mOutputs.get(position);
        holder.mDisplayText.setMudDisplayInfo(mudDisplayInfo);
        // The listener is set on every bind, because recycled holders are reused for new rows.
        holder.mDisplayText.setOnLinkItemClickListener(mLinkItemClickListener);
    }

    @Override
    public int getItemCount() {
        return mOutputs.size();
    }
}
