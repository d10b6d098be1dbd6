package clicks;

import android.view.View;

import app.externalplayer.QualityDialog;

/** A QualityDialog row's click: hands the row to the dialog's callback, then dismisses it. */
public final class PositionClickListener implements View.OnClickListener {
    public final int position;
    public final int kind;
    public final QualityDialog dialog;

    public PositionClickListener(int position, int kind, QualityDialog dialog) {
        this.position = position;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.resultCallback.invoke(position);
        dialog.dismiss();
    }
}
