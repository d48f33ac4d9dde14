/*
 * Binds a list of common paths to rows of a list widget, showing each path's display text in a
 * path_item row and reusing rows through a tag-held ViewHolder.
 */
package com.cymevo.muds.mud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cymevo.muds.R;
import com.cymevo.muds.data.model.WulinConst;

import java.util.List;

public class PathsArrayAdapter extends ArrayAdapter<WulinConst.WulinCommonPath> {

    private final Context mContext;
    private final List<WulinConst.WulinCommonPath> mPaths;
    private final LayoutInflater mInflater;

    public PathsArrayAdapter(Context context, List<WulinConst.WulinCommonPath> paths) {
        // A resource id of 0 is passed because getView inflates its own layout and never uses the
        // base class's one.
        super(context, 0, paths);
        this.mContext = context;
        this.mPaths = paths;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Counts the same list handed to super, so the base class and this override agree while
        // the list is unchanged.
        return mPaths.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row always came from this method, so its tag is a ViewHolder and findViewById
        // runs only once per inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.path_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.path_display_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final WulinConst.WulinCommonPath commonPath = mPaths.get(position);
        viewHolder.tvTitle.setText(commonPath.getDisplay());
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
    }
}
