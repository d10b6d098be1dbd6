/*
 * Holds the views of the chooser's custom_dialog_list layout. LazyInitializer kind 2 builds it
 * only after finding every required view, including a RecyclerView this class does not keep.
 */
package databinding;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** View binding of layout custom_dialog_list (generated in a Gradle build). */
public final class CustomDialogBinding {
    public final LinearLayout root;
    public final CheckBox asDefault;
    public final ListView listView;
    public final TextView title;

    public CustomDialogBinding(LinearLayout root, CheckBox asDefault, ListView listView, TextView title) {
        this.root = root;
        this.asDefault = asDefault;
        this.listView = listView;
        this.title = title;
    }
}
