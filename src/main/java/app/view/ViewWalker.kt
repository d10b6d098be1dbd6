/*
 * Lazily yields the given view first, then every descendant when it is a ViewGroup.
 */
package app.view

import android.view.View
import android.view.ViewGroup
import androidx.core.view.descendants

class ViewWalker(private val view: View) : Sequence<View> {
    override fun iterator() = iterator {
        yield(view)

        if (view is ViewGroup) {
            yieldAll(view.descendants)
        }
    }
}
