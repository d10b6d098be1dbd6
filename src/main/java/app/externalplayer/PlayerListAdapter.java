/*
 * Feeds the player chooser's list: each AppEntry becomes one player_list_item row showing its
 * icon, label and package name.
 */
package app.externalplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import cc.seltefen.smart.R;

import java.util.List;

/** The chooser's rows: icon, label and package of each player. */
public final class PlayerListAdapter extends ArrayAdapter<AppEntry> {
    public PlayerListAdapter(PlayerChooserDialog dialog, List<AppEntry> entries) {
        super(dialog.requireContext(), R.layout.player_list_item, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated, without attaching it to the parent, only when the list passes no
        // old row to reuse.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.player_list_item, parent, false);
        // A holder is built over the view on every call, so its views are looked up again for each
        // row.
        AppViewHolder holder = new AppViewHolder(view);
        AppEntry entry = getItem(position);
        holder.appIcon.setImageDrawable(entry.icon);
        holder.appName.setText(entry.label);
        holder.appId.setText(entry.packageName);
        return view;
    }
}
