/*
 * Snapshot of one installed app for the player list, holding its package name, display label and
 * icon.
 */
package app.externalplayer;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public final class AppEntry {
  public final Drawable icon;
  public final String label;
  public final String packageName;

  /**
   * Label and icon are loaded once, through the dialog's PackageManager; requireContext throws
   * unless the dialog is attached, so entries can only be built while it is.
   */
  public AppEntry(PlayerChooserDialog playerChooserDialog, ApplicationInfo applicationInfo) {
    this.packageName = applicationInfo.packageName.toString();
    this.label = applicationInfo.loadLabel(playerChooserDialog.requireContext().getPackageManager()).toString();
    Drawable loadIcon = applicationInfo.loadIcon(playerChooserDialog.requireContext().getPackageManager());
    this.icon = loadIcon;
  }
}
