/*
 * On uncheck of the "as default" box, it also moves the window back to the bottom centre, restores
 * the chooser title and clears selectedPackage, so the dialog's state matches chooser mode.
 */
package app.externalplayer;

import android.app.Dialog;
import android.view.Window;
import android.widget.CompoundButton;

import cc.seltefen.smart.R;

public final class ResetChooserCheckListener implements CompoundButton.OnCheckedChangeListener {
  public final PlayerChooserDialog dialog;

  public ResetChooserCheckListener(PlayerChooserDialog playerChooserDialog) {
    this.dialog = playerChooserDialog;
  }

  // Unchecking "as default" stops the countdown and shows the full player list.
  @Override // android.widget.CompoundButton.OnCheckedChangeListener
  public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
    // Checking the box again does nothing here.
    if (isChecked) {
      return;
    }
    android.os.CountDownTimer countDownTimer = this.dialog.autoPlayTimer;
    if (countDownTimer != null) {
      countDownTimer.cancel();
    }
    Dialog dialog = this.dialog.getDialog();
    Window window = dialog != null ? dialog.getWindow() : null;
    if (window != null) {
      window.setGravity(81);
    }
    this.dialog.getViewBinding().title.setText(R.string.choose_external_player_title);
    this.dialog.getViewBinding().listView.setAdapter(new PlayerListAdapter(this.dialog, this.dialog.candidates));
    this.dialog.selectedPackage = "";
    // Removing itself makes this a one-time switch; later toggles only change the box's checked
    // state, which the item click handler reads at click time.
    compoundButton.setOnCheckedChangeListener(null);
  }
}
