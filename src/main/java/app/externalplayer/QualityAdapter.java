/*
 * RecyclerView adapter over QualityDialog.qualities, where each row is the platform
 * simple_list_item_1 text view showing one quality label. Each row gets a click handler built from
 * its position and the dialog. Rows are focusable for key navigation, and the row at the dialog's
 * selectedIndex takes focus the first time it is bound.
 */
package app.externalplayer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import clicks.PositionClickListener;

import app.listeners.FocusEffectListener;

public final class QualityAdapter extends RecyclerView.Adapter {
    public final QualityDialog dialog;

    public QualityAdapter(QualityDialog qualityDialog) {
        super();
        this.dialog = qualityDialog;
    }

    @Override // RecyclerView.Adapter
    public final int getItemCount() {
        return this.dialog.qualities.size();
    }

    @Override // RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        QualityViewHolder qualityViewHolder = (QualityViewHolder) viewHolder;
        QualityDialog qualityDialog = this.dialog;
        CharSequence label = qualityDialog.qualities.get(position);
        qualityViewHolder.textView.setText(label);
        qualityViewHolder.textView.setOnClickListener(new PositionClickListener(position, 1, qualityDialog));
        // Focusable only outside touch mode, so a tap clicks at once instead of first taking
        // focus.
        qualityViewHolder.itemView.setFocusable(true);
        qualityViewHolder.itemView.setFocusableInTouchMode(false);
        qualityViewHolder.itemView.setOnFocusChangeListener(new FocusEffectListener(2));
        QualityDialog currentDialog = this.dialog;
        // Focus the preselected quality once, on its first bind
        if (!currentDialog.initialFocusSet && position == currentDialog.selectedIndex) {
            viewHolder.itemView.requestFocus();
            this.dialog.initialFocusSet = true;
        }
    }

    @Override // RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int viewType) {
        View view = LayoutInflater
                .from(recyclerView.getContext())
                .inflate(android.R.layout.simple_list_item_1, recyclerView, false);
        return new QualityViewHolder(view);
    }
}
