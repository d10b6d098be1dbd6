/*
 * Holds the icon, name and package-id views of one player list row, looked up once by id in the
 * given row view; each cast throws if the layout has a different view type under that id.
 */
package app.externalplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.seltefen.smart.R;

public final class AppViewHolder {
  public final ImageView appIcon;
  public final TextView appId;
  public final TextView appName;

  public AppViewHolder(View view) {
    View iconView = view.findViewById(R.id.appIco);
    this.appIcon = (ImageView) iconView;
    View nameView = view.findViewById(R.id.appName);
    this.appName = (TextView) nameView;
    View idView = view.findViewById(R.id.appId);
    this.appId = (TextView) idView;
  }
}
