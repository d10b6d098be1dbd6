package support;

import app.externalplayer.AppEntry;

import java.util.Comparator;

/** Kind 1 orders chooser entries by label; any other kind by package name. */
public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        AppEntry first = (AppEntry) a;
        AppEntry second = (AppEntry) b;
        return kind == 1 ? first.label.compareTo(second.label) : first.packageName.compareTo(second.packageName);
    }
}
