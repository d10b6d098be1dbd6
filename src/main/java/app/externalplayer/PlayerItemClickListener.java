/*
 * Handles a tap on a player row. It stores the package as the default when the "as default" box is
 * checked, or stores an empty name otherwise, then dismisses the chooser and passes the package to
 * the result callback. Variant 0 serves the single saved-player list and also cancels any running
 * countdown first; variant 1 serves the full list.
 */
package app.externalplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import prefs.AppPrefs;

public final class PlayerItemClickListener implements AdapterView.OnItemClickListener {
  public final int variant;
  public final PlayerChooserDialog dialog;

  public PlayerItemClickListener(PlayerChooserDialog dialog, int i) {
    this.variant = i;
    this.dialog = dialog;
  }

  @Override // android.widget.AdapterView.OnItemClickListener
  public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
    switch (this.variant) {
      case 0:
        android.os.CountDownTimer countDownTimer = this.dialog.autoPlayTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Read through the adapter, so this works with whichever list is currently attached.
        String packageName = ((AppEntry) adapterView.getItemAtPosition(i)).packageName;
        if (this.dialog.getViewBinding().asDefault.isChecked()) {
            AppPrefs.saveDefaultPlayer(packageName);
        } else {
            AppPrefs.saveDefaultPlayer("");
        }
        Dialog dialog = this.dialog.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
        this.dialog.resultCallback.invoke(packageName);
        return;
      default:
        // Indexes candidates directly, relying on the list showing candidates in the same order.
        String chosenPackage = ((AppEntry) this.dialog.candidates.get(i)).packageName;
        if (this.dialog.getViewBinding().asDefault.isChecked()) {
            AppPrefs.saveDefaultPlayer(chosenPackage);
        } else {
            AppPrefs.saveDefaultPlayer("");
        }
        Dialog shownDialog = this.dialog.getDialog();
        if (shownDialog != null) {
            shownDialog.dismiss();
        }
        this.dialog.resultCallback.invoke(chosenPackage);
        return;
    }
  }
}
