/*
 * Dialog at the side of the screen that lists quality names in a RecyclerView and focuses the
 * preselected one. The two list constructors fill qualities and selectedIndex. onCreateView
 * inflates the list layout, hides its checkbox, sets the title and attaches a QualityAdapter,
 * which reads qualities, selectedIndex and initialFocusSet directly from this object. Both
 * callback types are passed to the Function1 constructor, so each one is a Function1.
 */
package app.externalplayer;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.seltefen.smart.R;
import cc.seltefen.smart.models.play.PlayInfo;

import listeners.QualityCallback;
import listeners.SelectionCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;

public final class QualityDialog extends DialogFragment {
    public final Function1 resultCallback;
    public List<CharSequence> qualities = EmptyList.INSTANCE;
    /**
     * Position of the quality to focus first, or -1 when the selected item is not in the list.
     */
    public int selectedIndex;
    /**
     * Starts false, and QualityAdapter sets it once the selected row has been focused.
     */
    public boolean initialFocusSet;
    public RecyclerView recyclerView;

    public QualityDialog(Function1 callback) {
        this.resultCallback = callback;
    }


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Transparent, so only the layout's own background shows.
                window.setBackgroundDrawable(new ColorDrawable(0));
            }
        }

        // Shown at the right edge, vertically centred
        Dialog sideDialog = getDialog();
        if (sideDialog != null) {
            Window window = sideDialog.getWindow();
            if (window != null) {
                window.setGravity(8388629);
            }
        }

        View view = inflater.inflate(R.layout.custom_dialog_list, container, false);

        CheckBox checkBox = (CheckBox) view.findViewById(R.id.asDefault);
        // This dialog offers no default choice, so the shared layout's checkbox is hidden.
        checkBox.setVisibility(View.GONE);

        TextView textView = (TextView) view.findViewById(R.id.cd_list_title);
        if (textView != null) {
            textView.setText(requireContext().getResources().getText(R.string.player_quality_title));
        }

        this.recyclerView = (RecyclerView) view.findViewById(R.id.cd_list_rv);
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setVisibility(View.VISIBLE);
        }

        RecyclerView managedList = this.recyclerView;
        if (managedList != null) {
            managedList.setLayoutManager(new LinearLayoutManager(view.getContext()));
        }

        RecyclerView adaptedList = this.recyclerView;
        if (adaptedList != null) {
            adaptedList.setAdapter(new QualityAdapter(this));
        }

        return view;
    }

    public QualityDialog(List playInfoList, int selectedIndex, QualityCallback listener) {
        this(listener);
        // Initial capacity is the list's size for a collection, and 10 otherwise.
        ArrayList names = new ArrayList(CollectionsKt.collectionSizeOrDefault(playInfoList, 10));
        Iterator it = playInfoList.iterator();
        while (it.hasNext()) {
            // Each element must be a PlayInfo.Quality; any other element throws
            // ClassCastException.
            names.add(((PlayInfo.Quality) it.next()).getName());
        }
        this.qualities = names;
        this.selectedIndex = selectedIndex;
    }

    public QualityDialog(List qualities, String selectedItem, SelectionCallback callback) {
        this(callback);
        // The given list is kept as it is, not copied.
        this.qualities = qualities;
        // indexOf uses equals, so ["720p","1080p"] with "1080p" gives 1, and a missing item gives
        // -1, in which case no row gets initial focus.
        this.selectedIndex = qualities.indexOf(selectedItem);
    }

}
