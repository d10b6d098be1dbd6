/*
 * Holds one QualityDialog row's text view, found by the platform's text1 id, which the row layout
 * must contain.
 */
package app.externalplayer;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** A QualityDialog row: one text line. */
public final class QualityViewHolder extends RecyclerView.ViewHolder {
    public final TextView textView;

    public QualityViewHolder(View view) {
        super(view);
        this.textView = (TextView) view.findViewById(android.R.id.text1);
    }
}
