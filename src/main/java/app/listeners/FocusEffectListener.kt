/*
 * Applies one focus effect per mode: mode 1 scales up by 0.05 on focus and back down on loss, mode
 * 0 tints an ImageButton red or white on a transparent background, and any other mode scales by
 * 0.1 and brings the focused view to the front.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.ImageButton

class FocusEffectListener(private val mode: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
       when(mode) {
           1 -> {
               // Each step is relative to the current scale, so 1.0 goes to 1.05 on focus and back
               // to 1.0 on loss.
               view.animate()
                   .scaleX( if (hasFocus) view.scaleX + .05f else view.scaleX - .05f)
                   .scaleY( if (hasFocus) view.scaleX + .05f else view.scaleX - .05f).start()
           }
           0 -> {
               (view as ImageButton).setColorFilter(if (hasFocus) Color.RED else Color.WHITE)
               view.setBackgroundColor(Color.TRANSPARENT)
           }
           else -> {
               view.animate()
                   .scaleX( if (hasFocus) view.scaleX + .1f else view.scaleX - .1f)
                   .scaleY( if (hasFocus) view.scaleX + .1f else view.scaleX - .1f)
                   .withStartAction {
                       if (hasFocus) { view.bringToFront() }
                   }
           }
       }
    }
}
