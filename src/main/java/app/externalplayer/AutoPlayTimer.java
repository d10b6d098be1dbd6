/*
 * Counts down in one-second steps and rewrites the chooser title with the seconds left on each
 * tick. When it runs out, it closes the chooser and passes the chooser's selectedPackage to the
 * chooser's result callback.
 */
package app.externalplayer;

import android.app.Dialog;

public final class AutoPlayTimer extends android.os.CountDownTimer {
  public final PlayerChooserDialog chooser;

  public AutoPlayTimer(PlayerChooserDialog playerChooserDialog, long millisInFuture) {
    super(millisInFuture, 1000L);
    this.chooser = playerChooserDialog;
  }

  @Override // android.os.CountDownTimer
  public final void onFinish() {
    Dialog dialog = this.chooser.getDialog();
    if (dialog != null) {
      dialog.dismiss();
    }
    this.chooser.resultCallback.invoke(this.chooser.selectedPackage);
  }

  @Override // android.os.CountDownTimer
  public final void onTick(long millisUntilFinished) {
    // Integer division truncates, so 3400 ms left shows 3.
    this.chooser.getViewBinding().title.setText("Запуск через "
        + (millisUntilFinished / 1000) + " сек");
  }
}
