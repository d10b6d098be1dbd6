// Stand-in (stubs/): an internal of a library that the first commit inlined under this name and
// that no job reaches; it has only the members the code names, so that the tree compiles.
package androidx.lifecycle;

public class SavedStateHandlesVM {
}
