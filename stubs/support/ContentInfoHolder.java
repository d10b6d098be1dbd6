// Stand-in (stubs/): an internal of a library that the first commit inlined under this name and
// that no job reaches; it has only the members the code names, so that the tree compiles.
package support;

public final class ContentInfoHolder {
    public final int kind;
    public final Object source;

    public ContentInfoHolder(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }
}
