/*
 * Click handler for the two buttons of CountdownDialog: variant 0 reports true and any other
 * variant reports false through the dialog's result callback, then the dialog is dismissed.
 */
package app.externalplayer;

import android.app.Dialog;
import android.view.View;

public final class CountdownButtonListener implements View.OnClickListener {
  public final int variant;
  public final CountdownDialog dialog;

  public CountdownButtonListener(CountdownDialog countdownDialog, int i) {
    this.variant = i;
    this.dialog = countdownDialog;
  }

  @Override // android.view.View.OnClickListener
  public final void onClick(android.view.View view) {
    // CountdownDialog attaches the continue button as variant 0 and the start button as variant 1;
    // the callback runs before the dismiss.
    switch (this.variant) {
      case 0:
        this.dialog.resultCallback.invoke(Boolean.TRUE);
        Dialog dialog = this.dialog.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        return;
      default:
        this.dialog.resultCallback.invoke(Boolean.FALSE);
        Dialog shownDialog = this.dialog.getDialog();
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        return;
    }
  }
}
