/*
 * Builds a value from one untyped source object, choosing the work by an integer kind: a
 * saved-state view model, two view bindings inflated from layouts, the result of a deferred call,
 * a stream length, or an input stream. Each branch casts source to the type it expects, so a kind
 * paired with a source of another type fails with ClassCastException. Instances act as a
 * no-argument function, and each invocation recomputes its value because this class keeps no
 * cache.
 */
package app.listeners

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.SavedStateHandlesVM
import androidx.lifecycle.ViewModelStoreOwner
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView

import cc.seltefen.smart.R
import cc.seltefen.smart.ui.PlayerActivity

import e.ModelProvider
import databinding.ActivityPlayerBinding
import databinding.CustomDialogBinding
import app.externalplayer.PlayerChooserDialog
import m3.CallResult
import m3.ClientManager
import m3.DeferredCall
import p0.InitializerFactory
import p0.ModelInitializer
import p3.StreamBody
import r3.WrappedInputStream
import androidx.viewbinding.ViewBindings

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream

import kotlin.jvm.internal.Ref

// Runs one of several small function bodies, chosen by kind, on the given source object.
class LazyInitializer(val kind: Int, val source: Any?) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val owner = source as ViewModelStoreOwner
                val initializers = ArrayList<ModelInitializer>()
                // The provider's only initializer creates SavedStateHandlesVM, and the instance is
                // requested under a fixed key string.
                initializers.add(ModelInitializer(SavedStateHandlesVM::class.java))
                val factory = InitializerFactory(*initializers.toTypedArray())
                return ModelProvider(owner, factory)
                    .get(SavedStateHandlesVM::class.java, "androidx.lifecycle.internal.SavedStateHandlesVM") as SavedStateHandlesVM
            }
            1 -> {
                // The layout is inflated with no parent and attachToRoot false, so the returned
                // view is the layout root itself, which is then cast to ConstraintLayout.
                val view = (source as PlayerActivity).layoutInflater
                    .inflate(R.layout.player_activity, null, false)
                // If video_view is missing, the code throws with the resource name instead of
                // building a binding that has no player view.
                val videoView = ViewBindings.findChildViewById(view, R.id.video_view) as PlayerView?
                    ?: throw NullPointerException(
                        "Missing required view with ID: " + view.resources.getResourceName(R.id.video_view)
                    )
                return ActivityPlayerBinding(view as ConstraintLayout, videoView)
            }
            2 -> {
                val view = (source as PlayerChooserDialog).layoutInflater
                    .inflate(R.layout.custom_dialog_list, null, false)
                // Tracks which required view is being looked up, for the error message
                var missingId = R.id.asDefault
                // Lookups follow a fixed order and stop at the first missing view. For example, if
                // asDefault and cd_list_lv are found but cd_list_rv is not, missingId holds
                // cd_list_rv when the throw below runs.
                val asDefault = ViewBindings.findChildViewById(view, R.id.asDefault) as CheckBox?
                if (asDefault != null) {
                    missingId = R.id.cd_list_lv
                    val listView = ViewBindings.findChildViewById(view, R.id.cd_list_lv) as ListView?
                    if (listView != null) {
                        missingId = R.id.cd_list_rv
                        // cd_list_rv is only checked for presence and is not passed into the
                        // binding.
                        if (ViewBindings.findChildViewById(view, R.id.cd_list_rv) as RecyclerView? != null) {
                            missingId = R.id.cd_list_title
                            val title = ViewBindings.findChildViewById(view, R.id.cd_list_title) as TextView?
                            if (title != null) {
                                return CustomDialogBinding(view as LinearLayout, asDefault, listView, title)
                            }
                        }
                    }
                }
                throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(missingId)
                )
            }
            3 -> {
                val call = source as DeferredCall
                // The three stored values are passed to the stored executor, and its result is
                // cast to CallResult. Any exception from execute reaches whoever invoked this.
                return call.executor.execute(call.first, call.second, call.third) as CallResult
            }
            // Returns null both when there is no length provider and when it reports -1, so a
            // caller cannot tell those cases apart. A length of 1024 is returned unchanged.
            4 -> {
                // -1 means the length is unknown
                return (source as StreamBody).lengthProvider?.invoke()?.let { if (it != -1L) it else null }
            }
            // This throws FileNotFoundException if the file cannot be opened, and the caller must
            // close the returned stream.
            5 -> return FileInputStream(source as File)
            7 -> {
                val stream: InputStream = source as WrappedInputStream
                val bufferSize = ClientManager.instance.bufferSize
                // A stream that is already a BufferedInputStream is returned as is. Otherwise it
                // is wrapped using the buffer size read from ClientManager.instance at call time.
                return if (stream is BufferedInputStream) stream else BufferedInputStream(stream, bufferSize)
            }
            else -> {
                // Every kind not matched above, including 6, lands here. A null element becomes
                // -1, which reverses the mapping done for kind 4.
                val length = (source as Ref.ObjectRef<*>).element as Long?
                return length ?: -1L
            }
        }
    }
}
