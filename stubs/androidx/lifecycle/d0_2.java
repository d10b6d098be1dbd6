// Stand-in (stubs/): an internal of a library that the first commit inlined under this name and
// that no job reaches; it has only the members the code names, so that the tree compiles.
package androidx.lifecycle;

/** The marker of a lazy value not yet computed. */
public final class d0_2 {
    public static final d0_2 g = new d0_2();
}
